/*
 * Runs as an IntentService, so start intents are handled one at a time on a worker thread and the
 * HTTP calls stay off the main thread. A start with no action POSTs to the "command" endpoint.
 * When the reply has a commandUUID, it registers an empty CommandAck under that UUID and starts
 * MDMServiceActivity with the command's fields. The other actions carry the activity's results
 * back to the server: a filled-in ack, a verify code to check, or a change in device admin status.
 * mapOfCommandAck is the state shared with the activity, so the ack is put before the activity
 * starts.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

/**
 * Talks to the MDM server off the main thread. A start with no action fetches the next command and
 * starts MDMServiceActivity for it; the activity's reports come back here under their actions and
 * go on to the server.
 */
public class MDMService extends IntentService {

	/** commandUUID to the ack of that command, filled in by MDMServiceActivity. */
	public static final Map<String, CommandAck> mapOfCommandAck = new ConcurrentHashMap<String, CommandAck>();

	/**
	 * IntentService needs a name for its worker thread, and Android builds the service through
	 * this no-argument constructor.
	 */
	public MDMService() {
		super("MDMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		try {
			// With no action, this start is a poll. A reply without commandUUID starts nothing.
			if (action == null) {
				JSONObject command = post("command", new JSONObject());
				if (command.has("commandUUID")) {
					startCommand(command);
				}
			} else if (action.equals("mdmAckcommand")) {
				// remove takes the ack out, so a command is acknowledged at most once. An unknown
				// UUID gives null, and the exception from toJSON lands in the catch below.
				CommandAck ack = mapOfCommandAck.remove(intent.getStringExtra("commandUUID"));
				post("ack", ack.toJSON());
			} else if (action.equals("mdmCheckVerifyCode")) {
				String appId = intent.getStringExtra("appId");
				JSONObject request = new JSONObject();
				request.put("appId", appId);
				request.put("checkCode", intent.getStringExtra("checkCode"));
				// getBoolean throws when the reply has no boolean "result". False relaunches the
				// activity in its code-error mode for the same appId, while true ends the flow
				// here.
				if (!post("checkCode", request).getBoolean("result")) {
					Intent in = new Intent(this, MDMServiceActivity.class);
					in.putExtra(MDMServiceActivity.EXTRA_KEY_ACTION,
							MDMServiceActivity.F_ALERT_INPUTCHECKCODE_ERROR);
					in.putExtra(MDMServiceActivity.EXTRA_KEY_APPID, appId);
					// A service has no activity task of its own, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				}
			} else if (action.equals("mdmDeviceManagerStatusChanged")) {
				JSONObject request = new JSONObject();
				// The type defaults to 1 when the extra is absent. The activation test expects
				// {"type":0} once the admin is active.
				request.put("type", intent.getIntExtra("type", 1));
				post("deviceManagerStatus", request);
			}
		} catch (Exception e) {
			// Any failure here (network, JSON parsing or a missing field) is logged with the
			// action and dropped, and the intent is not handled again.
			LogUtils.oe("MDMService " + action, e);
		}
	}

	private void startCommand(JSONObject command) {
		String commandUUID = command.optString("commandUUID");
		// The command's field named by EXTRA_KEY_ACTION picks the activity's mode, and it is -1
		// when the field is absent.
		int action = command.optInt(MDMServiceActivity.EXTRA_KEY_ACTION, -1);
		// The ack is registered before the activity starts, so the activity's results find an
		// entry to fill in under this UUID.
		mapOfCommandAck.put(commandUUID, new CommandAck(commandUUID));

		Intent in = new Intent(this, MDMServiceActivity.class);
		in.putExtra("commandUUID", commandUUID);
		in.putExtra(MDMServiceActivity.EXTRA_KEY_ACTION, action);
		// optString with a null fallback leaves these extras null when the command lacks the
		// fields.
		in.putExtra(MDMServiceActivity.EXTRA_KEY_APPID,
				command.optString(MDMServiceActivity.EXTRA_KEY_APPID, null));
		in.putExtra(MDMServiceActivity.EXTRA_KEY_MESSAGE,
				command.optString(MDMServiceActivity.EXTRA_KEY_MESSAGE, null));
		// setDataAndType sets both at once, because setData and setType each clear the other. For
		// example, "package:com.example.app" becomes the data of an uninstall command.
		in.setDataAndType(command.has("data") ? Uri.parse(command.optString("data")) : null,
				command.optString("type", null));
		// Only the device-admin request carries the admin component, which the activation test
		// then finds as EXTRA_DEVICE_ADMIN on the screen the activity opens.
		if (action == MDMServiceActivity.F_START_DEVICE_MANAGER_REQUEST) {
			in.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					new ComponentName(this, AdminReceiver.class));
		}
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	/** POSTs the JSON request to the server's base URL plus name and returns its JSON reply. */
	private JSONObject post(String name, JSONObject request) throws Exception {
		// The name is appended to the configured base URL as is, with no separator added; for
		// example, an ack goes to the base URL followed by "ack".
		URL url = new URL(EUExUtil.getString("plugin_mdm_server_url") + name);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			// The body is the request JSON in UTF-8. Closing the stream before reading finishes
			// the upload.
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			// Lines are joined without their breaks, which JSON parsing does not need.
			while ((line = reader.readLine()) != null) {
				reply.append(line);
			}
			reader.close();
			// A reply that is not a single JSON object throws here, and the error ends in
			// onHandleIntent's catch.
			return new JSONObject(reply.toString());
		} finally {
			// The connection is released even when writing, reading or parsing throws.
			conn.disconnect();
		}
	}
}
