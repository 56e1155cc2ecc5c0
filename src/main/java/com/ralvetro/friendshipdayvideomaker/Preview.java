/*
 * Runs the recording screen. onCreate resets the shared slide and flag state, picks an output area
 * and an output file, then starts ImageCreatorService and a GL view. The GL thread waits on
 * Frames.imagesReady, uploads every frame bitmap as a texture, opens a VideoEncoder and steps a
 * TransitionRenderer through one change per slide. After each change it moves the pair in
 * Slides.slideTextures forward. When Frames.recordingFinished turns true it stops the encoder once
 * and hands over to ShareActivity on the UI thread.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvetro.friendshipdayvideomaker.render.TransitionRenderer;
import com.ralvetro.friendshipdayvideomaker.render.VideoEncoder;
import com.ralvetro.friendshipdayvideomaker.source.Slides;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Makes the video: once ImageCreatorService has made the frames, every GL frame draws one step of
 * a slide change into VideoEncoder through TransitionRenderer. When every slide has been shown the
 * video is closed and ShareActivity opens.
 */
public class Preview extends AppCompatActivity {
    /**
     * Absolute path of the MP4 being written, under the work folder and named with the current
     * time in milliseconds.
     */
    public static String outputPath;
    public static int contentWidth, contentHeight;

    GLSurfaceView surfaceView;
    TextView statusText;
    // The GL thread's callbacks, reachable so a test can play the GL thread.
    PreviewRenderer renderer;
    /**
     * Seconds each slide change takes, from the stored preference, 1 when unset.
     */
    int timeInterval;
    // The transition in use, 0 to 4.
    int count;
    /**
     * Gates the drawing steps in onDrawFrame; startRecording turns it on and setRecording lets
     * other code turn it off.
     */
    boolean recording;
    // Set from the menu on the UI thread, read on the GL thread.
    volatile boolean showFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Preview");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The encoder needs even sizes; the height keeps the frames' 720:600 shape.
        contentWidth = displaymetrics.widthPixels / 2 * 2;
        // A 1081 px wide screen gives 1080, and with 720:600 a height of 1080 * 600 / 720 = 900;
        // multiplying before dividing keeps the integer result exact.
        contentHeight = contentWidth * MyApplication.defaultHeight / MyApplication.defaultWidth / 2 * 2;

        // Cleared so a second run starts at slide 0 and does not see the last run's flags.
        Frames.imagesReady = false;
        Frames.recordingFinished = false;
        Slides.slideIndex = 0;
        Frames.workDirectory = Frames.getImageDirectory("video");
        outputPath = new File(Frames.workDirectory, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // Must be set before prepareEncoder opens the muxer.
        VideoEncoder.outputFile = new File(outputPath);
        timeInterval = getSharedPreferences("com.ab.SlideMaker", MODE_PRIVATE).getInt("time_interval", 1);

        statusText = (TextView) findViewById(R.id.preview_status);
        statusText.setText("Preparing photos\u2026");
        renderer = new PreviewRenderer();
        surfaceView = new GLSurfaceView(this);
        // A GLES 2 context is needed for the GLES20 calls in PreviewRenderer.
        surfaceView.setEGLContextClientVersion(2);
        // The slide textures and the encoder's shared context must outlive a pause.
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.setRenderer(renderer);
        ((FrameLayout) findViewById(R.id.preview_container)).addView(surfaceView,
                new FrameLayout.LayoutParams(contentWidth, contentHeight, Gravity.CENTER_HORIZONTAL));
        // The service prepares Frames.frameBitmaps and sets imagesReady; until then each GL frame
        // only clears.
        startService(new Intent(this, ImageCreatorService.class));
    }

    public int getWidth() {
        return contentWidth;
    }

    public int getHeight() {
        return contentHeight;
    }

    public boolean isFrameShown() {
        return showFrame;
    }

    public void setRecording(boolean value) {
        recording = value;
    }

    public int getCount() {
        return count;
    }

    /**
     * Posts to the UI thread, since it is called from the GL thread.
     */
    void setStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(text);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also pauses the GL thread, so no recording steps run while the screen is hidden.
        surfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        menu.findItem(R.id.action_frame).setChecked(showFrame);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_frame) {
            showFrame = !showFrame;
            item.setChecked(showFrame);
            return true;
        } else if (id == R.id.action_music) {
            startActivity(new Intent(this, MusicActivity.class));
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the GL-thread state of one recording: textures, encoder, transition drawer and step
     * counter.
     */
    class PreviewRenderer implements GLSurfaceView.Renderer {
        VideoEncoder encoder;
        TransitionRenderer transitionRenderer;
        int[] textures;
        // Frames drawn of the current change; progress = frame / framesPerSlide.
        int frame, framesPerSlide;
        boolean finished;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Once finished is set nothing more is drawn into the encoder, so stop runs only once.
            if (!Frames.imagesReady || finished) {
                return;
            }
            // Started lazily on the first frame after the images are ready, so all setup happens
            // on the GL thread.
            if (transitionRenderer == null) {
                startRecording();
            }
            if (recording) {
                // A change takes timeInterval seconds at 30 fps, a step of 1/(30*timeInterval).
                transitionRenderer.draw((float) frame / framesPerSlide);
                // After the last step the counter restarts, the transition moves on (4 wraps to 0)
                // and the next pair of slides is loaded.
                if (++frame == framesPerSlide) {
                    frame = 0;
                    count = (count + 1) % 5;
                    showSlide(++Slides.slideIndex);
                }
            }
            // TransitionRenderer sets this once slideIndex has passed the last image.
            if (Frames.recordingFinished) {
                finished = true;
                encoder.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(Preview.this, ShareActivity.class));
                        finish();
                    }
                });
            }
        }

        // Runs on the GL thread, so the textures belong to this context, which the encoder's shares.
        private void startRecording() {
            // One texture per frame bitmap, in list order, so slide i uses textures[i].
            textures = new int[Frames.frameBitmaps.size()];
            GLES20.glGenTextures(textures.length, textures, 0);
            for (int i = 0; i < textures.length; i++) {
                upload(textures[i], Frames.frameBitmaps.get(i));
            }
            GLES20.glGenTextures(1, Slides.frameTextures, 0);
            // The overlay bitmap can be recycled after texImage2D because its pixels have been
            // copied into GL.
            Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.frame);
            upload(Slides.frameTextures[0], overlay);
            overlay.recycle();
            // The first pair has to be in place before TransitionRenderer draws.
            showSlide(0);
            framesPerSlide = 30 * timeInterval;
            encoder = new VideoEncoder();
            // Prepared before TransitionRenderer is built, since it receives the encoder.
            encoder.prepareEncoder();
            transitionRenderer = new TransitionRenderer(textures.length, timeInterval, Preview.this,
                    encoder, contentWidth, contentHeight, 0);
            recording = true;
        }

        // Slide i changes from its image to the next one (the last slide to itself).
        private void showSlide(int i) {
            // With 3 textures, 0 gives [t0, t1] and 2 gives [t2, t2]; 3 leaves the pair as is and
            // shows the saving status.
            int n = textures.length;
            if (i < n) {
                Slides.slideTextures = new int[]{textures[i], textures[Math.min(i + 1, n - 1)]};
            }
            setStatus(i < n ? "Recording slide " + (i + 1) + " of " + n : "Saving video\u2026");
        }

        /**
         * Binds the texture and copies the bitmap into it with linear filtering and no mipmaps;
         * clamping to the edge lets textures whose sizes are not powers of two work under GLES 2.
         */
        private void upload(int texture, Bitmap bitmap) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
