package android.support.v7.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.ReceiverNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouter (mediarouter-v7): the default route ("Phone")
 * and one route per receiver of the stand-in Cast network ({@link ReceiverNetwork}, read from the
 * system property {@code cast.receivers} when the router is made). Receiver routes have ids
 * containing "cast.media.CastMediaRouteProviderService", support the Cast control categories and
 * carry the receiver's volume (0 to 20). Callbacks are posted to the main thread; a callback sees
 * the routes that match its selector, or all of them with CALLBACK_FLAG_UNFILTERED_EVENTS. The
 * receiver routes join getRoutes() when they are reported as added, DISCOVERY_DELAY_MS after the
 * first callback that asks for discovery.
 */
public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 1 << 3;

    private static final int VOLUME_MAX = 20;
    private static MediaRouter instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<RouteInfo> receiverRoutes = new ArrayList<>();
    private final List<CallbackRecord> records = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;
    private boolean discovered;
    /** How long discovery takes to report the receivers. */
    public static final long DISCOVERY_DELAY_MS = 500;

    private interface Event {
        void send(Callback callback, RouteInfo route);
    }

    private MediaRouter(Context context) {
        this.context = context;
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", null);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
        for (ReceiverDevice device : ReceiverNetwork.open().getDevices()) {
            final RouteInfo route = new RouteInfo(this, device.getId(), device.getName(), device);
            receiverRoutes.add(route);
            device.setVolumeListener(() -> dispatch(route,
                    (callback, r) -> callback.onRouteVolumeChanged(this, r)));
        }
    }

    /** One per application; a new application (as in each Robolectric test) gets a new one. */
    public static MediaRouter getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new MediaRouter(application);
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /** Adding a callback again replaces its selector and flags. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // Discovery asked for again after every discovering callback went: the receivers already
        // known answer again, reported as changed routes.
        if (discovered && !isDiscovering() && (flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) {
            handler.postDelayed(() -> {
                for (RouteInfo route : routes) {
                    if (route != defaultRoute) {
                        dispatch(route, (c, r) -> c.onRouteChanged(this, r));
                    }
                }
            }, DISCOVERY_DELAY_MS);
        }
        CallbackRecord record = find(callback);
        if (record == null) {
            record = new CallbackRecord(callback);
            records.add(record);
        }
        record.selector = selector;
        record.flags = flags;
        if (!discovered && (flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) {
            discovered = true;
            // Receivers answer discovery a moment later, as on a network.
            handler.postDelayed(() -> {
                for (RouteInfo route : receiverRoutes) {
                    routes.add(route);
                    dispatch(route, (c, r) -> c.onRouteAdded(this, r));
                }
            }, DISCOVERY_DELAY_MS);
        }
    }

    public void removeCallback(Callback callback) {
        records.remove(find(callback));
    }

    public void selectRoute(final RouteInfo route) {
        if (route == selectedRoute) return;
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        dispatch(old, (callback, r) -> callback.onRouteUnselected(this, r));
        dispatch(route, (callback, r) -> callback.onRouteSelected(this, r));
    }

    private boolean isDiscovering() {
        for (CallbackRecord record : records) {
            if ((record.flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) return true;
        }
        return false;
    }

    private CallbackRecord find(Callback callback) {
        for (CallbackRecord record : records) {
            if (record.callback == callback) return record;
        }
        return null;
    }

    private void dispatch(final RouteInfo route, final Event event) {
        handler.post(() -> {
            for (CallbackRecord record : new ArrayList<>(records)) {
                if ((record.flags & CALLBACK_FLAG_UNFILTERED_EVENTS) != 0
                        || route.matchesSelector(record.selector)) {
                    event.send(record.callback, route);
                }
            }
        });
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;
        int flags;

        CallbackRecord(Callback callback) {
            this.callback = callback;
        }
    }

    public static class RouteInfo {
        public static final int PLAYBACK_VOLUME_FIXED = 0;
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;

        private final MediaRouter router;
        private final String id;
        private final String name;
        private final ReceiverDevice device;

        RouteInfo(MediaRouter router, String id, String name, ReceiverDevice device) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.device = device;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return router.selectedRoute == this;
        }

        /** Receiver routes support every Cast category; the default route none here. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            if (device == null) return false;
            for (String category : selector.getControlCategories()) {
                if (category.startsWith(CastMediaControlIntent.CATEGORY_CAST)) return true;
            }
            return false;
        }

        public int getVolumeHandling() {
            return device == null ? PLAYBACK_VOLUME_FIXED : PLAYBACK_VOLUME_VARIABLE;
        }

        public int getVolume() {
            return device == null ? 0 : (int) Math.round(device.getVolume() * VOLUME_MAX);
        }

        public int getVolumeMax() {
            return device == null ? 0 : VOLUME_MAX;
        }

        /** Sets the receiver's volume; the route's callbacks then hear onRouteVolumeChanged. */
        public void requestSetVolume(int volume) {
            if (device != null) device.setVolume((double) volume / VOLUME_MAX);
        }

        public void select() {
            router.selectRoute(this);
        }
    }

    /** A route made of other routes; the stand-in network forms no groups. */
    public static class RouteGroup extends RouteInfo {
        private final List<RouteInfo> routes;

        RouteGroup(MediaRouter router, String id, String name, List<RouteInfo> routes) {
            super(router, id, name, null);
            this.routes = routes;
        }

        public int getRouteCount() {
            return routes.size();
        }

        public RouteInfo getRouteAt(int index) {
            return routes.get(index);
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
