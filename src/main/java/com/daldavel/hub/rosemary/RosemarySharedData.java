/*
 * Holds one eagerly created instance of app settings and server URLs for the whole process. init
 * overwrites its public fields in place, and getRosemarySharedData returns that same instance.
 * useTestServer or useTest2Server switch its URLs to the test host and set a flag that
 * isUseTestServer reports.
 */
package com.daldavel.hub.rosemary;

import java.util.HashMap;

public class RosemarySharedData {
	public static final String debugServerBaseURL = "http://debug.example:7760";
	/** The test server's host; the system property hub.testServerHost names another one. */
	static final String testServerHost = System.getProperty("hub.testServerHost", "203.0.113.10");
	/**
	 * These test URLs are built once, at class initialization, so changing the hub.testServerHost
	 * property later has no effect on them.
	 */
	static final String testDataServerBaseURL = "http://" + testServerHost + "/hubext_dm";
	static final String testServerBaseURL = "http://" + testServerHost + "/hub";
	static final String testDirectMessageURL = "http://" + testServerHost + "/hub";
	
	private static RosemarySharedData rosemarySharedData = new RosemarySharedData();
	private static boolean isUseTestServer = false;
	
	public static RosemarySharedData init(
			String gameIndex, 
			String appid, 
			String platform, 
			String device, 
			String apiDefaultVersion, 
			HashMap<String, String> apiParticularVersion,
			String apiCountryCode) {
		rosemarySharedData.appid = appid;
		rosemarySharedData.gameIndex = gameIndex;
		rosemarySharedData.platform = platform;
		rosemarySharedData.device = device;
		rosemarySharedData.apiDefaultVersion = apiDefaultVersion;
		// The caller's map is stored by reference, so later changes to it show through here, and a
		// null map is kept as null.
		rosemarySharedData.apiParticularVersion = apiParticularVersion;
		rosemarySharedData.apiCountryCode = apiCountryCode;
		return rosemarySharedData;
	}
	
	public static boolean unInit() {
		return true;
	}
	
	public static RosemarySharedData getRosemarySharedData() {
		return rosemarySharedData;
	}
	
	public static void useTestServer() {
		//타겟 테스트 서버로 연결
		rosemarySharedData.ServerBaseURL = testServerBaseURL;
		rosemarySharedData.DataServerBaseURL = testDataServerBaseURL;
		rosemarySharedData.DirectMessageURL = testDirectMessageURL;
		isUseTestServer = true;
		
	}
	
	public static void useTest2Server() {
		//타겟 테스트 서버로 연결
		rosemarySharedData.ServerBaseURL = testServerBaseURL;
		// Unlike useTestServer, the data server also gets the /hub test URL, and DirectMessageURL
		// keeps its current value.
		rosemarySharedData.DataServerBaseURL = testServerBaseURL;
		// Nothing in this class clears this flag or restores the default URLs.
		isUseTestServer = true;
		
	}
	
	public static boolean isUseTestServer() {
		//테스트서버에 연결된 상황인지 체크
		return isUseTestServer;
	}
	
	public static boolean isValidate() {
		return true;
	}
	
	public String gameIndex = "";
	public String appid = "";
	public String platform = "";
	public String device = "";
	public String apiDefaultVersion = "";
	public HashMap<String, String> apiParticularVersion = new HashMap<String, String>();
	
	public String apiCountryCode = "";
	
	/**
	 * These defaults stay in use until a test-server method replaces them.
	 */
	String ServerBaseURL = "http://service.example/hub";
	String DataServerBaseURL = "http://service.example/hubext_dm";
	String DirectMessageURL = "http://messaging.example/hub";
}
