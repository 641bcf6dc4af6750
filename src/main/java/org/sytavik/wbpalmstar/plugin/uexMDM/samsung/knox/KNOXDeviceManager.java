/*
 * Wraps a Samsung device-management API behind one shared instance that decides at construction
 * whether the API is usable, then offers one guarded method per device or app restriction. The
 * constructor runs checkKNOXactive, which sets both the support flag and the active flag. The
 * EnterpriseDeviceManager is created only when the active flag is true, and every policy method
 * checks that flag first, so mEDM is never used while null. A key can be submitted through
 * setRegister, and setSuccess later marks the instance active. A license string and its last error
 * code are kept in the private "app" preferences so checkLicense can decide whether to resubmit a
 * key.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM.samsung.knox;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.LocationPolicy;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

public class KNOXDeviceManager {

	/**
	 * Gates every policy method. It is set by checkKNOXactive at construction or by setSuccess,
	 * and whenever it becomes true mEDM is created in the same step.
	 */
	private boolean isKNOXok = false;

	/**
	 * Becomes true inside checkKNOXactive once the license manager can be obtained, even if the
	 * query after it throws. setRegister needs it true before it tries an activation.
	 */
	private boolean isKNOXSupport = false;

	/**
	 * Created on the first getmInstance call and never cleared, so it lives as long as the class
	 * stays loaded.
	 */
	private static KNOXDeviceManager mInstance;

	/**
	 * Null until the active flag first becomes true. Every policy object used below is obtained
	 * from it.
	 */
	private EnterpriseDeviceManager mEDM;

	private Context mContext;

	private KNOXDeviceManager(Context context) {
		// Keeps the application context rather than the caller's, because the instance is held in
		// a static field.
		this.mContext = context.getApplicationContext();
		// checkKNOXactive reads mContext, so the context must be assigned before this call. The
		// call also sets isKNOXSupport as a side effect.
		this.isKNOXok = checkKNOXactive();

		if (isKNOXok) {
			mEDM = new EnterpriseDeviceManager(mContext);
		}
	}

	/**
	 * Only the context passed on the very first call is used; contexts passed on later calls are
	 * ignored.
	 */
	public static KNOXDeviceManager getmInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new KNOXDeviceManager(ctx);
		}
		return mInstance;
	}

	/**
	 * Calls activateLicense only when the API is supported but not yet active; in every other case
	 * it does nothing. The outcome of activateLicense is not read here, so the active flag changes
	 * only through setSuccess.
	 */
	public synchronized void setRegister(String key) {
		if (isKNOXSupport && !isKNOXok) {
			EnterpriseLicenseManager mLicenseMgr = EnterpriseLicenseManager.getInstance(mContext);
			mLicenseMgr.activateLicense(key);
		}
	}

	/**
	 * Passing true sets the flag and creates a new EnterpriseDeviceManager. Passing false clears
	 * the flag but leaves any existing mEDM in place, and the policy methods still refuse to run.
	 */
	public void setSuccess(boolean isSuccess) {
		isKNOXok = isSuccess;
		if (isKNOXok) {
			mEDM = new EnterpriseDeviceManager(mContext);
		}
	}

	public boolean isKNOXactive() {
		return isKNOXok;
	}
	
	public boolean isKNOXSupport() {
		return isKNOXSupport;
	}

	/**
	 * Returns true only when brand and manufacturer are both "samsung", the API level is 17
	 * (JELLY_BEAN_MR1) or higher, and both the license manager lookup and getApiCallDataByAdmin
	 * for this package finish without an exception.
	 */
	public boolean checkKNOXactive() {
		if ("samsung".equals(Build.BRAND) 
				&& "samsung".equals(Build.MANUFACTURER) 
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				EnterpriseLicenseManager mLicenseMgr = EnterpriseLicenseManager.getInstance(mContext);
				// The flag is set between the two calls so the catch block can tell two cases
				// apart: a device where the license manager could not be obtained, and one where
				// it was obtained but the query then threw.
				isKNOXSupport = true;
				LogUtils.i("KNOX Support", "isKNOXSupport");
				JSONArray arr = mLicenseMgr.getApiCallDataByAdmin(mContext
						.getPackageName());
				LogUtils.i("KnoxCheckTest", (arr != null ? arr.toString()
						: "null")
						+ "  " + mContext.getPackageName());
			} catch (Exception e) {
				if (isKNOXSupport) {
					LogUtils.i("KNOX CheckTest", "not Activity");
				} else {
					LogUtils.i("KNOX CheckTest", "not Support");
				}
				// Either failure reports the API as not active, and isKNOXSupport keeps whatever
				// value it had reached.
				return false;
			}
			return true;
		} else {
			// On other devices or older API levels isKNOXSupport stays false, so setRegister never
			// attempts an activation.
			return false;
		}
	}

	// 摄像头控制
	public boolean setCameraEnable(boolean isCameraEnabled) {
		// Every RestrictionPolicy and SMS/MMS setter below works the same way. It returns false
		// when inactive; otherwise it makes the policy call and returns the argument it was given.
		// The policy call's own result is not read, and a caught exception is only logged. For
		// example, setCameraEnable(true) on an active instance returns true.
		try {
			// The check sits before mEDM is dereferenced, so an inactive instance returns false
			// without touching the null manager.
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setCameraState(isCameraEnabled);
		} catch (Exception e) {
			LogUtils.oe("setCameraEnable by knox", e);
			e.printStackTrace();
		}
		return isCameraEnabled;
	}

	// 截屏控制
	public boolean setScreenCaptureEnable(boolean isScreenCaptureEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setScreenCapture(isScreenCaptureEnable);
		} catch (Exception e) {
			LogUtils.oe("setScreenCaptureEnable by knox", e);
			e.printStackTrace();
		}
		return isScreenCaptureEnable;
	}

	// 复制粘贴控制
	public boolean setClipboardEnabled(boolean isClipboardEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setClipboardEnabled(isClipboardEnable);
		} catch (Exception e) {
			LogUtils.oe("setClipboardEnabled by knox", e);
			e.printStackTrace();
		}
		return isClipboardEnable;
	}

	// WiFi控制
	public boolean setWiFiEnable(boolean isWiFiEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			// allowWiFi receives the argument directly: false disallows Wi-Fi and true allows it.
			restrictionPolicy.allowWiFi(isWiFiEnabled);
		} catch (Exception e) {
			LogUtils.oe("setWiFiEnable by knox", e);
			e.printStackTrace();
		}
		return isWiFiEnabled;
	}

	// BT控制
	public boolean setBluetoothEnable(boolean isBluetoothEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowBluetooth(isBluetoothEnabled);
		} catch (Exception e) {
			LogUtils.oe("setBluetoothEnable by knox", e);
			e.printStackTrace();
		}
		return isBluetoothEnabled;
	}

	// NFC-BEAM Enable
	public boolean setAndroidBeamEnable(boolean isAndroidBeamEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowAndroidBeam(isAndroidBeamEnable);
		} catch (Exception e) {
			LogUtils.oe("setAndroidBeamEnable by knox", e);
			e.printStackTrace();
		}
		return isAndroidBeamEnable;
	}

	// 耳机控制
	public boolean setHeadphoneEnable(boolean isHeadphoneEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setHeadphoneState(isHeadphoneEnabled);
		} catch (Exception e) {
			LogUtils.oe("setHeadphoneEnable by knox", e);
			e.printStackTrace();
		}
		return isHeadphoneEnabled;
	}

	// 麦克风控制
	public boolean setMicrophoneEnable(boolean isMicrophoneEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setMicrophoneState(isMicrophoneEnabled);
		} catch (Exception e) {
			LogUtils.oe("setMicrophoneEnable by knox", e);
			e.printStackTrace();
		}
		return isMicrophoneEnabled;
	}

	// 录音控制
	public boolean setAudioRecordEnable(boolean isAudioRecordEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowAudioRecord(isAudioRecordEnable);
		} catch (Exception e) {
			LogUtils.oe("setAudioRecordEnable by knox", e);
			e.printStackTrace();
		}
		return isAudioRecordEnable;
	}

	// 录屏控制
	public boolean setVideoRecordEnable(boolean isVideoRecordEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowVideoRecord(isVideoRecordEnable);
		} catch (Exception e) {
			LogUtils.oe("setVideoRecordEnable by knox", e);
			e.printStackTrace();
		}
		return isVideoRecordEnable;
	}

	// NFC控制
	public boolean setNFCEnable(boolean isNFCEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			// Same echo pattern. The returned value reflects the request, not whether NFC actually
			// changed.
			restrictionPolicy.setEnableNFC(isNFCEnable);
		} catch (Exception e) {
			LogUtils.oe("setNFCEnable by knox", e);
			e.printStackTrace();
		}
		return isNFCEnable;
	}

	// HomeKey控制
	public boolean setHomeKeyEnable(boolean isHomeKeyEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setHomeKeyState(isHomeKeyEnable);
		} catch (Exception e) {
			LogUtils.oe("setHomeKeyEnable by knox", e);
			e.printStackTrace();
		}
		return isHomeKeyEnable;
	}

	// MockLocation控制
	public boolean setMockLocationEnable(boolean isMockLocationEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setMockLocation(isMockLocationEnable);
		} catch (Exception e) {
			LogUtils.oe("setMockLocationEnable by knox", e);
			e.printStackTrace();
		}
		return isMockLocationEnable;
	}

	/**
	 * Same guard-and-echo pattern, applied to the developer-mode restriction.
	 */
	public boolean setDeveloperModeEnable(boolean isDeveloperModeEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowDeveloperMode(isDeveloperModeEnable);
		} catch (Exception e) {
			LogUtils.oe("setDeveloperModeEnable by knox", e);
			e.printStackTrace();
		}
		return isDeveloperModeEnable;
	}

	public boolean setUsbDebuggingEnabled(boolean isUsbDebuggingEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setUsbDebuggingEnabled(isUsbDebuggingEnable);
		} catch (Exception e) {
			LogUtils.oe("setUsbDebuggingEnabled by knox", e);
			e.printStackTrace();
		}
		return isUsbDebuggingEnable;
	}

	public boolean setUsbMediaPlayerAvailabilityEnable(boolean isUsbMediaPlayerAvailabilityEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setUsbMediaPlayerAvailability(isUsbMediaPlayerAvailabilityEnable);
		} catch (Exception e) {
			LogUtils.oe("setUsbMediaPlayerAvailabilityEnable by knox", e);
			e.printStackTrace();
		}
		return isUsbMediaPlayerAvailabilityEnable;
	}

	/**
	 * Both the method name and the policy call here lack the "Enable" suffix, but the behaviour
	 * matches the other setters.
	 */
	public boolean setUsbTethering(boolean isUsbTetheringEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setUsbTethering(isUsbTetheringEnable);
		} catch (Exception e) {
			LogUtils.oe("setUsbTethering by knox", e);
			e.printStackTrace();
		}
		return isUsbTetheringEnable;
	}

	public boolean setUsbHostStorageEnable(boolean isUsbHostStorageEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowUsbHostStorage(isUsbHostStorageEnable);
		} catch (Exception e) {
			LogUtils.oe("setUsbHostStorageEnable by knox", e);
			e.printStackTrace();
		}
		return isUsbHostStorageEnable;
	}

	// SdCard
	public boolean setSDCardWriteEnable(boolean isSDCardWriteEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.allowSDCardWrite(isSDCardWriteEnable);
		} catch (Exception e) {
			LogUtils.oe("setSDCardWriteEnable by knox", e);
			e.printStackTrace();
		}
		return isSDCardWriteEnable;
	}

	// SdCard
	public boolean setSdCardEnable(boolean isSDCardEnable) {
		try {
			if (!isKNOXok) {
				return false;
			}
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			restrictionPolicy.setSdCardState(isSDCardEnable);
		} catch (Exception e) {
			LogUtils.oe("setSdCardEnable by knox", e);
			e.printStackTrace();
		}
		return isSDCardEnable;
	}

	/**
	 * Unlike the setters above, this method returns the policy's own boolean result. It returns
	 * false when inactive or when an exception is caught.
	 */
	public boolean setEmergencyCallOnly(boolean enable) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			PhoneRestrictionPolicy phoneResPolicy = mEDM.getPhoneRestrictionPolicy();
			isSuccess = phoneResPolicy.setEmergencyCallOnly(enable);
		} catch (Exception e) {
			LogUtils.oe("setEmergencyCallOnly by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * The SMS and MMS methods use PhoneRestrictionPolicy but follow the echo pattern, returning
	 * the argument instead of a result from the policy.
	 */
	public boolean setIncomingSMSEnable(boolean isIncomingSMSEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			PhoneRestrictionPolicy phoneResPolicy = mEDM.getPhoneRestrictionPolicy();
			phoneResPolicy.allowIncomingSms(isIncomingSMSEnabled);
		} catch (Exception e) {
			LogUtils.oe("setIncomingSMSEnable by knox", e);
			e.printStackTrace();
		}
		return isIncomingSMSEnabled;
	}

	public boolean setOutgoingSMSEnable(boolean isOutgoingSMSEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			PhoneRestrictionPolicy phoneResPolicy = mEDM.getPhoneRestrictionPolicy();
			phoneResPolicy.allowOutgoingSms(isOutgoingSMSEnabled);
		} catch (Exception e) {
			LogUtils.oe("setOutgoingSMSEnable by knox", e);
			e.printStackTrace();
		}
		return isOutgoingSMSEnabled;
	}

	public boolean setIncomingMMSEnable(boolean isIncomingMMSEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			PhoneRestrictionPolicy phoneResPolicy = mEDM.getPhoneRestrictionPolicy();
			phoneResPolicy.allowIncomingMms(isIncomingMMSEnabled);
		} catch (Exception e) {
			LogUtils.oe("setIncomingMMSEnable by knox", e);
			e.printStackTrace();
		}
		return isIncomingMMSEnabled;
	}

	public boolean setOutgoingMMSEnable(boolean isOutgoingMMSEnabled) {
		try {
			if (!isKNOXok) {
				return false;
			}
			PhoneRestrictionPolicy phoneResPolicy = mEDM.getPhoneRestrictionPolicy();
			phoneResPolicy.allowOutgoingMms(isOutgoingMMSEnabled);
		} catch (Exception e) {
			LogUtils.oe("setOutgoingMMSEnable by knox", e);
			e.printStackTrace();
		}
		return isOutgoingMMSEnabled;
	}

	/**
	 * Returns the boolean from ApplicationPolicy.installApplication. Inactive state or a caught
	 * exception both give false, so callers cannot tell these cases from a refusal by the policy.
	 */
	public boolean installApplication(String apkFilePath,
			boolean installOnSDCard) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			isSuccess = appPolicy.installApplication(apkFilePath,
					installOnSDCard);
		} catch (Exception e) {
			LogUtils.oe("installApplication by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * Returns the policy's result. The second argument is passed through unchanged to
	 * uninstallApplication.
	 */
	public boolean uninstallApplication(String packageName,
			boolean keepDataAndCache) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			isSuccess = appPolicy.uninstallApplication(packageName,
					keepDataAndCache);
		} catch (Exception e) {
			LogUtils.oe("uninstallApplication by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * Returns the policy's result for replacing the package's icon with imageData. Any exception
	 * gives false.
	 */
	public boolean changeApplicationIcon(String packageName, byte[] imageData) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			isSuccess = appPolicy.changeApplicationIcon(packageName, imageData);
		} catch (Exception e) {
			LogUtils.oe("changeApplicationIcon by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * The four per-package methods return nothing. When inactive they return silently, and
	 * exceptions are only logged, so callers get no signal of failure.
	 */
	public void setApplicationUninstallationDisabled(String packageName) {
		try {
			if (!isKNOXok) {
				return;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			appPolicy.setApplicationUninstallationDisabled(packageName);
		} catch (Exception e) {
			LogUtils.oe("setApplicationUninstallationDisabled by knox", e);
			e.printStackTrace();
		}
	}

	public void setApplicationUninstallationEnabled(String packageName) {
		try {
			if (!isKNOXok) {
				return;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			appPolicy.setApplicationUninstallationEnabled(packageName);
		} catch (Exception e) {
			LogUtils.oe("setApplicationUninstallationEnabled by knox", e);
			e.printStackTrace();
		}
	}

	public void setApplicationInstallationDisabled(String packageName) {
		try {
			if (!isKNOXok) {
				return;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			appPolicy.setApplicationInstallationDisabled(packageName);
		} catch (Exception e) {
			LogUtils.oe("setApplicationInstallationDisabled by knox", e);
			e.printStackTrace();
		}
	}

	public void setApplicationInstallationEnabled(String packageName) {
		try {
			if (!isKNOXok) {
				return;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			appPolicy.setApplicationInstallationEnabled(packageName);
		} catch (Exception e) {
			LogUtils.oe("setApplicationInstallationEnabled by knox", e);
			e.printStackTrace();
		}
	}

	/**
	 * Maps true to mode 1 and false to mode 0 for setApplicationInstallationMode and returns the
	 * policy's boolean. Inactive state or an exception gives false.
	 */
	public boolean setAppInstallEnable(boolean isAppInstallEnable) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			isSuccess = (isAppInstallEnable ? appPolicy
					.setApplicationInstallationMode(1)
					: appPolicy
							.setApplicationInstallationMode(0));
		} catch (Exception e) {
			LogUtils.oe("setAppInstallEnable by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * Same mapping as setAppInstallEnable, with true to 1 and false to 0, applied to the
	 * uninstallation mode.
	 */
	public boolean setAppUninstallEnable(boolean isAppUninstallEnable) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			isSuccess = (isAppUninstallEnable ? appPolicy
					.setApplicationUninstallationMode(1)
					: appPolicy
							.setApplicationUninstallationMode(0));
		} catch (Exception e) {
			LogUtils.oe("setAppUninstallEnable by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * Returns LocationPolicy.startGPS's own result. It returns false when inactive or when an
	 * exception is caught.
	 */
	public boolean startGPS(boolean start) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			LocationPolicy locationPolicy = mEDM.getLocationPolicy();
			isSuccess = locationPolicy.startGPS(start);
		} catch (Exception e) {
			LogUtils.oe("startGPS by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * Returns the policy's result for allowing or blocking GPS state changes. It returns false
	 * when inactive or on an exception.
	 */
	public boolean setGPSStateChangeEnabled(boolean isGPSStateChangeEnabled) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			LocationPolicy locationPolicy = mEDM.getLocationPolicy();
			isSuccess = locationPolicy
					.setGPSStateChangeAllowed(isGPSStateChangeEnabled);
		} catch (Exception e) {
			LogUtils.oe("setGPSStateChangeEnabled by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	/**
	 * Returns null both when inactive and when an exception is caught, so callers must handle null
	 * as well as any list the policy returns.
	 */
	public List<String> getAllLocationProviders() {
		List<String> list = null;
		try {
			if (!isKNOXok) {
				return null;
			}
			LocationPolicy locationPolicy = mEDM.getLocationPolicy();
			list = locationPolicy.getAllLocationProviders();
		} catch (Exception e) {
			LogUtils.oe("getAllLocationProviders by knox", e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the policy's result for the named provider. The provider string is passed through
	 * unchanged.
	 */
	public boolean setLocationProviderState(String provider, boolean enable) {
		boolean isSuccess = false;
		try {
			if (!isKNOXok) {
				return false;
			}
			LocationPolicy locationPolicy = mEDM.getLocationPolicy();
			isSuccess = locationPolicy.setLocationProviderState(provider,
					enable);
		} catch (Exception e) {
			LogUtils.oe("setLocationProviderState by knox", e);
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	// 同一许可证此前返回过这些错误码时，不再重复激活
	public boolean checkLicense(String license) {
		// Chosen to match the default that getLicenseErrorCode returns when no code is stored, so
		// "nothing saved" counts as success.
		final int result_ok = -1;
		int errorCode = getLicenseErrorCode();
		String license_old = getLicense();
		// An empty stored license also passes. After removeLicenseErrorCode, or before any
		// saveLicense call, this method always returns true.
		if (errorCode == result_ok || TextUtils.isEmpty(license_old)) {
			return true;
		}
		// For example, if the stored code is 201 and the stored license equals the argument, the
		// method returns false. If the argument differs, or the stored code is any value other
		// than these three, the switch falls through to true.
		switch (errorCode) {
		case 101:
			if (license_old.equals(license)) {
				return false;
			}
			break;
		case 201:
			if (license_old.equals(license)) {
				return false;
			}
			break;
		case 203:
			if (license_old.equals(license)) {
				return false;
			}
			break;
		}
		return true;
	}

	/**
	 * Writes synchronously with commit and returns whether the write succeeded. The same "app"
	 * file and key are read by getLicenseErrorCode.
	 */
	public boolean saveLicenseErrorCode(int errorCode) {
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(MDM_KEY_ERROR_CODE, errorCode);
		return editor.commit();
	}

	/**
	 * Removes both the code and the license in one commit, so checkLicense afterwards returns true
	 * for any key.
	 */
	public boolean removeLicenseErrorCode() {
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(MDM_KEY_ERROR_CODE);
		editor.remove(MDM_KEY_LICENSE);
		return editor.commit();
	}

	/**
	 * Defaults to -1 when no code is stored, which is the value checkLicense treats as success.
	 */
	public int getLicenseErrorCode() {
		return mContext.getApplicationContext()
				.getSharedPreferences("app", Context.MODE_PRIVATE).getInt(MDM_KEY_ERROR_CODE, -1);
	}

	/**
	 * Stores the key that checkLicense compares against the stored error code. It commits
	 * synchronously and returns whether the write succeeded.
	 */
	public boolean saveLicense(String license) {
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MDM_KEY_LICENSE, license);
		return editor.commit();
	}

	/**
	 * Defaults to an empty string when nothing is stored, which checkLicense treats as "no
	 * previous license".
	 */
	public String getLicense() {
		return mContext.getApplicationContext()
				.getSharedPreferences("app", Context.MODE_PRIVATE).getString(MDM_KEY_LICENSE, "");
	}

	/**
	 * Preference keys shared by the save, get and remove methods above. Changing either key makes
	 * previously stored values unreadable.
	 */
	public static final String MDM_KEY_ERROR_CODE = "mdm_error_code";
	public static final String MDM_KEY_LICENSE = "mdm_license";
}
