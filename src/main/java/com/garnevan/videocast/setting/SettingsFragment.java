/*
 * Builds the settings screen from R.xml.preferences and keeps the rows' checked states and
 * summaries in sync with AppPreferences. Choice settings (search engine, new video action, app
 * theme, homepage) are edited in dialogs opened from onPreferenceClick; these write straight to
 * AppPreferences and, apart from the homepage, post the preference key as a String on the default
 * EventBus. Toggle rows go through onPreferenceChange, which posts a SettingChangeEvent and lets
 * the framework persist the value. The passcode toggle is vetoed there and handled by
 * PassCodeManageActivity under request code 4, and its result triggers refreshPreferenceStates.
 * onCreate must inject the dependencies and inflate the XML before setupPreferences runs.
 */
package com.garnevan.videocast.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.suggestion.data.DataRepository;
import com.garnevan.videocast.multitab.TabManager;
import com.garnevan.videocast.setting.passcode.PassCodeManageActivity;
import com.garnevan.videocast.utils.AppUtils;
import com.garnevan.videocast.utils.EventTracker;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Its checked state is set only from the stored value, never by the user's tap, because
     * onPreferenceChange vetoes the toggle.
     */
    private CheckBoxPreference passcodePref;
    private Preference changePasscodePref;
    private Preference searchEnginePref;
    private Preference newVideoActionPref;
    private Preference appThemePref;
    private Preference homepagePref;
    /**
     * Working homepage value shared by the homepage dialog and the custom homepage dialog; it is
     * reset to the stored homepage each time the homepage dialog opens.
     */
    private String homepageUrl;

    private Activity activity;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Package-private so SettingsFragment_MembersInjector can assign these fields; they are null
     * until the inject call in onCreate.
     */
    AppPreferences appPreferences;
    TabManager tabManager;
    DataRepository dataRepository;

    /**
     * findPreference only finds rows after addPreferencesFromResource, and a key absent from the
     * XML would make the listener calls below throw. Toggle rows get change listeners, while the
     * choice rows get click listeners.
     */
    private void setupPreferences() {
        /***
         * Passcode related preferences
         */
        passcodePref = (CheckBoxPreference) findPreference(getString(R.string.prefs_use_passcode_key));
        passcodePref.setOnPreferenceChangeListener(this);
        // Both listeners are needed: the change listener blocks the checkbox from flipping by
        // itself, and the click listener opens the passcode screen.
        passcodePref.setOnPreferenceClickListener(this);

        changePasscodePref = findPreference(getString(R.string.prefs_change_passcode_key));
        changePasscodePref.setOnPreferenceClickListener(this);


        /***
         * Browser related preferences
         */

        //Search engine
        searchEnginePref = findPreference(getString(R.string.prefs_search_engine_key));
        searchEnginePref.setOnPreferenceClickListener(this);

        //Open video action
        newVideoActionPref = findPreference(getString(R.string.prefs_new_video_action_key));
        newVideoActionPref.setOnPreferenceClickListener(this);

        //app theme
        appThemePref = findPreference(getString(R.string.prefs_app_theme_key));
        appThemePref.setOnPreferenceClickListener(this);

        //homepage
        homepagePref = findPreference(getString(R.string.prefs_homepage_key));
        homepagePref.setOnPreferenceClickListener(this);

        //using adblock
        Preference usingAdBlockPref = findPreference(getString(R.string.prefs_using_ad_block_key));
        usingAdBlockPref.setOnPreferenceChangeListener(this);

        //auto connect
        Preference autoConnectPref = findPreference(getString(R.string.prefs_auto_connect_key));
        autoConnectPref.setOnPreferenceChangeListener(this);

        //use search suggestion
        Preference searchSuggestionPref = findPreference(getString(R.string.prefs_use_search_suggestion_key));
        searchSuggestionPref.setOnPreferenceChangeListener(this);

        //fullscreen mode
        Preference fullscreenModePref = findPreference(getString(R.string.prefs_fullscreen_mode_key));
        fullscreenModePref.setOnPreferenceChangeListener(this);

        refreshPreferenceStates();
    }

    private void refreshPreferenceStates() {
        //passcode
        boolean usePasscode = appPreferences.isUsePasscode();
        passcodePref.setChecked(usePasscode);
        changePasscodePref.setEnabled(usePasscode);

        updateSearchEngineSummary();
        updateNewVideoActionSummary();
        updateAppThemeSummary();
        updateHomepageSummary();
    }

    private void updateSearchEngineSummary() {
        String[] values = getResources().getStringArray(R.array.pref_search_engine_options);
        // The stored index is used directly as the array position, so engine 5 shows the sixth
        // option; the index must lie within the array, unlike getSearchUrlForEngine, which accepts
        // any int.
        searchEnginePref.setSummary(values[appPreferences.getSearchEngine()]);
    }

    private void updateNewVideoActionSummary() {
        String[] values = getResources().getStringArray(R.array.pref_open_video_options);
        newVideoActionPref.setSummary(values[appPreferences.getNewVideoAction()]);
    }

    private void updateAppThemeSummary() {
        String[] values = getResources().getStringArray(R.array.pref_app_theme_options);
        appThemePref.setSummary(values[appPreferences.getAppTheme()]);
    }

    private void updateHomepageSummary() {
        String homepage = appPreferences.getHomepage();
        // The asset page is shown as the localized "default" label instead of its file URL.
        homepagePref.setSummary(homepage.equals("file:///android_asset/HOME_PAGE.html") ?
                getResources().getString(R.string.action_homepage_default) : homepage);
    }

    /**
     * Each tap in the list saves the choice at once; the OK button only closes the dialog. The
     * dismiss listener compares against the value captured at opening, so with engine 0 stored,
     * tapping 3 saves 3 and on dismiss 0 != 3 updates the summary, posts the key and logs the
     * event. Tapping 3 and then 0 again posts nothing.
     */
    private void showSearchEngineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.prefs_search_engine_title));
        String[] values = getResources().getStringArray(R.array.pref_search_engine_options);
        final int currentEngine = appPreferences.getSearchEngine();
        builder.setSingleChoiceItems(values, currentEngine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appPreferences.setSearchEngine(which);
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.action_ok), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int updatedEngine = appPreferences.getSearchEngine();
                //only update if the engine actually changed
                if (currentEngine != updatedEngine) {
                    updateSearchEngineSummary();
                    // Posts the bare key String, which SettingActivity.onSettingsChanged(String)
                    // receives and ignores for this key.
                    eventBus.post(getString(R.string.prefs_search_engine_key));
                    EventTracker.sendEvent(activity, "CHANGE SETTING", "change search engine to " + String.valueOf(updatedEngine));
                }
            }
        });

        AlertDialog dialog = builder.show();
        AppUtils.setDialogSize(activity, dialog);
    }

    /**
     * Same save-on-tap and compare-on-dismiss flow as the search engine dialog, applied to the new
     * video action index.
     */
    private void showNewVideoActionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.prefs_new_video_action_title));
        String[] values = getResources().getStringArray(R.array.pref_open_video_options);
        final int currentAction = appPreferences.getNewVideoAction();
        builder.setSingleChoiceItems(values, currentAction, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appPreferences.setNewVideoAction(which);
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.action_ok), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int updatedAction = appPreferences.getNewVideoAction();
                //only update if the action actually changed
                if (currentAction != updatedAction) {
                    updateNewVideoActionSummary();
                    eventBus.post(getString(R.string.prefs_new_video_action_key));
                    EventTracker.sendEvent(activity, "CHANGE SETTING", "change action when found video to " + String.valueOf(updatedAction));
                }
            }
        });

        AlertDialog dialog = builder.show();
        AppUtils.setDialogSize(activity, dialog);
    }

    /**
     * There is no OK button and no dismiss listener: tapping the current theme does nothing, and
     * tapping another one closes the dialog and applies it at once.
     */
    private void showAppThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.prefs_app_theme_title));
        String[] values = getResources().getStringArray(R.array.pref_app_theme_options);
        final int currentTheme = appPreferences.getAppTheme();
        builder.setSingleChoiceItems(values, currentTheme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which!=currentTheme) {
                    dialog.dismiss();
                    // Saved before posting, because EventBus delivers to a default @Subscribe
                    // method on the posting thread, and SettingActivity's recreate() must read the
                    // new value.
                    appPreferences.setAppTheme(which);
                    EventTracker.sendEvent(activity, "CHANGE SETTING",
                            "change app theme to " + String.valueOf(which));
                    eventBus.post(getString(R.string.prefs_app_theme_key));
                }
            }
        });

        AlertDialog dialog = builder.show();
        AppUtils.setDialogSize(activity, dialog);
    }

    /**
     * The default and custom rows act as a radio pair that only updates homepageUrl; the value is
     * stored only when OK is pressed and homepageUrl differs from the homepage read when the
     * dialog opened. Closing the dialog any other way leaves the stored value untouched.
     */
    private void showHomepageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.prefs_homepage_title));

        View layout = activity.getLayoutInflater().inflate(R.layout.homepage_choice, null);
        final CheckBox defaultCheckbox = ButterKnife.findById(layout, R.id.default_checkbox);
        final CheckBox customCheckbox = ButterKnife.findById(layout, R.id.custom_checkbox);
        final LinearLayout defaultLayout = ButterKnife.findById(layout, R.id.defaut_layout);
        final LinearLayout customLayout = ButterKnife.findById(layout, R.id.custom_layout);
        final RelativeLayout editLayout = ButterKnife.findById(layout, R.id.edit_layout);
        final TextView homepageUrlText = ButterKnife.findById(layout, R.id.homepage_url);
        ImageView pickHomepage = ButterKnife.findById(layout, R.id.pick_homepage);
        // Theme 1 is the dark theme, so the edit icon switches to its white variant.
        if(appPreferences.getAppTheme()==1) {
            pickHomepage.setImageResource(R.drawable.ic_edit_white);
        }

        final String homepage = appPreferences.getHomepage();
        if (homepage.equals("file:///android_asset/HOME_PAGE.html")) {
            defaultCheckbox.setChecked(true);
            customCheckbox.setChecked(false);
            editLayout.setVisibility(View.INVISIBLE);
        } else {
            defaultCheckbox.setChecked(false);
            customCheckbox.setChecked(true);
            homepageUrlText.setText(homepage);
            editLayout.setVisibility(View.VISIBLE);
        }

        homepageUrl = homepage;

        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when switching from custom, so repeated taps on the already chosen
                // default row change nothing.
                if (customCheckbox.isChecked()) {
                    defaultCheckbox.setChecked(true);
                    customCheckbox.setChecked(false);
                    editLayout.setVisibility(View.INVISIBLE);
                    homepageUrl = "file:///android_asset/HOME_PAGE.html";
                }
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (defaultCheckbox.isChecked()) {
                    homepageUrl = homepage.equals("file:///android_asset/HOME_PAGE.html") ?
                            "https://google.com" : homepage;
                    defaultCheckbox.setChecked(false);
                    customCheckbox.setChecked(true);
                    homepageUrlText.setText(homepageUrl);
                    editLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        builder.setView(layout).setPositiveButton(getResources().getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing default and then custom again with the same stored URL leaves
                        // homepageUrl equal to homepage, so nothing is written.
                        if (!homepageUrl.equals(homepage)) {
                            appPreferences.setHomepage(homepageUrl);
                            updateHomepageSummary();
                        }
                    }
                });

        final AlertDialog dialog = builder.show();

        // Attached after show() because it needs the dialog reference; the edit button closes this
        // dialog without saving and hands the current homepageUrl, possibly an unsaved selection,
        // to the custom dialog.
        pickHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showCustomHomepageDialog();
            }
        });

        AppUtils.setDialogSize(activity, dialog);
    }

    /**
     * Lets the user type a homepage URL, starting from homepageUrl; OK saves it directly, without
     * going back through the homepage dialog.
     */
    private void showCustomHomepageDialog() {
        final String defaultHomepageLabel = getString(R.string.action_homepage_default);
        final EditText urlInput = new EditText(activity);
        String host = AppUtils.getDomain(homepageUrl);
        // indexOf gives -1 when the host text is not found, and Math.max turns that into 0; if the
        // host starts at index 8, the selection spans from 8 to the end.
        int hostIndex = host != null ? Math.max(0, homepageUrl.indexOf(host)) : 0;
        int padding = AppUtils.getDimensionPixels(activity, R.dimen.pick_hompage_url_padding);
        urlInput.setText(homepageUrl);
        //select only url host
        urlInput.setSelection(hostIndex, homepageUrl.length());
        urlInput.setPadding(padding, padding, padding, padding);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.dialog_custom_homepage_title));
        builder.setView(urlInput)
                .setPositiveButton(getResources().getString(R.string.action_ok), null)
                .setNeutralButton(getResources().getString(R.string.action_current_page), null)
                .setNegativeButton(getResources().getString(R.string.action_cancel), null);
        // The builder gets null button listeners, and real ones are set after show(), because
        // getButton returns the buttons only then and these listeners do not close the dialog by
        // themselves. This keeps the dialog open when the neutral button is pressed.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = urlInput.getText().toString();
                if(url.equals(defaultHomepageLabel)){
                    url = "file:///android_asset/HOME_PAGE.html";
                }else if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                    urlInput.setText(url);
                    urlInput.setSelection(url.length());
                }
                appPreferences.setHomepage(url);
                updateHomepageSummary();
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = tabManager.getCurrentTab().getUrl();
                // The asset URL is shown as the default label, which the OK-enable rule in the
                // text watcher accepts.
                url = url.equals("file:///android_asset/HOME_PAGE.html") ? defaultHomepageLabel : url;
                urlInput.setText(url);
                urlInput.setSelection(url.length());
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Forces the soft keyboard to show while the URL field has focus.
                if (hasFocus && dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Added after the initial setText, so the OK button starts enabled even if the prefilled
        // text has no dot.
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is enabled only for the default label or text containing a dot; for example,
                // "localhost" disables it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().equals(defaultHomepageLabel) || s.toString().contains("."));
                //check for url having whitespace
                if (s.toString().contains(" ")) {
                    String url = s.toString().replace(" ", "");
                    // setText calls this watcher again, but the new text has no spaces, so the
                    // nested pass stops there.
                    urlInput.setText(url);
                    urlInput.setSelection(url.length());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4 is the request code used for both passcode launches; any other result leaves the rows
        // as they are.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            refreshPreferenceStates();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before setupPreferences, because refreshPreferenceStates reads
        // appPreferences.
        VideoCastApp.getComponent().inject(this);
        addPreferencesFromResource(R.xml.preferences);
        // Captured once here; the dialogs and event tracking use it as their Context.
        activity = getActivity();
        setupPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store newValue; returning false blocks the change and
        // leaves the row as it was. The fullscreen branch matches only a Boolean value; for any
        // other value it falls to the final else and is blocked.
        boolean stateChanged = true;
        String key = preference.getKey();
        if (key.equals(getString(R.string.prefs_auto_connect_key))) {
            EventTracker.sendEvent(activity, "CHANGE SETTING", "change auto connect to " + newValue);
            eventBus.post(new SettingChangeEvent(key, newValue));
        } else if (key.equals(getString(R.string.prefs_using_ad_block_key))) {
            EventTracker.sendEvent(activity, "CHANGE SETTING", "change using adblock to " + newValue);
            eventBus.post(new SettingChangeEvent(key, newValue));
        } else if (key.equals(getString(R.string.prefs_use_search_suggestion_key))) {
            eventBus.post(new SettingChangeEvent(key, newValue));
        } else if (key.equals(getString(R.string.prefs_fullscreen_mode_key)) && newValue instanceof Boolean) {
            eventBus.post(new SettingChangeEvent(key, newValue));
        } else if (key.equals(getString(R.string.prefs_use_passcode_key))) {
            //passcode state is changed through PassCodeManageActivity
            stateChanged = false;
        } else {
            stateChanged = false;
        }
        return stateChanged;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(getString(R.string.prefs_use_passcode_key))) {
            boolean usePasscode = appPreferences.isUsePasscode();
            // manage_action is 1 while a passcode is in use and 0 otherwise; the change-passcode
            // row sends 2.
            int passcodeMode = usePasscode ? 1 : 0;
            Intent intent = new Intent(activity, PassCodeManageActivity.class);
            intent.putExtra("manage_action", passcodeMode);
            startActivityForResult(intent, 4);
        } else if (key.equals(getString(R.string.prefs_change_passcode_key))) {
            Intent intent = new Intent(activity, PassCodeManageActivity.class);
            intent.putExtra("manage_action", 2);
            startActivityForResult(intent, 4);
        } else {
            if (key.equals(getString(R.string.prefs_search_engine_key))) {
                showSearchEngineDialog();
            }

            if (key.equals(getString(R.string.prefs_new_video_action_key))) {
                showNewVideoActionDialog();
            }

            if (key.equals(getString(R.string.prefs_app_theme_key))) {
                showAppThemeDialog();
            }

            if (key.equals(getString(R.string.prefs_homepage_key))) {
                showHomepageDialog();
            }
        }
        // Returning false leaves the click not consumed, so the framework goes on with its default
        // click handling.
        return false;
    }

    /**
     * Non-static inner class, so each event also holds a reference to its fragment; it carries the
     * preference key and the new value as received by onPreferenceChange.
     */
    public class SettingChangeEvent {
        private String key;
        private Object value;

        SettingChangeEvent(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
