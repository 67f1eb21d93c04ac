/*
 * Runs the app's single-window browser and hands the videos it finds on web pages to a Cast
 * receiver. Pages load in BrowserWebView tabs held by tabManager, and each tab's page, chrome and
 * sniffing callbacks come back here to drive the toolbar, the progress bar, history and bookmarks.
 * Each video found is added to castQueue and then cast, offered in a dialog, or left in the videos
 * list. Casting runs in a fixed order: pick or connect a MediaRouter route, wait for castState to
 * reach CONNECTED, then queue the media on remoteMediaClient. A timer retries the load while the
 * receiver stays idle. Listeners are added in onStart and onResume and removed in onStop and
 * onPause, so callbacks only arrive while the activity is visible.
 */
package com.garnevan.videocast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.bookmark.Bookmark;
import com.garnevan.videocast.bookmark.BookmarkActivity;
import com.garnevan.videocast.bookmark.db.BookmarkManager;
import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.cast.CastService;
import com.garnevan.videocast.cast.DeviceListDialog;
import com.garnevan.videocast.cast.controls.CastDialogFactory;
import com.garnevan.videocast.media.VideoAdapter;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.media.VideoListDialog;
import com.garnevan.videocast.media.VideoLoadDialog;
import com.garnevan.videocast.multitab.TabManager;
import com.garnevan.videocast.multitab.TabManagerActivity;
import com.garnevan.videocast.setting.SettingActivity;
import com.garnevan.videocast.setting.SettingsFragment;
import com.garnevan.videocast.setting.passcode.PassCodeUnlockActivity;
import com.garnevan.videocast.suggestion.SearchSuggestionAdapter;
import com.garnevan.videocast.suggestion.data.DataRepository;
import com.garnevan.videocast.utils.ActionsDialogAdapter;
import com.garnevan.videocast.utils.AppUtils;
import com.garnevan.videocast.utils.CustomEditText;
import com.garnevan.videocast.utils.CustomProgressBar;
import com.garnevan.videocast.utils.EventTracker;
import com.garnevan.videocast.utils.UrlUtils;
import com.garnevan.videocast.web.BrowserChromeClient;
import com.garnevan.videocast.web.BrowserWebView;
import com.garnevan.videocast.web.SniffingWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to its own views, to the web view's chrome, page and sniffing callbacks, and to the
 * device and video picker dialogs, so all UI state and cast state stay in this one class.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener,
        BrowserChromeClient.ChromeClientListener, BrowserWebView.PageListener,
        SniffingWebViewClient.PageListener, DeviceListDialog.DeviceSelectionListener, VideoAdapter.VideoSelectListener {

    /**
     * Holds every open BrowserWebView and outlives a theme recreate, so tabs survive while this
     * activity is rebuilt.
     */
    @Inject TabManager tabManager;

    @Inject DataRepository historyDao;
    /**
     * Shared list of found and selected videos plus the cast queue state; onPageLoadStarted clears
     * its selection on each new page and onVideoFound adds to it.
     */
    @Inject CastManager castQueue;

    @Bind(R.id.img_search) ImageView mImgSearch;
    @Bind(R.id.img_reload) ImageView mImgReload;
    @Bind(R.id.img_cancel) ImageView mImgCancel;
    @Bind(R.id.img_clear) ImageView mImgClear;
    @Bind(R.id.toolbar) Toolbar mTopToolbar;
    @Bind(R.id.et_search_fake) CustomEditText mSearchShow;
    @Bind(R.id.et_search) CustomEditText mSearchHide;
    /**
     * The current tab's web view is the only child placed here; restoreCurrentTab swaps it by
     * removing all views and adding the new one.
     */
    @Bind(R.id.launcher) FrameLayout mLauncher;//container for webview
    @Bind(R.id.tab_num) TextView mTabNumber;
    @Bind(R.id.load_page_progress) CustomProgressBar mLoadPageProgress;
    @Bind(R.id.home_page_layout) ScrollView mHomePageLayout;
    @Bind(R.id.search_bar) RelativeLayout mSearchBar;
    @Bind(R.id.search_bar_show) LinearLayout mSearchBarShow;
    @Bind(R.id.intro_container) LinearLayout mIntroContainer;
    @Bind(R.id.tab_num_container) FrameLayout mTabNumberContainer;
    @Bind(R.id.cast_mini_controller_container) FrameLayout mMiniControllerContainer;

    /**
     * States passed to updateToolbarState; each one sets a fixed mix of toolbar, search bar, icon
     * and home layout visibility.
     */
    public enum PageState {
        START_LOADING_PAGE,
        FINISHED_LOADING_PAGE,
        ENTER_ADDRESS_BAR,
        LEAVE_ADDRESS_BAR,
        LEAVE_ADDRESS_BAR_EMPTY,
        SHOW_HOME_PAGE,//show page intro
        OPEN_LOADED_PAGE
    }

    /**
     * Host last sent to analytics; trackPageAnalytics compares each new page's host with it to
     * choose between a per-page event and a site-change event.
     */
    private String currentSite = "BROWSER";//current site that set web loading
    /**
     * URL of the page now showing; the bundled home page asset value makes the toolbar show the
     * home layout instead of the web view.
     */
    private String currentUrl = "file:///android_asset/HOME_PAGE.html";
    /**
     * Set when a video is found before the page can run its pending load; onProgressChanged clears
     * it and calls runPendingLoad once progress reaches 100.
     */
    private boolean pendingPageLoad = false;
    /**
     * Last value from CastStateChangeListener; the polling thread in connectToRoute reads it to
     * know when the connection is done.
     */
    private volatile int castState = CastState.NO_DEVICES_AVAILABLE;

    private String searchEngine;
    /**
     * Assigned in onCreateOptionsMenu, so they are null until the menu has been created.
     */
    private MenuItem notFoundMenuItem, videosListMenuItem;

    private String pageTitle;
    private boolean isBookmarked, faviconLoaded,
            pageFinished, desktopMode;
    /**
     * Orientation to put back when exitFullscreen closes a fullscreen video.
     */
    private int savedOrientation;

    private FrameLayout fullscreenContainer;
    private View customView;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Menu optionsMenu;

    private BookmarkManager bookmarkManager;
    private ListPopupWindow popupMenu;
    private BrowserWebView webView;

    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;

    private CastContext castContext;
    private MediaInfo mediaInfo;
    private RemoteMediaClient remoteMediaClient;
    private RemoteMediaListener mediaListener;

    private Timer reloadTimer;
    /**
     * Counts calls to sendMediaToCast since castVideo reset it to zero; ReloadTimerTask stops
     * retrying and shows an error once it reaches 3.
     */
    private int reloadAttempts;

    private MediaRouter.Callback routeCallback = new CastRouteCallback();
    private CastStateListener castStateListener = new CastStateChangeListener();
    private SessionManagerListener<CastSession> sessionListener = new CastSessionListener();
    /**
     * Built during field setup, so it posts to the main thread; background threads and the Timer
     * use it to touch views.
     */
    private final Handler handler = new Handler();

    private SearchSuggestionAdapter searchAdapter;
    /**
     * Copied from settings; 0 makes a found local video open a play-or-queue dialog, any other
     * value casts it at once.
     */
    private int newVideoAction;
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void onClick(View view) {
        // Request code 0 routes the tab manager's answer to the first block of onActivityResult.
        if (view == mTabNumberContainer) {
            Intent intent = new Intent(this, TabManagerActivity.class);
            startActivityForResult(intent, 0);
            EventTracker.sendEvent(this, "MULTI TABS", "open multi tab activity");
        }

        if (view == mImgReload) {
            webView.reload();
        }
        else if (view == mImgCancel) {
            webView.stopLoading();
        }
        else if (view == mImgClear) {
            mSearchHide.setText("");
        }
    }

    /**
     * Returning false leaves the touch to the web view; this only pauses playing media on the
     * first finger down once the page is ready.
     */
    @Override public boolean onTouch(View view, MotionEvent event) {
        //auto pause webview
        if (webView.isPageReady() && event.getAction() == MotionEvent.ACTION_DOWN) {
            webView.pauseMedia();
        }
        return false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind the views before bindListeners and setupWebView use them, and
        // injection must come first because setupWebView reads tabManager.
        super.onCreate(savedInstanceState);
        eventBus.register(this);
        VideoCastApp.getComponent().inject(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setupToolbar();
        bindListeners();

        //setup web view with homepage
        setupWebView();
        loadPreferences();
        setupHomePage();
        checkRatePrompt();
        trackFirstOpen();

        // initialize the bookmarks manager
        bookmarkManager = new BookmarkManager(this);

        // initialize the options popup
        popupMenu = new ListPopupWindow(this);

        // initialize the Media Router
        mediaRouter = MediaRouter.getInstance(this);

        // Limits route discovery and the cast button to devices that can run the receiver app
        // named in resources.
        castContext = CastContext.getSharedInstance(this);
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.receiver_app_id)))
                .build();

        // Starts CastService with its start action each time the activity is created.
        startCastService();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // setup the route button
        final MediaRouteActionProvider cast = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));

        // Gives the cast button the same selector used for discovery, so the button and
        // getCastRoutes see the same devices.
        cast.setRouteSelector(mediaRouteSelector);
        cast.setDialogFactory(new CastDialogFactory());

        // find the menu items
        notFoundMenuItem = menu.findItem(R.id.media_route_menu_item_not_found);
        // Cached here because updateToolbarState, onVideoFound and onPrepareOptionsMenu change
        // their visibility outside the menu callbacks.
        videosListMenuItem = menu.findItem(R.id.action_show_videos_list);

        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaches the web view and releases shared objects, then unhooks the media listener and the
     * event bus.
     */
    @Override protected void onDestroy() {
        // make sure we don't have an orphaned view attached to our webview
        if (theme == settings.getAppTheme()) {
            mLauncher.removeView(webView);
            tabManager.clear();
            castQueue.clearSelection();
            historyDao.close();
        }
        // each activity opens its own bookmark database, a theme recreate too
        bookmarkManager.close();

        // The listener is dropped so remoteMediaClient stops calling back into this destroyed
        // activity.
        if (remoteMediaClient != null && mediaListener != null) {
            remoteMediaClient.removeListener(mediaListener);
            mediaListener = null;
        }

        eventBus.unregister(this);
        super.onDestroy();
    }

    //to handle event while user not finish input search query (but clicked OK)
    @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_NULL covers a hardware Enter key, so a search runs from the keyboard button or from
        // Enter.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_GO) {
            String text = mSearchHide.getText().toString();
            // Clearing focus first fires onFocusChange, which hides the keyboard and closes the
            // search bar before the load starts.
            mSearchHide.clearFocus();
            loadUrlFromInput(text);
            return true;
        }
        return false;
    }

    @Override public void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The visible search field only works as a trigger: ENTER_ADDRESS_BAR shows the real
        // search bar and moves focus to mSearchHide.
        if (view == mSearchShow && hasFocus) {
            updateToolbarState(PageState.ENTER_ADDRESS_BAR);
        }

        if (view == mSearchHide) {
            if (hasFocus) {
                imm.showSoftInput(mSearchHide, InputMethodManager.SHOW_IMPLICIT);
            }
            else {
                //hide keyboard
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // A non-empty query picks LEAVE_ADDRESS_BAR, an empty one LEAVE_ADDRESS_BAR_EMPTY;
                // both set the same views.
                if (mSearchHide.getText().toString().length() > 0) {
                    updateToolbarState(PageState.LEAVE_ADDRESS_BAR);
                }
                else {
                    updateToolbarState(PageState.LEAVE_ADDRESS_BAR_EMPTY);
                }
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        //use built-in back button on web view
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a fullscreen video is showing, back falls through to the default handling and
            // the web view does not navigate.
            if (customView != null) {
                return super.onKeyDown(keyCode, event);
            }
            else if (webView.canGoBack() && mSearchHide != getCurrentFocus()
                    && !"file:///android_asset/HOME_PAGE.html".equals(currentUrl)) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onNewIntent(Intent intent) {
        //handle when user open link from another application
        if (intent != null && intent.getAction() != null) {
            // Opens a link shared from another app in the current tab instead of making a new one.
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                String url = intent.getData().toString();
                webView.loadUrl(url);
            }
        }
        super.onNewIntent(intent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_show_videos_list:
                showVideoList();
                break;
            case R.id.media_route_menu_item_not_found:
                showNoDevicesDialog();
                break;
            case R.id.action_show_menu:
                showPopupMenu(findViewById(R.id.action_show_menu));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override protected void onPause() {
        // remove the cast state listener and the session manager listener
        castContext.removeCastStateListener(castStateListener);
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);

        // dismiss the options popup
        dismissPopupMenu();
        super.onPause();
    }

    /**
     * Runs after each invalidateOptionsMenu, which the route, session and cast state listeners
     * call to refresh these two icons.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // show the "not found" icon if the device count is 0
        notFoundMenuItem.setVisible(getCastRoutes().size() == 0);

        // show the videos list icon if there are selected videos
        videosListMenuItem.setVisible(castQueue.getSelectedCount() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onResume() {
        // setup the cast listeners and set the cast state to no devices if the session is null
        castContext.addCastStateListener(castStateListener);
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);

        // Without a current session the stored state is set to no devices, so a state left over
        // from before the pause is not trusted.
        if (castContext.getSessionManager().getCurrentCastSession() == null) {
            castState = CastState.NO_DEVICES_AVAILABLE;
        }

        Log.v("APP-TAG", "state when resume: " + castStateName());

        invalidateOptionsMenu();
        super.onResume();
    }

    @Override protected void onStart() {
        // add the route callback event
        mediaRouter.addCallback(mediaRouteSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        super.onStart();
    }

    @Override protected void onStop() {
        // make sure the cast route callback client gets removed
        mediaRouter.removeCallback(routeCallback);
        super.onStop();
    }

    /**
     * Overrides without changing anything; the superclass does the work.
     */
    @Override public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    //handle result from tab manager activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is the tab manager, 1 the bookmarks screen, 5 the passcode unlock; code
        // 3, used for settings, has no branch here.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    // "add_new_tab" and "clear_all_tab" both open the homepage in a new tab;
                    // "open_tab" shows whatever tab tabManager now marks as current.
                    switch (data.getStringExtra("tab_action")) {
                        case "add_new_tab":
                        case "clear_all_tab":
                            openInNewTab(settings.getHomepage());
                            break;
                        case "open_tab":
                            restoreTab();
                            break;
                    }
                }
                else {
                    // When the tab manager was left without OK and the showing web view is no
                    // longer one of its tabs, the last tab is removed and the current tab is shown
                    // again.
                    if (!tabManager.containsTab(webView)) {
                        tabManager.removeTab(tabManager.getTab(tabManager.getCount() - 1));
                        restoreTab();
                    }
                }
                // The tab counter badge is refreshed after every tab manager result.
                mTabNumber.setText(String.valueOf(tabManager.getCount()));
            }

            // handle the result from the bookmark manager
            if (requestCode == 1) {
                // check if the page is bookmarked
                Cursor bookmarkCursor = bookmarkManager.getByUrl(currentUrl);
                isBookmarked = bookmarkCursor.getCount() != 0;
                bookmarkCursor.close();

                // check if the resulting action is to open the bookmark
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getStringExtra("bookmark_action");

                    if (action.equals("open_bookmark")) {
                        String url = data.getStringExtra("result_url");
                        webView.loadUrl(url);
                    }
                }
            }

            if (requestCode == 5) {
                if (resultCode == Activity.RESULT_OK) {
                    //open bookmarks activity after user unlock passcode successfully
                    if ("open_bookmarks".equals(data.getAction())) {
                        openBookmarks();
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            FirebaseCrash.report(new Exception("unknown error in onActivityResult"));
        }
    }

    @Override
    public void onDeviceSelected(int position) {
        dismissDeviceList();
        // The position comes from the device list dialog and indexes the filtered cast routes.
        connectToRoute(getCastRoutes().get(position));
    }

    @Override
    public void onCastRequested(VideoItem item) {
        dismissVideoList();
        // mediaInfo is built here as well as inside castVideo; the later build wins.
        mediaInfo = AppUtils.buildMediaInfo(item);

        castVideo(item);
    }

    @Override
    public void onQueueRequested(VideoItem item) {
        dismissVideoList();
        mediaInfo = AppUtils.buildMediaInfo(item);

        // With an empty remote queue the video is cast through the normal connect path; otherwise
        // it is appended to the existing remote queue with autoplay and a 20 second preload time.
        if (castQueue.getQueueSize() == 0) {
            castVideo(item);
        }
        else {
            MediaQueueItem newItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20)
                    .build();
            remoteMediaClient.queueAppendItem(newItem, null);
            AppUtils.showLongToast(this, R.string.queue_item_added_to_queue);
        }
    }

    @Override
    public void onRequestFocus() {}

    /**
     * Only theme 1 has overrides here; other themes keep the layout's resources.
     */
    @Override protected void applyTheme() {
        if (theme == 1) {
            mSearchBar.setBackgroundResource(R.color.primary_light);
            mSearchBarShow.setBackgroundResource(R.color.primary_light);
            mImgReload.setImageResource(R.drawable.ic_refresh_28dp_white);
            mImgSearch.setImageResource(R.drawable.ic_search_28dp_white);
            mImgCancel.setImageResource(R.drawable.ic_close_circle_28dp_white);
            mImgClear.setImageResource(R.drawable.ic_close_circle_28dp_white);
            mHomePageLayout.setBackgroundResource(R.color.primary);
            mLoadPageProgress.setBackgroundResource(R.color.progress_bg_dark);
            mLoadPageProgress.setProgressColor(R.color.progress_dark);
            mTabNumber.setBackgroundResource(R.drawable.bd_number_tabs_white);
        }
    }

    /**
     * Called separately from applyTheme because optionsMenu exists only after onCreateOptionsMenu.
     */
    @Override protected void applyMenuTheme() {
        if (theme == 1) {
            optionsMenu.findItem(R.id.action_show_menu).setIcon(R.drawable.ic_menu_3dots_white);
            optionsMenu.findItem(R.id.action_show_videos_list).setIcon(R.drawable.ic_menu_video_list_white);
        }
    }

    //open bookmarks page - get open bookmarks result after activity finished
    private void openBookmarks() {
        // Request code 1 makes onActivityResult re-check the bookmark flag and open a chosen
        // bookmark.
        Intent bookmarksIntent = new Intent(this, BookmarkActivity.class);
        startActivityForResult(bookmarksIntent, 1);
    }

    /**
     * Swaps only when the home layout is still visible, so repeated calls during loading do
     * nothing.
     */
    private void hideHomeLayout() {
        if (mHomePageLayout.getVisibility() == View.VISIBLE) {
            mHomePageLayout.setVisibility(View.INVISIBLE);
            mLauncher.setVisibility(View.VISIBLE);
        }
    }

    private void showHomeLayout() {
        mHomePageLayout.setVisibility(View.VISIBLE);
        mLauncher.setVisibility(View.INVISIBLE);
    }

    private void dismissPopupMenu() {
        // close the listpopup if it's open
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /**
     * Shown by ReloadTimerTask after three failed attempts; the feedback button writes an email
     * body naming the current site.
     */
    private void showSendRequestError() {
        AlertDialog.Builder alertDialogBuilder = AppUtils.getDialogBuilder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_send_request_error_title))
                .setMessage(getString(R.string.dialog_send_request_error_mess))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.dialog_send_request_error_send_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentSite != null) {
                            // A leading "m." is stripped so a mobile host is reported as the main
                            // site, for example "m.example.com" becomes "example.com".
                            String site = currentSite.startsWith("m.") ? currentSite.replaceFirst("m.", "") : currentSite;
                            sendFeedbackEmail(getString(R.string.email_mess_2, site));
                        }
                        else {
                            sendFeedbackEmail(getString(R.string.email_mess_1));
                        }
                    }
                });

        AlertDialog dialog = AppUtils.createDialog(this, alertDialogBuilder, 0);
        dialog.show();
    }

    // get the Cast Routes that matched the selection route
    private ArrayList<MediaRouter.RouteInfo> getCastRoutes() {
        ArrayList<MediaRouter.RouteInfo> castRoutes = new ArrayList<>();

        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (isCastRoute(route)) {
                castRoutes.add(route);
            }
        }

        return castRoutes;
    }

    /**
     * Names the cast routes, in the order of getCastRoutes; used as the labels of the device
     * list dialog.
     */
    private ArrayList<String> getRouteNames() {
        ArrayList<String> names = new ArrayList<>();

        for (MediaRouter.RouteInfo route : getCastRoutes()) {
            names.add(route.getName());
        }

        return names;
    }

    // return true if there are more than one Cast Routes
    private boolean hasMultipleRoutes() {
        return getCastRoutes().size() > 1;
    }

    // return true if there is an available Cast Route
    private boolean hasCastRoutes() {
        return getCastRoutes().size() > 0;
    }

    // return true if a route is selected
    private boolean isRouteSelected() {
        for (MediaRouter.RouteInfo route : getCastRoutes()) {
            if (route.isSelected()) return true;
        }

        return false;
    }

    // dismiss the load dialog fragment
    private void dismissLoadDialog() {
        VideoLoadDialog dialogFragment = (VideoLoadDialog) getSupportFragmentManager().findFragmentByTag("video_load_fg");

        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    // return the cast state name
    private String castStateName() {
        switch (castState) {
            case CastState.NO_DEVICES_AVAILABLE:
                return "no devices";
            case CastState.NOT_CONNECTED:
                return "not connect";
            case CastState.CONNECTING:
                return "connecting";
            case CastState.CONNECTED:
                return "connected";
            default:
                return "unknown";
        }
    }

    // connect to the specified route
    private void connectToRoute(MediaRouter.RouteInfo routeInfo) {
        mediaRouter.selectRoute(routeInfo);
        showLoadDialog(getString(R.string.connecting_to_device, routeInfo.getName()));

        new Thread(new Runnable() {
            @Override public void run() {
                int maxSeconds = 120;
                int i = 0;

                // With maxSeconds 120 and a 500 ms sleep the loop runs at most 240 times, so the
                // wait ends after roughly two minutes or as soon as the state turns CONNECTED.
                while (i < maxSeconds * 2 && castState != CastState.CONNECTED) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                        FirebaseCrash.report(new Exception("Thread interrupted"));
                    }
                    finally {
                        // Counting in finally means an interrupted sleep still uses up one step,
                        // so the loop still ends.
                        i++;
                    }
                }

                // The result is handled on the main thread because it updates dialogs and the
                // remote client.
                handler.post(new Runnable() {
                    @Override public void run() {
                        // Success is judged by a cast route now being selected, not by castState;
                        // a selected route moves on to loading the media.
                        if (isRouteSelected()) {
                            updateLoadDialog(getString(R.string.loading_media));
                            sendMediaToCast();
                        }
                        else {
                            dismissLoadDialog();
                            AppUtils.showLongToast(MainActivity.this, R.string.toast_connect_to_device_fail);
                        }
                    }
                });
            }
        }).start();
    }

    // return true if the route is not "Phone" or "Nearby device"
    private boolean isCastRoute(MediaRouter.RouteInfo routeInfo) {
        return routeInfo.getId().contains("cast.media.CastMediaRouteProviderService")
                && !routeInfo.getName().equals("Nearby device")
                && !routeInfo.getName().equals("Phone");
    }

    // send feedback email
    private void sendFeedbackEmail(String emailBody) {
        // ACTION_SENDTO with a bare mailto URI leaves only email apps to handle the intent; with
        // none installed a toast is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title, "1.1"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        try {
            startActivity(emailIntent);
        }
        catch (ActivityNotFoundException exception) {
            AppUtils.showLongToast(this, R.string.toast_no_email_app_installed);
        }
    }

    //show dialog ask to play or queue video when found new link
    private void showNewLinkDialog(final VideoItem video) {
        AlertDialog.Builder alertDialogBuilder = AppUtils.getDialogBuilder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_new_link_title))
                .setMessage(getString(R.string.dialog_new_link_mess, video.getDescription()))
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.action_cast, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        castVideo(video);
                    }
                });

        if (castQueue.getQueueSize() > 0) {
            alertDialogBuilder.setNeutralButton(getString(R.string.action_add_to_queue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The client is fetched again at tap time because the session may have changed
                    // since the dialog opened; without a session the tap does nothing.
                    remoteMediaClient = AppUtils.getRemoteMediaClient();
                    if (remoteMediaClient == null) {
                        return;
                    }
                    mediaInfo = AppUtils.buildMediaInfo(video);
                    MediaQueueItem newItem = new MediaQueueItem.Builder(mediaInfo)
                            .setAutoplay(true)
                            .setPreloadTime(20)
                            .build();
                    // When castQueue.isQueueEmpty() is true, the whole local list plus the new
                    // item is loaded on the receiver starting at index getQueueSize(); otherwise
                    // the new item is appended to the remote queue.
                    if (castQueue.isQueueEmpty()) {
                        MediaQueueItem[] queueItems = AppUtils.buildQueueItems(castQueue.getQueueItems(), newItem);
                        remoteMediaClient.queueLoad(queueItems, castQueue.getQueueSize(), MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                    }
                    else {
                        remoteMediaClient.queueAppendItem(newItem, null);
                        AppUtils.showLongToast(MainActivity.this, R.string.queue_item_added_to_queue);
                    }
                }
            });
        }
        AlertDialog dialog = AppUtils.createDialog(MainActivity.this, alertDialogBuilder, 0);
        dialog.show();
    }

    //insert new tab to webView
    private void openInNewTab(String url) {
        // This local web view shadows the field; restoreCurrentTab assigns the field from
        // tabManager afterwards.
        BrowserWebView webView = new BrowserWebView(this);
        webView.loadUrl(url);
        tabManager.addTab(webView);
        restoreCurrentTab();
    }

    //cast video to remote device
    private void castVideo(VideoItem item) {
        if (hasCastRoutes()) {
            // Each new cast starts with a fresh retry count, which sendMediaToCast and
            // ReloadTimerTask both read.
            reloadAttempts = 0;
            mediaInfo = AppUtils.buildMediaInfo(item);

            if (isRouteSelected()) {
                sendMediaToCast();
                showLoadDialog(getString(R.string.loading_media));
            }
            else if (hasMultipleRoutes()) {
                showDeviceList();
            }
            else {
                // otherwise connect to the only available route
                connectToRoute(getCastRoutes().get(0));
            }
        }
        else {
            showNoDevicesDialog();
        }
    }

    //let web view load url from input search query - url or search string
    private void loadUrlFromInput(@NonNull String input) {
        // Empty input is ignored; otherwise the trimmed input and a search template made by
        // appending "%s" to searchEngine go to UrlUtils.normalizeUrl, whose result is loaded.
        if (!input.isEmpty()) {
            String searchUrl = searchEngine + "%s";
            input = input.trim();

            //stop load the previous web page then load new one
            webView.stopLoading();
            webView.loadUrl(UrlUtils.normalizeUrl(input, true, searchUrl));
        }
    }

    private void openPassCodeUnlock(String openAction) {
        Intent intent = new Intent(this, PassCodeUnlockActivity.class);
        intent.setAction(openAction);
        // Request code 5 makes onActivityResult open the bookmarks once the unlock screen returns
        // OK with the "open_bookmarks" action.
        startActivityForResult(intent, 5);
    }

    private void startCastService() {
        Intent startIntent = new Intent(this, CastService.class);
        startIntent.setAction("start_cast_service");
        this.startService(startIntent);
    }

    //track page names to analyze later
    private void trackPageAnalytics(String url) {
        try {
            // The home page asset and URLs with no host are never tracked.
            if ("file:///android_asset/HOME_PAGE.html".equals(url)) return;

            String host = AppUtils.getDomain(url);
            if (host == null) return;

            if (currentSite.equals(host)) {
                if (!"google.com".equals(host)) {
                    EventTracker.sendEvent(this, currentSite, url);
                }
                else {
                    //user is searching on Google engine
                    EventTracker.sendEvent(this, "GOOGLE", AppUtils.extractSearchQuery(url));
                }
            }
            else {
                currentSite = host;
                EventTracker.sendEvent(this, "BROWSER", currentSite);
            }
        }
        catch (NullPointerException ex) {
            FirebaseCrash.report(new Exception("Error when try send analytics"));
        }
    }

    /**
     * These three values are read once here and then kept current by the onSettingsChanged
     * handlers.
     */
    private void loadPreferences() {
        searchEngine = settings.getSearchUrl();
        newVideoAction = settings.getNewVideoAction();
        desktopMode = settings.isRequestDesktopSite();
    }

    //create and show video load dialog
    private void showLoadDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        VideoLoadDialog videoLoadDialog = VideoLoadDialog.newInstance(message);
        videoLoadDialog.show(fm, "video_load_fg");
    }

    private void bindListeners() {
        mTabNumberContainer.setOnClickListener(this);
        mImgReload.setOnClickListener(this);
        mImgCancel.setOnClickListener(this);
        mImgClear.setOnClickListener(this);
        mSearchShow.setOnFocusChangeListener(this);
        mSearchHide.setOnFocusChangeListener(this);
        mSearchHide.setOnEditorActionListener(this);
        // Suggestions are set up from the stored setting and can be turned on or off later through
        // onSettingsChanged.
        setSearchSuggestions(settings.isUseSearchSuggestion());
    }

    // update the load dialog's status
    private void updateLoadDialog(String status) {
        VideoLoadDialog dialogFragment = (VideoLoadDialog) getSupportFragmentManager().findFragmentByTag("video_load_fg");

        if (dialogFragment != null) {
            dialogFragment.setStatus(status);
        }
    }

    //init and config web views
    private void setupWebView() {
        //if app open first time, add homepage to tabManager
        if (tabManager.getCount() == 0) {
            webView = new BrowserWebView(this);

            String intentAction = getIntent().getAction();
            String homepage = settings.getHomepage();
            if (Intent.ACTION_VIEW.equals(intentAction)) {//open from another app
                try {
                    String intentUrl = getIntent().getData().toString();
                    webView.loadUrl(intentUrl);
                }
                catch (NullPointerException ex) {
                    webView.loadUrl(homepage);
                }
            }
            else {
                webView.loadUrl(homepage);
            }
            mLauncher.addView(webView);
            tabManager.addTab(webView);
        }
        else {//restore tab when configuring happen
            // A non-empty tabManager means this activity was recreated, so its tabs are rebound to
            // this activity and the current one is shown.
            tabManager.setContext(this);
            mTabNumber.setText(String.valueOf(tabManager.getCount()));
            restoreTab();
        }

        // Only the web view set up here gets the pause-on-touch listener; tabs shown later by
        // restoreCurrentTab do not get it here.
        webView.setOnTouchListener(this);
    }

    //after homepage fully loaded, save screenshot - assume screenshot of about page
    private void setupHomePage() {
        ViewTreeObserver observer = mHomePageLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the thumbnail run only once, not on every
                // later layout.
                mHomePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //save screenshot
                AppUtils.saveViewThumbnail(MainActivity.this, mHomePageLayout);
            }
        });
    }

    /**
     * A rate status of -1 is set to 6 without any prompt; otherwise a rate dialog appears while
     * the launch count is under 3. The prompt counter is set to 6 on every call.
     */
    private void checkRatePrompt() {
        //don't prompt at first install
        if (settings.getRateStatus() == -1) {
            settings.setRateStatus(6);
        }
        else {
            int howMuchUsed = settings.getLaunchCount();
            if (howMuchUsed < 3) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.dialog_update_title)
                        .setMessage(R.string.dialog_update_message)
                        .setPositiveButton(R.string.dialog_update_rate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker.sendEvent(MainActivity.this, "APP UPDATE", "rate 5 stars");
                                openAppStore();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker.sendEvent(MainActivity.this, "APP UPDATE", "cancel");
                            }
                        })
                        .create()
                        .show();
            }
        }
        settings.setPromptCounter(6);
    }

    private void openAppStore() {
        // Try Google play
        String packageName = getPackageName();
        try {
            // The market scheme opens the store app; when no app handles it, the same page opens
            // through the web store URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * After confirmation, clears stored history, WebView form data and saved HTTP auth
     * credentials, and the app cache.
     */
    private void clearHistory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.title_clear_history));
        AlertDialog dialog = alertDialogBuilder.setMessage(getResources().getString(R.string.dialog_history))
                .setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        historyDao.clearAll();
                        WebViewDatabase database = WebViewDatabase.getInstance(MainActivity.this);
                        database.clearFormData();
                        database.clearHttpAuthUsernamePassword();
                        AppUtils.clearCache(MainActivity.this);
                        AppUtils.showToast(MainActivity.this, R.string.toast_clear_history, Toast.LENGTH_SHORT);
                    }

                })
                .setNegativeButton(getResources().getString(R.string.action_no), null)
                .show();
        AppUtils.setDialogSize(this, dialog);
    }

    private void setSearchSuggestions(boolean isEnabled) {
        if (isEnabled) {
            // A threshold of 1 shows suggestions from the first typed character, in a drop-down as
            // wide as the toolbar it is anchored to.
            mSearchHide.setThreshold(1);
            mSearchHide.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSearchHide.setDropDownAnchor(R.id.toolbar);
            mSearchHide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String url = null;
                    // The chosen row's text is read from its views rather than from the adapter's
                    // data.
                    CharSequence urlSeq = ((TextView) view.findViewById(R.id.url)).getText();
                    if (urlSeq != null) {
                        url = urlSeq.toString();
                    }

                    //if design for this item is history, url will be hidden, so let url = title
                    if (url == null || url.startsWith(getString(R.string.suggestion))) {
                        CharSequence titleSeq = ((TextView) view.findViewById(R.id.title)).getText();
                        if (titleSeq != null) {
                            url = titleSeq.toString();
                        }
                    }

                    if (url != null) {
                        mSearchHide.setText(url);
                        loadUrlFromInput(url);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchShow.getWindowToken(), 0);
                        // Focus moves to the web view so the search field loses focus and its bar
                        // closes.
                        webView.requestFocus();
                    }
                }
            });
            searchAdapter = new SearchSuggestionAdapter(this);
            mSearchHide.setAdapter(searchAdapter);
        }
        else {
            // With no adapter the field makes no suggestions.
            mSearchHide.setAdapter(null);
        }
    }

    private void restoreTab() {
        restoreCurrentTab();
    }

    /**
     * Shows the tab tabManager marks as current: it becomes the webView field, replaces the
     * launcher's only child and sets the toolbar for home or loaded page.
     */
    private void restoreCurrentTab() {
        webView = tabManager.getCurrentTab();
        currentUrl = webView.getUrl();
        mLauncher.removeAllViews();
        mLauncher.addView(webView);
        mLauncher.requestFocus();
        updateToolbarState(currentUrl.equals("file:///android_asset/HOME_PAGE.html")
                ? PageState.SHOW_HOME_PAGE
                : PageState.OPEN_LOADED_PAGE);

        // A tab is treated as in desktop mode only when its user agent equals this fixed desktop
        // string.
        boolean tabDesktopMode = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"
                .equals(webView.getSettings().getUserAgentString());

        //if tab has opposite mode with current mode
        if (tabDesktopMode != desktopMode) {
            webView.applyUserAgent();
        }
    }

    private void showNoDevicesDialog() {
        AlertDialog.Builder alertDialogBuilder = AppUtils.getDialogBuilder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_no_devices_found_title))
                .setMessage(getString(R.string.dialog_no_devices_found_mess))
                .setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = AppUtils.createDialog(this, alertDialogBuilder, 0);
        dialog.show();
    }

    /**
     * Queues mediaInfo on the receiver through remoteMediaClient, with mediaListener watching the
     * player state so the timer can retry.
     */
    private void sendMediaToCast() {
        // Every call adds one to reloadAttempts, the count that ReloadTimerTask compares with 3;
        // it is counted before the send, so a failing send is retried only up to that count.
        reloadAttempts++;
        try {
            // remove any previous listeners the media client has
            if (mediaListener == null) {
                mediaListener = new RemoteMediaListener();
            }
            else {
                remoteMediaClient.removeListener(mediaListener);
            }

            remoteMediaClient.addListener(mediaListener);
            // load the media on to the used route
            MediaQueueItem newItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20)
                    .build();

            MediaQueueItem[] items = {newItem};
            //if the queue is empty, play the video
            if (castQueue.getQueueSize() == 0) {
                remoteMediaClient.queueLoad(items, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
            }
            else {
                remoteMediaClient.queueInsertAndPlayItem(newItem, castQueue.getCurrentItemId() + 1, null);
            }
        }
        catch (Exception e) {
            FirebaseCrash.report(new Exception("Error when send request"));
            if (reloadAttempts < 3) {
                sendMediaToCast();
            }
            else {
                AppUtils.showLongToast(MainActivity.this, R.string.toast_failed_to_send_media);
            }
        }
    }

    private void cancelReloadTimer() {
        if (reloadTimer != null) {
            reloadTimer.cancel();
        }
    }

    /**
     * Replaces any pending timer, so at most one reload is waiting after each idle or unknown
     * status.
     */
    private void scheduleReloadTimer() {
        cancelReloadTimer();
        reloadTimer = new Timer();

        // attempt to reload the media five seconds after load
        reloadTimer.schedule(new ReloadTimerTask(), 5000);
    }

    // create and show the videos list fragment
    private void showVideoList() {
        FragmentManager fm = getSupportFragmentManager();
        VideoListDialog videoListDialog = VideoListDialog.newInstance();
        videoListDialog.show(fm, "video_list_fg");
    }

    // dismiss the videos list fragment
    private void dismissVideoList() {
        VideoListDialog dialogFragment = (VideoListDialog) getSupportFragmentManager().findFragmentByTag("video_list_fg");
        dialogFragment.dismiss();
    }

    // create and show the device list fragment
    private void showDeviceList() {
        FragmentManager fm = getSupportFragmentManager();
        // Labels come from getRouteNames while onDeviceSelected picks from getCastRoutes by the
        // same position.
        DeviceListDialog deviceListDialog = DeviceListDialog.newInstance(getRouteNames());
        deviceListDialog.show(fm, "device_list_fg");
    }

    // dismiss the device list fragment
    private void dismissDeviceList() {
        DeviceListDialog dialogFragment = (DeviceListDialog) getSupportFragmentManager().findFragmentByTag("device_list_fg");
        dialogFragment.dismiss();
    }

    //show adjustable menu over button
    private void showPopupMenu(View anchor) {
        // A new adapter on every open, so the labels, icons and back and forward states match the
        // current page.
        ActionMenuAdapter menuAdapter = new ActionMenuAdapter();
        popupMenu.setAdapter(menuAdapter);
        popupMenu.setAnchorView(anchor);
        popupMenu.setModal(true);
        popupMenu.setContentWidth(getResources().getDimensionPixelOffset(R.dimen.over_flow_menu_width));
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.show();
    }

    private void setupToolbar() {
        // Zero insets let the toolbar's custom search bar fill the full width; the title is hidden
        // because the address field takes its place.
        mTopToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    //track when user install app newly
    private void trackFirstOpen() {
        // The flag is cleared before the event is sent, so first open is tracked once per install.
        if (settings.isFirstOpenApp()) {
            settings.clearFirstOpen();
            EventTracker.sendEvent(this, "FIRST OPEN", "first open app");
        }
    }

    // change UI state
    private void updateToolbarState(PageState pageState) {
        try {
            switch (pageState) {
                // ENTER_ADDRESS_BAR hides the toolbar, intro and mini controller behind the
                // editable search bar and focuses mSearchHide, which in turn shows the keyboard.
                case ENTER_ADDRESS_BAR:
                    mSearchBar.setVisibility(View.VISIBLE);
                    mSearchHide.requestFocus();
                    mTopToolbar.setVisibility(View.INVISIBLE);
                    mIntroContainer.setVisibility(View.INVISIBLE);
                    mMiniControllerContainer.setVisibility(View.GONE);
                    break;

                case LEAVE_ADDRESS_BAR:
                    mSearchBar.setVisibility(View.GONE);
                    mTopToolbar.setVisibility(View.VISIBLE);
                    mIntroContainer.setVisibility(View.VISIBLE);
                    mMiniControllerContainer.setVisibility(View.VISIBLE);
                    break;

                case LEAVE_ADDRESS_BAR_EMPTY:
                    mSearchBar.setVisibility(View.GONE);
                    mTopToolbar.setVisibility(View.VISIBLE);
                    mIntroContainer.setVisibility(View.VISIBLE);
                    mMiniControllerContainer.setVisibility(View.VISIBLE);
                    break;

                // While loading, both search fields show the loading URL, the cancel icon replaces
                // reload, and the videos list icon is hidden until onVideoFound shows it again.
                case START_LOADING_PAGE:
                    mSearchBar.setVisibility(View.GONE);
                    mTopToolbar.setVisibility(View.VISIBLE);
                    mSearchShow.setText(currentUrl);
                    mSearchHide.setText(currentUrl);
                    mImgSearch.setVisibility(View.GONE);
                    mImgReload.setVisibility(View.GONE);
                    mImgCancel.setVisibility(View.VISIBLE);
                    videosListMenuItem.setVisible(false);
                    hideHomeLayout();
                    break;

                case FINISHED_LOADING_PAGE:
                    mImgSearch.setVisibility(View.GONE);
                    mImgReload.setVisibility(View.VISIBLE);
                    mImgCancel.setVisibility(View.GONE);
                    hideHomeLayout();
                    break;

                // OPEN_LOADED_PAGE matches FINISHED_LOADING_PAGE but also writes the URL into both
                // fields, for a tab that was already loaded when restored.
                case OPEN_LOADED_PAGE:
                    mSearchShow.setText(currentUrl);
                    mSearchHide.setText(currentUrl);
                    mImgSearch.setVisibility(View.GONE);
                    mImgReload.setVisibility(View.VISIBLE);
                    mImgCancel.setVisibility(View.GONE);
                    hideHomeLayout();
                    break;

                case SHOW_HOME_PAGE:
                    mSearchBar.setVisibility(View.GONE);
                    mTopToolbar.setVisibility(View.VISIBLE);
                    mSearchShow.setText("");
                    mSearchHide.setText("");
                    mImgSearch.setVisibility(View.VISIBLE);
                    mImgReload.setVisibility(View.GONE);
                    mImgCancel.setVisibility(View.GONE);
                    videosListMenuItem.setVisible(false);
                    showHomeLayout();
                    break;

            }
        }
        catch (Exception ex) {
            Log.e("APP-TAG", "Error when update UI", ex);
            FirebaseCrash.report(new Exception("Error when update UI"));
        }
    }

    //update new link to history database whenever a link was loaded
    private void updateHistory(@Nullable final String title, @NonNull final String url) {
        // Each call starts its own single-thread executor so the database insert stays off the
        // main thread; insert errors are reported and dropped.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    historyDao.insert(url, title);
                }
                catch (IllegalStateException ex) {
                    FirebaseCrash.report(new Exception("IllegalStateException in updateHistory"));
                }
                catch (NullPointerException ex) {
                    FirebaseCrash.report(new Exception("NullPointerException in updateHistory"));
                }
                catch (SQLiteException ex) {
                    FirebaseCrash.report(new Exception("SQLiteException in updateHistory"));
                }
            }
        });
    }

    /********************************
     * ChromeClient listener area
     **********************************/
    //handle favicon loading callback for bookmark page - reset favicon if update detected
    @Override
    public void onReceivedIcon(Bitmap bitmap) {
        faviconLoaded = true;
        //if the page is bookmarked and a favicon has changed, update the bookmark
        if (isBookmarked && bitmap != null) {
            try {
                Bookmark bookmark = new Bookmark(currentUrl, webView.getTitle(), bitmap);//if updated favicon -> update
                bookmarkManager.update(bookmark);
            }
            catch (Exception e) {
                FirebaseCrash.report(new Exception("Error when update bookmark: " + e.getClass().getSimpleName()));
            }
        }
    }

    //handle media playing
    @Override
    public synchronized void enterFullscreen(View view, int videoOrientation, WebChromeClient.CustomViewCallback callback) {
        // A null view or a second request while one is shown is refused by telling the web view
        // its custom view is hidden.
        if (view == null || customView != null) {
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                }
                catch (Exception e) {
                    FirebaseCrash.report(new Exception("Error hiding custom view: " + e.getClass().getSimpleName()));
                }
            }
            return;
        }

        try {
            view.setKeepScreenOn(true);
        }
        catch (SecurityException e) {
            FirebaseCrash.report(new Exception("WebView is not allowed to keep the screen on: "
                            + e.getClass().getSimpleName())
            );
        }

        savedOrientation = getRequestedOrientation();
        customViewCallback = callback;
        customView = view;
        // onShowCustomView passes the current orientation here, so in that path the orientation
        // does not change.
        setRequestedOrientation(videoOrientation);

        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FrameLayout(this);
        fullscreenContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.black));

        // handle video views
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();

            // handle HTML5 video ended
            if (focusedChild instanceof VideoView) {
                videoView = (VideoView) focusedChild;
                videoView.setOnErrorListener(new MediaCompletionListener());
                videoView.setOnCompletionListener(new MediaCompletionListener());
            }
        }
        else if (view instanceof VideoView) {
            // handle HTML5 video ended
            videoView = (VideoView) view;
            videoView.setOnErrorListener(new MediaCompletionListener());
            videoView.setOnCompletionListener(new MediaCompletionListener());
        }

        // The container and the video fill the window.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(fullscreenContainer, layoutParams);

        fullscreenContainer.addView(customView, layoutParams);
        decorView.requestLayout();
        // fullScreen is set before applyFullScreen so the window drops system bars for the video;
        // exitFullscreen later returns to the setting's value.
        fullScreen = true;
        applyFullScreen();
    }

    @Override
    public void exitFullscreen() {
        // hide the fullscreen container view and reset the rotation
        if (fullscreenContainer != null) {
            fullscreenContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();

            if (parent != null) {
                parent.removeView(fullscreenContainer);
            }

            fullscreenContainer.removeAllViews();
        }

        // The full reset runs only when both the view and its callback exist; with just a
        // callback, only the callback is told and cleared.
        if (customView != null && customViewCallback != null) {
            try {
                customView.setKeepScreenOn(false);
            }
            catch (SecurityException e) {
                FirebaseCrash.report(new Exception("WebView is not allowed to keep the screen on: "
                                + e.getClass().getSimpleName())
                );
            }

            // reset the video view and call it's on completion handler
            fullscreenContainer = null;
            customView = null;

            // Listeners are cleared after stopPlayback so the completion listener does not call
            // exitFullscreen again.
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView = null;
            }

            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                }
                catch (Exception e) {
                    FirebaseCrash.report(new Exception("Error hiding custom view: " + e.getClass().getSimpleName()));
                }
            }

            customViewCallback = null;

            fullScreen = settings.isFullscreenMode();
            applyFullScreen();
            setRequestedOrientation(savedOrientation);
        }
        else if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            }
            catch (Exception e) {
                FirebaseCrash.report(new Exception("Error hiding custom view: " + e.getClass().getSimpleName()));
            }

            customViewCallback = null;
        }
    }

    /**
     * Drives the thin progress bar: it shows at least 10 percent, shows while below 100 and hides
     * at 100.
     */
    @Override
    public synchronized void onProgressChanged(int newProgress) {
        //change custom straight progress bar when load
        if (!currentUrl.equals("file:///android_asset/HOME_PAGE.html")) {
            // Math.max keeps a visible sliver at the start, for example progress 3 is drawn as 10;
            // the home page asset does not move the bar.
            mLoadPageProgress.setProgress(Math.max(newProgress, 10));
        }
        if (mLoadPageProgress.getVisibility() == View.GONE && newProgress < 100) {
            mLoadPageProgress.setVisibility(View.VISIBLE);
        }

        if (mLoadPageProgress.getVisibility() != View.GONE && newProgress == 100) {
            mLoadPageProgress.setVisibility(View.GONE);
        }

        // Runs the video page load that onVideoFound deferred, once the page reports 100.
        if (pendingPageLoad && newProgress == 100) {
            pendingPageLoad = false;
            webView.runPendingLoad();
        }

        // Media that starts while the page is still loading is paused.
        if (webView.isPageReady() && newProgress != 100) {
            webView.pauseMedia();
        }
    }

    @Override
    public synchronized void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        savedOrientation = getRequestedOrientation();
        enterFullscreen(view, savedOrientation, callback);
    }

    /************************************
     * Web view client listener area
     ************************************/
    //track current loaded url, check if it is bookmarked or not
    @Override
    public void onPageLoadStarted(String url) {
        faviconLoaded = false;
        pageFinished = false;
        castQueue.clearSelection();
        currentUrl = url;

        Cursor bookmarkCursor = bookmarkManager.getByUrl(currentUrl);
        isBookmarked = bookmarkCursor.getCount() != 0;
        bookmarkCursor.close();

        if ("file:///android_asset/HOME_PAGE.html".equals(url)) {
            updateToolbarState(PageState.SHOW_HOME_PAGE);
        }
        else {
            updateToolbarState(PageState.START_LOADING_PAGE);
        }

        trackPageAnalytics(url);
    }

    //finish load web page - set state
    @Override
    public void onPageLoadFinished(String url) {
        // The home page asset keeps its SHOW_HOME_PAGE state, so finishing it does not swap in the
        // loaded page icons.
        if (!"file:///android_asset/HOME_PAGE.html".equals(currentUrl)) {//not have about home page
            updateToolbarState(PageState.FINISHED_LOADING_PAGE);
        }
    }

    //update new link to history after page finished loading
    @Override
    public void onPageFinishedWithTitle(WebView view, String title) {
        // pageFinished lets onVideoFound name a video after the page title rather than a
        // placeholder.
        pageFinished = true;
        if (view != null && view.getUrl() != null) {
            updateHistory(title, view.getUrl());
        }
    }

    @Override
    public void onVideoFound(final VideoItem video) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the page is not ready but progress already reached 100, the pending load runs
                // now, because onProgressChanged will not see 100 again; otherwise it waits for
                // that callback.
                if (!webView.isPageReady() && (mLoadPageProgress.getProgress() == 100)) {
                    webView.runPendingLoad();
                }
                else {
                    pendingPageLoad = true;
                }

                if (video.getDescription() == null) {
                    video.setDescription(pageFinished ? webView.getTitle()
                            : "video_playback");
                }

                // Every found video goes into castQueue and shows the videos list icon; only local
                // videos go on to a dialog or straight to casting.
                castQueue.addVideo(video);
                videosListMenuItem.setVisible(true);

                if (video.isLocal()) {
                    // newVideoAction 0 asks the user; any other value casts at once.
                    if (newVideoAction == 0) {
                        showNewLinkDialog(video);
                    }
                    else {
                        castVideo(video);
                    }
                }
            }
        });
    }

    //show context menu options when long click links
    @Override
    public void showLinkActionsDialog(final String url, int type) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return AppUtils.fetchPageTitle(url);
            }

            @Override
            protected void onPostExecute(String title) {
                // Copy link title uses whatever pageTitle holds when the option is tapped, which
                // this background fetch sets when it completes.
                pageTitle = title;
                super.onPostExecute(title);
            }
        }.execute();

        final List<String> options = new ArrayList<>();
        // Image hits offer open, open in new tab and copy image link; all others offer open in new
        // tab, copy link address and copy link title.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            options.add(getString(R.string.web_action_dialog_open_image));
            options.add(getString(R.string.web_action_dialog_open_image_in_new_tab));
            options.add(getString(R.string.web_action_dialog_copy_image_link));
        }
        else {
            options.add(getString(R.string.web_action_dialog_open_link_in_new_tab));
            options.add(getString(R.string.web_action_dialog_copy_link_address));
            options.add(getString(R.string.web_action_dialog_copy_link_title));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.list_action_dialog_layout, null, false);
        builder.setView(view);
        TextView title = ButterKnife.findById(view, R.id.tv_dialog_title);
        title.setText(url);

        ListView actions = ButterKnife.findById(view, R.id.list_actions);
        ActionsDialogAdapter adapter = new ActionsDialogAdapter(this, R.layout.list_action_dialog_item, options);
        actions.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dialog.getWindow() != null) {
                // Theme 0 gets the light dialog background, any other theme the dark one.
                dialog.getWindow().setBackgroundDrawableResource(theme == 0 ? R.color.dialog_bg_light : R.color.dialog_bg_dark);
            }
        }
        dialog.show();

        actions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped option is matched by its displayed string rather than by position,
                // since the two lists have different orders.
                String item = options.get(position);
                if (item.equals(MainActivity.this.getString(R.string.web_action_dialog_open_link_in_new_tab))
                        || item.equals(MainActivity.this.getString(R.string.web_action_dialog_open_image_in_new_tab))
                        ) {
                    openInNewTab(url);
                    // The tab badge is updated here because openInNewTab does not change it.
                    mTabNumber.setText(String.valueOf(tabManager.getCount()));
                }
                else if (item.equals(MainActivity.this.getString(R.string.web_action_dialog_copy_link_address))
                        || item.equals(MainActivity.this.getString(R.string.web_action_dialog_copy_image_link))
                        ) {
                    AppUtils.copyToClipboard(MainActivity.this, url);
                }
                else if (item.equals(MainActivity.this.getString(R.string.web_action_dialog_copy_link_title))) {
                    AppUtils.copyToClipboard(MainActivity.this, pageTitle);
                }
                else if (item.equals(MainActivity.this.getString(R.string.web_action_dialog_open_image))) {
                    webView.loadUrl(url);
                }

                dialog.dismiss();
            }
        });
    }

    /***********************************
     * Settings change listener area
     ************************************/
    @Subscribe
    public void onSettingsChanged(SettingsFragment.SettingChangeEvent event) {
        String key = event.getKey();
        Object value = event.getValue();
        if (key != null && value != null) {
            if (key.equals(getString(R.string.prefs_use_search_suggestion_key))
                    && value instanceof Boolean) {
                setSearchSuggestions((Boolean) value);
            }
            else if (key.equals(getString(R.string.prefs_fullscreen_mode_key))
                    && value instanceof Boolean) {
                fullScreen = (Boolean) value;
                applyFullScreen();
            }
        }
    }

    @Subscribe
    public void onSettingsChanged(String key) {
        if (getString(R.string.prefs_search_engine_key).equals(key)) {
            searchEngine = settings.getSearchUrl();
        }
        else {
            if (key.equals(getString(R.string.prefs_new_video_action_key))) {
                newVideoAction = settings.getNewVideoAction();
            }

            if (key.equals(getString(R.string.prefs_app_theme_key))) {
                // The web view is detached before recreate() so the recreated activity can add the
                // tabs kept in tabManager to its own launcher.
                mLauncher.removeAllViews();
                recreate();
            }
        }
    }

    /***********************************
     * Menu area
     ************************************/
    private final class ActionMenuAdapter extends BaseAdapter {
        private ArrayList<String> labels = new ArrayList<>();
        private ArrayList<Integer> iconIds = new ArrayList<>();

        ActionMenuAdapter() {
            // Row 0's label is a placeholder, since getView draws the navigator layout for that
            // row.
            labels.add("Navigator");// web navigator feature
            labels.add(desktopMode ? getString(R.string.action_switch_to_mobile_mode) : getString(R.string.action_switch_to_desktop_mode));
            labels.add(getResources().getString(R.string.action_clear_history));
            labels.add(getResources().getString(R.string.action_open_bookmark));
            labels.add(getResources().getString(R.string.action_open_store));
            labels.add(getResources().getString(R.string.action_send_feedback));
            labels.add(getResources().getString(R.string.action_settings));

            // Icon lists exist only for themes 0 and 1.
            switch (theme) {
                case 0:
                    iconIds.add(desktopMode ? R.drawable.ic_menu_switch_to_phone_mode_black : R.drawable.ic_menu_switch_to_pc_mode_black);
                    iconIds.add(R.drawable.ic_menu_clear_history_black);
                    iconIds.add(R.drawable.ic_menu_open_bookmarks_black);
                    iconIds.add(R.drawable.ic_menu_like_black);
                    iconIds.add(R.drawable.ic_menu_send_feedback_black);
                    iconIds.add(R.drawable.ic_menu_open_settings_black);
                    break;

                case 1:
                    iconIds.add(desktopMode ? R.drawable.ic_menu_switch_to_phone_mode_white : R.drawable.ic_menu_switch_to_pc_mode_white);
                    iconIds.add(R.drawable.ic_menu_clear_history_white);
                    iconIds.add(R.drawable.ic_menu_open_bookmarks_white);
                    iconIds.add(R.drawable.ic_menu_like_white);
                    iconIds.add(R.drawable.ic_menu_send_feedback_white);
                    iconIds.add(R.drawable.ic_menu_open_settings_white);
                    break;
            }
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            if (convertView == null) {
                if (position == 0) {// deal with feature web navigator
                    convertView = inflater.inflate(R.layout.menu_web_navigator_items, parent, false);

                    ImageView imgBookmark = ButterKnife.findById(convertView, R.id.img_book_mark);
                    ImageView imgBack = ButterKnife.findById(convertView, R.id.img_back);
                    ImageView imgForward = ButterKnife.findById(convertView, R.id.img_forward);
                    ImageView imgHome = ButterKnife.findById(convertView, R.id.img_homepage);

                    if (theme == 1) {
                        // The star shows the bookmarked state at the moment the menu opens.
                        imgBookmark.setImageResource(isBookmarked ? R.drawable.ic_star_yellow : R.drawable.ic_star_white);
                        imgBack.setImageResource(R.drawable.ic_arrow_back_white);
                        imgForward.setImageResource(R.drawable.ic_arrow_forward_white);
                        imgHome.setImageResource(R.drawable.ic_menu_open_homepage_white);
                    }
                    else {
                        imgBookmark.setImageResource(isBookmarked ? R.drawable.ic_star_blue : R.drawable.ic_star_black);
                        imgBack.setImageResource(R.drawable.ic_arrow_back_black);
                        imgForward.setImageResource(R.drawable.ic_arrow_forward_black);
                        imgHome.setImageResource(R.drawable.ic_menu_open_homepage_black);
                    }

                    imgBookmark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles the bookmark for currentUrl and reloads the suggestion
                            // adapter so it reflects the change.
                            if (isBookmarked) {
                                AppUtils.showLongToast(MainActivity.this, R.string.toast_website_removed_from_bookmarks);
                                isBookmarked = false;
                                bookmarkManager.deleteByUrl(currentUrl);
                                if (searchAdapter != null) searchAdapter.loadAll();
                            }
                            else {
                                AppUtils.showLongToast(MainActivity.this, R.string.toast_website_added_to_bookmarks);
                                // bookmark the website - the way the favicon is acquired depends if one has already been loaded
                                isBookmarked = true;
                                // The page's favicon is used only after onReceivedIcon has marked
                                // one as loaded; before that a default icon is decoded from
                                // resources.
                                Bookmark bookmark = new Bookmark(
                                        currentUrl,
                                        webView.getTitle(),
                                        faviconLoaded ? webView.getFavicon() : BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_web_favicon)
                                );
                                bookmarkManager.insert(bookmark);
                                if (searchAdapter != null) searchAdapter.loadAll();
                            }

                            popupMenu.dismiss();
                        }
                    });

                    // Back is enabled only when there is history and the tab is not showing the
                    // homepage; otherwise the arrow is greyed and does nothing.
                    if (webView.canGoBack() && !settings.getHomepage().equals(webView.getUrl())) {
                        imgBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.goBack();
                                mSearchShow.setText(webView.getUrl());
                                popupMenu.dismiss();
                                EventTracker.sendEvent(MainActivity.this, "WEB NAVIGATOR", "go back");
                            }
                        });
                    }
                    else {
                        imgBack.setImageResource(R.drawable.ic_arrow_back_grey);
                        imgBack.setOnClickListener(null);
                    }

                    if (!webView.canGoForward()) {
                        imgForward.setImageResource(R.drawable.ic_arrow_forward_grey);
                        imgForward.setOnClickListener(null);
                    }
                    else {
                        imgForward.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.goForward();
                                mSearchShow.setText(webView.getUrl());
                                popupMenu.dismiss();
                                EventTracker.sendEvent(MainActivity.this, "WEB NAVIGATOR", "go forward");
                            }
                        });
                    }

                    imgHome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl(settings.getHomepage());
                            popupMenu.dismiss();
                        }
                    });
                }
                else {
                    convertView = inflater.inflate(R.layout.top_menu_items, parent, false);

                    TextView actionName = ButterKnife.findById(convertView, R.id.action_name);
                    actionName.setText(labels.get(position));
                    // The icon index is position minus one because row 0 has no icon, for example
                    // row 3 (open bookmarks) uses iconIds[2].
                    actionName.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position - 1), 0, 0, 0);

                    actionName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Positions follow the label order: 1 desktop toggle, 2 clear history,
                            // 3 bookmarks, 4 store, 5 feedback, 6 settings.
                            switch (position) {
                                case 1:
                                    // The new mode is stored and applied to the current tab only;
                                    // other tabs are caught up by restoreCurrentTab when shown.
                                    desktopMode = !desktopMode;
                                    settings.setRequestDesktopSite(desktopMode);
                                    webView.applyUserAgent();
                                    break;

                                case 2: clearHistory(); break;

                                case 3:
                                    // With a passcode set, bookmarks open only after the unlock
                                    // screen returns OK.
                                    if (settings.isUsePasscode()) {
                                        openPassCodeUnlock("open_bookmarks");
                                    }
                                    else {
                                        openBookmarks();
                                    }
                                    break;

                                case 4: openAppStore(); break;

                                case 5:
                                    sendFeedbackEmail(getString(R.string.email_mess_1));
                                    break;

                                case 6:
                                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                                    startActivityForResult(intent, 3);
                                    break;
                            }
                            popupMenu.dismiss();
                        }
                    });
                }

            }
            return convertView;
        }
    }

    /***************************************
     * Cast listener area
     ****************************************/
    private final class MediaCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            exitFullscreen();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }

    /**
     * Keeps the menu in step with cast routes as they appear, change or vanish, and auto-connects
     * when the setting is on.
     */
    private final class CastRouteCallback extends MediaRouter.Callback {
        // refresh the options menu if there is a route change or addition
        private void refreshOptionsMenu() {
            // Invalidates only when the not-found icon disagrees with whether cast routes exist,
            // which avoids rebuilding the menu on every route event.
            if ((notFoundMenuItem.isVisible() && hasCastRoutes())
                    || (!notFoundMenuItem.isVisible() && !hasCastRoutes())) {
                invalidateOptionsMenu();
            }
        }


        private void handleRouteChange(MediaRouter.RouteInfo routeInfo) {
            if (isCastRoute(routeInfo)) {
                // With auto-connect on, the first cast route seen is selected when no cast route
                // is selected yet.
                if (settings.isAutoConnect() && !MainActivity.this.isRouteSelected()) {
                    MainActivity.this.mediaRouter.selectRoute(routeInfo);
                }

                refreshOptionsMenu();
            }
        }

        @Override public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.v("APP-TAG", "onRouteAdded: " + route.getName());
            handleRouteChange(route);
        }

        @Override public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.v("APP-TAG", "onRouteChanged: " + route.getName());
            handleRouteChange(route);
        }

        /**
         * A removed route also closes the load dialog, since a connect or load on that device can
         * no longer finish.
         */
        @Override public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshOptionsMenu();
            MainActivity.this.dismissLoadDialog();
            Log.v("APP-TAG", "onRouteRemoved: " + route.getName());
        }

        @Override public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.v("APP-TAG", "onRouteSelected: " + route.getName());
            refreshOptionsMenu();
        }
    }

    /**
     * Watches the receiver while a load is in progress: an idle or unknown player schedules a
     * retry, playing ends the load, buffering updates the dialog.
     */
    private final class RemoteMediaListener implements RemoteMediaClient.Listener {

        // get the name of the state id
        private String stateName(int state) {
            switch (state) {
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    return "buffering";
                case MediaStatus.PLAYER_STATE_IDLE:
                    return "idle";
                case MediaStatus.PLAYER_STATE_PLAYING:
                    return "playing";
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    return "unknown";
                default:
                    return "unknown";
            }
        }

        @Override public void onAdBreakStatusUpdated() {
            Log.v("MediaClientListener", "onAdBreakStatusUpdated");
        }

        @Override public void onMetadataUpdated() {
            Log.v("MediaClientListener", "onMetadataUpdated " + remoteMediaClient.hasMediaSession());
            // Metadata arriving means the receiver took the media, so any pending retry is
            // cancelled.
            cancelReloadTimer();
        }

        @Override public void onPreloadStatusUpdated() {
            Log.v("MediaClientListener", "onPreloadStatusUpdated");
        }

        @Override public void onQueueStatusUpdated() {
            Log.v("MediaClientListener", "onQueueStatusUpdated");
        }

        @Override public void onSendingRemoteMediaRequest() {
            Log.v("MediaClientListener", "onSendingRemoteMediaRequest");
        }

        @Override public void onStatusUpdated() {
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();

            if (mediaStatus != null) {
                int stateId = mediaStatus.getPlayerState();

                // if the player is idle or in an unknown state, schedule a reload attempt
                if (stateId == MediaStatus.PLAYER_STATE_IDLE || stateId == MediaStatus.PLAYER_STATE_UNKNOWN) {
                    scheduleReloadTimer();
                }
                else {
                    cancelReloadTimer();
                    if (stateId == MediaStatus.PLAYER_STATE_PLAYING) {
                        // Once playing, the listener removes itself and clears the field, so
                        // sendMediaToCast makes a new one next time.
                        remoteMediaClient.removeListener(mediaListener);
                        mediaListener = null;
                        dismissLoadDialog();
                        EventTracker.sendEvent(MainActivity.this, "SEND REQUEST", "susses");
                    }

                    if (stateId == MediaStatus.PLAYER_STATE_BUFFERING) {
                        updateLoadDialog(getString(R.string.buffering));
                    }
                }

                Log.v("MediaClientListener", "onStatusUpdated " + remoteMediaClient.hasMediaSession() + ", player state: " + stateName(stateId));
            }
        }
    }

    /**
     * Runs on the Timer thread and posts to the main thread; after the third attempt it shows the
     * error dialog, otherwise it sends the media again and shows the attempt number.
     */
    private final class ReloadTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (reloadAttempts == 3) {
                        dismissLoadDialog();
                        showSendRequestError();
                    }
                    else {
                        sendMediaToCast();
                        updateLoadDialog(getString(R.string.reloading_media, String.valueOf(reloadAttempts)));
                    }
                }
            });
        }
    }

    /**
     * Session callbacks arrive as Session and are cast to CastSession; started and resumed
     * sessions set remoteMediaClient, ended or failed ones clear it, and the rest only log.
     */
    private final class CastSessionListener implements SessionManagerListener {
        // update the remote media client when a session is resumed
        private void setCastSession() {
            // The client comes from the app's current session through AppUtils, not from the
            // session passed in.
            MainActivity.this.remoteMediaClient =  AppUtils.getRemoteMediaClient();

            // invalidate the options menu
            MainActivity.this.invalidateOptionsMenu();
        }

        // clear the remote media client when a session is ended
        private void clearCastSession() {
            MainActivity.this.remoteMediaClient = null;
            MainActivity.this.invalidateOptionsMenu();
        }

        public void handleSessionStarting(CastSession session) {
            Log.v("SessionManager", "onSessionStarting");
        }

        public void handleSessionEnded(CastSession session, int error) {
            Log.v("SessionManager", "onSessionEnded " + error);
            clearCastSession();
        }

        public void handleSessionStarted(CastSession session, String sessionId) {
            Log.v("SessionManager", "onSessionStarted " + sessionId);
            setCastSession();
        }

        public void handleSessionResumed(CastSession session, boolean wasSuspended) {
            Log.v("SessionManager", "onSessionResumed " + wasSuspended);
            setCastSession();
        }

        public void handleSessionEnding(CastSession session) {
            Log.v("SessionManager", "onSessionEnding");
        }

        public void handleSessionResumeFailed(CastSession session, int error) {
            Log.v("SessionManager", "onSessionResumeFailed " + error);
            clearCastSession();
        }

        public void handleSessionResuming(CastSession session, String sessionId) {
            Log.v("SessionManager", "onSessionResuming " + sessionId);
        }

        public void handleSessionStartFailed(CastSession session, int error) {
            Log.v("SessionManager", "onSessionStartFailed " + error);
            clearCastSession();
        }

        public void handleSessionSuspended(CastSession session, int reason) {
            Log.v("SessionManager", "onSessionSuspended " + reason);
        }

        @Override public void onSessionEnded(Session session, int error) {
            handleSessionEnded((CastSession) session, error);
        }

        @Override public void onSessionEnding(Session session) {
            handleSessionEnding((CastSession) session);
        }

        @Override public void onSessionResumeFailed(Session session, int error) {
            handleSessionResumeFailed((CastSession) session, error);
        }

        @Override public void onSessionResumed(Session session, boolean wasSuspended) {
            handleSessionResumed((CastSession) session, wasSuspended);
        }

        @Override public void onSessionResuming(Session session, String sessionId) {
            handleSessionResuming((CastSession) session, sessionId);
        }

        @Override public void onSessionStartFailed(Session session, int error) {
            handleSessionStartFailed((CastSession) session, error);
        }

        @Override public void onSessionStarted(Session session, String sessionId) {
            handleSessionStarted((CastSession) session, sessionId);
        }

        @Override public void onSessionStarting(Session session) {
            handleSessionStarting((CastSession) session);
        }

        @Override public void onSessionSuspended(Session session, int reason) {
            handleSessionSuspended((CastSession) session, reason);
        }
    }

    private final class CastStateChangeListener implements CastStateListener {
        /**
         * Stores the new state for the polling loop in connectToRoute and refreshes the menu.
         */
        @Override public void onCastStateChanged(int state) {
            MainActivity.this.castState = state;
            MainActivity.this.invalidateOptionsMenu();
            Log.v("APP-TAG", "cast state change to: " + MainActivity.this.castStateName());
        }
    }
}
