/*
 * Mutable bean for a game invitation carried in a direct message: app id, icon URL, message text,
 * a JSON variables object, download and app URLs, and an accepted flag.
 */
package com.daldavel.hub.api.resource.dm;

import org.json.JSONObject;

public class GameInviteDM {
	private String gameappid = "";
	private String inviteiconurl = "";
	private String invitemsg = "";
	private JSONObject invitevar;
	private String downloadurl;
	private String appurl;
	private boolean wasAccepted;
	
	/**
	 * Every string field starts empty and wasAccepted starts false; parsing an empty string with
	 * JSONObject throws JSONException, which is swallowed, so invitevar stays null until
	 * setInvitevar is called.
	 */
	public GameInviteDM() {
		try {
			invitevar = new JSONObject("");
		} catch(Exception e) {}
		downloadurl = "";
		appurl = "";
		wasAccepted = false;
	}
	
	public String getGameappid() {
		return gameappid;
	}
	public String getInviteiconurl() {
		return inviteiconurl;
	}
	public String getInvitemsg() {
		return invitemsg;
	}
	public JSONObject getInvitevar() {
		return invitevar;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public String getAppurl() {
		return appurl;
	}
	/**
	 * Reads the same flag as isWasAccepted.
	 */
	public boolean wasAccepted() {
		return wasAccepted;
	}
	public boolean isWasAccepted() {
		return wasAccepted;
	}
	public void setWasAccepted(boolean wasAccepted) {
		this.wasAccepted = wasAccepted;
	}
	public void setGameappid(String gameappid) {
		this.gameappid = gameappid;
	}
	public void setInviteiconurl(String inviteiconurl) {
		this.inviteiconurl = inviteiconurl;
	}
	public void setInvitemsg(String invitemsg) {
		this.invitemsg = invitemsg;
	}
	public void setInvitevar(JSONObject invitevar) {
		this.invitevar = invitevar;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
