/*
 * RelativeLayout that hands every touch to its child with id surface_view instead of dispatching
 * to its own children.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallezo.pocketplayer.R;

public class CustomRlLayout extends RelativeLayout{
	
	private View videoview;
	
    public CustomRlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
     }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	// forward every touch event to the video surface
    	if(videoview==null){
    		videoview=findViewById(R.id.surface_view);
    	}
    	return videoview.dispatchTouchEvent(ev);
    }
}
