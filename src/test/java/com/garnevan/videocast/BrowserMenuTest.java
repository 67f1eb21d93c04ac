/*
 * Drives the rows of the browser's ⋮ popup and checks what each one does: row 0 holds the back,
 * forward, star and home icons, row 2 clears history, row 3 opens bookmarks, and rows 4 to 6 open
 * the store, feedback and settings. Screens that the browser starts for a result are built from
 * the intent it recorded. Their result is then fed back to the browser.
 */
package com.garnevan.videocast;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.garnevan.videocast.bookmark.*;
import com.garnevan.videocast.bookmark.db.BookmarkManager;
import com.garnevan.videocast.setting.passcode.PassCodeUnlockActivity;
import com.garnevan.videocast.suggestion.data.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.time.Duration;

import static com.garnevan.videocast.BrowserPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {

    /**
     * Reads the drawable resource that a row-0 icon was made from, which tells a grey arrow from
     * an active one and a black star from a blue one.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) menuRow(activity, 0).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(MainActivity activity, int id) {
        menuRow(activity, 0).findViewById(id).performClick();
    }

    private static String started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
    }

    /** Starts the screen the browser asked for, lets it act, and hands its result back. */
    private static <T extends BaseActivity> void use(MainActivity activity, Class<T> type, java.util.function.Consumer<T> act) {
        // The popped request's intent builds the screen and later addresses its result, so the
        // browser receives whatever code and data act left the screen with.
        IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(type, shown.intent).setup().get();
        act.accept(screen);
        shadowOf(activity).receiveResult(shown.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void backAndForwardAreInertUntilTheTabCanMoveAndHomeLoadsTheHomepage() {
        settings().putString("homepage", "http://home.test/").commit();
        MainActivity activity = start();
        WebView tab = tab(activity);
        // With one history entry the tab can move neither back nor forward, so both arrows are
        // grey and have no click listener.
        open(tab, "http://home.test/");
        assertEquals(R.drawable.ic_arrow_back_grey, icon(activity, R.id.img_back));
        assertEquals(R.drawable.ic_arrow_forward_grey, icon(activity, R.id.img_forward));
        View row = menuRow(activity, 0);
        assertFalse(row.findViewById(R.id.img_back).hasOnClickListeners() || row.findViewById(R.id.img_forward).hasOnClickListeners());

        // A second entry enables back. Going back shows the earlier URL in the fake search bar,
        // and forward returns the tab to the second page.
        open(tab, "http://a.test/1");
        tap(activity, R.id.img_back);
        assertEquals("http://home.test/", text(activity, R.id.et_search_fake));
        tap(activity, R.id.img_forward);
        assertEquals("http://a.test/1", tab.getUrl());
        tap(activity, R.id.img_homepage);
        assertEquals("http://home.test/", loaded(activity));
    }

    @Test
    public void theStarAndTheBookmarksScreenKeepTheBookmarks() {
        MainActivity activity = start();
        // This bookmark is stored directly, so the list later holds it beside one added with the
        // star.
        new BookmarkManager(activity).insert(new Bookmark("http://c.test/", "The C page", null));
        open(tab(activity), "http://b.test/2");
        tap(activity, R.id.img_book_mark);
        assertEquals("Page added to bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_blue, icon(activity, R.id.img_book_mark));
        tap(activity, R.id.img_book_mark);
        assertEquals("Page removed from bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_black, icon(activity, R.id.img_book_mark));
        // The bookmarks are now c.test and a.test/1, because b.test/2 was removed again.
        open(tab(activity), "http://a.test/1");
        tap(activity, R.id.img_book_mark);

        menuRow(activity, 3).performClick();
        use(activity, BookmarkActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.bookmark_list);
            assertEquals(2, list.getAdapter().getCount());
            // Row 0 shows the stored bookmark's title, then its URL. Tapping it closes the screen,
            // and the browser loads that URL.
            assertEquals("The C page http://c.test/", text(list.getChildAt(0), android.R.id.text1) + " " + text(list.getChildAt(0), android.R.id.text2));
            list.performItemClick(list.getChildAt(0), 0, 0);
        });
        assertEquals("http://c.test/", loaded(activity));

        menuRow(activity, 3).performClick();
        use(activity, BookmarkActivity.class, screen -> {
            screen.findViewById(R.id.bookmark_delete_all).performClick();
            assertEquals(0, ((ListView) screen.findViewById(R.id.bookmark_list)).getAdapter().getCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmark_empty).getVisibility());
            screen.onBackPressed();
        });
        // Delete all also removed the bookmark for the shown c.test page, so the star is black
        // again after back.
        assertEquals(R.drawable.ic_star_black, icon(activity, R.id.img_book_mark));
    }

    private static String history(DataRepository store) {
        StringBuilder pages = new StringBuilder();
        for (Suggestion page : store.search(".test/")) {
            pages.append(page.getTitle()).append(" ");
        }
        return pages.toString();
    }

    /** A page loads, a minute passes, and the history store's latest becomes that page. */
    private static void visit(WebView tab, DataRepository store, String url) throws Exception {
        open(tab, url);
        // A minute of simulated time lets delayed main-looper work run, and await keeps idling
        // until the page heads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> history(store).startsWith(url));
    }

    @Test
    public void finishedPagesGoToHistoryOnceEachUntilItIsCleared() throws Exception {
        MainActivity activity = start();
        DataRepository store = new DataRepository(activity);
        visit(tab(activity), store, "http://a.test/1");
        visit(tab(activity), store, "http://b.test/2");
        visit(tab(activity), store, "http://a.test/1");
        // The repeated visit moved a.test/1 to the front instead of adding it twice.
        assertEquals("http://a.test/1 http://b.test/2 ", history(store));
        // An empty cache file shows whether clearing history also empties the cache.
        File cached = new File(activity.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());

        // Clearing happens only after the dialog's positive button, and the idle lets the posted
        // work finish.
        menuRow(activity, 2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", history(store));
        assertTrue(shadowOf(WebViewDatabase.getInstance(activity)).wasClearFormDataCalled());
        assertFalse(cached.exists());
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherRowsOpenBookmarksThroughThePasscodeTheStoreFeedbackAndSettings() {
        // With the passcode on, the bookmarks row opens the unlock screen first. Entering the
        // saved 1234 lets it start the bookmark list.
        settings().putBoolean("use_passcode", true).putString("save_passcode", "1234").commit();
        MainActivity activity = start();
        menuRow(activity, 3).performClick();
        use(activity, PassCodeUnlockActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.passcode_input)).setText("1234");
            screen.findViewById(R.id.passcode_ok).performClick();
        });
        assertEquals(".bookmark.BookmarkActivity", started(activity));
        menuRow(activity, 4).performClick();
        assertEquals("market://details?id=com.garnevan.videocast", started(activity));
        menuRow(activity, 5).performClick();
        assertEquals("Hello, here is my feedback:", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        menuRow(activity, 6).performClick();
        assertEquals(".setting.SettingActivity", started(activity));

        // Now only a web browser is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.garnevan.videocast";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "web.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        menuRow(activity, 4).performClick();
        assertEquals(web, started(activity));
        menuRow(activity, 5).performClick();
        assertEquals("No email app is installed", ShadowToast.getTextOfLatestToast());
    }
}
