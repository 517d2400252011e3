package com.daldavel.hub.api.resource.dm;

/**
 * Where a received message came through: the game (or the hub) named by the message's viaid, with
 * its name and icon.
 */
public class MessageViaInfo {
	/**
	 * dmRead attaches this info to every message whose viaid equals this one; a null viaid matches
	 * no message.
	 */
	private String viaid;
	private String vianame;
	private String viaiconurl;
	
	public String getViaid() {
		return viaid;
	}
	public void setViaid(String viaid) {
		this.viaid = viaid;
	}
	public String getVianame() {
		return vianame;
	}
	public void setVianame(String vianame) {
		this.vianame = vianame;
	}
	public String getViaiconurl() {
		return viaiconurl;
	}
	public void setViaiconurl(String viaiconurl) {
		this.viaiconurl = viaiconurl;
	}
}
