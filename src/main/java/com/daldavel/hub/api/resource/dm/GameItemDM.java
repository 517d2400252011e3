/*
 * Mutable bean for a game item sent in a direct message: app id, name, description, paid flag,
 * image, action and download URLs, an expiry string and a JSON variables object. Values are only
 * stored and returned; nothing is validated or derived.
 */
package com.daldavel.hub.api.resource.dm;

import org.json.JSONObject;

public class GameItemDM {
	private String itemappid = "";
	private String itemname = "";
	private String itemdesc = "";
	/**
	 * Defaults to false; its accessors follow bean naming as isPaidItem and setPaidItem.
	 */
	private boolean isPaidItem = false;
	private String itemimgurl = "";
	private JSONObject itemvar;
	private String downloadurl;
	private String appurl;
	private boolean wasReceived;
	
	private String itemactionurl;
	/**
	 * Expiry is held as an unparsed string, empty by default.
	 */
	private String expiredate;
	
	/**
	 * Leaves every string field empty and wasReceived false; the empty-string JSONObject parse
	 * throws and the exception is swallowed, so itemvar is null until setItemvar is called.
	 */
	public GameItemDM() {
		try {
			itemvar = new JSONObject("");
		} catch(Exception e) {}
		downloadurl = "";
		appurl = "";
		wasReceived = false;
		
		itemactionurl = "";
		expiredate = "";
	}
	
	public String getItemappid() {
		return itemappid;
	}
	public String getItemname() {
		return itemname;
	}
	public String getItemdesc() {
		return itemdesc;
	}
	public boolean isPaidItem() {
		return isPaidItem;
	}
	public String getItemimgurl() {
		return itemimgurl;
	}
	public JSONObject getItemvar() {
		return itemvar;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public String getAppurl() {
		return appurl;
	}
	/**
	 * Reads the same flag as isWasReceived.
	 */
	public boolean wasReceived() {
		return wasReceived;
	}
	public boolean isWasReceived() {
		return wasReceived;
	}
	public void setWasReceived(boolean wasReceived) {
		this.wasReceived = wasReceived;
	}
	public void setItemappid(String itemappid) {
		this.itemappid = itemappid;
	}
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}
	public void setItemdesc(String itemdesc) {
		this.itemdesc = itemdesc;
	}
	public void setPaidItem(boolean isPaidItem) {
		this.isPaidItem = isPaidItem;
	}
	public void setItemimgurl(String itemimgurl) {
		this.itemimgurl = itemimgurl;
	}
	public void setItemvar(JSONObject itemvar) {
		this.itemvar = itemvar;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	
	public String getItemactionurl() {
		return itemactionurl;
	}
	public void setItemactionurl(String itemactionurl) {
		this.itemactionurl = itemactionurl;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
}
