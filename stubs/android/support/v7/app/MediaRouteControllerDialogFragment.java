package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the support library's MediaRouteControllerDialogFragment (mediarouter-v7): a dialog
 * fragment whose dialog comes from {@link #onCreateControllerDialog}.
 */
public class MediaRouteControllerDialogFragment extends DialogFragment {

    public MediaRouteControllerDialogFragment() {
    }

    public MediaRouteControllerDialog onCreateControllerDialog(Context context,
            Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateControllerDialog(getContext(), savedInstanceState);
    }
}
