/*
 * Builds a list of the device's audio files from the media store and drives one shared MediaPlayer
 * from the rows' buttons. A tap on a new row resets the player onto that file, and a tap on the
 * loaded row toggles pause and resume. The loaded row is tracked by its position and its current
 * view holder, which the binder refreshes whenever that row is rebound. A self-repeating handler
 * task copies the player's position into that holder's progress bar. The completion listener stops
 * that task and resets the icon.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the device's music files. A row's button plays its file, pauses it and resumes it; the
 * playing row's progress bar follows the player. Icons show the state: play arrow while playing,
 * pause while paused or idle.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    Context context;
    int screenWidth, screenHeight;
    int mode;
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();

    /**
     * One player serves every row; loading a new file goes through reset in play.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Handler handler = new Handler();
    // Row of the file in the player, -1 before the first tap.
    int playingPosition = -1;
    /**
     * Holder last bound to playingPosition, kept so the progress task and the next play can reach
     * that row's views.
     */
    ViewHolder playingHolder;
    /**
     * Button of the loaded row, read by the completion listener and by the pause and resume
     * branch.
     */
    public ImageView playButton;

    /**
     * Reposts itself every 100 ms while the player runs, and ends the chain the first time it
     * finds the player stopped.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            int duration = mediaPlayer.getDuration();
            // The holder may have been recycled for another row while scrolled away.
            if (duration > 0 && playingHolder.getAdapterPosition() == playingPosition) {
                // Progress is a percentage: 45,000 ms into a 180,000 ms track gives 25. Working in
                // long keeps 100 times the position from overflowing int.
                playingHolder.progressBar.setProgress((int) (100L * mediaPlayer.getCurrentPosition() / duration));
            }
            handler.postDelayed(this, 100);
        }
    };

    public MusicAdapter(Context context, int screenWidth, int screenHeight) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        loadMusic();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressUpdater);
                playButton.setImageResource(R.mipmap.ic_pause_black_24dp);
            }
        });
    }

    private void loadMusic() {
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        // Titles and paths are filled side by side in title order, so index i of each list is the
        // same file.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Media.TITLE);
        // With no cursor the lists stay empty and the adapter shows no rows.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            titles.add(title != null ? title : cursor.getString(1));
            paths.add(cursor.getString(2));
        }
        cursor.close();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * (Re)starts the repeating progress update of the playing row.
     */
    public void updateProgressBar() {
        // Removing first keeps a single chain running; posting twice would update twice as often.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.music_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        // The loaded row may be rebound into a different holder after scrolling, so the references
        // follow it here.
        if (position == playingPosition) {
            playingHolder = holder;
            playButton = holder.playButton;
            holder.playButton.setImageResource(mediaPlayer.isPlaying() ? R.mipmap.ic_play_arrow_black_24dp : R.mipmap.ic_pause_black_24dp);
        } else {
            // Any other row is reset to idle, including a recycled holder that last showed the
            // loaded row.
            holder.playButton.setImageResource(R.mipmap.ic_pause_black_24dp);
            holder.progressBar.setProgress(0);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since the bound one may have shifted.
                int position = holder.getAdapterPosition();
                if (position != playingPosition) {
                    play(position, holder);
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    handler.removeCallbacks(progressUpdater);
                    playButton.setImageResource(R.mipmap.ic_pause_black_24dp);
                } else {
                    mediaPlayer.start();
                    updateProgressBar();
                    playButton.setImageResource(R.mipmap.ic_play_arrow_black_24dp);
                }
            }
        });
    }

    /**
     * Resets the previous row's views, then moves the player through reset, setDataSource and
     * prepare, the order MediaPlayer needs before start.
     */
    private void play(int position, ViewHolder holder) {
        handler.removeCallbacks(progressUpdater);
        if (playingHolder != null) {
            playingHolder.playButton.setImageResource(R.mipmap.ic_pause_black_24dp);
            playingHolder.progressBar.setProgress(0);
        }
        // Cleared first so a file that fails to open leaves no row marked as loaded.
        playingPosition = -1;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(paths.get(position));
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // The player stays reset and no row counts as loaded, so the next tap on this row
            // tries again.
            return;
        }
        mediaPlayer.start();
        playingPosition = position;
        playingHolder = holder;
        playButton = holder.playButton;
        playButton.setImageResource(R.mipmap.ic_play_arrow_black_24dp);
        updateProgressBar();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView playButton;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.music_title);
            playButton = (ImageView) itemView.findViewById(R.id.music_play_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.music_progress);
            // Button side is an eighth of the screen width, e.g. 135 px on a 1080 px screen.
            playButton.getLayoutParams().width = screenWidth / 8;
            playButton.getLayoutParams().height = screenWidth / 8;
        }
    }
}
