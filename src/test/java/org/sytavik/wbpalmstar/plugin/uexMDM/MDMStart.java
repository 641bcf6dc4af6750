package org.sytavik.wbpalmstar.plugin.uexMDM;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the host's part with Robolectric as Android. It starts MDMService, which asks the
 * MDM server (stubs/mdmserver, running on the port of plugin_mdm_server_url) for the next command,
 * launches the activity the service started, and prints what that activity shows or asks for.
 * Run: mvn -B test -Dtest=MDMStart
 */
@RunWith(RobolectricTestRunner.class)
public class MDMStart {

	@Test
	public void start() throws Exception {
		Host.runService(new Intent());
		MDMServiceActivity activity = Host.launchStarted();
		if (activity == null) {
			System.out.println("MDMStart: no command queued");
			return;
		}
		System.out.println("MDMStart: activity started with " + activity.getIntent().toUri(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowActivity.IntentForResult system = shadowOf(activity).getNextStartedActivityForResult();
		if (dialog != null) {
			System.out.println("MDMStart: dialog \"" + shadowOf(dialog).getTitle() + "\": "
					+ shadowOf(dialog).getMessage());
		} else if (system != null) {
			System.out.println("MDMStart: system screen " + system.intent.getAction() + " "
					+ system.intent.toUri(0));
		} else {
			System.out.println("MDMStart: finished at once");
		}
	}
}
