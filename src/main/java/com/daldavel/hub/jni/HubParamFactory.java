/*
 * Collects parameters as an ordered list of strings in a growable Vector. Type tags, plain values
 * and the contents of other factories are appended in call order, and GetData copies them out as
 * an array.
 */
package com.daldavel.hub.jni;

import java.util.Vector;

public class HubParamFactory {	
	public HubParamFactory() {		
		data = new Vector<String>(32, 32);
	}
	
	public HubParamFactory(int capacity, int capacityIncrement) {
		data = new Vector<String>(capacity, capacityIncrement);
	}
	
	public enum ParamType {
		HubParam,
		HubParamUser,
		HubParamUsers,
		HubParamAvatar,
		HubParamFriend,
		HubParamFriends,
		HubParamFriendAction,
		HubParamFriendActions
	}
	
	public void AddParamType(ParamType pt) {
		// toString on an enum constant gives its declared name, such as "HubParamUser".
		data.add(pt.toString());
	}
	
	public void AddParam(String item) {
		data.add(item);
	}	
	
	public void AddParam(HubParamFactory factory) {
		data.addAll(factory.data);
	}	
	
	public String[] GetData() {
		int size = data.size();
		return data.toArray(new String[size]);
	}
	public int GetDataCount() {
		return data.size();
	}
	public int GetFactorySize() {
		// Returns capacity, not count. A default factory reports 32 until its 33rd add grows it to
		// 64.
		return data.capacity();
	}
	
	private Vector<String> data;	
}
