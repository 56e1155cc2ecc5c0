/*
 * Drives GalleryCustomActivity the way a user reaches it, by clicking create on HomeActivity.
 * setUp inserts three photos through TestMedia, two in a Camera folder and one in a Trip folder.
 * The tests then check the folder list and photo grid, how selection fills the static
 * Frames.selectedPaths and selectedBitmaps and the count label, the two-photo minimum on the done
 * menu, clear all, folder switching, and the cleanup done by back. Each test opens the gallery
 * through open(). recordCursors wraps the media provider so the first test can check that every
 * query cursor gets closed.
 */
package com.ralvetro.friendshipdayvideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Ids of the folder list and of the grid that shows the current folder's photos.
     */
    static final int FOLDERS = R.id.recycler_view, GRID = R.id.recycler_view_child;
    GalleryCustomActivity g;
    /**
     * File paths that the provider reports for the inserted photos. The tests compare them with
     * Frames.selectedPaths.
     */
    String cam1, cam2, trip;

    @Before
    public void setUp() throws Exception {
        cam1 = TestMedia.image("DCIM/Camera/", "a.jpg");
        cam2 = TestMedia.image("DCIM/Camera/", "b.jpg");
        trip = TestMedia.image("Pictures/Trip/", "c.jpg");
    }

    /** Keeps every cursor that the media provider hands out, to see that each is closed. */
    List<Cursor> recordCursors() {
        List<Cursor> cursors = new ArrayList<>();
        // Holds on to the currently registered media provider, so the wrapper below can pass
        // queries on to it after it takes over the "media" authority.
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Only query reaches the real provider. insert, delete and update answer null or 0 without
        // touching it, so the wrapper must be installed after setUp has inserted the photos.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                Cursor cursor = media.query(uri, projection, selection, args, order);
                cursors.add(cursor);
                return cursor;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        return cursors;
    }

    void open() {
        // Without this permission HomeActivity shows its denial dialog and never builds
        // create_lay, so the click below would fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.create_lay).performClick();
        // Starts the gallery with the exact intent Home's click produced, so it receives whatever
        // Home passes.
        g = Robolectric.buildActivity(GalleryCustomActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Moves the main looper's clock on by 1.1 s, which runs work posted with delays up to that
        // before the lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    View row(int list, int pos) {
        // Lets pending layout run first. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and that would throw here.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) g.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    void assertSelected(int n) {
        // The two static lists and the label must all agree on the count. The label has the form
        // "n photos selected".
        assertEquals(n, Frames.selectedPaths.size());
        assertEquals(n, Frames.selectedBitmaps.size());
        assertEquals(n + " photos selected", text(g.findViewById(R.id.select_count_label)));
    }

    int size(int list) {
        return ((RecyclerView) g.findViewById(list)).getAdapter().getItemCount();
    }

    String text(View v) {
        return ((TextView) v).getText().toString();
    }

    int titleColor(int pos) {
        // Assumes the title background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row(FOLDERS, pos).findViewById(R.id.title_lay).getBackground()).getColor();
    }

    @Test
    public void pickTwoPhotosFromHomeOpensPreview() {
        List<Cursor> cursors = recordCursors();
        open();
        // Opening Home and then the gallery makes exactly four media queries, so a change in that
        // number fails the test even if every cursor is closed.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
        // The Camera folder is listed first and shown at start, so the grid holds its 2 photos.
        assertEquals(2, size(FOLDERS));
        assertEquals("Camera", text(row(FOLDERS, 0).findViewById(R.id.label)));
        assertEquals("Trip", text(row(FOLDERS, 1).findViewById(R.id.label)));
        assertEquals(2, size(GRID));
        row(GRID, 0).performClick();
        row(GRID, 1).performClick();
        assertSelected(2);
        assertEquals(View.VISIBLE, g.findViewById(R.id.clearall_lay).getVisibility());
        shadowOf(g).clickMenuItem(R.id.done);
        assertEquals(Preview.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        // Selection keeps click order: cam1, then cam2.
        assertEquals(Arrays.asList(cam1, cam2), Frames.selectedPaths);
    }

    @Test
    public void selectionRulesFolderSwitchAndBack() {
        open();
        row(GRID, 0).performClick();
        shadowOf(g).clickMenuItem(R.id.done);
        // With only one photo selected, done shows a toast and starts no activity.
        assertEquals("select atleast 2 photos create slideshow", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivity());

        row(GRID, 1).performClick();
        // Tapping the first entry in the strip of selected photos removes cam1, leaving cam2, the
        // second pick.
        row(R.id.recycler_view_select, 0).performClick();
        assertSelected(1);
        assertEquals(cam2, Frames.selectedPaths.get(0));
        g.findViewById(R.id.clearall_lay).performClick();
        assertSelected(0);
        assertEquals(View.GONE, g.findViewById(R.id.clearall_lay).getVisibility());

        // Switching to Trip shows its single photo. The selected folder's title becomes
        // colorPrimary and the others turn grey.
        row(FOLDERS, 1).performClick();
        assertEquals(1, size(GRID));
        row(GRID, 0).performClick();
        assertEquals(Arrays.asList(trip), Frames.selectedPaths);
        assertEquals(g.getResources().getColor(R.color.grey), titleColor(0));
        assertEquals(g.getResources().getColor(R.color.colorPrimary), titleColor(1));

        // Back empties both static selection lists.
        g.onBackPressed();
        assertTrue(Frames.selectedPaths.isEmpty() && Frames.selectedBitmaps.isEmpty());
        // the Trip folder, picked last time, is gone when the gallery opens again
        Cursor c = g.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{trip}, null);
        c.moveToFirst();
        g.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)), null, null);
        c.close();
        open();
        assertEquals(1, size(FOLDERS));
        assertEquals(2, size(GRID));
    }

    @Test
    public void sampleSizeKeepsBothSidesAtRequest() {
        // The activity is never created here, so calculateInSampleSize has to work from its
        // arguments alone.
        g = new GalleryCustomActivity();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // 4000x3000 divided by 8 is 500x375, with both sides still at least 360; dividing by 16
        // would give 250x187. A 300x200 image, already below the request, gets 1.
        assertEquals(8, g.calculateInSampleSize(o, 360, 360));
        o.outWidth = 300;
        o.outHeight = 200;
        assertEquals(1, g.calculateInSampleSize(o, 360, 360));
    }
}
