package android.support.v7.app;

import android.support.annotation.NonNull;

/**
 * Stand-in for the support library's MediaRouteDialogFactory (mediarouter-v7): makes the
 * controller dialog fragment that MediaRouteActionProvider shows while a route is selected.
 */
public class MediaRouteDialogFactory {

    public MediaRouteDialogFactory() {
    }

    @NonNull
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
