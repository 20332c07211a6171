package com.rallezo.pocketplayer.common.widget.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tag chip: a TextView that TagListView lays out in rows, also used alone in layouts.
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
