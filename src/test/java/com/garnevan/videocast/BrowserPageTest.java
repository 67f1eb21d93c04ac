/*
 * Checks what a tab's page reports back to the browser: long-press actions on links and images,
 * load progress with the cancel and reload icons, the back key, favicons of bookmarked pages, and
 * fullscreen video views. The tab's clients are called by hand in the engine's place. A loopback
 * site serves a real page whose title can be copied.
 */
package com.garnevan.videocast;

import android.app.Dialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.garnevan.videocast.bookmark.db.BookmarkManager;
import com.garnevan.videocast.utils.CustomProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.concurrent.*;

import static com.garnevan.videocast.BrowserPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What a page in a tab gives back: the long-press menu, load progress, back, favicon, fullscreen video. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {
    /**
     * Hit-test type of a plain link; images use IMAGE_TYPE instead.
     */
    private static final int LINK = WebView.HitTestResult.SRC_ANCHOR_TYPE;

    /** Long-presses a link or image and gives the actions dialog once its title fetch has ended. */
    private static Dialog longPress(WebView tab, int type, String url) throws Exception {
        // A real single-thread executor runs the AsyncTask that the press starts. Shutting it down
        // after the press and awaiting termination waits for that work, and the idle then runs its
        // main-thread completion before the dialog is taken. If it were shut down before the
        // press, it would reject the task.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // The web engine hands a long press to the view's long-click listener.
        assertTrue(shadowOf(tab).getOnLongClickListener().onLongClick(tab));
        background.shutdown();
        assertTrue(background.awaitTermination(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the chosen action's label and the clipboard's text, or null if nothing was ever
     * copied. Any choice must close the dialog.
     */
    private static String choose(Dialog dialog, int position) {
        ListView actions = dialog.findViewById(R.id.list_actions);
        String action = text(actions.getChildAt(position), R.id.action_name);
        actions.performItemClick(actions.getChildAt(position), position, 0);
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        return action + ": " + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null);
    }

    @Test
    public void aLongPressedLinkOrImageOffersItsActions() throws Exception {
        // Only /linked has a handler, so /gone gets the server's 404 and no title.
        HttpServer site = serve("/linked", 200, "<html><head><title>The linked page</title></head></html>");
        String link = address(site, "/linked");
        MainActivity activity = start();
        WebView tab = tab(activity);
        open(tab, "http://a.test/1");

        // Position 2 copies the link title. When no title was fetched, the clipboard stays empty
        // and a failure toast shows.
        assertEquals("Copy link title: null", choose(longPress(tab, LINK, address(site, "/gone")), 2));
        assertEquals("Could not copy to the clipboard", ShadowToast.getTextOfLatestToast());
        Dialog dialog = longPress(tab, LINK, link);
        assertEquals(link, text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
        assertEquals("Copy link title: The linked page", choose(dialog, 2));
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        // Position 1 copies the link address itself.
        assertEquals("Copy link address: " + link, choose(longPress(tab, LINK, link), 1));

        // Position 0 opens a link in a new tab that is shown, so the counter reads 2.
        choose(longPress(tab, LINK, link), 0);
        assertEquals("2", text(activity, R.id.tab_num));
        assertEquals(link, loaded(activity));
        WebView second = tab(activity);
        assertNotSame(tab, second);
        // For an image, position 0 loads its URL in the current tab instead. The site is stopped
        // first.
        site.stop(0);
        choose(longPress(second, WebView.HitTestResult.IMAGE_TYPE, link + ".png"), 0);
        assertSame(second, tab(activity));
        assertEquals(link + ".png", loaded(activity));
    }

    @Test
    public void theProgressBarAndTheCancelIconShowWhileAPageLoadsAndBackGoesBack() {
        MainActivity activity = start();
        WebView tab = tab(activity);
        CustomProgressBar progress = activity.findViewById(R.id.load_page_progress);
        open(tab, "http://a.test/1");
        // The page has started but not finished, so the bar shows the reported 60 and the cancel
        // icon takes reload's place.
        start(tab, "http://b.test/2");
        shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(60, progress.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_cancel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_reload).getVisibility());

        // Finishing hides both, and reload then reloads the tab exactly once.
        finish(tab);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_cancel).getVisibility());
        activity.findViewById(R.id.img_reload).performClick();
        assertEquals(1, shadowOf(tab).getReloadInvocations());

        // Back is sent as a down event and an up event. The tab has an earlier entry, so it goes
        // back and the activity keeps running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("http://a.test/1", tab.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewFaviconReplacesTheIconOfABookmarkedPageOnly() {
        MainActivity activity = start();
        WebView tab = tab(activity);
        BookmarkManager bookmarks = new BookmarkManager(activity);
        open(tab, "http://a.test/1");
        // Bookmarking the page first gives the icon a row to land in. Column 3 of that row holds
        // the encoded icon, which is decoded to check its 24-pixel width.
        menuRow(activity, 0).findViewById(R.id.img_book_mark).performClick();
        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
        Cursor stored = bookmarks.getByUrl("http://a.test/1");
        assertTrue(stored.moveToFirst());
        byte[] icon = stored.getBlob(3);
        assertEquals(24, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());

        // A page with no bookmark gets no row from a received icon.
        open(tab, "http://b.test/2");
        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
        assertEquals(0, bookmarks.getByUrl("http://b.test/2").getCount());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aFullscreenVideoCoversTheWindowUntilItIsLeft() {
        MainActivity activity = start();
        WebView tab = tab(activity);
        open(tab, "http://a.test/1");
        WebChromeClient chrome = shadowOf(tab).getWebChromeClient();
        // Counts the calls to each view's hide callback: index 0 for the first view, index 1 for
        // the second.
        int[] hidden = new int[2];
        FrameLayout video = new FrameLayout(activity);

        chrome.onShowCustomView(video, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, () -> hidden[0]++);
        // A second view that arrives while one is showing is refused at once through its own
        // callback, and the first view stays.
        chrome.onShowCustomView(new FrameLayout(activity), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, () -> hidden[1]++);
        // The video sits in a container on the decor view at full height, with landscape requested
        // and the fullscreen flag set.
        assertSame(activity.getWindow().getDecorView(), video.getParent().getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, hidden[1]);

        // Hiding detaches the video, calls its callback once, and restores unspecified orientation
        // and a normal window.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
