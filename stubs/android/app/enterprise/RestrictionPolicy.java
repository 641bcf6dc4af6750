/*
 * Stand-in for KNOX's device restrictions (see EnterpriseDeviceManager): each setter records the
 * policy on the device and reports success.
 */
package android.app.enterprise;

import android.content.Context;

/**
 * Each setter only passes a fixed key and its flag to the inherited set method and returns that
 * method's result.
 */
public class RestrictionPolicy extends Policy {

	RestrictionPolicy(Context context) {
		super(context);
	}

	public boolean setCameraState(boolean enable) {
		return set("camera", enable);
	}

	public boolean setScreenCapture(boolean enable) {
		return set("screenCapture", enable);
	}

	public boolean setClipboardEnabled(boolean enable) {
		return set("clipboard", enable);
	}

	public boolean allowWiFi(boolean allow) {
		return set("wifi", allow);
	}

	public boolean allowBluetooth(boolean allow) {
		return set("bluetooth", allow);
	}

	public boolean allowAndroidBeam(boolean allow) {
		return set("androidBeam", allow);
	}

	public boolean setHeadphoneState(boolean enable) {
		return set("headphone", enable);
	}

	public boolean setMicrophoneState(boolean enable) {
		return set("microphone", enable);
	}

	public boolean allowAudioRecord(boolean allow) {
		return set("audioRecord", allow);
	}

	public boolean allowVideoRecord(boolean allow) {
		return set("videoRecord", allow);
	}

	public boolean setEnableNFC(boolean enable) {
		return set("nfc", enable);
	}

	public boolean setHomeKeyState(boolean enable) {
		return set("homeKey", enable);
	}

	public boolean setMockLocation(boolean enable) {
		return set("mockLocation", enable);
	}

	public boolean allowDeveloperMode(boolean allow) {
		return set("developerMode", allow);
	}

	public boolean setUsbDebuggingEnabled(boolean enable) {
		return set("usbDebugging", enable);
	}

	public boolean setUsbMediaPlayerAvailability(boolean enable) {
		return set("usbMediaPlayer", enable);
	}

	public boolean setUsbTethering(boolean enable) {
		return set("usbTethering", enable);
	}

	public boolean allowUsbHostStorage(boolean allow) {
		return set("usbHostStorage", allow);
	}

	public boolean allowSDCardWrite(boolean allow) {
		return set("sdCardWrite", allow);
	}

	public boolean setSdCardState(boolean enable) {
		return set("sdCard", enable);
	}
}
