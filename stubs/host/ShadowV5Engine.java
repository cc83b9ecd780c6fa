/*
 * The list is static, and each call adds one string in a fixed format, so entries stay until they
 * are cleared.
 */
package host;

import com.bratenia.igv5.IGSystemEvents;
import com.bratenia.igv5.IGV5JNI;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (V5Engine, IGV5LWFramework, Soundlib): records each call in
 * order in calls.
 */
@Implements(IGV5JNI.class)
public class ShadowV5Engine {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	public static int Init(int nRamRequest, int nWidth, int nHeight) {
		calls.add("Init " + nRamRequest + " " + nWidth + "x" + nHeight);
		return 0;
	}

	@Implementation
	public static int Shutdown() {
		calls.add("Shutdown");
		return 0;
	}

	@Implementation
	public static void UpdateAndRender() {
		calls.add("UpdateAndRender");
	}

	@Implements(IGSystemEvents.class)
	public static class Events {
		@Implementation
		public static void PostEventToEngine(char wType, char wId, int nArg1, int nArg2) {
			calls.add(String.format("Event 0x%04x 0x%04x %d %d", (int) wType, (int) wId, nArg1, nArg2));
		}
	}
}
