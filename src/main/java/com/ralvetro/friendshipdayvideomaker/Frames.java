/*
 * Static state passed between the photo pickers, the frame-making service and the video screen:
 * chosen paths and bitmaps, finished frame bitmaps, two folders and two flags that one thread sets
 * and another polls.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * State shared by the gallery, ImageCreatorService, Preview and TransitionRenderer.
 */
public class Frames {
    public static File imageDirectory, workDirectory;
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<Bitmap> selectedBitmaps = new ArrayList<>();
    public static ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    // Set on the service thread and read on the GL thread.
    public static volatile boolean imagesReady, recordingFinished;

    /**
     * Creates the folder and its parents if absent; an existing folder is returned as is.
     */
    public static File getImageDirectory(String name) {
        File dir = new File(MyApplication.getInstance().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
