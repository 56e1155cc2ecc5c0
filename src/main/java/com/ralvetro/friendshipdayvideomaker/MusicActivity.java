/*
 * Lists music files in a RecyclerView through MusicAdapter, set to mode 1, and ties the adapter's
 * MediaPlayer to the activity's lifecycle. onPause pauses a playing track, stops the adapter's
 * progress callbacks and records this in wasPlaying. onResume restarts playback and progress
 * updates only when that flag was set, then clears it. onDestroy releases the player and removes
 * the progress callback, and the home arrow acts as back.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

public class MusicActivity extends AppCompatActivity {

    int screenWidth, screenHeight;

    RecyclerView recyclerView;
    MusicAdapter musicAdapter;
    /**
     * True only between an onPause that paused active playback and the next onResume.
     */
    boolean wasPlaying;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Music Files");

        getSupportActionBar().setElevation(0);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        // The adapter is given the screen's pixel size.
        musicAdapter =new MusicAdapter(this
        ,screenWidth,screenHeight);
        musicAdapter.setMode(1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(musicAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);


        return true;
    }

    @Override
    protected void onDestroy() {
        // The release runs before super.onDestroy and is skipped when the adapter never created a
        // player.
        if(musicAdapter.mediaPlayer!=null){
            musicAdapter.mediaPlayer.release();
            musicAdapter.handler.removeCallbacks(musicAdapter.progressUpdater);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(musicAdapter.mediaPlayer.isPlaying()){
            wasPlaying =true;
            musicAdapter.mediaPlayer.pause();
            // Removing progressUpdater stops the adapter's handler from polling a paused player.
            musicAdapter.handler.removeCallbacks(musicAdapter.progressUpdater);
            musicAdapter.playButton.setImageResource(R.mipmap.ic_pause_black_24dp);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wasPlaying){
            musicAdapter.mediaPlayer.start();
            musicAdapter.updateProgressBar();
            musicAdapter.playButton.setImageResource(R.mipmap.ic_play_arrow_black_24dp);
        }
        // Cleared in every case, so a later resume with no paused playback does not restart the
        // track.
        wasPlaying =false;
    }
}
