/*
 * Stand-in for KNOX's application management (see EnterpriseDeviceManager). It asks Android what
 * Android knows: an APK file must exist to be installed, a package must be installed to be removed
 * or given an icon. Per-package and global install and uninstall settings are recorded on the
 * device.
 */
package android.app.enterprise;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class ApplicationPolicy extends Policy {

	ApplicationPolicy(Context context) {
		super(context);
	}

	private boolean isInstalled(String packageName) {
		try {
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
		return apkFilePath.endsWith(".apk") && new File(apkFilePath).isFile();
	}

	public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
		return isInstalled(packageName);
	}

	public boolean changeApplicationIcon(String packageName, byte[] imageData) {
		return isInstalled(packageName);
	}

	public void setApplicationUninstallationDisabled(String packageName) {
		set("uninstallDisabled:" + packageName, true);
	}

	public void setApplicationUninstallationEnabled(String packageName) {
		set("uninstallDisabled:" + packageName, false);
	}

	public void setApplicationInstallationDisabled(String packageName) {
		set("installDisabled:" + packageName, true);
	}

	public void setApplicationInstallationEnabled(String packageName) {
		set("installDisabled:" + packageName, false);
	}

	public boolean setApplicationInstallationMode(int mode) {
		return set("installMode", mode);
	}

	public boolean setApplicationUninstallationMode(int mode) {
		return set("uninstallMode", mode);
	}
}
