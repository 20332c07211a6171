package com.rallezo.gifview;

import android.content.Context;
import android.util.AttributeSet;

import com.rallezo.pocketplayer.common.widget.GifMovieView;

/**
 * View that plays a GIF from a resource; the decoding and drawing are GifMovieView's.
 */
public class GifView extends GifMovieView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The resource must hold the raw GIF bytes (for example drawable/videoload.gif).
	 */
	public void setGifImage(int resId) {
		setMovieResource(resId);
	}
}
