package host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper host's side of an engine, which Robolectric cannot attach: the host
 * says through preview whether the engine is a preview.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	public boolean preview;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}
}
