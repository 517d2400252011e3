/*
 * Plain holder for one message attachment: a decoded Bitmap plus a thumbnail string and its width
 * and height, each stored and returned as given through matching getters and setters.
 */
package com.daldavel.hub.api.resource.dm;

import android.graphics.Bitmap;

public class Attachment {
	private Bitmap img;
	private String thumbnail; 
	/**
	 * Width and height start at 0, and nothing here ties them to the thumbnail string or the
	 * bitmap size.
	 */
	private int thumbwidth; 
	private int thumbheight;
	
	public Bitmap getImg() {
		return img;
	}
	public void setImg(Bitmap img) {
		this.img = img;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public int getThumbwidth() {
		return thumbwidth;
	}
	public void setThumbwidth(int thumbwidth) {
		this.thumbwidth = thumbwidth;
	}
	public int getThumbheight() {
		return thumbheight;
	}
	public void setThumbheight(int thumbheight) {
		this.thumbheight = thumbheight;
	}
}
