/*
 * Puts real files into Robolectric's media provider. Each helper inserts a row with a display
 * name, MIME type and relative folder, writes content through the resolver's output stream, and
 * returns the path the provider reports in its DATA column. Music files are also registered with
 * ShadowMediaPlayer so a player can prepare them with a given duration.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;

/** Fills Robolectric's fake media provider with real files, as the device's storage would hold them. */
class TestMedia {

    /** A solid w x h JPEG in folder (e.g. "DCIM/Camera/"); returns its file path. */
    static String image(String folder, String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The row must exist before writing, because the content is written through its URI.
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder, name, "image/jpeg");
        OutputStream out = resolver().openOutputStream(uri);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The provider chooses the path from the folder and name, so callers get it back from the
        // DATA column rather than building it themselves.
        return path(uri);
    }

    static String image(String folder, String name) throws Exception {
        // The default photo is an 800x600 solid blue JPEG.
        return image(folder, name, 800, 600, Color.BLUE);
    }

    /** A music file that the player knows to last durationMs; returns its file path. */
    static String music(String name, int durationMs) throws Exception {
        Uri uri = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", name, "audio/mpeg");
        OutputStream out = resolver().openOutputStream(uri);
        // The shadow player takes the duration from the registered MediaInfo, not from these
        // bytes.
        out.write(new byte[16]);
        out.close();
        String path = path(uri);
        playable(path, durationMs);
        return path;
    }

    static void playable(String path, int durationMs) {
        // The second MediaInfo argument is the preparation delay; 0 makes prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static Uri insert(Uri table, String folder, String name, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        return resolver().insert(table, values);
    }

    private static String path(Uri uri) {
        Cursor cursor = resolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
