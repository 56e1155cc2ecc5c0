// Test-only stand-in: a Robolectric shadow of MediaCodec (not part of the app or of any library) that
// lets VideoEncoder run to its end. createInputSurface() gives a Surface, and after
// signalEndOfInputStream() the output reports its format (if not reported yet) and then an empty
// end-of-stream buffer. Apply with @Config(shadows = ShadowEncoder.class).
package com.ralvetro.friendshipdayvideomaker;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowEncoder extends ShadowMediaCodec {

    private boolean endOfStream;

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        // Real MediaCodec makes the encoder flush and end its output; this only sets the flag that
        // native_dequeueOutputBuffer checks.
        endOfStream = true;
    }

    @Override
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (!endOfStream) {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
        // The format change still pending from configure comes first (VideoEncoder starts its muxer on it).
        int index = super.native_dequeueOutputBuffer(info, 0);
        if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
            return index;
        }
        info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return 0;
    }
}
