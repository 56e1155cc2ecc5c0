/*
 * Covers ShareActivity for a video file set as Preview.outputPath. It plays the video on a loop
 * and shows a grid of share targets built from the package manager's matches for ACTION_SEND with
 * video/mp4. Tapping an app sends a FileProvider content URI to that package, and More opens a
 * chooser. The rate menu opens the store only when a network is active. Pausing and resuming the
 * activity pauses and resumes the player, and back finishes and releases it.
 */
package com.ralvetro.friendshipdayvideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically; each test has a new files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The assertion on the shared URI's path needs the file under the "video" folder with this
        // name.
        File video = new File(Frames.getImageDirectory("video"), "video_1.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // The bytes do not matter; TestMedia.playable registers a 5000 ms duration so the shadow
        // player can prepare the file.
        out.write(new byte[16]);
        out.close();
        Preview.outputPath = video.getAbsolutePath();
        TestMedia.playable(Preview.outputPath, 5000);
        // Each fake app gets package app.<lowercase label> and activity <package>.Send, and
        // answers only the SEND video/mp4 intent built here.
        for (String label : new String[]{"Gmail", "Notes", "Instagram", "Facebook", "WhatsApp"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app." + label.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Send";
            info.activityInfo.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("video/mp4"), info);
        }
    }

    static MediaPlayer player(ShareActivity a) {
        // Reads the videoView's private mediaPlayer field by reflection.
        return ReflectionHelpers.getField(a.videoView, "mediaPlayer");
    }

    @Test
    public void playsVideoAndSharesItToTheTappedApp() {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // four apps match, three are kept in priority order, then More
        String[] names = {"WhatsApp", "Facebook", "Gmail", "More"};
        // The asserted order is WhatsApp, Facebook, Gmail, although Gmail was registered first.
        assertEquals(4, a.shareGrid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            TextView name = a.shareGrid.getAdapter().getView(i, null, a.shareGrid).findViewById(R.id.appnametv);
            assertEquals(names[i], name.getText().toString());
        }
        assertTrue(player(a).isPlaying());
        assertTrue(player(a).isLooping());

        // Position 0 is WhatsApp, so the send intent targets app.whatsapp.
        a.shareGrid.performItemClick(null, 0, 0);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("app.whatsapp", send.getPackage());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes out as a content URI under the package name plus ".fileprovider", not as
        // a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.ralvetro.friendshipdayvideomaker.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/video/video_1.mp4"));

        // Position 3 is More, which wraps a send intent with no package in a chooser.
        a.shareGrid.performItemClick(null, 3, 3);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void rateOpensStoreOnlyWhenOnline() {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_flike);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // With no active network, a newly created activity's rate item shows a toast and opens
        // nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShareActivity offline = Robolectric.buildActivity(ShareActivity.class).setup().get();
        shadowOf(offline).clickMenuItem(R.id.action_flike);
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesPlayerAndBackReleasesIt() {
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class).setup();
        MediaPlayer p = player(c.get());
        c.pause();
        assertFalse(p.isPlaying());
        c.resume();
        assertTrue(p.isPlaying());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // ShadowMediaPlayer reaches END only after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        // Runs the rest of the lifecycle so the controller ends cleanly.
        c.pause().stop().destroy();
    }
}
