/*
 * Runs a live wallpaper whose frames come from native libraries. Each engine either shows a static
 * preview bitmap or, for the real wallpaper, builds an EGL display, config and context in
 * onCreate, binds a window surface in onSurfaceCreated and starts the native engine there with
 * IGV5JNI.Init. Frames come from render, which calls UpdateAndRender, swaps buffers and reposts
 * itself through a Handler every 10 ms while visible. Touch and scroll-offset input goes to the
 * engine as IGSystemEvents events. Losing the surface destroys the EGL surface and calls Shutdown,
 * and destroying the engine releases the context and display.
 */
package com.bratenia.igv5;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class IGWallpaperServiceBase extends WallpaperService {
	public static final String APPLICATION_TAG = "WallpaperServiceSample";
	public static final String TEST_METHOD_TAG = "TEST_METHOD_TAG";
	public static final String SHARED_PREFS_NAME = "wpsetting_new4";
	public static final int RAM_CONTROL = 64 * 1024 * 1024;
	public static int settingState = -1;

	/**
	 * Static, so every engine writes the same value: the wall-clock time at surface creation and
	 * at the start of each frame.
	 */
	static long mPrevTick;

	public static final int ON_NOTHING = 0;
	public static final int ON_CREATED = 1;
	public static final int ON_STARTED = 2;
	public static final int ON_RESUMED = 3;
	/**
	 * Default display size read in the service's onCreate; it becomes the native Init size and the
	 * preview bitmap's destination rectangle.
	 */
	protected int vWidth, vHeight;

	protected int resPreviewImageId = R.drawable.preview;

	/**
	 * Static flag: set true in the service's onCreate, and cleared both in its onDestroy and in
	 * any engine's onSurfaceDestroyed.
	 */
	public static boolean running = false;

	static {
		try {
			System.loadLibrary("V5Engine");
			System.loadLibrary("IGV5LWFramework");
			System.loadLibrary("Soundlib");

		} catch (UnsatisfiedLinkError ule) {
			Log.e("Error..1", ule.toString());
		}
	}

	@Override
	public void onCreate() {
		Log.i(
				TEST_METHOD_TAG,
				"IGWallpaperServiceBase onCreate  running ==================================" + running);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		vWidth = display.getWidth();
		vHeight = display.getHeight();

		running = true;
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		Log.i(
				TEST_METHOD_TAG,
				"IGWallpaperServiceBase onDestroy  running ================================== " + running);
		running = false;
		super.onDestroy();

	}

	@Override
	public Engine onCreateEngine() {
		Log.i(TEST_METHOD_TAG, "WallpaperServiceSample onCreateEngine");
		// A new engine is made on each call, so a preview engine and the real wallpaper engine can
		// exist together and share the static fields.
		return new IGWallpaperEngineBase();
	}

	protected class IGWallpaperEngineBase extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		private EGL10 egl;
		private EGLConfig eglConfig;
		private EGLContext eglContext;
		private EGLDisplay eglDisplay;
		private EGLSurface eglSurface;
		/**
		 * Bound to the looper of the thread that builds the engine, so posted frames run on the
		 * same thread as the engine callbacks that make the EGL context current.
		 */
		private Handler handler = new Handler();
		/**
		 * Not a thread: a Runnable posted to the handler, and each run draws one frame.
		 */
		private Runnable renderingThread = new Runnable() {
			public void run() {
				render();
			}

		};
		/**
		 * Read by render to decide whether to post the next frame, and by onSurfaceCreated to
		 * restart the loop.
		 */
		private boolean visible;
		private GLSurfaceView.EGLContextFactory contextFactory;
		private GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory;

		private SharedPreferences mPrefs;

		Resources res;
		private Bitmap mPreviewPic;

		public IGWallpaperEngineBase() {
			super();

			res = getResources();

			Log.i(TEST_METHOD_TAG, "WallpaperSampleEngine \u51f3\u5a56");

			Log.e("WallpaperSampleEngine", "before pre 44");

			// The listener is registered first, then the callback is called once by hand with a
			// null key so the current stored value is read at start-up.
			try {
				mPrefs = IGWallpaperServiceBase.this.getSharedPreferences(
						SHARED_PREFS_NAME, Context.MODE_PRIVATE);
				Log.e("WallpaperSampleEngine", "in pre");
				mPrefs.registerOnSharedPreferenceChangeListener(this);
				Log.e("WallpaperSampleEngine", "in pre");
				onSharedPreferenceChanged(mPrefs, null);
			} catch (Exception e) {
				Log.e("WallpaperSampleEngine Exception: ", e.toString());
			}
			Log.e("WallpaperSampleEngine", "after pre");
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			Log.i(TEST_METHOD_TAG, "WallpaperSampleEngine onCreate");
			super.onCreate(surfaceHolder);

			// Preview engines only decode the bitmap and create no EGL objects, so every GL path
			// below first checks isPreview.
			if (isPreview()) {

				mPreviewPic = BitmapFactory.decodeResource(res,
						resPreviewImageId);
			} else {
				ConfigChooser configChooser = new ConfigChooser();
				contextFactory = new ContextFactory();
				windowSurfaceFactory = new WindowSurfaceFactory();

				egl = (EGL10) EGLContext.getEGL();
				eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

				// eglInitialize writes the major and minor version into this array; the values are
				// not read.
				int version[] = new int[2];
				egl.eglInitialize(eglDisplay, version);

				eglConfig = configChooser.chooseConfig(egl, eglDisplay);
				eglContext = contextFactory.createContext(egl, eglDisplay,
						eglConfig);

				// Failure is only logged; eglMakeCurrent in onSurfaceCreated will then fail and
				// the native engine is not started.
				if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
					Log.i(APPLICATION_TAG, "Context Creation Failed!!!");
				}
			}
		}

		@Override
		public void onDestroy() {
			Log.i(TEST_METHOD_TAG, "WallpaperSampleEngine onDestroy");
			// Pending frames are cancelled before the EGL objects are released, so none runs
			// against a destroyed context.
			handler.removeCallbacks(renderingThread);
			if (mPrefs != null) {
				mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			}

			if (!isPreview()) {
				if (eglContext != null) {
					contextFactory.destroyContext(egl, eglDisplay, eglContext);
				}

				if (eglDisplay != null) {
					egl.eglTerminate(eglDisplay);
				}
			}

			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			Log.i(TEST_METHOD_TAG,
					"WallpaperSampleEngine onVisibilityChanged visible = "
							+ visible);
			// Stored before render is called, because render reposts itself only while this is
			// true.
			this.visible = visible;
			if (visible) {
				if (isPreview()) {
					// The preview draws its bitmap once, while the real wallpaper starts the
					// self-reposting frame loop.
					render2D();
				} else {
					render();
				}

				settingState = ON_NOTHING;
			} else {
				// Cancels the queued frame; with visible now false, render would not post another
				// anyway.
				handler.removeCallbacks(renderingThread);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Log.i(TEST_METHOD_TAG, "WallpaperSampleEngine onSurfaceChanged");
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			Log.i(TEST_METHOD_TAG, "WallpaperSampleEngine onSurfaceCreated");

			super.onSurfaceCreated(surfaceHolder);

			mPrevTick = System.currentTimeMillis();

			if (isPreview()) {
				render2D();

			} else {
				// A surface left from an earlier creation is unbound from the context before it is
				// destroyed, then replaced with one built on the new holder.
				if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
					egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
							EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					windowSurfaceFactory.destroySurface(egl, eglDisplay,
							eglSurface);
				}
				eglSurface = windowSurfaceFactory.createWindowSurface(egl,
						eglDisplay, eglConfig, surfaceHolder);

				if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
					Log.e(APPLICATION_TAG, "Surface Creation Failed!!!");
				} else {
					// Init runs only after the context is current on this thread with the new
					// surface.
					if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
							eglContext)) {
						Log.e(APPLICATION_TAG, "Make Current Failed!!!");
					} else {

						Log.i("ExampleVendorWallpaperLib", "IgFag2WPfishCreat"
								+ "start" + "width" + vWidth + "vHeight"
								+ vHeight);

						Log.i("ExampleVendorWallpaperLib", "IgFag2WPfishCreat" + "end");

						// engine memory budget: 14 MB
						IGV5JNI.Init(14 * 1024 * 1024, vWidth, vHeight);
						// A surface lost while visible stopped the frame loop; start it again.
						if (visible) {
							render();
						}
					}
				}
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.i(
					TEST_METHOD_TAG,
					"WallpaperSampleEngine onSurfaceDestroyed  running ================================== "
							+ running);
			// Clears the static flag shared with the service, even for a preview engine.
			running = false;

			if (!isPreview()) {
				// No frame may render after Shutdown or swap on the destroyed surface.
				handler.removeCallbacks(renderingThread);
				// The surface is unbound before it is destroyed, and the field is nulled so
				// onSurfaceCreated does not destroy it a second time.
				if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
					egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
							EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					windowSurfaceFactory.destroySurface(egl, eglDisplay,
							eglSurface);
					eglSurface = null;
				}

				Log.i("ExampleVendorWallpaperLib", "IgFag2WPfishShutdown");
				// Matches the Init in onSurfaceCreated, so the native engine is started again on
				// each new surface.
				IGV5JNI.Shutdown();

			}

			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			if (!isPreview()) {
				super.onOffsetsChanged(xOffset, yOffset, xOffsetStep,
						yOffsetStep, xPixelOffset, yPixelOffset);
				// Only the horizontal pixel offset is sent: for example, xPixelOffset -540 arrives
				// as nArg1 = -540 with nArg2 = 0.
				IGSystemEvents.PostEventToEngine(
						IGSystemEvents.IGV5ET_INPUT,
						IGSystemEvents.IGV5EID_LWBOUNDSCHANGED,
						xPixelOffset,
						0);
			}
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if (!isPreview()) {
				Log.e("onSharedPreferenceChanged 55", "shape = null");
				String timeStr = null;
				try {
					// Reads the "wpTimesetting" string, which defaults to "5"; the value is only
					// logged and drives nothing else.
					timeStr = sharedPreferences.getString("wpTimesetting", "5");
				} catch (Exception e) {
					Log.e("Exception 11", "num e = " + e.toString());
				}
				Log.e("onSharedPreferenceChanged 11", "timeStr = " + timeStr);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (!isPreview()) {

				float fX = event.getX();
				float fY = event.getY();

				// getAction() carries pointer-index bits for secondary fingers, so those actions,
				// like ACTION_CANCEL, match no case and post nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.e("TOUCH1", "Touch down");
					IGSystemEvents.PostEventToEngine(
							IGSystemEvents.IGV5ET_INPUT,
							IGSystemEvents.IGV5EID_BEGINTOUCH, (int) fX,
							(int) fY);
					break;
				}

				case MotionEvent.ACTION_UP: {
					Log.e("TOUCH1", "Touch Up");
					IGSystemEvents.PostEventToEngine(
							IGSystemEvents.IGV5ET_INPUT,
							IGSystemEvents.IGV5EID_ENDTOUCH, (int) fX, (int) fY);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					Log.e("TOUCH1", "Finger moving");

					IGSystemEvents.PostEventToEngine(
							IGSystemEvents.IGV5ET_INPUT,
							IGSystemEvents.IGV5EID_TOUCH, (int) fX, (int) fY);

					break;
				}
				}

				super.onTouchEvent(event);
			}
		}

		private void render() {
			long iCurrentTick = System.currentTimeMillis();

			// The time is taken before the native update and stored only after it, so mPrevTick
			// marks the start of the latest frame.
			IGV5JNI.UpdateAndRender();
			mPrevTick = iCurrentTick;

			// Shows the frame the native engine just drew into the back buffer.
			egl.eglSwapBuffers(eglDisplay, eglSurface);

			// Removing first keeps at most one frame queued, even when render is also called from
			// onVisibilityChanged or onSurfaceCreated while one is pending.
			handler.removeCallbacks(renderingThread);
			if (visible) {
				// A 10 ms delay after each frame caps the loop near 100 frames per second, lower
				// by the time spent rendering.
				handler.postDelayed(renderingThread, 10);
			}
		}

		private void render2D() {
			SurfaceHolder sh = getSurfaceHolder();

			Canvas c = sh.lockCanvas();

			// A null source draws the whole bitmap, stretched to the full display, for example to
			// 0,0 through 1080,1920.
			c.drawBitmap(mPreviewPic, null, new Rect(0, 0, vWidth, vHeight),
					null);

			sh.unlockCanvasAndPost(c);
		}

	}
}
