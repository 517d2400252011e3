/*
 * Groups three enums that map between constants and their string codes. Each getEnum scans
 * values() in declaration order and returns the first constant whose code equals the input, or a
 * fixed default when none matches.
 */
package com.daldavel.hub.rosemary;

public class RosemaryType{
	
	public enum FriendType{
		GameFriends("game_friends"),
		OtherFriends("other_friends"),
		All("all"),
		Both("both"),
		;
		private final String code;
		FriendType(String _code){ code = _code; }		
		public String getCode() { return code; }		
		public static FriendType getEnum(String _code){
	   		FriendType[] states = values();
	   		for(FriendType state : states){
	   			// Matching is case-sensitive, and a null input matches nothing, so getEnum("all")
	   			// gives All but "ALL" or null gives Both.
	   			if(state.getCode().equals(_code)) return state;	
	   		}
	   		return Both;
		}
	}
	
	public enum RequestFrom{
		HubDefault(""),
		HubSearch("hubsearch"),
	   	HubRelationship("hubrelationship"),
	   	Facebook("facebook"),
	   	Twitter("twitter"),
	   	AddressBook("addressbook"),
	   	Google("google"),
	   	Invite("invite"),
	   	GameRequest("gamerequest"),
	   	;
	   	private final String code;
	   	RequestFrom(String _code){ code = _code; }
	   	public String getCode() { return code; }
	   	public static RequestFrom getEnum(String _code){
	   		RequestFrom[] states = values();
	   		for(RequestFrom state : states){
	   		if(state.getCode().equals(_code)) return state;
	   		}
	   		// HubDefault is also returned when the input is "", because HubDefault's code is the
	   		// empty string.
	   		return HubDefault;
	   	}
	}

	public enum ConfirmType{
		MsgRead("msg_read"),
		InviteAccept("invite_accept"),
		;
		private final String code;
		ConfirmType(String _code){ code = _code; }		
		public String getCode() { return code; }		
		public static ConfirmType getEnum(String _code){
			ConfirmType[] states = values();
		   		for(ConfirmType state : states){
		   			if(state.getCode().equals(_code)) return state;	
		   		}
		   		// Any unknown code, such as "invite", is treated as MsgRead.
		   		return MsgRead;
		}
	}
	
}
