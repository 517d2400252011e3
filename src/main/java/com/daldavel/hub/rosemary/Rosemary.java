/*
 * Stores the given app and API settings in the shared RosemarySharedData instance. It also works
 * out which API version to use for a given API type.
 */
package com.daldavel.hub.rosemary;

import java.util.HashMap;

public class Rosemary {

	public Rosemary(
	String gameIndex, 
	String appid, 
	String platform, 
	String device, 
	String apiDefaultVersion, 
	HashMap<String, String> apiParticularVersion,
	String apiCountryCode){
		RosemarySharedData.init(gameIndex, appid, platform, device, apiDefaultVersion, apiParticularVersion, apiCountryCode);
	}
	
	public static String getVersionWithAPIType(String apiType) {
		String retVersion;
		// Example: with particular versions {"friend": "2"} and default "1", "friend" gives "2"
		// and "user" gives "1". If the map is null, containsKey throws here and the catch falls
		// back to the default.
		try{
			if(RosemarySharedData.getRosemarySharedData().apiParticularVersion.containsKey(apiType)){
				retVersion = RosemarySharedData.getRosemarySharedData().apiParticularVersion.get(apiType);
			}
			else{
				retVersion = RosemarySharedData.getRosemarySharedData().apiDefaultVersion;
			}			
		}
		catch (NullPointerException e) {
			retVersion = RosemarySharedData.getRosemarySharedData().apiDefaultVersion;
		}
		return retVersion;
	}
}
