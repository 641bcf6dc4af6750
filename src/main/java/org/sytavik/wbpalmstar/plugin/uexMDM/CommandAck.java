package org.sytavik.wbpalmstar.plugin.uexMDM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The acknowledgement of one MDM command: the results MDMServiceActivity sets, sent to the server
 * as JSON. A result that was never set is left out.
 */
public class CommandAck {

	private String commandUUID;
	private Boolean installApplication;
	private Boolean unInstallApplication;
	private Boolean requestPassword;

	public CommandAck(String commandUUID) {
		this.commandUUID = commandUUID;
	}

	public void setInstallApplication(boolean installApplication) {
		this.installApplication = installApplication;
	}

	public void setUnInstallApplication(boolean unInstallApplication) {
		this.unInstallApplication = unInstallApplication;
	}

	public void setRequestPassword(boolean requestPassword) {
		this.requestPassword = requestPassword;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("commandUUID", commandUUID);
		// put with a null value leaves the name out.
		json.put("installApplication", installApplication);
		json.put("unInstallApplication", unInstallApplication);
		json.put("requestPassword", requestPassword);
		return json;
	}
}
