/*
 * Builds an EGL display, an ES 2.0 context and a window surface over a given Surface. It then lets
 * a caller bind them, submit frames with a presentation time and tear everything down. The
 * constructor does all the setup. makeCurrent, swapBuffers and setPresentationTime stay valid only
 * until release, which nulls every handle.
 */
package com.ralvetro.friendshipdayvideomaker.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

class EglCore {

	private Surface mSurface = null;
	private EGLDisplay mDisplay = null;
	private EGLContext mContext = null;
	private EGLSurface mEGLSurface = null;
	
	/**
	 * A null Surface fails at once with NullPointerException, before any EGL call is made.
	 */
	public EglCore(Surface surface) {
		if(surface == null) {
			throw new NullPointerException();
		}
		mSurface = surface;
		initEgl();
	}
	
	private void initEgl() {		
		mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if(mDisplay == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("unable to get EGL14 display");	
		}		
		int versions[] = new int[2];
		if(!EGL14.eglInitialize(mDisplay, versions, 0, versions, 1)) {
			mDisplay = null;
			throw new RuntimeException("unable to initialize EGL14");			
		}		
		
		
		//
		// CONFIGURE EGL
		//
		int[] configAttribs = {	// configure EGL
			EGL14.EGL_RED_SIZE, 8, // RGB 888, no alpha
	        EGL14.EGL_GREEN_SIZE, 8,
	        EGL14.EGL_BLUE_SIZE, 8,
	        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
	        EGLExt.EGL_RECORDABLE_ANDROID, 1,
	        EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Fails if EGL reports an error or no config matches. Only the first match is kept,
		// because the array holds one slot.
		if(!EGL14.eglChooseConfig(mDisplay, configAttribs, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] == 0) {
			throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");			
		}
		
		int[] contextAttribs = {	// create a EGL context
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
			EGL14.EGL_NONE
		};
		// Shares objects with whatever context is current on the calling thread, so textures
		// created there stay usable in this context.
		mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.eglGetCurrentContext(), contextAttribs, 0);
		if(mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("null context");			
		}
		
		int[] surfaceAttribs = {	// Create a window surface, and attach it to the Surface we received.
			EGL14.EGL_NONE		
		};
		mEGLSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], mSurface, surfaceAttribs, 0);
		if(mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
			// Before throwing, the context and display set up above are torn down.
			EGL14.eglDestroyContext(mDisplay, mContext);
			EGL14.eglTerminate(mDisplay);
			throw new RuntimeException("surface was null");
		}
		
	}
	
	public void makeCurrent() {
		if(!EGL14.eglMakeCurrent(mDisplay, mEGLSurface, mEGLSurface, mContext)) {
			throw new RuntimeException("eglMakeCurrent failed");			
		}
	}
	
	/**
	 * Owns the Surface and releases it too, so the object cannot be reused afterwards.
	 */
	public void release() {
		EGL14.eglDestroySurface(mDisplay, mEGLSurface);
		EGL14.eglDestroyContext(mDisplay, mContext);
		EGL14.eglReleaseThread();
		EGL14.eglTerminate(mDisplay);
		mSurface.release();
		mSurface = null;
		mDisplay = null;
		mContext = null;
		mEGLSurface = null;
	}
	
	public void setPresentationTime(long nsecs) {		
		EGLExt.eglPresentationTimeANDROID(mDisplay, mEGLSurface, nsecs);
	}
	
	public boolean swapBuffers() {
		return EGL14.eglSwapBuffers(mDisplay, mEGLSurface);
	}
	
}
