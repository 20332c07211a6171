/*
 * WebView that loads the given path as its URL directly in the constructor, so it needs no further
 * setup.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.webkit.WebView;

public class GifWebView extends WebView {  

    public GifWebView(Context context, String filePath) {  
        super(context);
        loadUrl(filePath);
    }  

}
