/*
 * Builds every shared service and every members injector once, when VideoCastApp.onCreate calls
 * create, and then serves inject calls for the rest of the process. initialize first wraps the
 * Application as the Context provider, then builds the singleton providers from their factories,
 * then hands those same provider objects to each injector. Two classes that both take, say,
 * CastManager are therefore given the same instance. Each inject overload forwards to its stored
 * injector, and the argument's static type decides which overload runs.
 */
package com.garnevan.videocast.app;

import android.app.Application;
import android.content.Context;

import com.garnevan.videocast.BaseActivity;
import com.garnevan.videocast.BaseActivityMembersInjector;
import com.garnevan.videocast.MainActivity;
import com.garnevan.videocast.MainActivityMembersInjector;
import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.cast.CastManagerFactory;
import com.garnevan.videocast.cast.CastService;
import com.garnevan.videocast.cast.CastServiceMembersInjector;
import com.garnevan.videocast.cast.controls.ControlActivity;
import com.garnevan.videocast.cast.controls.ControlActivity_MembersInjector;
import com.garnevan.videocast.cast.controls.CustomMiniController;
import com.garnevan.videocast.cast.controls.CustomMiniController_MembersInjector;
import com.garnevan.videocast.cast.controls.QueueAdapter;
import com.garnevan.videocast.cast.controls.QueueAdapter_MembersInjector;
import com.garnevan.videocast.media.VideoAdapter;
import com.garnevan.videocast.media.VideoAdapterMembersInjector;
import com.garnevan.videocast.multitab.TabListFactory;
import com.garnevan.videocast.multitab.TabManager;
import com.garnevan.videocast.multitab.TabManagerActivity;
import com.garnevan.videocast.multitab.TabManagerActivityInjector;
import com.garnevan.videocast.multitab.TabManagerAdapter;
import com.garnevan.videocast.multitab.TabManagerAdapterInjector;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.setting.AppPreferencesFactory;
import com.garnevan.videocast.setting.SettingsFragment;
import com.garnevan.videocast.setting.SettingsFragment_MembersInjector;
import com.garnevan.videocast.suggestion.SearchSuggestionAdapter;
import com.garnevan.videocast.suggestion.SuggestionAdapterMembersInjector;
import com.garnevan.videocast.suggestion.data.DataRepository;
import com.garnevan.videocast.suggestion.data.DataRepositoryFactory;
import com.garnevan.videocast.web.AdFilter;
import com.garnevan.videocast.web.BrowserWebView;
import com.garnevan.videocast.web.FilterInjector;
import com.garnevan.videocast.web.SniffingWebViewClient;
import com.garnevan.videocast.web.SniffingWebViewClientInjector;
import com.garnevan.videocast.web.WebBrowserInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

/**
 * The app's object graph, written in the form Dagger generates a component: providers built from
 * the factories, and one members injector per class that calls inject. AppPreferences, TabManager,
 * CastManager and DataRepository are wrapped in DoubleCheck, so the whole app shares one of each;
 * the TabManager therefore outlives an activity recreate.
 */
public final class AppComponent {
    /**
     * Always yields the Application given to create, so the preferences and data repository built
     * from it hold the application context rather than an activity.
     */
    private Provider<Context> contextProvider;

    /**
     * Each of these four DoubleCheck providers builds its object on the first get() and returns
     * that cached object on every later call, from any thread.
     */
    private Provider<AppPreferences> appPreferencesProvider;

    private Provider<TabManager> tabManagerProvider;

    private Provider<CastManager> castManagerProvider;

    private Provider<DataRepository> dataRepositoryProvider;

    /**
     * Each injector field is set once in initialize and reused for every inject call of its
     * overload.
     */
    private MembersInjector<BaseActivity> baseActivityMembersInjector;

    private MembersInjector<MainActivity> mainActivityMembersInjector;

    private MembersInjector<TabManagerActivity> tabManagerActivityMembersInjector;

    private MembersInjector<TabManagerAdapter> tabManagerAdapterMembersInjector;

    private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

    private MembersInjector<SearchSuggestionAdapter> searchSuggestionAdapterMembersInjector;

    private MembersInjector<CustomMiniController> customMiniControllerMembersInjector;

    private MembersInjector<ControlActivity> controlActivityMembersInjector;

    private MembersInjector<QueueAdapter> queueAdapterMembersInjector;

    private MembersInjector<VideoAdapter> videoAdapterMembersInjector;

    private MembersInjector<CastService> castServiceMembersInjector;

    private MembersInjector<SniffingWebViewClient> sniffingWebViewClientMembersInjector;

    private MembersInjector<AdFilter> adFilterMembersInjector;

    private MembersInjector<BrowserWebView> browserWebViewMembersInjector;

    /**
     * Private, so create is the only way to build one; the assert is checked only when assertions
     * are enabled.
     */
    private AppComponent(Application application) {
        assert application != null;
        initialize(application);
    }

    public static AppComponent create(Application application) {
        return new AppComponent(application);
    }

