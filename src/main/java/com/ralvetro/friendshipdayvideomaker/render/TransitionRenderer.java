/*
 * Draws one video frame per call into the encoder's EGL surface by mixing two slide textures with
 * one of five shader transitions, and can then lay a frame texture over the result. draw is the
 * entry point. It saves the caller's EGL binding, makes the encoder surface current, clears the
 * buffer, picks a transition from preview.getCount(), swaps to the encoder and restores the saved
 * binding. On the first recording frame it also builds every shader program. Textures come from
 * static arrays in Slides, and completion is reported through Frames and Preview.
 */
package com.ralvetro.friendshipdayvideomaker.render;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.ralvetro.friendshipdayvideomaker.Frames;
import com.ralvetro.friendshipdayvideomaker.Preview;
import com.ralvetro.friendshipdayvideomaker.source.ShaderLoader;
import com.ralvetro.friendshipdayvideomaker.source.Slides;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TransitionRenderer {

	private VideoEncoder encoder = null;
	/**
	 * Set once every frame bitmap has been shown and never cleared here, so each later draw marks
	 * recording as finished again.
	 */
	public boolean done = false;
	Preview preview;
	
	/**
	 * The EGL binding that was current before draw; restoreEglState puts it back so the caller's
	 * context is current again afterwards.
	 */
	private EGLDisplay eglDisplay = null;
	private EGLSurface drawSurface = null;
	private EGLSurface readSurface = null;
	private EGLContext eglContext = null;

	int viewWidth, viewHeight, mode;
	String vertexSource, fragmentSource;

	float progress = 0.0f;
	boolean active = true;
	/**
	 * Each buffer holds four x,y pairs in clip space, ordered top-left, bottom-left, top-right,
	 * bottom-right, so a four-vertex triangle strip covers the whole viewport.
	 */
	FloatBuffer quadVertices, flippedVertices;
	private String basicSource, secondSource, cubeSource, rippleSource,circleSource;
	
	/**
	 * These handles belong to the encoder's context, where initPrograms creates them.
	 */
	private int frameProgram, basicProgram, secondProgram, cubeProgram,
			rippleProgram,circleProgram;
	
	public TransitionRenderer(int imageCount, int timeInterval, Preview preview,
			VideoEncoder encoder, int width, int height, int mode) {
		this.preview = preview;
		this.encoder = encoder;
		this.viewWidth = width;
		this.viewHeight = height;
		this.mode = mode;
		float quadCoords[] = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,
				-1.0f };
		float flippedCoords[] = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,
				-1.0f };

		// Direct buffers in native byte order are used because glVertexAttribPointer reads the
		// memory directly. At 4 bytes per float, eight coordinates need 32 bytes. Position is
		// reset to 0 so GL starts reading at the first vertex.
		quadVertices = ByteBuffer.allocateDirect(quadCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		quadVertices.put(quadCoords);
		quadVertices.position(0);
		flippedVertices = ByteBuffer.allocateDirect(flippedCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		flippedVertices.put(flippedCoords);
		flippedVertices.position(0);

	}

	/**
	 * Compiles both stages and links them. A stage that fails to compile is logged with its info
	 * log, deleted and replaced by handle 0.
	 */
	private int buildProgram(String vertexSource, String fragmentSource) {
		int vertexShader, fragmentShader;
		vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		GLES20.glShaderSource(vertexShader, vertexSource);
		GLES20.glCompileShader(vertexShader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled,
				0);
		if (compiled[0] == 0) {
			Log.e("Shader", "Could not compile vshader");
			Log.v("Shader",
					"Could not compile vshader:"
							+ GLES20.glGetShaderInfoLog(vertexShader));
			GLES20.glDeleteShader(vertexShader);
			vertexShader = 0;
		}

		fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(fragmentShader, fragmentSource);
		GLES20.glCompileShader(fragmentShader);
		GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS,
				compiled, 0);
		if (compiled[0] == 0) {
			Log.e("Shader", "Could not compile fshader");
			Log.v("Shader",
					"Could not compile fshader:"
							+ GLES20.glGetShaderInfoLog(fragmentShader));
			GLES20.glDeleteShader(fragmentShader);
			fragmentShader = 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		return program;
	}

	/**
	 * Must run with the encoder context current, because every program and the blend state belong
	 * to that context. The shared vertex source passes each clip-space position straight through,
	 * so no matrices are needed.
	 */
	private void initPrograms() {
		vertexSource = "attribute vec2 vPosition;\n"
				+ "void main() {\n"
				+ "gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n"
				+ "}";
		// Crossfade: p is the pixel position scaled to 0..1 by resolution, and 1.0-p flips both
		// axes when sampling. With progress 0.25, each pixel is 75 percent from plus 25 percent
		// to.
		fragmentSource = "\r\n"
				+ "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;     \n"
				+ "uniform sampler2D from;    \n"
				+ "uniform sampler2D to;\n"
				+ "varying vec2 texCoord;\n"
				+ "uniform float progress;     \n"
				+ "uniform vec2 resolution;     \n"
				+ " void main() {              \n"
				+ "vec2 p=gl_FragCoord.xy/resolution.xy;    \n"
				+ "  gl_FragColor = mix(texture2D(from,1.0-p),texture2D(to,1.0-p),progress);  \n"
				+ "} \n ";

		// Shader texts come from raw resources. If one load throws, the trace is printed, and that
		// source and every source after it stay null.
		try {
			basicSource = ShaderLoader.loadRawString(
					com.ralvetro.friendshipdayvideomaker.R.raw.basic,
					preview);
			secondSource = ShaderLoader.loadRawString(
					com.ralvetro.friendshipdayvideomaker.R.raw.second,
					preview);
			cubeSource = ShaderLoader.loadRawString(
					com.ralvetro.friendshipdayvideomaker.R.raw.cube,
					preview);
			rippleSource = ShaderLoader.loadRawString(
					com.ralvetro.friendshipdayvideomaker.R.raw.ripple,
					preview);

			circleSource = ShaderLoader.loadRawString(
					com.ralvetro.friendshipdayvideomaker.R.raw.circle,
					preview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The overlay program is built from the basic resource, while basicProgram uses the inline
		// crossfade above.
		frameProgram = buildProgram(vertexSource, basicSource);
		basicProgram = buildProgram(vertexSource, fragmentSource);
		secondProgram = buildProgram(vertexSource, secondSource);
		cubeProgram = buildProgram(vertexSource, cubeSource);
		rippleProgram = buildProgram(vertexSource, rippleSource);

		circleProgram = buildProgram(vertexSource, circleSource);
		
		// Flat 2D quads need no depth test or culling. Blending is left on with ONE, ONE, so
		// transitions add onto the cleared background. draw switches to alpha blending for the
		// overlay and turns blending off after it.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

	}

	/**
	 * Records the display, surfaces and context current on this thread, so draw can return to them
	 * after encoding.
	 */
	private void saveEglState() {
		// Save current render state.
		eglDisplay = EGL14.eglGetCurrentDisplay();
		drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		eglContext = EGL14.eglGetCurrentContext();
	}

	private void restoreEglState() {
		if (!EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface,
				eglContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}

	}
	
	/**
	 * Samples only slide 0 through texture unit 0. The crossfade program from initPrograms is
	 * reused, and built here only if there is none.
	 */
	public void basicTransition(float progress) {
	
			int positionHandle;
			// handles to OpenGL shader properties
			int fromSampler, progressHandle, resHandle;
			// Handle 0 means initPrograms has not run in this context; the fallback builds a
			// program from the same two sources through ShaderLoader.
			if (basicProgram == 0)
				basicProgram = ShaderLoader.createProgram(vertexSource,
						fragmentSource);
			GLES20.glUseProgram(basicProgram);

			positionHandle = GLES20.glGetAttribLocation(basicProgram, "vPosition");
			fromSampler = GLES20.glGetUniformLocation(basicProgram, "from");
			progressHandle = GLES20.glGetUniformLocation(basicProgram, "progress");
			resHandle = GLES20.glGetUniformLocation(basicProgram, "resolution");
	
			// Texture unit 0 carries slide 0. The sampler uniform is set to the unit index, not to
			// the texture id.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
					Slides.slideTextures[0]);
			GLES20.glUniform1i(fromSampler, 0);
			GLES20.glUniform1f(progressHandle, progress);
			// The preview size in pixels, by which the shader divides gl_FragCoord to get 0..1
			// coordinates.
			GLES20.glUniform2f(resHandle, preview.getWidth(),
					preview.getHeight());
			

			// A stride of 8 bytes is two 4-byte floats per vertex. The buffer is chosen by whether
			// the frame overlay is shown.
			GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
											8, (preview.isFrameShown()) ? quadVertices	: flippedVertices);
	
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(positionHandle);
	
		
		
	}

	/**
	 * Call once per output frame. The encoder context must be current before any GL call, and
	 * swapBuffers must come after all drawing so the overlay lands in the same encoded frame.
	 */
	public void draw(float progress) {
		this.saveEglState();
		// Returns true once, when recording has begun and the encoder surface has just been
		// created. The programs are built at that point because they must live in the new context.
		if (encoder.firstTimeSetup()) {
			// FIRST TIME, SETUP SHADER

			encoder.makeCurrent();

			// initialize all the shaders
			initPrograms();

		} else {
			// keep making current otherwise something else may override
			// surfaces
			encoder.makeCurrent();
		}

		// Clearing to opaque black on every frame matters because additive blending adds the
		// transition onto whatever is already in the buffer.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

		// stop recording once every image has been shown
		if (Frames.frameBitmaps.size() == Slides.slideIndex) {

			preview.setRecording(false);
			done = true;
		}
		// The count picks the effect: 0 is the slide-0 crossfade, 1 the two-slide crossfade, 2
		// cube, 3 circle and 4 ripple. Any other value leaves only the cleared background, plus
		// the overlay if it is shown.
		switch (preview.getCount()) {
		case 0:
			basicTransition(progress);
			if (done) {
				Frames.recordingFinished = true;
			}
			break;
		case 1:
			simpleTransition(progress);
			if (done) {
				Frames.recordingFinished = true;
			}
			break;
		case 2:
			cubeTransition(progress);
			if (done) {
				Frames.recordingFinished = true;
			}
			break;
		case 3:
			circleTransition(progress);
			if (done) {
				Frames.recordingFinished = true;
			}
			break;

		case 4:
			rippleTransition(progress);
			if (done) {
				Frames.recordingFinished = true;
			}
			break;
		}
		// The overlay is drawn last with standard alpha blending, so its transparent areas show
		// the transition underneath.
		if (preview.isFrameShown()) {

			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			frameTransition();
			GLES20.glDisable(GLES20.GL_BLEND);

		}
		// Submits the finished frame to the encoder, which drains pending output first.
		encoder.swapBuffers();

		this.restoreEglState();

	}



	

	/**
	 * Runs the ripple program from slide 0 on unit 0 to slide 1 on unit 1, with fixed speed and
	 * amplitude uniforms.
	 */
	public void rippleTransition(float progress) {
		int positionHandle;
		int fromSampler;
		int toSampler;
		int amplitude;
		int speed;
		int progressHandle;
		int resHandle;
		GLES20.glUseProgram(rippleProgram);

		// Locations are looked up on every call. A name the linked shader lacks yields -1, and GL
		// ignores uniform writes to -1.
		positionHandle = GLES20.glGetAttribLocation(rippleProgram, "vPosition");

		fromSampler = GLES20.glGetUniformLocation(rippleProgram, "from");

		toSampler = GLES20.glGetUniformLocation(rippleProgram, "to");

		amplitude = GLES20.glGetUniformLocation(rippleProgram, "amplitude");

		speed = GLES20.glGetUniformLocation(rippleProgram, "speed");

		progressHandle = GLES20.glGetUniformLocation(rippleProgram, "progress");

		resHandle = GLES20.glGetUniformLocation(rippleProgram, "resolution");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[0]);
		GLES20.glUniform1i(fromSampler, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[1]);
		GLES20.glUniform1i(toSampler, 1);

		GLES20.glUniform1f(progressHandle, progress);
		GLES20.glUniform2f(resHandle, preview.getWidth(), preview.getHeight());

		GLES20.glUniform1f(speed, 50);
		GLES20.glUniform1f(amplitude, 200);

		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
				8, (preview.isFrameShown()) ? quadVertices
						: flippedVertices);

		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);

		
	}
