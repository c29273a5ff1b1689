package com.ralnevio.onecityapp.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityThread;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setup: an ActivityGroup (the main screen and its tabs) starts its activities through
 * ActivityThread, which on a device knows the application and the system context; Robolectric's
 * leaves both unset, so they are filled in before the real startActivity runs.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager real;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityThread thread = ActivityThread.currentActivityThread();
		Application app = RuntimeEnvironment.getApplication();
		if (ReflectionHelpers.getField(thread, "mInitialApplication") == null) {
			ReflectionHelpers.setField(thread, "mInitialApplication", app);
			ReflectionHelpers.setField(thread, "mSystemContext", app.getBaseContext());
		}
		return reflector(Reflector.class, real).startActivity(id, intent);
	}

	@ForType(LocalActivityManager.class)
	interface Reflector {
		@Direct
		Window startActivity(String id, Intent intent);
	}
}