    /**
     * Order matters here. contextProvider must exist before the factories that read it, and every
     * provider must exist before the injectors, because each create call stores the provider
     * reference it is given. An injector made earlier would hold null and fail at its first
     * injection.
     */
    private void initialize(Application application) {
        this.contextProvider = InstanceFactory.<Context>create(application);

        this.appPreferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(contextProvider));

        this.tabManagerProvider = DoubleCheck.provider(TabListFactory.create());

        // Unlike the other factories, this one comes from getInstance() rather than create(). It
        // is still wrapped in DoubleCheck, so the component caches whatever the factory returns
        // first.
        this.castManagerProvider = DoubleCheck.provider(CastManagerFactory.getInstance());

        this.dataRepositoryProvider = DoubleCheck.provider(DataRepositoryFactory.create(contextProvider));

        // Used only by inject(BaseActivity), and it fills settings alone.
        this.baseActivityMembersInjector = BaseActivityMembersInjector.create(appPreferencesProvider);

        this.mainActivityMembersInjector =
                MainActivityMembersInjector.create(
                        appPreferencesProvider, tabManagerProvider, dataRepositoryProvider, castManagerProvider);

        this.tabManagerActivityMembersInjector =
                TabManagerActivityInjector.create(appPreferencesProvider, tabManagerProvider);

        this.tabManagerAdapterMembersInjector =
                TabManagerAdapterInjector.create(tabManagerProvider, appPreferencesProvider);

        this.settingsFragmentMembersInjector =
                SettingsFragment_MembersInjector.create(
                        appPreferencesProvider, tabManagerProvider, dataRepositoryProvider);

        this.searchSuggestionAdapterMembersInjector =
                SuggestionAdapterMembersInjector.create(dataRepositoryProvider, appPreferencesProvider);

        this.customMiniControllerMembersInjector =
                CustomMiniController_MembersInjector.create(appPreferencesProvider);

        this.controlActivityMembersInjector =
                ControlActivity_MembersInjector.create(castManagerProvider, appPreferencesProvider);

        this.queueAdapterMembersInjector = QueueAdapter_MembersInjector.create(castManagerProvider);

        this.videoAdapterMembersInjector =
                VideoAdapterMembersInjector.create(castManagerProvider, appPreferencesProvider);

        this.castServiceMembersInjector =
                CastServiceMembersInjector.create(appPreferencesProvider, castManagerProvider);

        this.sniffingWebViewClientMembersInjector =
                SniffingWebViewClientInjector.create(appPreferencesProvider, castManagerProvider);

        // The web client, the filter and the web view are all given appPreferencesProvider, so
        // they read settings through the same object the activities use.
        this.adFilterMembersInjector = FilterInjector.create(appPreferencesProvider);

        this.browserWebViewMembersInjector = WebBrowserInjector.create(appPreferencesProvider);
    }

    /**
     * Overloads are resolved at compile time by the argument's static type. BaseActivity.onCreate
     * passes this as a BaseActivity, so that call lands here and sets only settings, even when the
     * object is a MainActivity. The MainActivity fields are filled only by a call made with the
     * MainActivity type.
     */
    public void inject(BaseActivity activity) {
        baseActivityMembersInjector.injectMembers(activity);
    }

    /**
     * Injecting a MainActivity also sets settings, so calling this after inject(BaseActivity)
     * replaces it with the same cached preferences object.
     */
    public void inject(MainActivity activity) {
        mainActivityMembersInjector.injectMembers(activity);
    }

    public void inject(TabManagerActivity activity) {
        tabManagerActivityMembersInjector.injectMembers(activity);
    }

    public void inject(TabManagerAdapter adapter) {
        tabManagerAdapterMembersInjector.injectMembers(adapter);
    }

    public void inject(SettingsFragment fragment) {
        settingsFragmentMembersInjector.injectMembers(fragment);
    }

    public void inject(SearchSuggestionAdapter adapter) {
        searchSuggestionAdapterMembersInjector.injectMembers(adapter);
    }

    public void inject(CustomMiniController controller) {
        customMiniControllerMembersInjector.injectMembers(controller);
    }

    public void inject(ControlActivity activity) {
        controlActivityMembersInjector.injectMembers(activity);
    }

    public void inject(QueueAdapter adapter) {
        queueAdapterMembersInjector.injectMembers(adapter);
    }

    public void inject(VideoAdapter adapter) {
        videoAdapterMembersInjector.injectMembers(adapter);
    }

    /**
     * The service reaches the same CastManager as ControlActivity, QueueAdapter, VideoAdapter and
     * the web client, since all of them were given castManagerProvider.
     */
    public void inject(CastService service) {
        castServiceMembersInjector.injectMembers(service);
    }

    public void inject(SniffingWebViewClient client) {
        sniffingWebViewClientMembersInjector.injectMembers(client);
    }

    public void inject(AdFilter filter) {
        adFilterMembersInjector.injectMembers(filter);
    }

    public void inject(BrowserWebView webView) {
        browserWebViewMembersInjector.injectMembers(webView);
    }
}
