/*
 * TextView whose text colour is set to opaque green after construction, overriding any colour
 * given by XML attributes.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HHTextView extends TextView { 
	 
    public HHTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        this.setTextColor(0xFF00FF00);
    }
    
}
