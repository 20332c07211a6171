/*
 * TextView that always reports itself as focused, so behaviour that needs focus, such as marquee
 * scrolling, keeps running without real focus.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysScrollTextView extends TextView{

    public AlwaysScrollTextView(Context context) {
        super(context);
    }
    public AlwaysScrollTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean isFocused(){
        return true; 
    }

}
