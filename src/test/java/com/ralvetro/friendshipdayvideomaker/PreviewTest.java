/*
 * Runs Preview from the selected photos to a shared video. Preview starts ImageCreatorService,
 * which writes a 720x600 JPEG frame per photo. Its renderer draws those frames, moves to the next
 * slide every time_interval seconds and records through VideoEncoder. When recording ends it opens
 * ShareActivity and finishes. The tests call the GL renderer callbacks by hand, and setUp resets
 * the static Frames and Slides state the flow depends on.
 */
package com.ralvetro.friendshipdayvideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.ralvetro.friendshipdayvideomaker.render.TransitionRenderer;
import com.ralvetro.friendshipdayvideomaker.render.VideoEncoder;
import com.ralvetro.friendshipdayvideomaker.source.Slides;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncoder.class)
public class PreviewTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with an empty selection, no frames and slide 0, whatever an earlier
        // test left in these static fields.
        Frames.selectedPaths = new ArrayList<>();
        Frames.frameBitmaps = new ArrayList<>();
        Frames.imagesReady = false;
        Frames.recordingFinished = false;
        Slides.slideIndex = 0;
    }

    Preview start() {
        Preview preview = Robolectric.buildActivity(Preview.class, new Intent(app, Preview.class)).setup().get();
        // Calls the renderer's surface callbacks directly, in the order GLSurfaceView would, at
        // Preview.contentWidth x contentHeight.
        preview.renderer.onSurfaceCreated(null, null);
        preview.renderer.onSurfaceChanged(null, Preview.contentWidth, Preview.contentHeight);
        return preview;
    }

    @Test
    public void makesFramesRecordsVideoAndOpensShare() throws Exception {
        Frames.selectedPaths.add(TestMedia.image("DCIM/Camera/", "a.jpg"));
        // A 600x900 red photo of a different shape still comes out as a 720x600 frame.
        Frames.selectedPaths.add(TestMedia.image("DCIM/Camera/", "b.jpg", 600, 900, 0xffff0000));
        Preview preview = start();

        Intent service = shadowOf(preview).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), service.getComponent().getClassName());
        // Runs the service's work on the test thread by calling onHandleIntent directly.
        Robolectric.buildIntentService(ImageCreatorService.class, service).create().get().onHandleIntent(service);
        assertTrue(Frames.imagesReady);
        for (String name : new String[]{"img000.jpg", "img001.jpg"}) {
            Bitmap frame = BitmapFactory.decodeFile(new File(Frames.imageDirectory, name).getPath());
            assertEquals(720, frame.getWidth());
            assertEquals(600, frame.getHeight());
        }

        Intent share = null;
        int draws = 0;
        // The 1000-draw cap makes a renderer that never finishes fail the count assertion instead
        // of looping forever.
        while (share == null && draws < 1000) {
            preview.renderer.onDrawFrame(null);
            draws++;
            share = shadowOf(preview).getNextStartedActivity();
        }
        // 30 frames per slide (time_interval 1), the last draw stops the recording.
        assertEquals(61, draws);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(Preview.outputPath).exists());
        // slideIndex ends at 2, the number of photos selected.
        assertEquals(2, Slides.slideIndex);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void transitionCyclesAtTimeInterval() {
        // An interval of 2 makes 60 draws per slide. Slide 0's first draw happens before the loop,
        // so it gets 58 more there, then the 60th draw of each slide moves the count on.
        app.getSharedPreferences("com.ab.SlideMaker", 0).edit().putInt("time_interval", 2).commit();
        Preview preview = start();
        for (int i = 0; i < 6; i++) {
            Frames.frameBitmaps.add(Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888));
        }
        Frames.imagesReady = true;
        // After the fifth move the count returns to 0, although six bitmaps were added, while
        // slideIndex keeps rising to 5.
        int[] expected = {1, 2, 3, 4, 0};
        preview.renderer.onDrawFrame(null);
        // Relies on program ids coming out one after another: this call uses one id, and a later
        // call returns exactly one more only if no program was created in between.
        int nextProgram = GLES20.glCreateProgram() + 1;
        for (int slide = 0; slide < 5; slide++) {
            for (int f = slide == 0 ? 1 : 0; f < 59; f++) {
                preview.renderer.onDrawFrame(null);
            }
            if (slide == 0) // the crossfade frames make no new programs
                assertEquals(nextProgram, GLES20.glCreateProgram());
            assertEquals(slide, preview.getCount());
            preview.renderer.onDrawFrame(null);
            assertEquals(expected[slide], preview.getCount());
            assertEquals(slide + 1, Slides.slideIndex);
        }
        // 300 draws do not finish the recording.
        assertFalse(Frames.recordingFinished);
        // after the circle, the crossfade still has its own program
        TransitionRenderer t = preview.renderer.transitionRenderer;
        assertNotEquals(ReflectionHelpers.<Integer>getField(t, "circleProgram"), ReflectionHelpers.getField(t, "basicProgram"));
        try {
            // The encoder was already prepared during start, so preparing again throws this
            // message.
            preview.renderer.encoder.prepareEncoder();
            fail();
        } catch (RuntimeException e) {
            assertEquals("prepareEncoder called twice?", e.getMessage());
        }
        // The parent folder "missing" does not exist, so preparing a new encoder fails with a
        // FileNotFoundException as the cause. The static outputFile stays changed after this test.
        VideoEncoder.outputFile = new File(app.getFilesDir(), "missing/video.mp4");
        try {
            new VideoEncoder().prepareEncoder();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }

    @Test
    public void menuTogglesFrameAndOpensMusic() {
        Preview preview = start();
        // The frame overlay starts hidden, and each press of the menu item flips it.
        assertFalse(preview.isFrameShown());
        shadowOf(preview).clickMenuItem(R.id.action_frame);
        assertTrue(preview.isFrameShown());
        shadowOf(preview).clickMenuItem(R.id.action_frame);
        assertFalse(preview.isFrameShown());
        shadowOf(preview).clickMenuItem(R.id.action_music);
        assertEquals(MusicActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
