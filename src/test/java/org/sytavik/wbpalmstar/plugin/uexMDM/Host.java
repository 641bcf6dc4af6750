package org.sytavik.wbpalmstar.plugin.uexMDM;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does Android's part for the tests and the start: runs MDMService and launches what it starts. */
final class Host {

	/** Runs MDMService on the intent as Android would, and waits for its worker thread. */
	static void runService(Intent intent) throws Exception {
		ServiceController<MDMService> service = Robolectric.buildService(MDMService.class, intent)
				.create().startCommand(0, 1);
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		shadowOf((Looper) looper.get(service.get())).idle();
		service.destroy();
	}

	/** The service intent started last (by the activity), or null. */
	static Intent nextService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Launches the activity started last (by MDMService or the activity), or null when none. */
	static MDMServiceActivity launchStarted() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started == null ? null
				: Robolectric.buildActivity(MDMServiceActivity.class, started).setup().get();
	}
}
