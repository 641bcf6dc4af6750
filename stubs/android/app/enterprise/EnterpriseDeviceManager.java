/*
 * Stand-in for Samsung's KNOX framework on the device (android.app.enterprise), which no registry
 * serves. Only the members KNOXDeviceManager calls. The policies handed out here keep what they are
 * told in the device's global settings (see Policy).
 */
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {

	private Context mContext;

	public EnterpriseDeviceManager(Context context) {
		this.mContext = context;
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return new RestrictionPolicy(mContext);
	}

	public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
		return new PhoneRestrictionPolicy(mContext);
	}

	public ApplicationPolicy getApplicationPolicy() {
		return new ApplicationPolicy(mContext);
	}

	public LocationPolicy getLocationPolicy() {
		return new LocationPolicy(mContext);
	}
}
