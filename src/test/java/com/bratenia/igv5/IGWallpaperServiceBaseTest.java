/*
 * Robolectric tests of IGWallpaperServiceBase that check its manifest entry and drive its engines
 * through WallpaperHost. ShadowV5Engine takes the place of the native engine and a fake EGL counts
 * buffer swaps. Each test starts an engine and then asserts the exact, ordered strings recorded in
 * the shared calls list. Frame timing is tested by advancing the main looper's clock, not by real
 * waiting.
 */
package com.bratenia.igv5;

import static host.WallpaperHost.canvas;
import static host.WallpaperHost.start;
import static host.WallpaperHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import host.ShadowV5Engine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IGWallpaperServiceBaseTest {
	private IGWallpaperServiceBase service;
	private Display display;
	/**
	 * This is the same static list ShadowV5Engine appends to, so entries outlive each test
	 * instance.
	 */
	private final List<String> calls = ShadowV5Engine.calls;

	@Before
	public void setUp() {
		// It is cleared first so that calls from an earlier test cannot leak into this one.
		calls.clear();
		service = Robolectric.setupService(IGWallpaperServiceBase.class);
		// The default display's size is what the engine should pass to Init and draw the preview
		// at.
		display = service.getSystemService(WindowManager.class).getDefaultDisplay();
	}

	private void idle(int millis) {
		// Runs every main-looper task due within the given span, so delayed frame callbacks fire
		// at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void isRegisteredAsLiveWallpaper() {
		ServiceInfo info = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
				.get(0).serviceInfo;
		assertEquals(IGWallpaperServiceBase.class.getName(), info.name);
		// BIND_WALLPAPER lets only the system bind the service, and the meta-data key points to
		// the wallpaper's description.
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.permission);
		assertTrue(info.metaData.containsKey(WallpaperService.SERVICE_META_DATA));
	}

	@Test
	public void liveEngineRunsNativeEngineWhileVisible() {
		// swaps is static and only grows, so frames are counted as a difference from this point.
		int swaps = EGLContext.swaps;
		WallpaperService.Engine engine = start(service, false);
		// Making a live engine calls Init exactly once, before any frame.
		assertEquals(List.of("Init 14680064 " + display.getWidth() + "x" + display.getHeight()), calls);

		engine.onVisibilityChanged(true);
		idle(100);
		// 100 ms of looper time while visible gives exactly 11 frames, each with one buffer swap.
		assertEquals(Collections.nCopies(11, "UpdateAndRender"), calls.subList(1, calls.size()));
		assertEquals(11, EGLContext.swaps - swaps);

		engine.onVisibilityChanged(false);
		// Calls are cleared after hiding, so an empty list shows that no frame runs while the
		// engine is invisible.
		calls.clear();
		idle(100);
		assertEquals(List.of(), calls);

		// Losing the surface shuts the native engine down.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(List.of("Shutdown"), calls);
	}

	@Test
	public void framesStopWithSurfaceAndResumeOnNewSurface() {
		WallpaperService.Engine engine = start(service, false);
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		calls.clear();
		idle(100);
		assertEquals(List.of(), calls);

		// A new surface runs Init again, which the first entry must show, and then frames resume.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		idle(100);
		assertEquals("Init 14680064 " + display.getWidth() + "x" + display.getHeight(), calls.get(0));
		assertEquals(Collections.nCopies(11, "UpdateAndRender"), calls.subList(1, calls.size()));
	}

	@Test
	public void previewDrawsPictureAndCallsNoNativeEngine() {
		// A preview engine must make no native call, whether it is shown, touched, scrolled or
		// loses its surface.
		WallpaperService.Engine engine = start(service, true);
		engine.onVisibilityChanged(true);
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		String picture = "Bitmap for resource:com.bratenia.igv5:drawable/preview at (0,0) with height="
				+ display.getHeight() + " and width=" + display.getWidth();
		// The canvas holds two identical draws of the preview bitmap scaled to the full display.
		assertEquals(picture + "\n" + picture, canvas(engine));
		assertEquals(List.of(), calls);
	}

	@Test
	public void touchesReachEngine() {
		WallpaperService.Engine engine = start(service, false);
		// Init is dropped so that only the touch events are compared.
		calls.clear();
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10.7f, 20.2f));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30.9f, 40.5f));
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 50.1f, 60.8f));
		engine.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 70, 80));
		// Coordinates are cut toward zero, so 10.7 gives 10 and 20.2 gives 20; DOWN, MOVE and UP
		// map to ids 0x0010, 0x0011 and 0x0012 under type 0x0002, and CANCEL posts nothing.
		assertEquals(List.of("Event 0x0002 0x0010 10 20", "Event 0x0002 0x0011 30 40",
				"Event 0x0002 0x0012 50 60"), calls);
	}

	@Test
	public void scrollsReachEngine() {
		WallpaperService.Engine engine = start(service, false);
		calls.clear();
		engine.onOffsetsChanged(0.5f, 0.5f, 0.25f, 0.5f, -540, -30);
		// Only the x pixel offset, -540, reaches the engine, and the y offset of -30 arrives as 0.
		assertEquals(List.of("Event 0x0002 0x4001 -540 0"), calls);
	}

	@Test
	public void settingsAreReadOnMakingAndOnEachChange() {
		start(service, false);
		SharedPreferences prefs = service.getSharedPreferences(
				IGWallpaperServiceBase.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// Writing a String and then an int under the same key fires the change listener twice.
		prefs.edit().putString("wpTimesetting", "9").commit();
		prefs.edit().putInt("wpTimesetting", 3).commit();
		List<String> read = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onSharedPreferenceChanged 11")) {
			read.add(item.msg);
		}
		// The first read, 5, comes from making the engine, the string write reads 9, and the int
		// write reads null.
		assertEquals(List.of("timeStr = 5", "timeStr = 9", "timeStr = null"), read);
		// Exactly one exception is logged across the three reads.
		assertEquals(1, ShadowLog.getLogsForTag("Exception 11").size());
	}
}
