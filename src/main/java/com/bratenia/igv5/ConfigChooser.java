/*
 * Asks EGL for one window config with at least 5-6-5 RGB, a 16-bit depth buffer and ES 2.0
 * support, and returns the first match EGL sorts to the front.
 */
package com.bratenia.igv5;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first OpenGL ES 2.0 window config with RGB colour and a depth buffer.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL10 lacks this EGL 1.4 renderable-type bit, so its standard value is declared here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// Attributes are key-value pairs that EGL_NONE ends, and sizes are minimums, not exact
		// values.
		int[] attribs = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		egl.eglChooseConfig(display, attribs, configs, 1, count);
		return configs[0];
	}
}
