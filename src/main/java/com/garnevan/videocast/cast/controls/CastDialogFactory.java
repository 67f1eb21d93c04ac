/*
 * Supplies the media route button with a controller dialog that has its volume control turned off
 * and its media control area inflated from cast_dialog_controller. The route framework calls
 * onCreateControllerDialogFragment, which makes a new CastControllerDialogFragment on each call.
 * That fragment builds a CastControllerDialog when asked for its dialog and keeps it in a field.
 */
package com.garnevan.videocast.cast.controls;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.view.View;

import com.garnevan.videocast.R;

/**
 * Dialog factory that creates the Cast media controller dialog.
 */
public class CastDialogFactory extends MediaRouteDialogFactory {

	private static final CastDialogFactory instance = new CastDialogFactory();

	public static final class CastControllerDialogFragment extends MediaRouteControllerDialogFragment {
		private CastControllerDialog dialog;

		@Override
		public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
			dialog = new CastControllerDialog(context);
			// Volume control is turned off before the dialog is handed back, so the dialog shows
			// no volume slider.
			dialog.setVolumeControlEnabled(false);
			return dialog;
		}
	}

	private static final class CastControllerDialog extends MediaRouteControllerDialog {
		CastControllerDialog(Context context) {
			super(context);
		}

		@Override
		public View onCreateMediaControlView(Bundle savedInstanceState) {
			// The view is inflated without a parent, and the dialog places it in its own media
			// control area.
			return getLayoutInflater().inflate(R.layout.cast_dialog_controller, null);
		}
	}

	@NonNull
	@Override
	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		// Delegates so callers that need the concrete CastControllerDialogFragment type can call
		// createDialogFragment directly. Each call gives a new fragment.
		return createDialogFragment();
	}

	@NonNull
	public CastControllerDialogFragment createDialogFragment() {
		return new CastControllerDialogFragment();
	}
}
