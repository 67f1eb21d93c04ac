package com.garnevan.videocast.web;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.setting.AppPreferences;

import javax.inject.Inject;

/**
 * One browser tab. Its page, chrome and sniffing callbacks go to the context it was made or last
 * rebound with, which must implement PageListener, BrowserChromeClient.ChromeClientListener and
 * SniffingWebViewClient.PageListener.
 */
public class BrowserWebView extends WebView {
    /**
     * The user agent of desktop mode; MainActivity takes a tab with exactly this agent as being in
     * desktop mode.
     */
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
    private static final String PAUSE_MEDIA_SCRIPT = "(function() {"
            + "var media = document.querySelectorAll('video, audio');"
            + "for (var i = 0; i < media.length; i++) { media[i].pause(); }"
            + "})();";

    @Inject AppPreferences settings;

    private PageListener pageListener;
    /**
     * Set by runPendingLoad and cleared when the next page starts.
     */
    private boolean pageReady;

    public interface PageListener {
        void onPageFinishedWithTitle(WebView view, String title);

        /**
         * type is the WebView.HitTestResult type of the pressed link or image.
         */
        void showLinkActionsDialog(String url, int type);

        void onRequestFocus();
    }

    /**
     * The view keeps its context in a wrapper, so setContext can move the tab to another
     * activity.
     */
    public BrowserWebView(Context context) {
        super(new MutableContextWrapper(context));
        VideoCastApp.getComponent().inject(this);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HitTestResult result = getHitTestResult();
                int type = result.getType();
                if (type == HitTestResult.SRC_ANCHOR_TYPE || type == HitTestResult.IMAGE_TYPE
                        || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    pageListener.showLinkActionsDialog(result.getExtra(), type);
                    return true;
                }
                return false;
            }
        });

        bindClients(context);
        applyUserAgent();
    }

    private void bindClients(Context context) {
        pageListener = (PageListener) context;
        setWebViewClient(new SniffingWebViewClient(context) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageReady = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageListener.onPageFinishedWithTitle(view, view.getTitle());
            }
        });
        setWebChromeClient(new BrowserChromeClient(context) {
            @Override
            public void onRequestFocus(WebView view) {
                pageListener.onRequestFocus();
            }
        });
    }

    /**
     * Moves a kept tab to a recreated activity: the view's context and all its callbacks now go
     * to context.
     */
    public void setContext(Context context) {
        ((MutableContextWrapper) getContext()).setBaseContext(context);
        bindClients(context);
    }

    /**
     * True once runPendingLoad ran on the current page.
     */
    public boolean isPageReady() {
        return pageReady;
    }

    /**
     * Runs what waited for the page to finish loading once a video was found on it: the page's
     * own media is paused, and the page counts as ready, so later touches and loads pause it too.
     */
    public void runPendingLoad() {
        pageReady = true;
        pauseMedia();
    }

    /**
     * Pauses every video and audio element the page is playing.
     */
    public void pauseMedia() {
        evaluateJavascript(PAUSE_MEDIA_SCRIPT, null);
    }

    /**
     * Sends the desktop user agent when desktop mode is set and the default one otherwise, and
     * reloads a loaded page so it takes effect.
     */
    public void applyUserAgent() {
        getSettings().setUserAgentString(settings.isRequestDesktopSite() ? DESKTOP_USER_AGENT : null);
        if (getUrl() != null) {
            reload();
        }
    }

    /**
     * The visible part of the page as a bitmap, or null while the view has no size.
     */
    public Bitmap getThumbnail() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-getScrollX(), -getScrollY());
        draw(canvas);
        return bitmap;
    }
}