/**
 * Draws Slides.frameTextures[0] over the whole viewport, always with flippedVertices. Its
 * resolution is the encoded content size, the same size prepareEncoder gives the video, rather
 * than the preview size.
 */
public void frameTransition(){
	
			int program = frameProgram;
			GLES20.glUseProgram(program);
			int positionHandle;
			int sampler, res;
			positionHandle= GLES20.glGetAttribLocation(program,
				"vPosition");
			sampler= GLES20.glGetUniformLocation(program,
				"frame");
			res= GLES20.glGetUniformLocation(program,
				"resolution");
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
					Slides.frameTextures[0]);
			GLES20.glUniform1i(sampler, 0);
			GLES20.glUniform2f(res, Preview.contentWidth,
					Preview.contentHeight);
			GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
										8, flippedVertices);
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(positionHandle);		
						
		}
	

	/**
	 * Two-texture crossfade: unit 0 holds slide 0 as from and unit 1 holds slide 1 as to, mixed by
	 * progress.
	 */
	public void simpleTransition(float progress) {
		int positionHandle;
		int fromSampler;
		int toSampler;
		int progressHandle;
		int resHandle;
		GLES20.glUseProgram(basicProgram);

		positionHandle = GLES20.glGetAttribLocation(basicProgram, "vPosition");

		fromSampler = GLES20.glGetUniformLocation(basicProgram, "from");

		toSampler = GLES20.glGetUniformLocation(basicProgram, "to");

		progressHandle = GLES20.glGetUniformLocation(basicProgram, "progress");
		resHandle = GLES20.glGetUniformLocation(basicProgram, "resolution");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[0]);
		GLES20.glUniform1i(fromSampler, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[1]);
		GLES20.glUniform1i(toSampler, 1);

		GLES20.glUniform1f(progressHandle, progress);
		GLES20.glUniform2f(resHandle, preview.getWidth(), preview.getHeight());
		


		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
				8, (preview.isFrameShown()) ? quadVertices
						: flippedVertices);

		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);

	}

	
	/**
	 * Runs the circle program from slide 0 to slide 1, passing a smoothness of 0.3 along with
	 * progress.
	 */
	public void circleTransition(float progress) {
		int positionHandle;
		int fromSampler;
		int toSampler;
		int smooth;
		int progressHandle;
		int resHandle;

		GLES20.glUseProgram(circleProgram);

		positionHandle = GLES20.glGetAttribLocation(circleProgram, "vPosition");

		fromSampler = GLES20.glGetUniformLocation(circleProgram, "from");

		toSampler = GLES20.glGetUniformLocation(circleProgram, "to");

		progressHandle = GLES20.glGetUniformLocation(circleProgram, "progress");

		resHandle = GLES20.glGetUniformLocation(circleProgram, "resolution");

		smooth = GLES20.glGetUniformLocation(circleProgram, "smoothness");


		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[0]);
		GLES20.glUniform1i(fromSampler, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[1]);
		GLES20.glUniform1i(toSampler, 1);

		GLES20.glUniform1f(progressHandle, progress);

		GLES20.glUniform1f(smooth, 0.3f);
		GLES20.glUniform2f(resHandle, preview.getWidth(), preview.getHeight());

		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
				8, (preview.isFrameShown()) ? quadVertices
						: flippedVertices);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);

	}

	/**
	 * Runs the cube program from slide 0 to slide 1, with fixed persp, unzoom, reflection and
	 * floating values set on every call.
	 */
	public void cubeTransition(float progress) {
		int positionHandle;
		int fromSampler;
		int toSampler;
		int persp;
		int unzoom;
		int reflect;
		int floating;
		int progressHandle;
		int resHandle;
		GLES20.glUseProgram(cubeProgram);

		positionHandle = GLES20.glGetAttribLocation(cubeProgram, "vPosition");

		fromSampler = GLES20.glGetUniformLocation(cubeProgram, "from");

		toSampler = GLES20.glGetUniformLocation(cubeProgram, "to");

		persp = GLES20.glGetUniformLocation(cubeProgram, "persp");

		unzoom = GLES20.glGetUniformLocation(cubeProgram, "unzoom");

		reflect = GLES20.glGetUniformLocation(cubeProgram, "reflection");

		floating = GLES20.glGetUniformLocation(cubeProgram, "floating");

		progressHandle = GLES20.glGetUniformLocation(cubeProgram, "progress");
		resHandle = GLES20.glGetUniformLocation(cubeProgram, "resolution");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[0]);
		GLES20.glUniform1i(fromSampler, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				Slides.slideTextures[1]);
		GLES20.glUniform1i(toSampler, 1);

		GLES20.glUniform1f(progressHandle, progress);
		GLES20.glUniform2f(resHandle, preview.getWidth(), preview.getHeight());

		GLES20.glUniform1f(persp, 0.7f);
		GLES20.glUniform1f(unzoom, 0.3f);
		GLES20.glUniform1f(reflect, 0.0f);
		GLES20.glUniform1f(floating, 3.0f);

		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
				8, (preview.isFrameShown()) ? quadVertices
						: flippedVertices);

		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);

	}

}
