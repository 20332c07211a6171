/*
 * WebView client that cancels the load whenever an SSL error is reported, rather than continuing
 * past the certificate problem.
 */
package com.rallezo.pocketplayer.common.web;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HHWebViewClient extends WebViewClient {
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
