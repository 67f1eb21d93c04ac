/*
 * Starts the app the way the platform's launcher does and prints what its home screen ends up
 * showing, so that start-up can be inspected without a device. The launcher intent is resolved
 * through the package manager rather than by naming MainActivity, and the activity is built from
 * that result. The main looper is then drained so that posted start-up work has run before the
 * address field, tab counter and options menu are read. Finally the decor view is drawn into a
 * bitmap and written out as a PNG.
 */
package com.garnevan.videocast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the way Android starts it: the manifest's launcher intent
 * names the activity, which goes through onCreate, onStart and onResume. Prints what the home
 * screen shows and saves a screenshot as target/start.png. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage keeps the query to this app's own activities, so another installed launcher
        // activity cannot be picked.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Takes the first match; if the manifest declares no launcher activity, the list is empty
        // and get(0) throws.
        Class<? extends Activity> activityClass = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // The first idle runs tasks that are already due; the second advances the clock by one
        // second so that delayed posts also run before anything is printed.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Address field: " + text(activity, R.id.et_search_fake));
        System.out.println("Tab counter: " + text(activity, R.id.tab_num));
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        // A null options menu just leaves the list empty instead of failing.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                // The separator is written only before the second and later items; for example,
                // two visible items print as "a, b".
                items.append(items.length() > 0 ? ", " : "")
                        .append(activity.getResources().getResourceEntryName(item.getItemId()));
            }
        }
        System.out.println("Visible menu items: " + items);

        View decor = activity.getWindow().getDecorView();
        // The size comes from the layout done during setup; createBitmap throws if either
        // dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view, or one that is not a TextView, prints as "(none)".
        return view instanceof TextView ? ((TextView) view).getText().toString() : "(none)";
    }
}
