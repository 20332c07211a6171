/*
 * ViewPager whose swiping can be switched off and on. While it is off, the pager neither
 * intercepts nor handles touches, so those touches pass to children or parents.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ComViewPager extends ViewPager{
	
	boolean isEnableScrolling=true;
	
	public ComViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// Returning false here lets child views keep the gesture.
		return isEnableScrolling? super.onInterceptTouchEvent(ev):false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		return isEnableScrolling? super.onTouchEvent(ev):false;
	}
	
	public void disableScrolling(){
		isEnableScrolling=false;
	}
	
	public void enableScrolling(){
		isEnableScrolling=true;
	}

}
