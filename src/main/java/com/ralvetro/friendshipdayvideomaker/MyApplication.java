/*
 * Application subclass created before any activity. It stores itself in a static field for
 * getInstance and writes default preferences on the first launch. It then starts the Mobile Ads
 * SDK with the app id from resources.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static MyApplication getInstance() {
        return instance;
    }
    SharedPreferences prefs;
    /**
     * The pixel size that ImageCreatorService scales every photo to.
     */
    public static int defaultWidth=720;
    public static int defaultHeight=600;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        prefs = getSharedPreferences("com.ab.SlideMaker", Context.MODE_PRIVATE);
        // first_time defaults to true, so this block runs only once. commit writes both keys at
        // once, with time_interval starting at 1.
        if(prefs.getBoolean("first_time", true)){
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("first_time",false);
            editor.putInt("time_interval",1).commit();
        }

        try {  Class.forName("android.os.AsyncTask");}catch(Throwable ignore) {}
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
    }
}
