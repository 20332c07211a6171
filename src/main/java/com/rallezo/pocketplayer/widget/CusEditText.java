package com.rallezo.pocketplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * A measure pass that makes the field shorter than it is, as when the keyboard opens, clears the
 * text before the normal measuring runs.
 */
public class CusEditText extends EditText{

	public CusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/** 
		 * 比较新测量的高度与当前高度，变矮时清空文本
		 */
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        if (actualHeight > proposedheight){
        	setText("");// 清空文本
        }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
