/*
 * Tests HomeActivity as the launcher entry. Home asks for WRITE_EXTERNAL_STORAGE and builds its
 * views only once that is granted. On denial it shows a non-cancelable Ok/Cancel dialog, and Ok
 * leads to the app's system settings page. Its create button starts the gallery, and destroying
 * Home deletes the Frames image and work directories. A separate test checks that MyApplication
 * writes the first-launch preferences only once.
 */
package com.ralvetro.friendshipdayvideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, which is the app's MyApplication;
     * firstLaunchPrefsAreWrittenOnce casts it to that.
     */
    Application app = RuntimeEnvironment.getApplication();

    ActivityController<HomeActivity> launch() {
        // Resolving the launcher intent from the manifest makes the test fail if another activity
        // becomes the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    @Test
    public void launcherHomeOpensGalleryAndCleansUp() throws Exception {
        // Points both Frames directories into the files dir and puts a file in each, so destroy
        // must remove non-empty directories.
        Frames.imageDirectory = new File(app.getFilesDir(), "images");
        Frames.workDirectory = new File(app.getFilesDir(), "work");
        for (File dir : new File[]{Frames.imageDirectory, Frames.workDirectory}) {
            dir.mkdirs();
            new File(dir, "img000.jpg").createNewFile();
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> c = launch();
        TextView label = c.get().findViewById(R.id.create_label);
        assertEquals("Create Video", label.getText().toString());
        // The label's typeface is loaded from that assets font path.
        assertEquals("fonts/FallingSky.otf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
        c.get().findViewById(R.id.create_lay).performClick();
        assertEquals(GalleryCustomActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.destroy();
        // After destroy, neither directory exists, including the files placed in them.
        assertFalse(Frames.imageDirectory.exists() || Frames.workDirectory.exists());
    }

    @Test
    public void firstLaunchPrefsAreWrittenOnce() {
        SharedPreferences prefs = app.getSharedPreferences("com.ab.SlideMaker", 0);
        // Robolectric has already run MyApplication.onCreate before the test, so first_time is
        // false and time_interval defaults to 1. The same "com.ab.SlideMaker" preferences give
        // PreviewTest its time_interval.
        assertFalse(prefs.getBoolean("first_time", true));
        assertEquals(1, prefs.getInt("time_interval", 0));
        prefs.edit().putInt("time_interval", 5).commit();
        ((MyApplication) app).onCreate();
        // A second onCreate sees first_time false and leaves the user's value of 5 untouched.
        assertEquals(5, prefs.getInt("time_interval", 0));
    }

    @Test
    public void deniedShowsDialogUntilGrantedThenBuildsViews() {
        ActivityController<HomeActivity> c = launch();
        HomeActivity home = c.get();
        // Launching requests the permission at once, and no views exist until it is granted.
        String[] perms = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, perms[0]);
        assertNull(home.findViewById(R.id.create_lay));
        shadowOf(home).getNextStartedActivity(); // the permission request
        // Request code 123 and result -1, which is PackageManager.PERMISSION_DENIED.
        home.onRequestPermissionsResult(123, perms, new int[]{-1});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(d).isCancelable());
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        assertEquals("Ok/Cancel", d.getButton(-1).getText() + "/" + d.getButton(-2).getText());
        // Cancel dismisses the dialog and starts nothing.
        d.getButton(-2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onRequestPermissionsResult(123, perms, new int[]{-1});
        d = ShadowAlertDialog.getLatestAlertDialog();
        // Ok dismisses the dialog and opens the app-details settings for this package.
        d.getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Resuming while still denied shows a new dialog instance. After the grant, the next
        // resume builds the views.
        c.pause().resume();
        assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.pause().resume();
        assertNotNull(home.findViewById(R.id.create_lay));
    }
}
