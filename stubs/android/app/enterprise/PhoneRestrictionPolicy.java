/*
 * Stand-in for KNOX's phone restrictions (see EnterpriseDeviceManager): each setter records the
 * policy on the device and reports success.
 */
package android.app.enterprise;

import android.content.Context;

public class PhoneRestrictionPolicy extends Policy {

	PhoneRestrictionPolicy(Context context) {
		super(context);
	}

	public boolean setEmergencyCallOnly(boolean enable) {
		return set("emergencyCallOnly", enable);
	}

	public boolean allowIncomingSms(boolean allow) {
		return set("incomingSms", allow);
	}

	public boolean allowOutgoingSms(boolean allow) {
		return set("outgoingSms", allow);
	}

	public boolean allowIncomingMms(boolean allow) {
		return set("incomingMms", allow);
	}

	public boolean allowOutgoingMms(boolean allow) {
		return set("outgoingMms", allow);
	}
}
