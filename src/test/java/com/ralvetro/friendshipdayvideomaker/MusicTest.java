/*
 * Opens MusicActivity from Preview's music menu item, with two audio files inserted and given 10 s
 * and 20 s durations through TestMedia. One MediaPlayer, owned by the adapter, serves every row.
 * Its play buttons start, pause or switch the file, the progress bar advances while playing, and
 * pausing the activity pauses playback. Resume restarts playback only if it was playing before.
 */
package com.ralvetro.friendshipdayvideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    String first, second;

    ActivityController<MusicActivity> open() throws Exception {
        // The durations let the shadow MediaPlayer prepare the files. The second file's 20000 is
        // checked later through getDuration.
        first = TestMedia.music("a_song.mp3", 10000);
        second = TestMedia.music("b_song.mp3", 20000);
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        shadowOf(preview).clickMenuItem(R.id.action_music);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        ActivityController<MusicActivity> c = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        // Idling lets the list bind its rows before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static View row(MusicActivity a, int i, int id) {
        // getChildAt counts the rows on screen, which here are the two songs in order.
        return a.recyclerView.getChildAt(i).findViewById(id);
    }

    static boolean holds(MediaPlayer p, String path) {
        // Compares the shadow player's data source with the one built from the file path.
        return shadowOf(p).getDataSource().equals(DataSource.toDataSource(path));
    }

    @Test
    public void playsMusicOpenedFromPreviewMenu() throws Exception {
        MusicActivity a = open().get();
        assertEquals(2, a.recyclerView.getChildCount());
        assertEquals("a_song", ((TextView) row(a, 0, R.id.music_title)).getText().toString());
        row(a, 0, R.id.music_play_button).performClick();
        MediaPlayer p = a.musicAdapter.mediaPlayer;
        assertTrue(p.isPlaying());
        assertTrue(holds(p, first));
        // Three seconds of looper time let the periodic progress updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((ProgressBar) row(a, 0, R.id.music_progress)).getProgress() > 0);
    }

    @Test
    public void buttonsSwitchAndPauseAndActivityLifecycleFollowsWasPlaying() throws Exception {
        ActivityController<MusicActivity> c = open();
        MusicActivity a = c.get();
        // The player is read before any click, and the later checks use this same object, so
        // switching songs reuses one player.
        MediaPlayer p = a.musicAdapter.mediaPlayer;
        row(a, 0, R.id.music_play_button).performClick();
        // A second tap on the row that is playing pauses it.
        row(a, 0, R.id.music_play_button).performClick();
        assertFalse(p.isPlaying());

        // Tapping another row switches the same player to that file and starts it.
        row(a, 1, R.id.music_play_button).performClick();
        assertTrue(p.isPlaying());
        assertTrue(holds(p, second));
        assertEquals(20000, p.getDuration());

        // Pausing the activity pauses playback, and resuming restarts it because it was playing.
        c.pause();
        assertFalse(p.isPlaying());
        c.resume();
        assertTrue(p.isPlaying());

        // paused by the user: leaving and coming back must not start it
        row(a, 1, R.id.music_play_button).performClick();
        c.pause();
        c.resume();
        assertFalse(p.isPlaying());
    }
}
