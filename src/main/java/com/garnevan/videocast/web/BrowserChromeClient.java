/*
 * Forwards WebChromeClient callbacks to the listener that the context implements. It adds no logic
 * of its own; each override hands its arguments straight on, and the two custom-view entry points
 * go to different listener methods.
 */
package com.garnevan.videocast.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes a web view's progress, favicon and full-screen video requests to the hosting
 * ChromeClientListener.
 */
public class BrowserChromeClient extends WebChromeClient {
    /**
     * Fixed at construction, so moving a tab to another activity needs a new client;
     * BrowserWebView builds one again on each rebind.
     */
    private final ChromeClientListener listener;

    public interface ChromeClientListener {
        void onReceivedIcon(Bitmap icon);

        void enterFullscreen(View view, int videoOrientation, WebChromeClient.CustomViewCallback callback);

        void exitFullscreen();

        void onProgressChanged(int newProgress);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    }

    /**
     * The context must implement ChromeClientListener.
     */
    public BrowserChromeClient(Context context) {
        // A context that does not implement the interface throws ClassCastException here, at
        // construction rather than on the first callback.
        listener = (ChromeClientListener) context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        listener.onReceivedIcon(icon);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The form without an orientation goes to onShowCustomView.
        listener.onShowCustomView(view, callback);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The form with an orientation goes to enterFullscreen instead, so the listener receives
        // the orientation the page requested.
        listener.enterFullscreen(view, requestedOrientation, callback);
    }

    @Override
    public void onHideCustomView() {
        // Pairs with enterFullscreen; the listener undoes what either show callback set up.
        listener.exitFullscreen();
    }
}
