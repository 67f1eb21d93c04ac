/*
 * Checks how the browser finds cast receivers and plays a found video on them. It covers the
 * not-found icon and no-devices dialog, a single receiver or one picked from a list, a receiver
 * that never connects or stays idle, auto-connect, the cast button's chooser and controller
 * dialog, and casting before a pick has connected. Receivers are named in a comma-separated list,
 * given to startMain or set as the cast.receivers property. A "|" suffix such as offline or idle
 * sets how a receiver behaves.
 */
package com.garnevan.videocast;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.garnevan.videocast.cast.controls.CastDialogFactory.CastControllerDialogFragment;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.media.VideoLoadDialog;
import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.garnevan.videocast.CastTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastConnectTest {
    /**
     * Kept as a controller so tearDown can pause, stop and destroy each test's activity.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the receiver list is cleared before the
        // next test.
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("cast.receivers");
    }

    private static String message() {
        return text(latestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static boolean notFoundIconShows(MainActivity activity) {
        return toolbarMenu(activity).findItem(R.id.media_route_menu_item_not_found).isVisible();
    }

    private static CastSession session() {
        // Returns null when no session is current, as after casting stops.
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager().getCurrentCastSession();
    }

    private static String selectedRoute() {
        // Returns "Phone" while nothing is being cast.
        return MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getSelectedRoute()
                .getName();
    }

    @Test
    public void withNoReceiverTheNotFoundIconAndCastingShowTheNoDevicesDialog() {
        // An empty list means no receivers. The not-found item is visible, and tapping it shows
        // the no-devices dialog.
        MainActivity activity = (main = startMain("")).get();
        String noDevices = activity.getString(R.string.dialog_no_devices_found_mess);
        assertTrue(notFoundIconShows(activity));
        toolbarMenu(activity).performIdentifierAction(R.id.media_route_menu_item_not_found, 0);
        assertEquals(noDevices, message());
        latestDialog().dismiss();

        // Confirming a found video with no receiver shows that same dialog.
        found(activity, video("Clip"), BUTTON_POSITIVE);
        assertTrue(latestDialog().isShowing());
        assertEquals(noDevices, message());
    }

    @Test
    public void castingAVideoConnectsToTheOneReceiverAndPlaysIt() {
        // The property is set by hand and the activity built directly, so the not-found icon can
        // be checked before discovery hides it.
        System.setProperty("cast.receivers", "Living Room TV");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        assertTrue(notFoundIconShows(activity));
        discover();
        assertFalse(notFoundIconShows(activity));
        ReceiverDevice tv = receiver("Living Room TV");

        // With one receiver, confirming the video connects without a device list. The load
        // dialog's statuses are collected in order until the TV plays and the dialog is gone,
        // within five seconds.
        activity.onVideoFound(video("Big Buck Bunny"));
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(
                activity.getString(R.string.connecting_to_device, "Living Room TV"),
                activity.getString(R.string.loading_media), activity.getString(R.string.buffering)),
                followLoadDialog(activity, 5000,
                        () -> playing(tv) && loadStatus(activity) == null));
        assertEquals("Living Room TV", selectedRoute());
        assertEquals("Big Buck Bunny", nowPlaying(tv));
        assertEquals("video/mp4", tv.getStatus().getMediaInfo().getContentType());
    }

    @Test
    public void withSeveralReceiversTheOnePickedFromTheListPlaysTheVideo() {
        MainActivity activity = (main = startMain("Living Room TV,Kitchen TV")).get();
        // A video whose MIME type is cleared still reaches the receiver as video/mp4.
        VideoItem untyped = video("Clip");
        untyped.setMimeType(null);
        found(activity, untyped, BUTTON_POSITIVE);

        // With two receivers a device list fragment opens instead. Its rows follow the given
        // order, and tapping the second name casts to that receiver alone.
        DialogFragment devices = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("device_list_fg");
        RecyclerView list = devices.getDialog().findViewById(R.id.items_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Living Room TV", text(list.getChildAt(0), R.id.tv_device_name));
        assertEquals("Kitchen TV", text(list.getChildAt(1), R.id.tv_device_name));
        list.getChildAt(1).findViewById(R.id.tv_device_name).performClick();

        ReceiverDevice kitchen = receiver("Kitchen TV");
        waitUntil(5000, () -> playing(kitchen) && loadStatus(activity) == null);
        assertEquals("Kitchen TV", selectedRoute());
        assertEquals("video/mp4", kitchen.getStatus().getMediaInfo().getContentType());
        assertNull(nowPlaying(receiver("Living Room TV")));
    }

    @Test
    public void aReceiverThatNeverConnectsEndsInTheFailedToConnectToast() {
        MainActivity activity = (main = startMain("Attic TV|offline")).get();
        found(activity, video("Clip"), BUTTON_POSITIVE);
        // The load dialog stays on connecting while the offline receiver never answers.
        assertEquals(activity.getString(R.string.connecting_to_device, "Attic TV"),
                loadStatus(activity));

        // MainActivity polls the cast state for two minutes before it gives up.
        waitUntil(130_000, () -> loadStatus(activity) == null);
        assertEquals(activity.getString(R.string.toast_connect_to_device_fail),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Phone", selectedRoute());
    }

    @Test
    public void theLoadDialogAlsoResumesShownInsideALayout() {
        MainActivity activity = (main = startMain("")).get();
        // commitNow brings the fragment up to the resumed activity's state inside the launcher
        // layout. The test passes as long as that throws nothing.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.launcher, VideoLoadDialog.newInstance("Loading")).commitNow();
    }

    @Test
    public void aReceiverThatStaysIdleIsRetriedThenTheErrorDialogOffersFeedback() {
        MainActivity activity = (main = startMain("Bedroom TV|idle")).get();
        found(activity, video("Clip"), BUTTON_POSITIVE);

        // Each load is retried five seconds after the receiver reports idle.
        assertEquals(Arrays.asList(activity.getString(R.string.connecting_to_device, "Bedroom TV"),
                activity.getString(R.string.loading_media),
                activity.getString(R.string.reloading_media, "2"),
                activity.getString(R.string.reloading_media, "3")),
                followLoadDialog(activity, 30_000, () -> loadStatus(activity) == null));
        waitUntil(1000, () -> latestDialog().isShowing());
        assertEquals(activity.getString(R.string.dialog_send_request_error_mess), message());

        // The error dialog's negative button starts an ACTION_SENDTO email to a bare mailto:
        // address once the idle lets it run.
        latestDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
    }

    @Test
    public void withAutoConnectOnAReceiverThatAppearsIsSelected() {
        // The preference is committed before startMain, so auto-connect is already on when the
        // receiver appears.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_connect", true).commit();
        main = startMain("Living Room TV");
        idle();
        assertEquals("Living Room TV", selectedRoute());
        assertTrue(session().isConnected());
    }

    @Test
    public void theCastButtonListsTheReceiversThenOpensTheControllerDialogThatStopsCasting() {
        MainActivity activity = (main = startMain("Living Room TV,Kitchen TV")).get();
        // Picks index 1 from the cast button's chooser, which lists the receivers in the given
        // order. After idling, Kitchen TV is selected and connected.
        pickWithCastButton(activity, 1);
        ListView chooser = latestDialog().getListView();
        assertEquals(2, chooser.getAdapter().getCount());
        assertEquals("Living Room TV", chooser.getAdapter().getItem(0).toString());
        assertEquals("Kitchen TV", chooser.getAdapter().getItem(1).toString());
        idle();
        assertEquals("Kitchen TV", selectedRoute());
        assertTrue(session().isConnected());

        // Tapping the cast button while connected opens the controller dialog under the media
        // router library's fragment tag, with the app's own controller view and no volume control.
        toolbarMenu(activity).findItem(R.id.media_route_menu_item).getActionView().performClick();
        idle();
        CastControllerDialogFragment fragment = (CastControllerDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag(
                        "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        MediaRouteControllerDialog controller = (MediaRouteControllerDialog) fragment.getDialog();
        assertNotNull(controller.findViewById(R.id.cast_dialog_controller));
        assertFalse(controller.isVolumeControlEnabled());

        // The negative button stops casting: the session ends and the route returns to the phone.
        controller.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(session());
        assertEquals("Phone", selectedRoute());
    }

    @Test
    public void castingBeforeAPickedReceiverHasConnectedGivesUpWithAToast() {
        MainActivity activity = (main = startMain("Living Room TV,Kitchen TV")).get();
        // Casting starts right after the pick, before the receiver has connected. The send fails
        // with a toast, and although the session is connected by the end, nothing plays on the TV.
        pickWithCastButton(activity, 0);

        found(activity, video("Clip"), BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.toast_failed_to_send_media),
                ShadowToast.getTextOfLatestToast());
        assertTrue(session().isConnected());
        assertNull(nowPlaying(receiver("Living Room TV")));
    }
}
