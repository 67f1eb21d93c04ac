package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouteActionProvider (mediarouter-v7), made by the menu
 * inflater from a menu item's app:actionProviderClass. Its action view is a plain "Cast" button:
 * with the default route selected a click lists the routes that match the selector and selects
 * the one tapped; with another route selected it shows the dialog factory's controller dialog.
 */
public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter router;
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteActionProvider(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    @Override
    public View onCreateActionView() {
        Button button = new Button(getContext());
        button.setText("Cast");
        button.setOnClickListener(view -> showDialog(view.getContext()));
        return button;
    }

    private void showDialog(Context context) {
        if (router.getSelectedRoute() != router.getDefaultRoute()) {
            dialogFactory.onCreateControllerDialogFragment()
                    .show(findActivity(context).getSupportFragmentManager(),
                            "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
            return;
        }
        final List<MediaRouter.RouteInfo> found = new ArrayList<>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.matchesSelector(selector)) found.add(route);
        }
        String[] names = new String[found.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = found.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(found.isEmpty() ? "No devices found" : "Cast to")
                .setItems(names, (dialog, which) -> found.get(which).select())
                .show();
    }

    private static FragmentActivity findActivity(Context context) {
        while (!(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }
}
