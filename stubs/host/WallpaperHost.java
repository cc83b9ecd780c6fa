/*
 * start runs onCreate, sets the private mDrawingAllowed flag by reflection and then calls
 * onSurfaceCreated. The run test drives a live engine and a preview engine and prints the recorded
 * calls, swaps and preview canvas.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bratenia.igv5.IGWallpaperServiceBase;

import java.time.Duration;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Android's wallpaper host: starts the service and drives a live and a preview
 * engine the way the host does. Run it with mvn -B test -Dtest=WallpaperHost.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	/** Makes an engine with onCreate and, once drawing is allowed, onSurfaceCreated. */
	public static WallpaperService.Engine start(WallpaperService service, boolean preview) {
		WallpaperService.Engine engine = service.onCreateEngine();
		((ShadowEngine) Shadow.extract(engine)).preview = preview;
		engine.onCreate(engine.getSurfaceHolder());
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		return engine;
	}

	public static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/** What the engine's surface canvas holds. */
	public static String canvas(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas c = holder.lockCanvas();
		holder.unlockCanvasAndPost(c);
		return shadowOf(c).getDescription();
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		IGWallpaperServiceBase service = Robolectric.setupService(IGWallpaperServiceBase.class);

		WallpaperService.Engine live = start(service, false);
		live.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		live.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10.5f, 20.5f));
		live.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30.5f, 40.5f));
		live.onTouchEvent(touch(MotionEvent.ACTION_UP, 50.5f, 60.5f));
		live.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		live.onVisibilityChanged(false);
		live.onSurfaceDestroyed(live.getSurfaceHolder());
		live.onDestroy();
		System.out.println("calls: " + ShadowV5Engine.calls);
		System.out.println("swaps: " + EGLContext.swaps);

		WallpaperService.Engine preview = start(service, true);
		System.out.println("preview canvas: " + canvas(preview));
		preview.onDestroy();
		service.onDestroy();
	}
}
