/*
 * A serializable holder for three string lists and a list of GameItem objects, with fields
 * readable within the package; setDataCache and getDataCache both return false and change nothing.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.GameItem;

import java.io.Serializable;
import java.util.ArrayList;

/** Hub내부 데이터 캐쉬처리용  */
public class RosemaryDataTypeMoreGames  implements Serializable {    
	/**
	 * A fixed serialVersionUID lets stored instances deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = 5907114066712291131L;
	 
	ArrayList<String> largelist = new ArrayList<String>();
	ArrayList<String> smalllist = new ArrayList<String>();
	ArrayList<String> gamelist  = new ArrayList<String>();
	ArrayList<GameItem> gameItemArrayList = new ArrayList<GameItem>();
	   
	public  boolean setDataCache(){ return false; }
	public  boolean getDataCache(){ return false; }
}
