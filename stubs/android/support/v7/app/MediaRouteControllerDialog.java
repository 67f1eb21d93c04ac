package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;

/**
 * Stand-in for the support library's MediaRouteControllerDialog (mediarouter-v7): titled with the
 * selected route's name, it shows the view from {@link #onCreateMediaControlView} and a
 * "Stop casting" button that puts the router back on its default route, which ends the Cast
 * session and stops the receiver.
 */
public class MediaRouteControllerDialog extends AlertDialog {

    public MediaRouteControllerDialog(Context context) {
        super(context);
        final MediaRouter router = MediaRouter.getInstance(context);
        setTitle(router.getSelectedRoute().getName());
        setButton(BUTTON_NEGATIVE, "Stop casting",
                (dialog, which) -> router.getDefaultRoute().select());
    }

    private boolean volumeControlEnabled = true;

    /** The stand-in dialog draws no volume slider; it only keeps the setting. */
    public void setVolumeControlEnabled(boolean enable) {
        volumeControlEnabled = enable;
    }

    public boolean isVolumeControlEnabled() {
        return volumeControlEnabled;
    }

    /** Null for no media control view. */
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = onCreateMediaControlView(savedInstanceState);
        if (view != null) setView(view);
        super.onCreate(savedInstanceState);
    }
}
