/*
 * Vitamio VideoView that plays one URI or a list of segments, with optional caching and request
 * headers, and sizes itself against a window size given by setWH. setVideoURIs stores the URIs and
 * calls openVideo. openVideo builds a new MediaPlayer wired to the base class's listeners and
 * starts async preparation, but it returns without effect until a surface exists and Vitamio is
 * initialized. The cache flag, cache directory, caching listener and headers are read inside
 * openVideo, so set them before setVideoURIs.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class HHVideoView extends VideoView {
	
	private String[] mUris;
	/**
	 * Window size used by setVideoLayout; it stays zero until setWH is called, and a zero height
	 * makes the window ratio invalid.
	 */
	private int mWidth, mHeight;
	private boolean mUseCache = false;
	
	private String mCacheDir = null;
	
	private MediaPlayer.OnCachingUpdateListener mOnCachingUpdateListener;

	public HHVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HHVideoView(Context context) {
		super(context);
	}
	
	public HHVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWH(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	@Override
	public void setVideoLayout(int layout, float aspectRatio) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		final int windowWidth = mWidth, windowHeight = mHeight;
		final float windowRatio = windowWidth / (float) windowHeight;
		final float videoRatio = aspectRatio <= 0.01f ? mVideoAspectRatio : aspectRatio;
		mSurfaceHeight = mVideoHeight;
		mSurfaceWidth = mVideoWidth;
		// Layout 0 keeps the video's own size when it fits inside the window, with the width
		// recomputed from the aspect ratio.
		if (0 == layout && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight) {
			lp.width = (int) (mSurfaceHeight * videoRatio);
			lp.height = mSurfaceHeight;
		} else if (layout == 3) {
			// Layout 3 fills the window and may crop. A 1280x720 window (ratio 1.78) with video
			// ratio 1.33 gives width 1280 and height 1280/1.33, about 960.
			lp.width = (windowRatio > videoRatio) ? windowWidth : (int) (windowHeight * videoRatio);
			lp.height = (windowRatio < videoRatio) ? windowHeight : (int) (windowWidth / videoRatio);
		} else {
			final boolean full = layout == 2;
			if (full) {
				lp.height = windowHeight;
				lp.width = windowWidth;
			} else {
				// Fits the video inside the window by dividing by the larger of the two scale
				// ratios. Example: 640x480 in 1280x720 gives r of about 0.667 and a size of about
				// 960x720.
				final float w = mVideoWidth / (float) windowWidth;
				final float h = mVideoHeight / (float) windowHeight;
				final float r = Math.max(w, h);
				lp.width = (int) Math.ceil(mVideoWidth / r);
				lp.height = (int) Math.ceil(mVideoHeight / r);
			}
		}
		setLayoutParams(lp);
		// The surface buffer keeps the video's own pixel size; only the view's layout params are
		// scaled.
		getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);
		Log.d("VIDEO: %dx%dx%f, Surface: %dx%d, LP: %dx%d, Window: %dx%dx%f", mVideoWidth, mVideoHeight,
				mVideoAspectRatio, mSurfaceWidth, mSurfaceHeight, lp.width, lp.height, windowWidth, windowHeight,
				windowRatio);
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
	}

	public void setVideoURIs(String[] uris) {
		mUris = uris;
		mSeekWhenPrepared = 0;
		openVideo(); 
		requestLayout();
		invalidate();
	}
	
	public void setVideoHeaders(Map<String, String> headers) {
		// The given map is stored as is and may get an extra entry below, so the caller's map
		// changes; headers must not be null.
		mHeaders = headers;
		String k="";
		String v="";
		// Looks for a lower-case user-agent key; when the loop breaks, v holds the value of that
		// key.
		for (String key : headers.keySet()) {
			v = headers.get(key);
			if ("user-agent".equals(key)) {
				k="User-Agent";
				break;
			}
		}
		// only re-add the user agent under its canonical name when one was found
		if (!TextUtils.isEmpty(k)) {
			mHeaders.put(k, v);
		}
	}
	
	@Override
	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}
	
	@Override
	public void setVideoURI(Uri uri) {
	
	}
	
	public void setUseCache(boolean useCache) {
		mUseCache = useCache;
	}
	
	public void setCacheDirectory(String directory) {
		// An empty or nonexistent directory is ignored, and the previous setting is kept.
		if(!TextUtils.isEmpty(directory) && new File(directory).exists()) {
			mCacheDir = directory;
		}
		
	}

	@Override
	public void openVideo() {
		// Skips opening when there is nothing to play, no surface yet, or Vitamio is not
		// initialized.
		if (mUris == null || mUris.length == 0 || mSurfaceHolder == null || !Vitamio.isInitialized(mContext))
			return;
		
		// Broadcasts a pause command to music players before opening the video.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		mContext.sendBroadcast(intent);
		
		release(false);
		
		try {
			mDuration = -1;
			mCurrentBufferPercentage = 0;
			mMediaPlayer = new MediaPlayer(mContext, false);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mMediaPlayer.setOnTimedTextListener(mTimedTextListener);
			mMediaPlayer.setUseCache(mUseCache);
			
			if (mUseCache) {
				mMediaPlayer.setOnCachingUpdateListener(mOnCachingUpdateListener);
				mMediaPlayer.setCacheDirectory(mCacheDir);
			}
			
			// Several URIs are played as segments using the cache directory; a single URI goes
			// through setDataSource with the stored headers.
			if(mUris.length > 1) {
				mMediaPlayer.setDataSegments(mUris, mCacheDir);
			} else if(mUris.length == 1) {
				mMediaPlayer.setDataSource(mContext, Uri.parse(mUris[0]), mHeaders);
			}
			
			
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setBufferSize(mBufSize);
			mMediaPlayer.setVideoChroma(mVideoChroma == MediaPlayer.VIDEOCHROMA_RGB565 ? MediaPlayer.VIDEOCHROMA_RGB565
					: MediaPlayer.VIDEOCHROMA_RGBA);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// preparing
			mCurrentState = 1;
			attachMediaController();
		} catch (IOException ex) {
			// Both failure paths log the URIs joined by '|', set current and target state to -1,
			// and report MEDIA_ERROR_UNKNOWN to the error listener.
			StringBuffer sb = new StringBuffer();
			
			if(mUris != null && mUris.length > 0) {
				for(String uri : mUris) {
					sb.append(uri).append('|');
				}
			}
			Log.e("Unable to open content: " + sb.toString(), ex);
			
			// error state
			mCurrentState = -1;
			mTargetState = -1;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			StringBuffer sb = new StringBuffer();
			
			if(mUris != null && mUris.length > 0) {
				for(String uri : mUris) {
					sb.append(uri).append('|');
				}
			}
			Log.e("Unable to open content: " + sb.toString(), ex);
			
			
			// error state
			mCurrentState = -1;
			mTargetState = -1;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	  
	}

	@Override
	public void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
			mMediaController.setAnchorView(anchorView);
			// The controller is enabled only once the player is in a playback state.
			mMediaController.setEnabled(isInPlaybackState());
		}
	}
	
	@Override
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// Afterwards the player reference is null, so calls made before openVideo runs again
			// find no player.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// idle state
			mCurrentState = 0;
			mTargetState = 0;
		}
	}
	
	public void setOnCachingUpdateListener(MediaPlayer.OnCachingUpdateListener l) {
		mOnCachingUpdateListener = l;
	}
}
