/*
 * Tests KNOXDeviceManager on top of the android.app.enterprise policy classes, which store each
 * policy in Settings.Global under "knox_" plus a name. policy() reads those entries back. The
 * device maker is set through ShadowBuild, and the singleton is cleared for each knox() call so
 * that detection sees the new maker. The cases cover several rules: support only on samsung, a
 * single activation request, calls gated by setSuccess, false from every call when inactive,
 * policies stored as 1 or 0, and when a licence is refused.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM.samsung.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KNOXDeviceManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** A new KNOXDeviceManager, as a caller first gets it, on a device of this maker. */
	private KNOXDeviceManager knox(String maker) throws Exception {
		// Both brand and manufacturer are set, so the maker is the same whichever field is read.
		ShadowBuild.setBrand(maker);
		ShadowBuild.setManufacturer(maker);
		// Clearing the static mInstance makes getmInstance build a new manager. Without this, the
		// previous call's device state would carry over.
		Field instance = KNOXDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		return KNOXDeviceManager.getmInstance(app);
	}

	private KNOXDeviceManager activeKnox() throws Exception {
		KNOXDeviceManager knox = knox("samsung");
		knox.setSuccess(true);
		return knox;
	}

	/** The policy the device holds, or -1 when none was set. */
	private int policy(String name) {
		// -1 means the policy was never written.
		return Settings.Global.getInt(app.getContentResolver(), "knox_" + name, -1);
	}

	private int activationRequests() {
		// Each activation request is counted by the log lines tagged EnterpriseLicenseManager.
		return ShadowLog.getLogsForTag("EnterpriseLicenseManager").size();
	}

	@Test
	public void detectionAndActivationGate() throws Exception {
		// Registering on a non-samsung device requests nothing.
		knox("google").setRegister("key");
		assertEquals(0, activationRequests());
		KNOXDeviceManager knox = knox("samsung");
		assertTrue(knox.isKNOXSupport());
		assertFalse(knox.isKNOXactive());
		knox.setRegister("key");
		assertEquals(1, activationRequests());
		knox.setSuccess(true);
		assertTrue(knox.isKNOXactive());
		// Once active, registering again adds no request, so the count stays at 1.
		knox.setRegister("key");
		assertEquals(1, activationRequests());
		knox.setSuccess(false);
		// setSuccess(false) makes the manager inactive again, after which policy calls return
		// false.
		assertFalse(knox.isKNOXactive());
		assertFalse(knox.setCameraEnable(true));
	}

	@Test
	public void offSamsungOrNotActiveEveryCallAnswersFalse() throws Exception {
		for (String maker : new String[] { "google", "samsung" }) {
			KNOXDeviceManager knox = knox(maker);
			assertFalse(knox.isKNOXactive());
			// Support follows the maker, while activity stays false until setSuccess.
			assertEquals(maker.equals("samsung"), knox.isKNOXSupport());
			assertFalse(knox.setCameraEnable(true));
			assertFalse(knox.setEmergencyCallOnly(true));
			assertFalse(knox.setIncomingSMSEnable(true));
			assertFalse(knox.uninstallApplication(app.getPackageName(), false));
			assertFalse(knox.setAppInstallEnable(true));
			// This setter returns nothing, so its effect is checked through policy() below.
			knox.setApplicationInstallationDisabled("com.example.app");
			assertFalse(knox.startGPS(true));
			assertNull(knox.getAllLocationProviders());
			assertFalse(knox.setLocationProviderState(LocationManager.GPS_PROVIDER, true));
		}
		// No policy was written on either device.
		assertEquals(-1, policy("camera"));
		assertEquals(-1, policy("installDisabled:com.example.app"));
	}

	@Test
	public void restrictionPoliciesAreSetAndEchoed() throws Exception {
		KNOXDeviceManager knox = activeKnox();
		// The non-short-circuit & runs all twenty setters even if one returns false. The loop
		// below then finds each stored as 1.
		assertTrue(knox.setCameraEnable(true) & knox.setScreenCaptureEnable(true)
				& knox.setClipboardEnabled(true) & knox.setWiFiEnable(true)
				& knox.setBluetoothEnable(true) & knox.setAndroidBeamEnable(true)
				& knox.setHeadphoneEnable(true) & knox.setMicrophoneEnable(true)
				& knox.setAudioRecordEnable(true) & knox.setVideoRecordEnable(true)
				& knox.setNFCEnable(true) & knox.setHomeKeyEnable(true)
				& knox.setMockLocationEnable(true) & knox.setDeveloperModeEnable(true)
				& knox.setUsbDebuggingEnabled(true) & knox.setUsbMediaPlayerAvailabilityEnable(true)
				& knox.setUsbTethering(true) & knox.setUsbHostStorageEnable(true)
				& knox.setSDCardWriteEnable(true) & knox.setSdCardEnable(true));
		for (String name : new String[] { "camera", "screenCapture", "clipboard", "wifi", "bluetooth",
				"androidBeam", "headphone", "microphone", "audioRecord", "videoRecord", "nfc", "homeKey",
				"mockLocation", "developerMode", "usbDebugging", "usbMediaPlayer", "usbTethering",
				"usbHostStorage", "sdCardWrite", "sdCard" }) {
			assertEquals(name, 1, policy(name));
		}
		// The return echoes the value passed, so disabling returns false while the policy is still
		// stored as 0.
		assertFalse(knox.setCameraEnable(false));
		assertEquals(0, policy("camera"));
	}

	@Test
	public void phoneRestrictions() throws Exception {
		KNOXDeviceManager knox = activeKnox();
		assertTrue(knox.setEmergencyCallOnly(true));
		// The non-short-circuit | runs all four setters. Each returns false for false and stores
		// 0.
		assertFalse(knox.setIncomingSMSEnable(false) | knox.setOutgoingSMSEnable(false)
				| knox.setIncomingMMSEnable(false) | knox.setOutgoingMMSEnable(false));
		assertEquals(1, policy("emergencyCallOnly"));
		for (String name : new String[] { "incomingSms", "outgoingSms", "incomingMms", "outgoingMms" }) {
			assertEquals(name, 0, policy(name));
		}
	}

	@Test
	public void applicationManagement() throws Exception {
		KNOXDeviceManager knox = activeKnox();
		File apk = File.createTempFile("app", ".apk");
		// The temporary file exists and ends in ".apk", so installing succeeds, while the absent
		// none.apk fails.
		assertTrue(knox.installApplication(apk.getPath(), false));
		assertFalse(knox.installApplication(new File(apk.getParentFile(), "none.apk").getPath(), false));
		// The test's own package is installed; com.example.none is not, so removing it and
		// changing its icon fail.
		assertTrue(knox.uninstallApplication(app.getPackageName(), true));
		assertFalse(knox.uninstallApplication("com.example.none", true));
		assertTrue(knox.changeApplicationIcon(app.getPackageName(), new byte[] { 1 }));
		assertFalse(knox.changeApplicationIcon("com.example.none", new byte[] { 1 }));

		knox.setApplicationInstallationDisabled("com.example.a");
		knox.setApplicationUninstallationDisabled("com.example.b");
		assertEquals(1, policy("installDisabled:com.example.a"));
		assertEquals(1, policy("uninstallDisabled:com.example.b"));
		knox.setApplicationInstallationEnabled("com.example.a");
		knox.setApplicationUninstallationEnabled("com.example.b");
		assertEquals(0, policy("installDisabled:com.example.a"));
		assertEquals(0, policy("uninstallDisabled:com.example.b"));

		// Unlike setCameraEnable, these return true for both values. The modes are stored as 1 and
		// 0.
		assertTrue(knox.setAppInstallEnable(true) & knox.setAppUninstallEnable(false));
		assertEquals(1, policy("installMode"));
		assertEquals(0, policy("uninstallMode"));
		assertTrue(knox.setAppInstallEnable(false) & knox.setAppUninstallEnable(true));
		assertEquals(0, policy("installMode"));
		assertEquals(1, policy("uninstallMode"));
	}

	@Test
	public void location() throws Exception {
		KNOXDeviceManager knox = activeKnox();
		// Robolectric's LocationManager lists the GPS provider, so starting GPS is stored.
		assertTrue(knox.startGPS(true));
		assertTrue(knox.setGPSStateChangeEnabled(false));
		assertTrue(knox.getAllLocationProviders().contains(LocationManager.GPS_PROVIDER));
		assertTrue(knox.setLocationProviderState(LocationManager.NETWORK_PROVIDER, false));
		// An unknown provider is refused and nothing is stored for it.
		assertFalse(knox.setLocationProviderState("none", true));
		assertEquals(1, policy("gps"));
		assertEquals(0, policy("gpsStateChange"));
		assertEquals(0, policy("provider:" + LocationManager.NETWORK_PROVIDER));
	}

	@Test
	public void licenceIsRefusedOnlyWhenSameLicenceFailedWith101Or201Or203() throws Exception {
		KNOXDeviceManager knox = knox("samsung");
		assertTrue(knox.checkLicense("abc"));
		assertTrue(knox.saveLicense("abc"));
		// After each of the error codes 101, 201 and 203 is saved, the same licence "abc" is
		// refused while a different one, "xyz", is accepted.
		for (int code : new int[] { 101, 201, 203 }) {
			assertTrue(knox.saveLicenseErrorCode(code));
			assertEquals(code, knox.getLicenseErrorCode());
			assertFalse(knox.checkLicense("abc"));
			assertTrue(knox.checkLicense("xyz"));
		}
		// Error code 301 does not block the saved licence.
		knox.saveLicenseErrorCode(301);
		assertTrue(knox.checkLicense("abc"));
		// The licence is kept in the "app" preferences under MDM_KEY_LICENSE.
		assertEquals("abc", app.getSharedPreferences("app", Context.MODE_PRIVATE)
				.getString(KNOXDeviceManager.MDM_KEY_LICENSE, null));

		// Removing the error code resets it to -1.
		assertTrue(knox.removeLicenseErrorCode());
		assertEquals(-1, knox.getLicenseErrorCode());
		assertEquals("", knox.getLicense());
	}
}
