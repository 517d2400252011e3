/*
 * Serializable record of a game's listing fields, all held as public strings; the fixed
 * serialVersionUID keeps stored forms readable across builds.
 */
package com.daldavel.hub.api.resource;

import java.io.Serializable;

public class GameItem implements Serializable {
	private static final long serialVersionUID = -809103658525397517L;


	public String gameindex;

	public String gamename;
	public String publisher;
	public String tag;
	public String iconimageurl;
	public String smallimageurl;
	public String largeimageurl;
	public String paid;
	public String descriptionurl;
	public String linkurl;
	public String linkmobile;
	public String allgame;

}
