/* Stand-in for a Metaps offer. */
package net.metaps.sdk;

/**
 * A plain holder: each getter returns the field of the same name.
 */
public class Offer {
	String appName, appId, campaignId, errorCode;
	int status;

	public String getAppName() {
		return appName;
	}

	public String getAppId() {
		return appId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
