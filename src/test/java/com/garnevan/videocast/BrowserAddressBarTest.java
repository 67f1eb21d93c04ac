/*
 * Robolectric tests of the toolbar address bar in MainActivity. They cover opening it, submitting
 * addresses, searches and empty text, and the suggestion drop-down. Before each test, a local HTTP
 * service stands in for the suggestion service through the system property, and one history page
 * and one bookmark are stored. After each test, the property is cleared and the service stopped.
 * The tests drive the real views and read the result through the static helpers in BrowserPages.
 */
package com.garnevan.videocast;

import android.content.Context;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;

import com.garnevan.videocast.bookmark.Bookmark;
import com.garnevan.videocast.bookmark.db.BookmarkManager;
import com.garnevan.videocast.suggestion.SuggestionLoader;
import com.garnevan.videocast.suggestion.data.DataRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import static com.garnevan.videocast.BrowserPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserAddressBarTest {
    /**
     * Started before each test and stopped after it.
     */
    private HttpServer service;

    /**
     * Down and then up, as a hardware Enter key would send them.
     */
    private static void enter(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void anAddressOrWordsTypedInTheBarLoadInTheCurrentTab() {
        // Chooses the engine whose search address the last assertion expects.
        settings().putInt("search_engine", 5).commit();
        MainActivity activity = start();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText field = activity.findViewById(R.id.et_search);

        activity.findViewById(R.id.et_search_fake).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_bar).getVisibility());
        assertTrue(field.hasFocus() && shadowOf(keyboard).isSoftInputVisible());
        field.setText("example.com/a?b=c");
        enter(field);
        // The text matches the host-with-path pattern, so only the scheme is added.
        assertEquals("http://example.com/a?b=c", loaded(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.search_bar).getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        activity.findViewById(R.id.et_search_fake).requestFocus();
        // Not an address, so it becomes a search: "ï" encodes as %C3%AF, "é" as %C3%A9, "&" as %26
        // and each space as "+".
        field.setText("naïve & café");
        // The keyboard's search action submits the text the same way Enter does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://duckduckgo.com/?q=na%C3%AFve+%26+caf%C3%A9", loaded(activity));
    }

    @Test
    public void anEmptyEntryLoadsNothingAndLeavingTheFieldClosesTheBar() {
        MainActivity activity = start();
        EditText field = activity.findViewById(R.id.et_search);
        activity.findViewById(R.id.et_search_fake).requestFocus();
        field.setText("example.com");
        // The clear button empties the field, so Enter submits empty text, which loads nothing and
        // leaves the tab on HOME.
        activity.findViewById(R.id.img_clear).performClick();
        enter(field);
        assertEquals(HOME, loaded(activity));

        activity.findViewById(R.id.et_search_fake).requestFocus();
        // Losing focus alone closes the bar, with no submit.
        field.clearFocus();
        assertEquals(View.GONE, activity.findViewById(R.id.search_bar).getVisibility());
    }

    /** The service, asked at /q=WORDS&hl=LANGUAGE, knows six phrases for "new" and fails on all else. */
    @Before
    public void startServiceAndStorePages() throws Exception {
        // Only a path beginning "/q=new&" gets the six phrases, so "news" or "video" fail and add
        // no service rows.
        service = serve("/q=new&", 200, "[\"new\",[\"news 1\",\"news 2\",\"news 3\",\"news 4\",\"news 5\",\"news 6\"]]");
        // The loader appends the encoded query and "&hl=" to this address, giving the path the
        // service matches.
        System.setProperty(SuggestionLoader.URL_PROPERTY, address(service, "/q="));
        DataRepository history = new DataRepository(RuntimeEnvironment.getApplication());
        history.insert("http://paper.test/", "The news paper");
        // Closed so the app opens its own connection to the same database file.
        history.close();
        new BookmarkManager(RuntimeEnvironment.getApplication()).insert(new Bookmark("http://site.test/", "News site", null));
    }

    @After
    public void stopService() {
        // Cleared so later tests fall back to the default service address.
        System.clearProperty(SuggestionLoader.URL_PROPERTY);
        service.stop(0);
    }

    /** Types into the address bar and gives the drop-down's rows once it shows that many. */
    private static ListView type(MainActivity activity, String text, int rows) throws Exception {
        activity.findViewById(R.id.et_search_fake).requestFocus();
        AutoCompleteTextView field = activity.findViewById(R.id.et_search);
        field.setText(text);
        // Suggestions merge in the background, so this polls until the popup exists and the
        // adapter holds exactly the expected count.
        await(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null && field.getAdapter().getCount() == rows);
        // Robolectric only records that the drop-down shows; the real show lays its rows out.
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        Shadow.directlyOn(dropDown, ListPopupWindow.class, "show");
        // Runs the layout that show posted, so getChildAt returns laid-out rows.
        ShadowLooper.idleMainLooper();
        return dropDown.getListView();
    }

    private static String row(ListView list, int position) {
        return text(list.getChildAt(position), R.id.title) + " | " + text(list.getChildAt(position), R.id.url);
    }

    @Test
    public void suggestionsMergeBookmarksHistoryAndTheServiceAndAPickedOneLoads() throws Exception {
        MainActivity activity = start();
        // Five rows show although the bookmark, the history page and the service together match
        // more; the adapter shows only five.
        ListView list = type(activity, "new", 5);
        assertEquals("News site | http://site.test/", row(list, 0));
        assertEquals("The news paper | http://paper.test/", row(list, 1));
        assertEquals("news 1 | Search for news 1", row(list, 2));
        // Row 3 holds the phrase "news 2", which loads as a search with the default engine.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertEquals("https://www.google.com/search?q=news+2", loaded(activity));
        start(tab(activity), loaded(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.search_bar).getVisibility());

        // "news" still matches the bookmark and the history title, but the service fails for it,
        // leaving two rows.
        list = type(activity, "news", 2);
        assertEquals("News site | http://site.test/", row(list, 0));
        list.performItemClick(list.getChildAt(1), 1, 0);
        // A history row loads its stored address.
        assertEquals("http://paper.test/", loaded(activity));
    }

    @Test
    public void aBookmarkMatchesByItsAddressInAnyCase() throws Exception {
        // The stored address has a capital V, while the typed text is all lower case.
        new BookmarkManager(RuntimeEnvironment.getApplication()).insert(new Bookmark("http://Video.test/", "Clips", null));
        ListView list = type(start(), "video", 1);
        assertEquals("Clips | http://Video.test/", row(list, 0));
    }

    @Test
    public void noSuggestionsShowWithTheSettingOff() throws Exception {
        settings().putBoolean("use_search_suggestion", false).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.et_search_fake).requestFocus();
        AutoCompleteTextView field = activity.findViewById(R.id.et_search);
        field.setText("new");
        // Gives any background work time to finish before the checks; with the setting off, no
        // adapter is attached and no popup is ever created.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(field.getAdapter());
        assertNull(ShadowListPopupWindow.getLatestListPopupWindow());
    }
}
