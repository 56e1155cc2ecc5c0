/*
 * Turns the picked photos into video frames of one fixed size, in the background. onHandleIntent
 * runs on the IntentService worker thread, reads the static path list from Frames, gives Frames a
 * new frameBitmaps list and lets createImages fill it. Each frame is also written as a numbered
 * JPEG into a new directory that Frames.imageDirectory points to. Other code learns the work is
 * done only through Frames.imagesReady, which turns true after the last image.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.ralvetro.friendshipdayvideomaker.source.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ImageCreatorService extends IntentService {
    /**
     * Turns Frames.selectedPaths into fixed-size frame bitmaps on the IntentService worker
     * thread. Frames.imagesReady is false for the whole run.
     */
    int imageCount;
    ArrayList<String> imagePaths;
    /**
     * The system instantiates services through this no-argument constructor; the class name
     * becomes the worker thread's name.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }


    public ImageCreatorService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the reference is taken, so the shared list must not change while createImages loops
        // over it.
        imagePaths= Frames.selectedPaths;
        Log.e("arrayList",""+imagePaths.size());
        Frames.imagesReady=false;
        Frames.frameBitmaps=new ArrayList<>();
        createImages();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private void createImages() {
        imageCount=imagePaths.size();
        // The current millisecond time in the directory name gives each run its own folder.
        Frames.imageDirectory=Frames.getImageDirectory("me_"+System.currentTimeMillis());
        for (int i = 0; i < imagePaths.size(); i++) {
                Bitmap bmp = BitmapUtils.checkBitmap(imagePaths.get(i));
                // Every frame is MyApplication.defaultWidth by defaultHeight, 720x600 unless those
                // statics are changed.
                Bitmap bmpScaledCenterCrop=BitmapUtils.scaleCenterCrop(bmp, MyApplication.defaultWidth,MyApplication.defaultHeight);
                Bitmap frameBitmap = BitmapUtils.convertSameSize(bmp, bmpScaledCenterCrop, MyApplication.defaultWidth,MyApplication.defaultHeight);
                // The source and the crop are recycled once composed. frameBitmap lives on in
                // Frames.frameBitmaps and must not be recycled here.
                bmpScaledCenterCrop.recycle();
                bmp.recycle();
                System.gc();
                Frames.frameBitmaps.add(frameBitmap);
                // %03d pads the index to three digits: index 7 gives img007.jpg and index 12 gives
                // img012.jpg, which keeps the files in order when sorted by name.
                File img=new File(Frames.imageDirectory,String.format("img%03d.jpg",i));
                try {
                    if(img.exists()){
                        img.delete();
                    }
                    FileOutputStream out = new FileOutputStream(img);
                    // Quality 100 is the JPEG maximum. A failed write is only logged, and the
                    // bitmap is already in frameBitmaps either way.
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            Log.e("path",""+img.getAbsolutePath());
            }


        Log.e("completed","completed");
        // Reached only after every path has gone through the loop.
        Frames.imagesReady=true;
        this.stopSelf();
    }

        @Override
    public IBinder onBind(Intent intent) {
        return  null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
