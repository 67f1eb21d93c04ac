/*
 * Shows the open browser tabs as a list with a tab counter, a toolbar and a banner ad, and closes
 * itself with a result Intent whose "tab_action" extra tells the caller what to do next:
 * "open_tab", "add_new_tab" or "clear_all_tab". onCreate injects the TabManager, binds the views,
 * fills the counter and hands the list to TabManagerAdapter. The adapter edits its own injected
 * TabManager and either calls setTabNumber or finishes this activity itself. The ad view is
 * paused, resumed and destroyed along with the activity's lifecycle.
 */
package com.garnevan.videocast.multitab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garnevan.videocast.BaseActivity;
import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.EventTracker;

public class TabManagerActivity extends BaseActivity {
    /**
     * Package-private so TabManagerActivityInjector can assign it; read for the tab count, the
     * first scroll position and the clear-all action.
     */
    TabManager tabManager;
    AppPreferences appPreferences;

    private TabManagerAdapter adapter;

    /**
     * Package-private so TabManagerActivity$$ViewBinder, in the same package, can assign these
     * views.
     */
    @Bind(R.id.tab_num) TextView mTvTabNumber;
    @Bind(R.id.items_list) RecyclerView mRecyclerView;
    @Bind(R.id.tab_num_container) FrameLayout mTabNumberContainer;
    @Bind(R.id.toolbar) Toolbar mToolbar;

    /**
     * Set only in onCreateOptionsMenu, so setupMenu relies on being called after the menu has been
     * inflated.
     */
    private Menu menu;

    /**
     * Stays null until setupAds runs at the end of onCreate, which is why the lifecycle methods
     * check it first.
     */
    private AdView adView;

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupAds() {
        MobileAds.initialize(this, getString(R.string.app_id));

        adView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Called by the adapter after a tab is closed, so the counter matches the remaining tab count.
     */
    public void setTabNumber(int tabNumber) {
        mTvTabNumber.setText(String.valueOf(tabNumber));
    }

    @Override
    protected void onLayoutReady() {
        // 1 is the dark theme
        if (theme == 1) {
            mTvTabNumber.setBackgroundResource(R.drawable.bd_number_tabs_white);
            mRecyclerView.setBackgroundResource(R.color.background_dark);
        }
    }

    @Override
    protected void setupMenu() {
        if (theme == 1) {
            menu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_white);
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tab_action", "open_tab");
        setResult(RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.fade_out_scale);
        VideoCastApp.getComponent().inject(this);
        setContentView(R.layout.activity_tab_manager);
        // Needs the inflated layout, so it follows setContentView; the @Bind fields are null until
        // this runs.
        ButterKnife.bind(this);

        setupToolbar();

        // The counter starts at the number of open tabs, e.g. "3" with three tabs.
        mTvTabNumber.setText(String.valueOf(tabManager.getTabs().size()));

        mTabNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller gets whatever result was set earlier, or
                // RESULT_CANCELED if none was.
                finish();
            }
        });

        adapter = new TabManagerAdapter(TabManagerActivity.this);
        mRecyclerView.setAdapter(adapter);
        // The list opens scrolled to the tab that the TabManager marks as current.
        mRecyclerView.scrollToPosition(tabManager.getCurrentIndex());

        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab_manager, menu);
        // Kept so setupMenu can swap the add icon when the dark theme is on.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("tab_action", "open_tab");
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.action_clear_all:
                // The list is emptied here, before returning, so the caller finds zero tabs along
                // with the "clear_all_tab" action.
                tabManager.clear();
                returnIntent = new Intent();
                returnIntent.putExtra("tab_action", "clear_all_tab");
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.action_add:
                EventTracker.sendEvent(TabManagerActivity.this, "MULTI TABS", "new tab");
                returnIntent = new Intent();
                returnIntent.putExtra("tab_action", "add_new_tab");
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
        // True is returned for every id, including unmatched ones, so the selection always counts
        // as handled.
        return true;
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and, in onResume, resumed after it resumes,
        // mirroring the lifecycle order.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
