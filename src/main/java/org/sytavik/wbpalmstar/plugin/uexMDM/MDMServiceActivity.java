/*
 * Runs one device-management step per launch, chosen by the integer "action" extra: asking to
 * activate device admin, opening the install, uninstall or set-password screens, or showing exit
 * and verification-code dialogs. Steps that open another screen pass the action value as the
 * request code, so onActivityResult can tell which step returned. It then records the outcome in
 * MDMService's command-ack map under this launch's commandUUID and starts MDMService to send the
 * ack. The uninstall and password steps register an inner receiver whose flags are read when the
 * result arrives. Dialog steps return early and end through their buttons.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

public class MDMServiceActivity extends Activity {

	/**
	 * Keys read from the launching intent; the action value selects the case in onCreate.
	 */
	public final static String EXTRA_KEY_ACTION = "action";
	public final static String EXTRA_KEY_APPID = "appId";
	public final static String EXTRA_KEY_MESSAGE = "message";
	/**
	 * These codes are also the request codes for startActivityForResult, so each must stay
	 * distinct and non-negative, or no result would come back. A missing action extra reads as -1,
	 * which goes to the default case and finishes.
	 */
	public static final int F_START_DEVICE_MANAGER_REQUEST = 0;// DeviceManager
																// Request
	public static final int F_INSTALL_APPLICATION = 1; // Install
														// Application
	public static final int F_UNINSTALL_APPLICATION = 2; // UnInstall
															// Application
	public static final int F_START_SETPASSWORD_REQUEST = 3; // Set
																// Password
																// Request
	public static final int F_ALERT_EXIT_APP = 4;
	public static final int F_ALERT_INPUTCHECKCODE = 5;
	public static final int F_ALERT_INPUTCHECKCODE_ERROR = 6;
	public static final int F_EXIT_APP = 7;
	/**
	 * Static, so it outlives one instance; it is set before the admin request and checked in
	 * onActivityResult to detect a change from inactive.
	 */
	private static boolean isDeviceManagerActive = true;
	/**
	 * Full data string of the uninstall target, compared with the data string of each
	 * package-removed broadcast.
	 */
	private String uninstallPackage;
	/**
	 * Created fresh in every onCreate but registered only for the uninstall and password actions.
	 */
	private UninstallReceiver mUninstallReceiver;
	/**
	 * Key into MDMService.mapOfCommandAck; the result handler looks up the ack object with it.
	 */
	private String commandUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent in = getIntent();
			commandUUID = in.getStringExtra("commandUUID");
			int action = in.getIntExtra(EXTRA_KEY_ACTION, -1);
			final String appId = in.getStringExtra(EXTRA_KEY_APPID);
			Intent intent = new Intent();
			// Created before the switch so onDestroy always has a non-null receiver to try to
			// unregister.
			mUninstallReceiver = new UninstallReceiver();
			switch (action) {
			case F_START_DEVICE_MANAGER_REQUEST:
				// Capture the state before the system screen, so the result handler reports only
				// when admin was inactive beforehand.
				isDeviceManagerActive = MDMDeviceManager.getInstance(this).isDeviceManagerActive();
				ComponentName componentName = in.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);

				intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						componentName);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, EUExUtil.getString("plugin_mdm_device_des"));
				break;
			case F_INSTALL_APPLICATION:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(in.getData(), in.getType());
				// Without this extra the installer returns no result, so the install would never be OK.
				intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				break;
			case F_UNINSTALL_APPLICATION:
				intent.setAction(Intent.ACTION_DELETE);
				uninstallPackage = in.getDataString();

				intent.setData(in.getData());
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
				filter.addDataScheme("package");
				registerReceiver(mUninstallReceiver, filter);
				break;
			case F_START_SETPASSWORD_REQUEST:
				intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
				// Reset the shared flag so a change from an earlier request is not reported; the
				// result handler reads it after the screen returns.
				AdminReceiver.isPasswordChange = false;

				// This broadcast reaches UninstallReceiver's final branch and is handed to
				// AdminReceiver.onReceive.
				IntentFilter filters = new IntentFilter(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
				registerReceiver(mUninstallReceiver, filters);
				break;
			case F_ALERT_EXIT_APP:
				String hintMessage = in.getStringExtra(EXTRA_KEY_MESSAGE);
				if (TextUtils.isEmpty(hintMessage)) {
					hintMessage = EUExUtil.getString("plugin_mdm_exitapp_default_hintmessage");
				}
				LogUtils.o("exitApp : " + hintMessage);
				// Not cancelable, so the only way out is the exit button, which kills the whole
				// process instead of just finishing.
				AlertDialog.Builder tDialog = new AlertDialog.Builder(this);
				tDialog.setCancelable(false);
				tDialog.setTitle(EUExUtil.getString("plugin_mdm_exitapp"));
				tDialog.setMessage(hintMessage);
				tDialog.setPositiveButton(EUExUtil.getString("exit"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						});
				tDialog.show();
				// Return rather than break, so nothing is started for result and no ack is sent.
				return;
			case F_ALERT_INPUTCHECKCODE:
				showAlertInputCheckCode(appId);
				return;
			case F_ALERT_INPUTCHECKCODE_ERROR:
				// Shown after a failed code check; confirming reopens the code-entry dialog for
				// the same appId.
				AlertDialog.Builder tErrorDialog = new AlertDialog.Builder(this);
				tErrorDialog.setCancelable(false);
				tErrorDialog
						.setTitle(EUExUtil.getString("plugin_mdm_verifycode_title"));
				tErrorDialog
						.setMessage(EUExUtil.getString("plugin_mdm_verifycode_error_message"));
				tErrorDialog.setPositiveButton(EUExUtil.getString("confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showAlertInputCheckCode(appId);
							}
						});
				tErrorDialog.show();
				return;
			// Falls through to default, so the exit action only finishes this fresh instance,
			// which was started with CLEAR_TASK.
			case F_EXIT_APP:
				finish();
			default:
				finish();
				return;
			}
			// Only actions 0 through 3 reach this point, so the request code equals the action.
			startActivityForResult(intent, action);
		} catch (Exception e) {
			// Any exception while building or launching finishes the activity without sending an
			// ack.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Builds a non-cancelable dialog with a text field. Confirm sends the typed code and appId to
	 * MDMService as "mdmCheckVerifyCode" and finishes. Exit relaunches this activity with
	 * F_EXIT_APP.
	 */
	private void showAlertInputCheckCode(final String appId) {
		final EditText editText = new EditText(this);
		editText.setTextSize(15);

		AlertDialog.Builder inputCheckCodeDialog = new AlertDialog.Builder(this);
		inputCheckCodeDialog.setCancelable(false);
		inputCheckCodeDialog
				.setTitle(EUExUtil.getString("plugin_mdm_verifycode"));
		inputCheckCodeDialog.setView(editText);
		inputCheckCodeDialog.setPositiveButton(
				EUExUtil.getString("confirm"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtils.o("Confirm2CheckVerifyCode");
						dialog.dismiss();

						// 开启service,验证用户输入的校验码
						Intent serviceIntent = new Intent("mdmCheckVerifyCode");
						serviceIntent.setClass(getApplicationContext(),
								MDMService.class);
						serviceIntent.putExtra("appId", appId);
						String checkCode = editText.getText().toString();
						serviceIntent.putExtra("checkCode", checkCode);
						startService(serviceIntent);
						finish();
					}
				});
		inputCheckCodeDialog.setNegativeButton(
				EUExUtil.getString("exit"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent exitIntent = new Intent(
								MDMServiceActivity.this,
								MDMServiceActivity.class);
						exitIntent.putExtra(
								MDMServiceActivity.EXTRA_KEY_ACTION,
								MDMServiceActivity.F_EXIT_APP);
						// NEW_TASK with CLEAR_TASK removes the activities already in the task
						// before the new instance starts.
						exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(exitIntent);
					}
				});
		inputCheckCodeDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Admin requests send no command ack; they only tell MDMService about a status change.
		if (requestCode == F_START_DEVICE_MANAGER_REQUEST) {
			try {
				if (!isDeviceManagerActive) {
					isDeviceManagerActive = MDMDeviceManager.getInstance(this).isDeviceManagerActive();

					Intent serviceIntent = new Intent(MDMServiceActivity.this, MDMService.class);
					serviceIntent.setAction("mdmDeviceManagerStatusChanged");
					// type 0 means admin is now active, 1 means it is still inactive.
					serviceIntent.putExtra("type", isDeviceManagerActive ? 0: 1);
					startService(serviceIntent);
				}
			} catch (Exception e) {
				LogUtils.oe("DeviceManagerRequest", e);
			}
			finish();
		} else {
			Log.d("serviceActivity", "onActivityResult,requsetCode="
					+ requestCode + " ,resultCode=" + resultCode
					+ " commandUUID=" + commandUUID);
			// The installer returns RESULT_OK only because EXTRA_RETURN_RESULT was set in
			// onCreate; any other result records a failed install.
			if (requestCode == F_INSTALL_APPLICATION) {
				if (resultCode == RESULT_OK)
					MDMService.mapOfCommandAck.get(commandUUID).setInstallApplication(true);
				else
					MDMService.mapOfCommandAck.get(commandUUID).setInstallApplication(false);
			} else if (requestCode == F_UNINSTALL_APPLICATION) {
				// isUnInstall is true only if a matching package-removed broadcast arrived before
				// the uninstaller returned.
				MDMService.mapOfCommandAck.get(commandUUID)
						.setUnInstallApplication(mUninstallReceiver.isUnInstall);
				unregisterReceiver(mUninstallReceiver);
			} else if (requestCode == F_START_SETPASSWORD_REQUEST) {
				MDMService.mapOfCommandAck.get(commandUUID)
						.setRequestPassword(AdminReceiver.isPasswordChange);
				unregisterReceiver(mUninstallReceiver);
			}

			// //////////AckCommand/////////
			Intent in = new Intent("mdmAckcommand");
			in.putExtra("commandUUID", commandUUID);
			in.setClass(this, MDMService.class);
			startService(in);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases the receiver when no result came to unregister it.
			unregisterReceiver(mUninstallReceiver);
		} catch (IllegalArgumentException e) {
			// Not registered, or already unregistered by onActivityResult.
		}
	}

	/**
	 * An inner, non-static class, so onReceive can read the activity's uninstallPackage.
	 */
	public class UninstallReceiver extends AdminReceiver {
		public boolean isUnInstall = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// 接收安装广播
				String packageName = intent.getDataString();
				System.out.println("安装了:" + packageName + "包名的程序");
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// 接收卸载广播
				String packageName = intent.getDataString();
				// Each removal broadcast overwrites the flag, so a later removal of another
				// package sets it back to false.
				if (uninstallPackage != null
						&& (uninstallPackage.equals(packageName)))
					isUnInstall = true;
				else
					isUnInstall = false;

			} else {
				super.onReceive(context, intent);
			}
		}
	}

}
