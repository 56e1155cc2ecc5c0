/*
 * Shows a looping video. The player writes decoded frames into a Surface wrapped around a
 * SurfaceTexture, and each new frame asks for a render. onDrawFrame then latches the frame and
 * draws it over the whole view with the texture's transform. The player and the surface are made
 * on different threads and at different times, so whichever comes second connects them, under the
 * view's lock. Pause and resume of the view also pause and resume playback, and onDestroy releases
 * the player.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.ralvetro.friendshipdayvideomaker.source.ShaderLoader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a video file in a loop: MediaPlayer decodes into a SurfaceTexture, whose external OES
 * texture is drawn on a full-screen quad. The view is its own renderer, so the GL callbacks are
 * methods of this class.
 */
public class VideoGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * Applies the SurfaceTexture's transform to each texture coordinate before it reaches the
     * fragment stage.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Sampling an external OES texture needs this extension and the samplerExternalOES type.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // x, y, u, v for a triangle strip covering the view
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * Direct, native-order buffer of the quad, 4 bytes per float, which glVertexAttribPointer
     * reads from.
     */
    private final FloatBuffer quad;
    /**
     * Transform from the SurfaceTexture, refreshed every frame.
     */
    private final float[] stMatrix = new float[16];
    private int program, textureId, positionHandle, textureCoordHandle, stMatrixHandle;

    // shared between the UI thread (player) and the GL thread (surface)
    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * True when onPause stopped a running player, so onResume knows to restart it.
     */
    private boolean wasPlaying;

    public VideoGLSurfaceView(Context context) {
        super(context);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only after requestRender, which onFrameAvailable calls for each decoded frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Starts looping playback of the file; the picture shows once the GL surface exists.
     */
    public void setVideoPath(String path) throws IOException {
        // prepare runs before the lock is taken, so the GL thread is not held up while the file is
        // opened.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.setLooping(true);
        player.prepare();
        synchronized (this) {
            mediaPlayer = player;
            // If the surface does not exist yet, onSurfaceCreated attaches it later.
            if (surface != null) {
                player.setSurface(surface);
            }
        }
        player.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized (this) {
            // A second pause (the share tap, then the activity's onPause) keeps wasPlaying.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                wasPlaying = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (this) {
            if (mediaPlayer != null && wasPlaying) {
                mediaPlayer.start();
            }
            // Cleared in every case so one pause is matched by one restart.
            wasPlaying = false;
        }
    }

    /**
     * Releases the player; safe to call again or before setVideoPath.
     */
    public synchronized void onDestroy() {
        // Later calls find mediaPlayer null and only clear wasPlaying.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        wasPlaying = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on each new GL context, so the program, texture and SurfaceTexture are rebuilt
        // here.
        program = ShaderLoader.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The SurfaceTexture is tied to textureId in this context; its new frames call
        // onFrameAvailable.
        SurfaceTexture newTexture = new SurfaceTexture(textureId);
        newTexture.setOnFrameAvailableListener(this);
        Surface newSurface = new Surface(newTexture);
        synchronized (this) {
            // A new GL context (e.g. after a pause) needs a new texture; the old one is dropped.
            if (surfaceTexture != null) {
                surface.release();
                surfaceTexture.release();
            }
            surfaceTexture = newTexture;
            surface = newSurface;
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest decoded frame into textureId; this must run on the GL thread that
        // owns the context.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Each vertex is 16 bytes (four floats): reading from float 0 gives x, y and reading from
        // float 2 gives u, v.
        quad.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
        // Four vertices as a strip make the two triangles of the full-view quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // This can arrive on another thread; requestRender may be called from any thread.
        requestRender();
    }
}
