/*
 * Drives MDMService and MDMServiceActivity end to end under Robolectric, against a local HTTP
 * server from mdmserver.MDMServer that prints each request as its name followed by its JSON body.
 * Each test queues commands and runs the service to fetch one. It then launches the activity the
 * service started and plays back the system screen's result or the dialog buttons. Finally it runs
 * the service intent the activity started and checks what reached the server. A report only
 * reaches the server once runService handles nextService(), so that step must follow the
 * activity's result.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sytavik.wbpalmstar.plugin.uexMDM.Host.launchStarted;
import static org.sytavik.wbpalmstar.plugin.uexMDM.Host.nextService;
import static org.sytavik.wbpalmstar.plugin.uexMDM.Host.runService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import mdmserver.MDMServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MDMServiceActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the server's printed request log, which received() searches for expected request
	 * lines.
	 */
	private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
	private HttpServer server;

	/** Starts the stand-in server on the port of the setting, with these commands queued. */
	private void serve(String... commands) throws Exception {
		// The server listens on the port of plugin_mdm_server_url so MDMService's posts reach it.
		// "1234" is the verify code it accepts, as the verify test shows.
		int port = Uri.parse(app.getString(R.string.plugin_mdm_server_url)).getPort();
		server = MDMServer.start(port, Arrays.asList(commands), "1234", new PrintStream(requests, true));
	}

	@After
	public void stopServer() {
		// server stays null in a test that never calls serve, such as
		// noActionOrExitFromPromptJustFinishes.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Has the server fetch its next command to MDMService and launches the activity started. */
	private MDMServiceActivity nextCommand() throws Exception {
		// An intent with no action makes the service poll the command endpoint.
		runService(new Intent());
		// This is null when the server had no command to hand out.
		return launchStarted();
	}

	private String received() {
		return requests.toString();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs what the click posted, such as finishing or starting the
		// next activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceAdminActivationReportsStatusToServer() throws Exception {
		serve("{\"commandUUID\": \"c0\", \"action\": 0}");
		MDMServiceActivity activity = nextCommand();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(app.getString(R.string.plugin_mdm_device_des),
				request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

		// The admin is made active before the result arrives, so the status sent afterwards is
		// {"type":0}.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// The activity reports through a service intent, and nothing reaches the server until that
		// intent is run here.
		runService(nextService());
		assertTrue(received(), received().contains("deviceManagerStatus {\"type\":0}"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installAcksWhetherInstallerReturnedOk() throws Exception {
		serve("{\"commandUUID\": \"c1\", \"action\": 1, \"data\": \"file:///sdcard/a.apk\", \"type\": \"application/vnd.android.package-archive\"}",
				"{\"commandUUID\": \"c2\", \"action\": 1, \"data\": \"file:///sdcard/b.apk\", \"type\": \"application/vnd.android.package-archive\"}");
		// c1 gets RESULT_OK and c2 gets RESULT_CANCELED, so their acks must say true and false.
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED };
		for (int result : results) {
			MDMServiceActivity activity = nextCommand();
			Intent installer = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// EXTRA_RETURN_RESULT asks the installer to return a result code, which the ack
			// depends on.
			assertTrue(installer.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
			shadowOf(activity).receiveResult(installer, result, null);
			runService(nextService());
		}
		assertTrue(received(), received().contains("ack {\"commandUUID\":\"c1\",\"installApplication\":true}"));
		assertTrue(received(), received().contains("ack {\"commandUUID\":\"c2\",\"installApplication\":false}"));
		// Sending the ack removed it from the shared map.
		assertFalse(MDMService.mapOfCommandAck.containsKey("c1"));
	}

	/** Runs the next command's system screen, with the broadcast coming while it shows; returns its intent. */
	private Intent broadcastDuringSystemScreen(Runnable broadcast) throws Exception {
		MDMServiceActivity activity = nextCommand();
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		broadcast.run();
		// Idling delivers the broadcast while the screen is still up, before its result comes
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
		runService(nextService());
		return screen;
	}

	@Test
	public void uninstallAcksWhetherPackageRemovalWasBroadcast() throws Exception {
		serve("{\"commandUUID\": \"c3\", \"action\": 2, \"data\": \"package:com.example.app\"}");
		Intent uninstall = broadcastDuringSystemScreen(
				() -> app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app"))));
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.app", uninstall.getDataString());
		assertTrue(received(), received().contains("ack {\"commandUUID\":\"c3\",\"unInstallApplication\":true}"));
	}

	@Test
	public void setPasswordAcksWhetherPasswordChangeWasBroadcast() throws Exception {
		// c4 sees a password change and c4b does not. c4b's ack must still be false even though
		// c4's change came first.
		serve("{\"commandUUID\": \"c4\", \"action\": 3}", "{\"commandUUID\": \"c4b\", \"action\": 3}");
		// The system hands the password change to a new instance of the admin component alone.
		Intent setPassword = broadcastDuringSystemScreen(
				() -> new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED)));
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, setPassword.getAction());
		assertTrue(received(), received().contains("ack {\"commandUUID\":\"c4\",\"requestPassword\":true}"));
		// An empty runnable means no broadcast during the second screen.
		broadcastDuringSystemScreen(() -> { });
		assertTrue(received(), received().contains("ack {\"commandUUID\":\"c4b\",\"requestPassword\":false}"));
	}

	@Test
	public void exitAlertShowsMessageOrDefaultAndExitKillsProcess() throws Exception {
		serve("{\"commandUUID\": \"c5\", \"action\": 4, \"message\": \"Leave now\"}",
				"{\"commandUUID\": \"c6\", \"action\": 4}");
		nextCommand();
		AlertDialog given = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave now", shadowOf(given).getMessage());
		// The exit alert cannot be dismissed with the back key.
		assertFalse(shadowOf(given).isCancelable());

		// c6 has no message, so the default hint text is shown.
		nextCommand();
		assertEquals(app.getString(R.string.plugin_mdm_exitapp_default_hintmessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		click(AlertDialog.BUTTON_POSITIVE);
		// Pressing the positive button on the exit alert kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void verifyCodeIsCheckedByServerAndWrongCodeAsksAgain() throws Exception {
		serve("{\"commandUUID\": \"c7\", \"action\": 5, \"appId\": \"app1\"}");
		MDMServiceActivity prompt = nextCommand();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.plugin_mdm_verifycode), shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText("0000");
		click(AlertDialog.BUTTON_POSITIVE);
		// The prompt finishes once the code is submitted and hands the check to the service.
		assertTrue(prompt.isFinishing());
		runService(nextService());
		assertTrue(received(), received().contains("checkCode {\"appId\":\"app1\",\"checkCode\":\"0000\"}"));

		// This launches the code-error activity the service started after the failed check.
		launchStarted();
		assertEquals(app.getString(R.string.plugin_mdm_verifycode_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Confirming the error shows the prompt again for another try.
		click(AlertDialog.BUTTON_POSITIVE);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.plugin_mdm_verifycode), shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText("1234");
		click(AlertDialog.BUTTON_POSITIVE);
		runService(nextService());
		assertTrue(received(), received().contains("\"checkCode\":\"1234\""));
		// A correct code starts no further activity.
		assertNull(launchStarted());
	}

	@Test
	public void noActionOrExitFromPromptJustFinishes() {
		// With no action extra, the activity finishes at once.
		assertTrue(Robolectric.buildActivity(MDMServiceActivity.class, new Intent()).setup().get().isFinishing());

		Intent prompt = new Intent().putExtra(MDMServiceActivity.EXTRA_KEY_ACTION, MDMServiceActivity.F_ALERT_INPUTCHECKCODE);
		Robolectric.buildActivity(MDMServiceActivity.class, prompt).setup();
		// Cancelling the code prompt starts the exit activity, which the next lines check also
		// finishes.
		click(AlertDialog.BUTTON_NEGATIVE);
		MDMServiceActivity exit = launchStarted();
		assertEquals(MDMServiceActivity.F_EXIT_APP, exit.getIntent().getIntExtra(MDMServiceActivity.EXTRA_KEY_ACTION, -1));
		assertTrue(exit.isFinishing());
	}
}
