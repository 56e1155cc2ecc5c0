/*
 * Records rendered frames to an MP4 file by feeding an AVC MediaCodec encoder through an EGL input
 * surface and writing its output into a MediaMuxer. Callers run prepareEncoder first, then
 * firstTimeSetup on the render thread, then makeCurrent and swapBuffers for each frame, and
 * finally stop. Each swap first drains any ready output to the muxer. stop signals end of stream,
 * drains everything and releases all objects.
 */
package com.ralvetro.friendshipdayvideomaker.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.ralvetro.friendshipdayvideomaker.Preview;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * This class wraps up the core components used for MediaCodec through an OpenGL ES Surface.
 */

public class VideoEncoder {

	// output file of the recorded video
	public static File outputFile = new File("/sdcard/sample.mp4");

	// encoder and its EGL input surface
	private MediaCodec mEncoder = null;
	/**
	 * Created by firstTimeSetup, so its EGL context belongs to the thread that calls that method.
	 */
	private EglCore mInputSurface = null;
	
	// output buffer info and muxer
	private MediaCodec.BufferInfo mBufferInfo = null;
	private MediaMuxer mMuxer = null;
	/**
	 * The muxer track for the video, valid only after the encoder reports its output format.
	 */
	private int mTrackIndex = -1;
	
	// control variables
	private boolean mMuxerStarted = false;

	// statistics
	private int mBytesWritten = 0;

	/**
	 * Each object is released only if it exists. The muxer is stopped only if it was started,
	 * since MediaMuxer throws when stopped before start.
	 */
	private void releaseAll() {
		if(mEncoder != null) {
			mEncoder.stop();
			mEncoder.release();
			mEncoder = null;
		}
		if(mInputSurface != null) {
			mInputSurface.release();
			mInputSurface = null;
		}
		if(mMuxer != null) {
			if(mMuxerStarted) {
				mMuxer.stop();
			}
			mMuxer.release();
			mMuxer = null;
		}
	}

	/**
	 * With endOfStream false, this returns as soon as no output is ready, so a frame never waits.
	 * With true, it signals end of input and loops until the buffer flagged end of stream is
	 * written.
	 */
	private void drainEncoder(boolean endOfStream) {
		
		if(endOfStream) {			
			mEncoder.signalEndOfInputStream();
		}
		
		while(true)
		{
			// the output buffers are fetched again after INFO_OUTPUT_BUFFERS_CHANGED
			ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
			while(true)
			{
				int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
				if(outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					if(!endOfStream) {
						return;
					} 
					else {
						continue;
					}
				} 
				else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// The cached buffer array is stale; breaking out fetches it again.
					break;
				} 
				else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The muxer needs the track format before any sample, so it is started here,
					// once.
					if(mMuxerStarted) {
						throw new RuntimeException("format changed twice");			
					}
					MediaFormat newFormat = mEncoder.getOutputFormat();
					mTrackIndex = mMuxer.addTrack(newFormat);
					mMuxer.start();
					mMuxerStarted = true;
				} 
				else {				
					ByteBuffer encodedData = encoderOutputBuffers[outputBufferIndex];
					if(encodedData == null) {
						throw new RuntimeException("encoderOutputBuffer "+outputBufferIndex+" was null");
					}
					
					if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						// The codec config data was pulled out and fed to the muxer when we got
			            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
						mBufferInfo.size = 0;
					}
					
					if(mBufferInfo.size != 0) {
						if(!mMuxerStarted) {
							throw new RuntimeException("muxer hasn't started");							
						}
						
						// Limits the buffer to the valid bytes the codec reported.
						encodedData.position(mBufferInfo.offset);
						encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
						long startMillis = System.currentTimeMillis();
						mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
						mBytesWritten += mBufferInfo.size;
						long endMillis = System.currentTimeMillis();
						long dt = endMillis-startMillis;
						// Writes slower than 50 ms are logged with the running total in MiB; for
						// example, 3,145,728 bytes shows as 3.00.
						if(dt > 50) {
							Log.e("DEBUG", String.format("XXX: dt=%d, size=%.2f", dt, mBytesWritten/1024f/1024f));
						}
					}
					
					mEncoder.releaseOutputBuffer(outputBufferIndex, false);
					if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						return;
					}
				}
			}
		}
	}
	
	public boolean firstTimeSetup() {
		if(!isRecording()) {
			return false;
		}
		
		if(mInputSurface != null) {
			return false;
		}
		
		try {
			// MediaCodec requires the input surface to be created after configure and before
			// start.
			mInputSurface = new EglCore(mEncoder.createInputSurface());
			mEncoder.start();
		}
		catch(Exception e) {
			this.releaseAll();
			throw e;
		}
		return true;
	}
	
	public boolean isRecording() {
		return mEncoder != null;
	}
	
	public void makeCurrent() {
		mInputSurface.makeCurrent();
	}
	
	public void prepareEncoder() {

		if(mEncoder != null || mInputSurface != null) {
			throw new RuntimeException("prepareEncoder called twice?");
		}
		
		mBufferInfo = new MediaCodec.BufferInfo();
		try {
			// create the format that we want
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, Preview.contentWidth, Preview.contentHeight);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// 4*1024*1024 is 4,194,304 bits per second, with a key frame every 5 seconds at 30
			// frames per second.
			format.setInteger(MediaFormat.KEY_BIT_RATE, 4*1024*1024);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

			mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			mMuxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			
			mMuxerStarted = false; // the muxer is started once the encoder reports its output format
		}
		catch(Exception e) {
			this.releaseAll();
			throw new RuntimeException(e);
		}
		
	}

	public synchronized void stop() {
		drainEncoder(true);
		releaseAll();
	}

	/**
	 * Drains ready output before each frame is submitted, so the codec's output queue does not
	 * fill. Timestamps come from System.nanoTime in nanoseconds.
	 */
	public synchronized void swapBuffers() {
		if(!isRecording()) {
			return;
		}
		drainEncoder(false);
		mInputSurface.swapBuffers();
		mInputSurface.setPresentationTime(System.nanoTime());
	}
}
