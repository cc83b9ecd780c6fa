/*
 * Creates an EGL window surface on the native window GLSurfaceView passes in, using EGL's default
 * attributes, and destroys it on request.
 */
package com.bratenia.igv5;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the window surface on the native window it is handed.
 */
public class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	/**
	 * Only the surface goes, and the context stays usable for a later surface.
	 */
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
