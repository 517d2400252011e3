/*
 * Bridges a Unity game to the CSHub account service: Unity calls the public methods by name with a
 * target GameObject and callback method, and results go back through UnityPlayer.UnitySendMessage,
 * normally as a JSON string such as {"result":"success"} or {"result":"failed","message":...}.
 * Initialize must run first; it registers a CSHubDelegate whose login and dashboard hooks save
 * session credentials in LocalStorage and push dashboard_login, dashboard_logout and join_as_guest
 * events to the GameObject set with SetEventCBFunction. Login, Logout, AutoLogin and GuestLogin
 * share flagLogin, so each refuses to start while another is in progress, and AutoLogin replays
 * the uid, did and session key saved by the delegate. Friend, game-data and message requests first
 * check initialization and a logged-in current user, then call the Rosemary web services or async
 * Hub requests and turn their result maps into JSON.
 */
package com.daldavel.TT;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavel.dreamgirl.normal.freefull.google.info.IMarketInfo;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncAccountInfoModify;
import com.daldavel.hub.api.async.AsyncDMWrite;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.async.AsyncLogout;
import com.daldavel.hub.api.async.AsyncSessionKeyLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateAccountInfoModify;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMWrite;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogout;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateSessionKeyLogin;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.facebook.SessionStore;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.rosemary.RosemaryWSGameData;
import com.daldavel.hub.util.Util;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-activity state for the bridge: the host Activity, the login-in-progress flag, the
 * Unity event target, the uid seen when the dashboard opened and the last downloaded game data.
 * Every public entry point except ModifiyGender and GetProperty's output field answers through a
 * Unity GameObject and method name supplied by the caller.
 */
public class HubUnityController implements IMarketInfo
{	
	// ------------------------------------------------------------------------
	//        begin member variable
	// ------------------------------------------------------------------------
	
	/**
	 * CSProject str
	 **/
	public static String mAppID = "com.daldavel.dreamgirl.normal.freefull.google.cn.android.common.DreamGirlActivity";
	
	// HUB Store TMP data
	private final String HUB_TMP_UID 				= "HUB_TMP_UID";
	/**
	 * The three HUB_TMP_* keys are written together by userLoggedIn, removed together on login and
	 * logout, and read together by AutoLogin, so they always describe the same session.
	 */
	private final String HUB_TMP_DID 				= "HUB_TMP_DID";
	private final String HUB_TMP_SESSIONKEY 		= "HUB_TMP_SESSIONKEY";
	
	// JSON RETURN KEY 
	private final String RET_RESULT 				= "result";
	/**
	 * RET_RESULT_SUCCESS and RET_RESULT_FAILED are the only two values placed under the "result"
	 * key, so Unity can branch on that field alone.
	 */
	private final String RET_RESULT_SUCCESS 		= "success";
	private final String RET_RESULT_FAILED 			= "failed";
	private final String RET_MESSAGE 				= "message";
	
	/**
	 * These event names travel as the "message" value of the JSON built by InvokeEventCallback,
	 * not as direct replies to a request.
	 */
	private final String RET_MESSAGE_EVENT_DASHBOARD_LOGIN					= "dashboard_login";			// CSHub Dashboard login event
	private final String RET_MESSAGE_EVENT_DASHBOARD_LOGOUT					= "dashboard_logout";			// CSHub Dashboard logout event
	private final String RET_MESSAGE_EVENT_JOIN_AS_GUEST					= "join_as_guest";				// CSHub Join as Guest success
	
	// JSON RETURN Player Info KEY
	private final String RET_FRIENDS				= "friend_array";
	
	/**
	 * Player and friend fields share these keys, so GetPlayerInfo, GetFriendList and
	 * GetFriendProfile produce JSON objects Unity can parse with one model; friend_type appears
	 * only in the friend replies and friend_count only in GetPlayerInfo.
	 */
	private final String RET_USER_INFO_UID 			= "uid";
	private final String RET_USER_INFO_EMAIL		= "email";
	private final String RET_USER_INFO_NICK_NAME 	= "nickname";
	private final String RET_USER_INFO_PHONE_NUMBER	= "phone_number";
	private final String RET_USER_INFO_COUNTRY_CODE	= "country_code";
	private final String RET_USER_INFO_COUNTRY_NAME	= "country_name";
	private final String RET_USER_INFO_AVATAR_URL	= "avatar_url";
	private final String RET_USER_INFO_COMMENT		= "comment";
	private final String RET_USER_INFO_BIRTHDAY		= "birthday";
	private final String RET_USER_INFO_GENDER		= "gender";
	private final String RET_USER_INFO_BLOOD_TYPE	= "blood_type";	
	private final String RET_USER_INFO_FRIEND_TYPE	= "friend_type"; 
	private final String RET_USER_INFO_FRIEND_COUNT = "friend_count";
	
	/**
	 * Substituted for every null profile field and for all guest fields except uid and nickname,
	 * so Unity receives a string rather than a missing key.
	 */
	private final String RET_USER_INFO_TEMP_DEFAULT	= "n/a";		// tempUser defualt value
	
	/**
	 * GameDataCheck answers with this key set to either RET_GAMEDATA_CHECK_EXIST or
	 * RET_GAMEDATA_CHECK_NO_EXIST.
	 */
	private final String RET_GAMEDATA_CHECK			= "gamedata_check";
	private final String RET_GAMEDATA_CHECK_EXIST	= "exist";
	private final String RET_GAMEDATA_CHECK_NO_EXIST= "not exist";
	
	private final String RET_GAMEDATA_DOWNLOAD_DATA	= "gamedata_data";
	
	/**
	 * The one game-data slot id used by check, upload, download and download-complete, so a user
	 * has a single save entry for this bridge on the server.
	 */
	private final String GAME_DATA_ID = "unity_gamedata";
	// ------------------------------------------------------------------------
	//        end member variable
	// ------------------------------------------------------------------------	
	

		
	// Activity
	private Activity mainActivity = null;
	
	// Login / Logout Flag
	private boolean flagLogin = false;
		
	// semaphore for friend profile requests
	private Semaphore semaFriendProfile = null;

	
	// Hub 지역변수...
	private boolean bCheckInitialize = false;
	/**
	 * Unity target for asynchronous events; both this and eventCBCallback must be non-null before
	 * InvokeEventCallback sends anything.
	 */
	private String eventCBGameObject = null;
	private String eventCBCallback 	= null;
	/**
	 * Snapshot of the current uid taken in onDashboardAppear, compared and cleared in
	 * onDashboardDisappear; null means nobody was logged in when the dashboard opened.
	 */
	private String strLoginUIDOnDashboardOpen = null;
	
	/**
	 * Filled by GameDataDownload with the base64-decoded payload; only the success JSON goes to
	 * Unity, the bytes themselves stay in this field.
	 */
	private byte[] GameDataDownloaded = null;
	
	// HUB Property Key
	private final String PROPERTY_UDID			= "property_udid";
	/**
	 * GetProperty compares its key argument against PROPERTY_UDID and this value; any other key
	 * leaves the output empty.
	 */
	private final String PROPERTY_SESSION_KEY	= "property_session_key"; 
	
	//////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------------
	//        begin Initialize
	// ------------------------------------------------------------------------
	public HubUnityController(Activity activity)
	{
		// Only stores the Activity and resets flags; no Hub call happens until Initialize, and
		// every entry point that checks bCheckInitialize rejects work before then.
		this.mainActivity = activity;
		
		this.flagLogin = false;
		
		this.eventCBGameObject = null;
		this.eventCBCallback = null;
		this.bCheckInitialize = false;
		this.strLoginUIDOnDashboardOpen = null;
	}
	// ------------------------------------------------------------------------
	//        end Initialize
	// ------------------------------------------------------------------------

	
	// ------------------------------------------------------------------------
	//        begin string JSON 
	// ------------------------------------------------------------------------
	private String getFailedJSONString(String errorMessage)
	{
		// Builds {"result":"failed","message":errorMessage}; for example "not logined." becomes
		// {"result":"failed","message":"not logined."}. If JSON construction throws, the empty
		// string is returned instead.
		String retRaw = "";
		
		try {
			JSONObject objFailedJSON = new JSONObject();
			objFailedJSON.put(RET_RESULT, RET_RESULT_FAILED);
			objFailedJSON.put(RET_MESSAGE, errorMessage);
			
			retRaw = objFailedJSON.toString();
			
		} catch (JSONException e1) {
			
		}
		
		
		return retRaw;
	}
	// ------------------------------------------------------------------------
	//        end string JSON 
	// ------------------------------------------------------------------------
	
	
	// ------------------------------------------------------------------------
	//        begin HUB Basic Feature [ Initialize(Logging) / Login
	// ------------------------------------------------------------------------
	
	public void Initialize(String appid, String gameindex)
	{
		// Must be called once before any other entry point; it sets up CSHub with an empty options
		// map, installs the delegate below, locks the TempUser and finally marks the module
		// initialized.
		CSHubSettings settings  = null;
		CSHubDelegate delegate = null;	
		HashMap<String, Object> options = new HashMap<String, Object>();
		settings = new CSHubSettings( mainActivity, gameindex, appid, options );
		// The delegate is the only place that reacts to logins from any source, including the
		// dashboard, so credential storage and dashboard events live here rather than in Login.
		delegate = new CSHubDelegate() { 
        	/*	This method will be called when user is logged in.
        	 *  If you want to know whether a login is successful, just implement below.
        	 *  CurrentUser 를 받아서 로그인성공(혹은 전환성공) 처리를 해주면 됩니다.
        	 */
			public void userLoggedIn(final CurrentUser user) {
	            // A null user is ignored entirely: no toast and no change to stored credentials.
	            if ( user != null ) {
					// The welcome toast is shown only when the dashboard is closed, since a login
					// made inside the dashboard already happens in view of the user.
					if( !Dashboard.isOpen() )
					{
						// Toast and view inflation must run on the UI thread, while this callback
						// may arrive on another thread.
						mainActivity.runOnUiThread(new Runnable() {
							
							
							@Override
							public void run() {
								
								final RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
								Toast toast = new Toast(mainActivity.getApplicationContext());
								toast.setGravity( (Gravity.TOP|Gravity.FILL_HORIZONTAL), 0, 0 );
								LayoutInflater inflater = mainActivity.getLayoutInflater();
								// The welcome layout is inflated into the activity's auto-login
								// container and then used as the toast's custom view, placed
								// across the top of the screen.
								View layout = inflater.inflate( Resource.R("R.layout.hub_welcome"), (ViewGroup)mainActivity.findViewById(Resource.R("R.id.unity_AutoLogin_Container")) );
								ImageView iv_avatar = (ImageView)layout.findViewById( Resource.R("R.id.unity_AutoLogin_Logo") );
								// The avatar comes only from the HTTP client's bitmap cache; any
								// exception, such as no cached image, leaves the default image and
								// still shows the toast.
								try {
									iv_avatar.setImageDrawable(new BitmapDrawable(rosemaryHttp.getCachedBitmap(user.pubavatar)));
								} catch(Exception e) {
									// Blank Ignore
								}
								TextView tv_username = (TextView)layout.findViewById( Resource.R("R.id.unity_AutoLogin_Username") );
								tv_username.setText(user.nickname);
								TextView tv_welcome = (TextView)layout.findViewById( Resource.R("R.id.unity_AutoLogin_Welcome") );
								tv_welcome.setText( mainActivity.getString(Resource.R("R.string.HUB_TEXT_WELCOMEBACK")));
								layout.setVisibility(View.VISIBLE);
								toast.setDuration(Toast.LENGTH_SHORT);
								toast.setView(layout);
								toast.show();
							}
						});
					}

					// Old credentials are always cleared first, so after a guest login nothing is
					// stored and a later AutoLogin reports "no sessionkey found".
					LocalStorage.removeDataValueWithKey(mainActivity, HUB_TMP_UID, HUB_TMP_DID, HUB_TMP_SESSIONKEY);
					// Only a registered user's uid, did and session key are saved for AutoLogin,
					// and only then is the nickname recorded as the last login id.
					if( !user.isTemp() )
					{
						HashMap<String,String> hmKVP = new HashMap<String, String>();
						hmKVP.put(HUB_TMP_UID, user.uid);
						hmKVP.put(HUB_TMP_DID, user.did);
						hmKVP.put(HUB_TMP_SESSIONKEY, user.sessionkey);
						
						LocalStorage.setHashValueWithKey(mainActivity, hmKVP);
						CSHub.setLastLoginID(user.nickname);
					}
	            }
	        }
			
        	/*	This method will be called when user is logged out.
        	 */
			@Override
			public void userLoggedOut(User user) {
				// Dropping the stored session on logout means AutoLogin cannot restore a session
				// the user has ended.
				LocalStorage.removeDataValueWithKey(mainActivity, HUB_TMP_UID, HUB_TMP_DID, HUB_TMP_SESSIONKEY);
				
			}

			@Override
			public void onDashboardAppear() {
				// Records who was logged in as the dashboard opens, so onDashboardDisappear can
				// tell whether the dashboard changed the session.
				if( CSHub.isUserLoggedIn() )
				{
					final CurrentUser _curUser = CSHub.getCurrentUser();
					if( _curUser != null )
						strLoginUIDOnDashboardOpen = _curUser.uid;
				}
				
			}

			@Override
			public void onDashboardDisappear() {
				
				// Four cases: nobody before and someone now gives a login event; someone before
				// and nobody now gives a logout event; a different uid now gives logout then
				// login; the same uid gives no event.
				if( strLoginUIDOnDashboardOpen == null )
				{
					if( CSHub.isUserLoggedIn() )
					{
						InvokeEventCallback(RET_MESSAGE_EVENT_DASHBOARD_LOGIN);
					}
				}
				else
				{
					if( !CSHub.isUserLoggedIn() )
					{
						InvokeEventCallback(RET_MESSAGE_EVENT_DASHBOARD_LOGOUT);
					}
					else
					{
						// user가 갈린경우 로그아웃 후 로그인 시켜줌..
						final CurrentUser _curUser = CSHub.getCurrentUser();
						// A uid change means the account was switched inside the dashboard; Unity
						// gets logout before login so it can tear down the old player before
						// loading the new one.
						if( _curUser != null && !strLoginUIDOnDashboardOpen.equals(_curUser.uid) )
						{
							InvokeEventCallback(RET_MESSAGE_EVENT_DASHBOARD_LOGOUT);
							InvokeEventCallback(RET_MESSAGE_EVENT_DASHBOARD_LOGIN);
						}
					}
				}
				
				// Reset so the next dashboard session starts without a stale snapshot.
				strLoginUIDOnDashboardOpen = null;
				
			}
		};
		
		// After this call CSHub reports logins and dashboard changes through the delegate above.
		CSHub.initialize( mainActivity, settings, delegate );
		
		
		// The TempUser starts locked; DashBoardOpenForJoinAsGuestTrans and GuestLogin unlock it
		// only around their guest operations and lock it again afterwards.
		TempUser.getInstance().setLock(true);
		
		// Set last, after CSHub is initialized, because every entry point tests this flag before
		// using CSHub.
		bCheckInitialize = true;
		
	}
	
	// Unity에서 이벤트를 받기위한 CallBack함수 등록..
	public void SetEventCBFunction(String strGameObject, String strCallback)
	{
		// Calls made before Initialize are ignored and leave the previous target in place. Both
		// arguments must be non-null, since length() is called on them.
		if( bCheckInitialize )
		{
			// An empty string clears the target, which turns off event delivery until a non-empty
			// name is set again.
			if( strGameObject.length() == 0 )
				eventCBGameObject = null;
			else
				eventCBGameObject = strGameObject;
			
			
			if( strCallback.length() == 0 )
				eventCBCallback = null;
			else
				eventCBCallback = strCallback;
		}
	}
	// event callback을 호출해주는 함수. JSON message를 String형태로 만들어서 넘겨준다.
	private void InvokeEventCallback(String strJSONMessage)
	{
		// Events are dropped silently when the module is not initialized or no target is
		// registered; nothing is queued for later.
		if( bCheckInitialize  )
		{
			if( eventCBGameObject != null && eventCBCallback != null )
			{
				try
				{
					JSONObject objJSON = new JSONObject();
					objJSON.put(RET_RESULT, RET_RESULT_SUCCESS);
					objJSON.put(RET_MESSAGE, strJSONMessage);
					
					// Unity receives, for example,
					// {"result":"success","message":"dashboard_logout"} on the registered
					// GameObject and method.
					UnityPlayer.UnitySendMessage(eventCBGameObject, eventCBCallback, objJSON.toString());
				}
				catch(JSONException e)
				{
					
				}
				
			}
		}
	}
	
	public void DashBoardOpen()
	{
		if( bCheckInitialize  )
		{
			// Dashboard.open touches UI, so it is posted to the UI thread; the call returns before
			// the dashboard appears.
			mainActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                	Dashboard.open();
                }
            });			
		}
	}
	
	public void DashBoardOpenForJoin()
	{
		if( bCheckInitialize  )
		{
			mainActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                	Dashboard.startJoinPage(mainActivity);
                }
            });
		}
	}
	
	public void DashBoardOpenForJoinAsGuestTrans()
	{
		if( bCheckInitialize  )
		{
			// The join page is opened only when a guest user both exists and is the logged-in
			// current user; otherwise the call does nothing and sends no reply.
			if( TempUser.getInstance().isExist() && CSHub.getCurrentUser() != null && CSHub.isUserLoggedIn() && CSHub.getCurrentUser().isTemp() )
			{
				// The TempUser stays unlocked while the join page is open; OnResultFromJoin locks
				// it again when Unity reports the outcome.
				TempUser.getInstance().setLock(false);
				mainActivity.runOnUiThread( new Runnable() {
	                @Override
	                public void run() {
	                	Dashboard.startJoinPage(mainActivity);
	                }
	            });
			}
		}
	}
	
	public void OnResultFromJoin(final boolean bJoinSuccess)
	{
		// Locking first means the TempUser ends locked even when the current user is no longer a
		// guest or the join failed.
		TempUser.getInstance().setLock(true);
		if( TempUser.getInstance().isExist() && CSHub.getCurrentUser() != null && CSHub.isUserLoggedIn() && CSHub.getCurrentUser().isTemp() )
		{
			if( bJoinSuccess )
			{
				// The guest record is unlocked only long enough to remove it, since the guest
				// account has been converted by the successful join.
				TempUser.getInstance().setLock(false);
				TempUser.getInstance().remove();
				TempUser.getInstance().setLock(true);
				// Only a successful join by the current guest raises join_as_guest; a failed join
				// sends no event.
				InvokeEventCallback(RET_MESSAGE_EVENT_JOIN_AS_GUEST);
			}
		}
	}
	
	// Login with gamername password
	public void Login(final String unityGameObject, final String unityCallback, String gamername, String password )
	{		
		
		// module initialize
		if( !bCheckInitialize )
		{
			// Replies go to the GameObject passed in, not the event target, so every request call
			// can report this error even before Initialize.
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}

		
		
		// 현재 로그인 / 로그아웃 처리중인가..
		if( flagLogin )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("can't login when login/logout processing..") );
			return;
		}
		
		// Flag On
		flagLogin = true;
		
		// 로그인 되어있나 체크
		if( CSHub.isUserLoggedIn() )
		{
			// Flag Off
			flagLogin = false;
			
			// flagLogin was set before this check, so it is cleared here to avoid blocking later
			// login attempts.
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("allredy logined.") );
			return;
		}

		
		// The delegate's success and failure paths each clear flagLogin before replying, so a
		// finished request always frees the next login or logout.
		AsyncLogin asyncLogin = new AsyncLogin(mainActivity, new AsyncDelegateLogin() {

			@Override
			public void onSuccess(CurrentUser cuser) {
				// 로그인 성공 이후 처리할 부분
				SessionStore.clear(mainActivity);
							
				flagLogin = false;
				
				try
				{
					JSONObject objRet = new JSONObject();
					objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
					
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
					
				}
				catch (JSONException e)
				{
					// An empty string is sent if building the success JSON fails, so Unity must
					// treat an empty reply as unknown rather than as a parse of the usual
					// envelope.
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "" );
				}
					
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {
				flagLogin = false;
				
				// A null message from the Hub is replaced with a fixed text so the failure JSON
				// always carries a message.
				if(message == null)
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Login failed. Please Try Again.") );
				else
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(message) );
			}
		} );
		// The reply reaches Unity only from the delegate callback, after this method has returned.
		asyncLogin.request( gamername, password );
	}
	
	// logout
	public void Logout(final String unityGameObject, final String unityCallback)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}

		
		
		// 현재 로그인 / 로그아웃 처리중인가..
		if( flagLogin )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("can't logout when login/logout processing..") );
			return;
		}
		
		// Flag On
		flagLogin = true;
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			// Flag Off
			flagLogin = false;
			
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("already logouted.") );
			return;
		}
		
		// Logout success and failure both clear flagLogin; stored credentials are removed by the
		// delegate's userLoggedOut hook, not here.
		AsyncLogout asyncLogout = new AsyncLogout(mainActivity, new AsyncDelegateLogout() {

			@Override
			public void onSuccess(User user) {
				// 로그아웃 성공 이후 처리할 부분
				SessionStore.clear(mainActivity);
							
				flagLogin = false;
				
				try
				{
					JSONObject objRet = new JSONObject();
					objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
					
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
					
				}
				catch (JSONException e)
				{
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "" );
				}
				
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {
				flagLogin = false;
				
				if(message == null)
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Loginout failed. Please Try Again.") );
				else
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(message) );
				
			}
		} );
		// Like Login, the result is reported asynchronously through the delegate.
		asyncLogout.request();
		
	}
	
	// AutoLogin
	public void AutoLogin(final String unityGameObject, final String unityCallback) 
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}

		
		
		// 현재 로그인 / 로그아웃 처리중인가..
		if( flagLogin )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("can't AutoLogin when login/logout processing..") );
			return;
		}
		
		// Flag On
		flagLogin = true;
		
		// 로그인 되어있나 체크
		if( CSHub.isUserLoggedIn() )
		{
			// Flag Off
			flagLogin = false;
			
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("allredy logined.") );
			return;
		}
		
		// These values were saved by userLoggedIn after a previous non-guest login and cleared on
		// each logout or new login.
		final String strUID = LocalStorage.getDataValueWithKey(mainActivity, HUB_TMP_UID);
		final String strDID =  LocalStorage.getDataValueWithKey(mainActivity, HUB_TMP_DID);
		final String strSessionkey =  LocalStorage.getDataValueWithKey(mainActivity, HUB_TMP_SESSIONKEY);
		
		// All three values must be present and non-empty; if any is missing the session-key login
		// is not attempted.
		if( strUID != null && strUID.length() != 0 && strDID != null && strDID.length() != 0 && strSessionkey != null && strSessionkey.length() != 0 )
		{
			AsyncSessionKeyLogin asyncSessionKeyLogin = new AsyncSessionKeyLogin(mainActivity, new AsyncDelegateSessionKeyLogin() 
			{	
				@Override
				public void onSuccess(CurrentUser user) 
				{
					flagLogin = false;
					
					try
					{
						JSONObject objRet = new JSONObject();
						objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
						
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
						
					}
					catch (JSONException e)
					{
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "" );
					}
					
				}
				
				@Override
				public void onFail(Object returnObj, String code, String message) {
					flagLogin = false;
					
					if(message == null)
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("SessionLogin failed. Please Try Again.") );
					else
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(message) );
					
				}
			});
			
			// The stored uid, did and session key are sent together; the reply to Unity comes from
			// the delegate above.
			asyncSessionKeyLogin.request(strUID, strDID, strSessionkey);
		}
		else
		{
			// Flag Off
			flagLogin = false;
			
			// No saved session is not an error inside the Hub, but Unity still gets a failure
			// reply so it can offer a normal login.
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("no sessionkey found.") );
			
		}
	}
	
	public void GuestLogin(final String unityGameObject, final String unityCallback) 
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}

		
		
		// 현재 로그인 / 로그아웃 처리중인가..
		if( flagLogin )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("can't GuestLogin when login/logout processing..") );
			return;
		}
		
		// Flag On
		flagLogin = true;
		
		// 로그인 되어있나 체크
		if( CSHub.isUserLoggedIn() )
		{
			// Flag Off
			flagLogin = false;
			
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("allredy logined.") );
			return;
		}
		
		// 실제 게스트 로그인 처리..
		TempUser.getInstance().setLock(false);
		// The body runs on a new thread, so the semaphore wait does not block the calling thread.
		new Thread( new Runnable()
		{
			
			@Override
			public void run() {
				// One permit: when no guest exists, the first acquire takes it and the join
				// callback returns it, so the second acquire waits for the join; when a guest
				// exists, the second acquire succeeds at once.
				Semaphore sema = new Semaphore(1);
				try {
					
					// A guest account is created only once and then reused by later guest logins.
					if( !TempUser.getInstance().isExist() )
					{
						// The join callbacks release the permit on success and on failure alike,
						// so the wait below always ends once the join reports.
						sema.acquire();
						TempUser.getInstance().join(new TempUser.AsyncDelegateJoinTempUser() {
							
							@Override
							public void onSuccess(String uid, String nickname, String pw) {
								
								sema.release();
								
							}
							
							@Override
							public void onFail(Object returnObj, String code, String message) {
								
								sema.release();
								
							}
						});
					}
					
					// After this point either the join has finished or no join was needed; the
					// check below decides which case happened.
					sema.acquire();
					
					// tempUser exist일때만..
					if( !TempUser.getInstance().isExist() )
					{
						// A failed join leaves no guest, so the TempUser is locked again and
						// flagLogin cleared before the failure reply.
						TempUser.getInstance().setLock(true);
						flagLogin = false;
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Failed to GuestUser genaration. please try again") );
					}
					else
					{
						// 게스트 로그인
						TempUser.getInstance().login(new AsyncDelegateLogin() {
							
							@Override
							public void onSuccess(CurrentUser cuser) {

								// The guest user is registered both with CSHub and with its
								// internal instance before the success reply, so later checks of
								// CSHub.isUserLoggedIn see the guest.
								CSHub.loginUser(cuser);
								CSHubInternal.getInstance().loginUser(cuser);
								
								TempUser.getInstance().setLock(true);
								flagLogin = false;
								
								try
								{
									JSONObject objRet = new JSONObject();
									objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
									
									UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
									
								}
								catch (JSONException e)
								{
									UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "" );
								}
									
							}
							
							@Override
							public void onFail(Object returnObj, String code, String message) {
								
								TempUser.getInstance().setLock(true);
								flagLogin = false;
								UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Failed to Login as Guest. please try again") );
								
							}
						});
					}
					
												
				
				} catch (InterruptedException e) {
					
					// An interrupted wait ends the attempt with the same cleanup as a failure:
					// TempUser locked and flagLogin cleared.
					TempUser.getInstance().setLock(true);
					flagLogin = false;
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Sema acquire error") );
				}
				
			}
		}).start();
	}
	// ------------------------------------------------------------------------
	//        end HUB Basic Feature [ Initialize(Logging) / Login ]
	// ------------------------------------------------------------------------

	
	
	// ------------------------------------------------------------------------
	//        begin getPlayerInfo(currentUser)
	// ------------------------------------------------------------------------

	public void GetPlayerInfo(final String unityGameObject, final String unityCallback)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}

		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		// isUserLoggedIn is checked first, and this null test covers a logged-in state with no
		// current user object.
		final CurrentUser _curUser = CSHub.getCurrentUser();
		
		if( _curUser == null )
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
		else
		{

			try
			{
				JSONObject objRet = new JSONObject();
				objRet.put( RET_RESULT, RET_RESULT_SUCCESS );
				
				if( _curUser.isTemp() )
				{
					// guest 인경우 UID, nickname을 제외한 나머지는 n/a 라고 날린다....
					objRet.put( RET_USER_INFO_UID, _curUser.uid );
					// For a guest only uid and nickname are real; every other field is "n/a", and
					// the uid is sent without a null check.
					objRet.put(RET_USER_INFO_EMAIL, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_NICK_NAME, _curUser.nickname == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.nickname );
					objRet.put(RET_USER_INFO_PHONE_NUMBER, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_COUNTRY_CODE, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_COUNTRY_NAME, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_AVATAR_URL, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_COMMENT, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_BIRTHDAY, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_GENDER, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_BLOOD_TYPE, RET_USER_INFO_TEMP_DEFAULT);
					objRet.put(RET_USER_INFO_FRIEND_COUNT, RET_USER_INFO_TEMP_DEFAULT);					
				}
				else
				{
					// For a registered user each null field becomes "n/a" while present values
					// pass through unchanged.
					objRet.put( RET_USER_INFO_UID, _curUser.uid == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.uid );
					objRet.put(RET_USER_INFO_EMAIL, _curUser.email == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.email );
					objRet.put(RET_USER_INFO_NICK_NAME, _curUser.nickname == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.nickname );
					objRet.put(RET_USER_INFO_PHONE_NUMBER, _curUser.phonenumber == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.phonenumber );
					objRet.put(RET_USER_INFO_COUNTRY_CODE, _curUser.countryCode == null ? RET_USER_INFO_TEMP_DEFAULT: _curUser.countryCode );
					objRet.put(RET_USER_INFO_COUNTRY_NAME, _curUser.countryName == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.countryName );
					objRet.put(RET_USER_INFO_AVATAR_URL, _curUser.pubavatar == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.pubavatar );
					objRet.put(RET_USER_INFO_COMMENT, _curUser.comment == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.comment );
					objRet.put(RET_USER_INFO_BIRTHDAY, _curUser.birthday == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.birthday );
					objRet.put(RET_USER_INFO_GENDER, _curUser.gender == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.gender );
					objRet.put(RET_USER_INFO_BLOOD_TYPE, _curUser.bloodtype == null ? RET_USER_INFO_TEMP_DEFAULT : _curUser.bloodtype );
					// Friend count is the sum of game and other friends sent as a string; for
					// example 3 game friends and 2 others give "5". With no friends manager it is
					// "n/a".
					objRet.put(RET_USER_INFO_FRIEND_COUNT, (_curUser.getFriendsManager() == null ? RET_USER_INFO_TEMP_DEFAULT : String.valueOf(_curUser.getFriendsManager().game_friends_count + _curUser.getFriendsManager().other_friends_count) ));
				}				
				
				
				
				UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
			}
			catch (JSONException e)
			{
				UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
			}
		
		}
			
		
	}
	// ------------------------------------------------------------------------
	//        end getPlayerInfo(currentUser)
	// ------------------------------------------------------------------------


	
	// ------------------------------------------------------------------------
	//        Begin Friend List
	// ------------------------------------------------------------------------
	public void GetFriendList(final String unityGameObject, final String unityCallback, final int count, final int offset)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}

		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		// The current user is captured before the request so the whole request uses the same
		// account.
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}
		
		// Calling run() rather than start() executes the body on the calling thread, so the
		// web-service call blocks the caller until it returns.
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				
				RosemaryWSFriend rosemaryFriend = new RosemaryWSFriend();
				// Requests one page of all friend types: count entries starting at offset, for the
				// current user's own uid.
				HashMap<String, Object> result = rosemaryFriend.friendList( currentUser, currentUser.uid, count, offset, RosemaryType.FriendType.All.getCode() );
				
				try
				{
					// The code treats result "100" as success; any other value or a missing key
					// falls to the error path below.
					if (result.containsKey("result") && ((String) result.get("result")).equals("100"))
					{
						// Viewing Results
						// get Save data
						ArrayList<User> friends = (ArrayList<User>) result.get("friends");
	
						// Viewing
						JSONObject objRet = new JSONObject();
						objRet.put( RET_RESULT, RET_RESULT_SUCCESS );
						
						
						JSONArray jarr = new JSONArray();
						
						//  friends view.
						for( int i=0; i < friends.size(); ++i )
						{
							JSONObject objUser = new JSONObject();
							// Friend values are written as they come, without the "n/a"
							// substitution; JSONObject.put with a null value removes the key, so a
							// friend with no comment has no comment field.
							objUser.put( RET_USER_INFO_UID, friends.get(i).uid );
							objUser.put( RET_USER_INFO_NICK_NAME, friends.get(i).nickname );
							objUser.put( RET_USER_INFO_AVATAR_URL, friends.get(i).pubavatar ); 
							objUser.put( RET_USER_INFO_COMMENT, friends.get(i).comment );
							objUser.put( RET_USER_INFO_COUNTRY_CODE, friends.get(i).countryCode );
							objUser.put( RET_USER_INFO_FRIEND_TYPE, friends.get(i).friendtype );
							
							jarr.put( objUser );
						}
						
						objRet.put( RET_FRIENDS, jarr );
						
						
						
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
					}
					else
					{
						String strResultMsg = new String("");
						if (result.containsKey("resultmsg")) 
						{
							try
							{
								// resultmsg is split on "|" and the second part is used; for
								// example "E12|Session expired" gives "Session expired". A value
								// with fewer than two parts throws and falls back to the offline
								// message below.
								List msgValues = Util.stringToArrayListByToken((String) result.get("resultmsg"), "|");
								strResultMsg = (String) msgValues.get(1);
							}
							catch(Exception e)
							{
								// Any parse failure is reported with the localized network-offline
								// text from the app's string resources.
								strResultMsg = mainActivity.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
							}
							
						}
						else
						if (result.containsKey("errormsg")) {
							strResultMsg = (String) result.get("errormsg");
						}
						else 
						{
							// Used when the response has neither resultmsg nor errormsg.
							strResultMsg = "failed to parssing error";
						}
						
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(strResultMsg) );
					}
				}
				catch (JSONException e)
				{
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
				}

			}
				
		}).run();
	}
	// ------------------------------------------------------------------------
	//        end Friend List
	// ------------------------------------------------------------------------
	

	
	
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////	
	
	
	// ------------------------------------------------------------------------
	//        Begin Friend Profile
	// ------------------------------------------------------------------------	
	public void GetFriendProfile(final String unityGameObject, final String unityCallback, final String uidFriend)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}
		
		// Created lazily with three permits, so at most three profile requests hold a permit at
		// once and further calls wait in their threads.
		if( semaFriendProfile == null )
			semaFriendProfile = new Semaphore(3);
		
		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}
		
		// Unlike the other request methods this one starts a real thread, because acquiring the
		// semaphore may block.
		new Thread( new Runnable() {
			
			@Override
			public void run() {			
				
				try {
					// The permit is held until the profile callback answers; each success, JSON
					// failure and request failure path below releases it before replying.
					semaFriendProfile.acquire();
				} catch (InterruptedException e) {
					semaFriendProfile.release();
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Semaphore acquire failed..") );
					return;
				}
				
				// The friend is looked up by uid on behalf of the current user; the two zero
				// arguments are passed as given.
				new AsyncFriendProfile(mainActivity, new AsyncDelegateFriendProfile() {

					@Override
					public void onSuccess(final User friend, final ArrayList<User> test,
							int cnt, ArrayList<GameItem> item, int cnt2) {
						
						JSONObject objRet = new JSONObject();
						
						try {
							objRet.put( RET_RESULT, RET_RESULT_SUCCESS );						
							// Every field is null-checked here, so a friend profile always has all
							// keys, with "n/a" for missing values.
							objRet.put( RET_USER_INFO_UID, friend.uid == null ? RET_USER_INFO_TEMP_DEFAULT : friend.uid );
							objRet.put(RET_USER_INFO_EMAIL, friend.email == null ? RET_USER_INFO_TEMP_DEFAULT : friend.email);
							objRet.put(RET_USER_INFO_NICK_NAME, friend.nickname == null ? RET_USER_INFO_TEMP_DEFAULT : friend.nickname );
							objRet.put(RET_USER_INFO_PHONE_NUMBER, friend.phonenumber == null ? RET_USER_INFO_TEMP_DEFAULT : friend.phonenumber);
							objRet.put(RET_USER_INFO_COUNTRY_CODE, friend.countryCode == null ? RET_USER_INFO_TEMP_DEFAULT : friend.countryCode);
							objRet.put(RET_USER_INFO_COUNTRY_NAME, friend.countryName == null ? RET_USER_INFO_TEMP_DEFAULT : friend.countryName);
							objRet.put(RET_USER_INFO_AVATAR_URL, friend.pubavatar == null ? RET_USER_INFO_TEMP_DEFAULT : friend.pubavatar);
							objRet.put(RET_USER_INFO_COMMENT, friend.comment == null ? RET_USER_INFO_TEMP_DEFAULT : friend.comment);
							objRet.put(RET_USER_INFO_BIRTHDAY, friend.birthday == null ? RET_USER_INFO_TEMP_DEFAULT : friend.birthday);
							objRet.put(RET_USER_INFO_GENDER, friend.gender == null ? RET_USER_INFO_TEMP_DEFAULT : friend.gender);
							objRet.put(RET_USER_INFO_BLOOD_TYPE, friend.bloodtype == null ? RET_USER_INFO_TEMP_DEFAULT : friend.bloodtype);
							objRet.put(RET_USER_INFO_FRIEND_TYPE, friend.friendtype == null ? RET_USER_INFO_TEMP_DEFAULT : friend.friendtype);
						}
						catch (JSONException e) 
						{
							// The permit is returned before replying so a JSON failure does not
							// keep a slot occupied.
							semaFriendProfile.release();
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
							return;
						}
						
						// Release happens before the send so the next waiting request can start
						// while Unity handles this reply.
						semaFriendProfile.release();
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );
						return;
					}
					
					@Override
					public void onFail(Object returnObj, String code, String message) {
						
						// Failure also releases its permit first; a null message is replaced with
						// fixed text.
						semaFriendProfile.release();
						if( message == null )
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate friend profile failed.. please try again") );
						else
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(message) );
						
						return;
						
					}
				}).request(currentUser, uidFriend, 0, 0);
				

			}
				
		}).start();
	}
	// ------------------------------------------------------------------------
	//        end Friend Profile
	// ------------------------------------------------------------------------
	

	
	
	// ------------------------------------------------------------------------
	//        begin GameData Check
	// ------------------------------------------------------------------------	
	public void GameDataCheck(final String unityGameObject, final String unityCallback)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}
		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}	
		
		if( currentUser.isTemp() )
		{
			// All four game-data methods refuse guest users before contacting the server.
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Guest User Can't use GameData API") );
			return;
		}
		
		// run() executes the check synchronously on the calling thread.
		new Thread( new Runnable() {
			
			@Override
			public void run() {		
				
				RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> returnData = rosemaryWSGameData.checkGameData(currentUser.uid);
				
				// The response must report result "100" and a count; the count tells how many
				// entries of idList to scan.
				if (returnData.containsKey("result") && ((String) returnData.get("result")).equals("100")) 
				{
					if (returnData.containsKey("count"))
					{
						// count arrives as a string and is parsed; idList must hold at least that
						// many entries.
						int count = Integer.parseInt( (String)returnData.get("count") );
						try
						{
							JSONObject objRet = new JSONObject();
							
							for (int i = 0; i < count; i++) {						
								// The first id equal to unity_gamedata ends the scan with "exist";
								// for example an idList of ["slotA","unity_gamedata"] with count 2
								// matches on the second entry.
								if( ((ArrayList<String>)returnData.get("idList")).get(i).equals(GAME_DATA_ID) ){
									objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
									objRet.put( RET_GAMEDATA_CHECK, RET_GAMEDATA_CHECK_EXIST );
									UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );									
									return;
								}
							}
							
							// Reached when no listed id matches, including a count of zero; the
							// reply is still a success with "not exist".
							objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
							objRet.put( RET_GAMEDATA_CHECK, RET_GAMEDATA_CHECK_NO_EXIST );
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );				
							return;
						
						}
						catch(JSONException e)
						{
							semaFriendProfile.release();
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
							return;
						}
					}
					else
					{
						// A "100" result without a count is reported as an unexpected response
						// rather than as "not exist".
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("unexpected response.") );
						return;
					}
				}
				else
				{
					// Error text is chosen in the same order as the friend list: the second part
					// of resultmsg, then errormsg, then a fixed message.
					String strResultMsg = new String("");
					if (returnData.containsKey("resultmsg")) 
					{
						try
						{
							List msgValues = Util.stringToArrayListByToken((String) returnData.get("resultmsg"), "|");
							strResultMsg = (String) msgValues.get(1);
						}
						catch(Exception e)
						{
							strResultMsg = mainActivity.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}
						
					}
					else
					if (returnData.containsKey("errormsg")) {
						strResultMsg = (String) returnData.get("errormsg");
					}
					else 
					{
						strResultMsg = "failed to parssing error";
					}
					
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(strResultMsg) );
					return;
				}
			}
		}).run();
		
	}
	// ------------------------------------------------------------------------
	//        end GameData Check
	// ------------------------------------------------------------------------
	
	
	// ------------------------------------------------------------------------
	//        begin GameData Upload
	// ------------------------------------------------------------------------
	public void GameDataUpload(final String unityGameObject, final String unityCallback,final boolean overwrite ,final byte[] data)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}
		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}	
		
		if( currentUser.isTemp() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Guest User Can't use GameData API") );
			return;
		}
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {		
				
				
				RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
				// The payload is base64-encoded for transport and sent with its lowercase MD5
				// hash; overwrite maps to "YES" or "NO", and the slot id is always unity_gamedata.
				final HashMap<String,String> returnData = rosemaryWSGameData.uploadGameData(currentUser.uid, overwrite ? "YES" : "NO", GAME_DATA_ID, new String(Util.encodeBase64(data)), Util.getMD5Hash(data).toLowerCase());
				
				if (returnData.containsKey("result") && ((String) returnData.get("result")).equals("100")) 
				{
					// Upload is a two-step exchange: only after the first step returns "100" is
					// the complete call made for the same uid and slot.
					final HashMap<String, String> returnDataComplete = rosemaryWSGameData.uploadGameDataComplete(currentUser.uid,GAME_DATA_ID );
					
					// Unity gets success only when both steps report "100"; a failure in the
					// complete step is reported with that step's own message.
					if (returnDataComplete.containsKey("result") && ((String) returnDataComplete.get("result")).equals("100")) {
						
						try {
							JSONObject objRet = new JSONObject();
							
							objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );		
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
						}	
						
					} else {
						// Error text from the complete step follows the same order: resultmsg part
						// two, then errormsg, then fixed text.
						String strResultMsg = new String("");

						if (returnDataComplete.containsKey("resultmsg")) {
							
							try
							{
								List msgValues = Util.stringToArrayListByToken((String) returnDataComplete.get("resultmsg"), "|");
								strResultMsg = (String) msgValues.get(1);
							}
							catch(Exception e)
							{
								strResultMsg = mainActivity.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
							}
							
						} else if (returnDataComplete.containsKey("errormsg")) {
							strResultMsg = (String) returnDataComplete.get("errormsg");
						} else {
							strResultMsg = "failed to parssing error";
						}
						
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(strResultMsg) );
					}					
					return;
					
				} 
				else
				{
					// Reached when the first upload step fails; the complete step is never called
					// in this case.
					String strResultMsg = new String("");
					
					if (returnData.containsKey("resultmsg")) 
					{
						
						try
						{
							List msgValues = Util.stringToArrayListByToken((String) returnData.get("resultmsg"), "|");
							strResultMsg = (String) msgValues.get(1);
						}
						catch(Exception e)
						{
							strResultMsg = mainActivity.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}
						
					}
					else
					if (returnData.containsKey("errormsg")) {
						strResultMsg = (String) returnData.get("errormsg");
					}
					else 
					{
						strResultMsg = "failed to parssing error";
					}
					
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(strResultMsg) );
					return;
				}
			}
		}).run();	
	}
	// ------------------------------------------------------------------------
	//        end GameData Upload
	// ------------------------------------------------------------------------
	
	
	// ------------------------------------------------------------------------
	//        begin GameData Download
	// ------------------------------------------------------------------------
	public void GameDataDownload(final String unityGameObject, final String unityCallback)
	{
				
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}
		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}	
		
		if( currentUser.isTemp() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Guest User Can't use GameData API") );
			return;
		}
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {		
				
				RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
				// Downloads the single unity_gamedata slot for the current user synchronously on
				// the calling thread.
				HashMap<String,String> returnData = rosemaryWSGameData.downloadGameData(currentUser.uid, GAME_DATA_ID);
				
				if (returnData.containsKey("result") && ((String) returnData.get("result")).equals("100")) 
				{
					// A "100" result must also carry "data"; without it Unity gets the plain
					// string "invalid data downloaded." rather than the JSON envelope.
					if( returnData.containsKey("data") )
					{
						try
						{
							// data get
							String buf = returnData.get("data");
							
							
							// The decoded bytes replace any previous download in
							// GameDataDownloaded before the success reply is sent.
							GameDataDownloaded = Util.decodeBase64(buf.getBytes());
							
							JSONObject objRet = new JSONObject();
							objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
							
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );		
						}
						catch (JSONException e) 
						{
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
						}
						
						
					}
					else
					{
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "invalid data downloaded." );						
					} 
					return;
					
				} 
				else
				{
					// Failure messages are derived in the same order as the other game-data calls.
					String strResultMsg = new String("");
					
					if (returnData.containsKey("resultmsg")) 
					{						
						try
						{
							List msgValues = Util.stringToArrayListByToken((String) returnData.get("resultmsg"), "|");
							strResultMsg = (String) msgValues.get(1);
						}
						catch(Exception e)
						{
							strResultMsg = mainActivity.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}
						
					}
					else
					if (returnData.containsKey("errormsg")) {
						strResultMsg = (String) returnData.get("errormsg");
					}
					else 
					{
						strResultMsg = "failed to parssing error";
					}
					
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(strResultMsg) );
					return;
				}
				
			}
		}).run();
	}
	// ------------------------------------------------------------------------
	//        end GameData Download
	// ------------------------------------------------------------------------
	
	
	// ------------------------------------------------------------------------
	//        begin GameData DownloadComplete
	// ------------------------------------------------------------------------
	public void GameDataDownloadComplete(final String unityGameObject, final String unityCallback)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}
		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}	
		
		if( currentUser.isTemp() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Guest User Can't use GameData API") );
			return;
		}
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {		
				
				RosemaryWSGameData rosemaryWSGameData = new RosemaryWSGameData();
				// Sends the download-complete notice for the same slot; the reply carries only
				// success or failure, no data.
				HashMap<String,String> returnData = rosemaryWSGameData.downloadGameDataComplete(currentUser.uid, GAME_DATA_ID);
				
				if (returnData.containsKey("result") && ((String) returnData.get("result")).equals("100")) 
				{
					try
					{
						JSONObject objRet = new JSONObject();						
						objRet.put( RET_RESULT, RET_RESULT_SUCCESS );

						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );		
					}					
					catch (JSONException e) 
					{
						UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("generate json failed.") );
					}
				}
				else
				{
					// The error message comes from resultmsg part two, then errormsg, then fixed
					// text, as in the other calls.
					String strResultMsg = new String("");
					
					if (returnData.containsKey("resultmsg")) 
					{						
						try
						{
							List msgValues = Util.stringToArrayListByToken((String) returnData.get("resultmsg"), "|");
							strResultMsg = (String) msgValues.get(1);
						}
						catch(Exception e)
						{
							strResultMsg = mainActivity.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}						
					}
					else
					if (returnData.containsKey("errormsg")) {
						strResultMsg = (String) returnData.get("errormsg");
					}
					else 
					{
						strResultMsg = "failed to parssing error";
					}
					
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(strResultMsg) );
				}					
				return;

			} // end run()
		
		}).run();
	} // end GameDataDownloadComplete(.)
	// ------------------------------------------------------------------------
	//        end GameData DownloadComplete
	// ------------------------------------------------------------------------
	
	
	// ------------------------------------------------------------------------
	//        begin GetProperty
	// ------------------------------------------------------------------------
	public String property = "";
	/**
	 * The value is not returned; it is left in the public property field, which the caller reads
	 * after this call.
	 */
	public void GetProperty(String key)
	{
		// Cleared first so a call before Initialize, with an unknown key or with no logged-in user
		// leaves an empty string rather than the previous value.
		property = "";
		if( bCheckInitialize )
		{
			// "property_udid" yields the current user's did and "property_session_key" yields the
			// session key; both need a logged-in current user.
			if( key.equals(PROPERTY_UDID) )
			{
				if( CSHub.isUserLoggedIn() )
				{
					final CurrentUser currentUser = CSHub.getCurrentUser();
					
					if( currentUser != null )
					{
						property = currentUser.did;
					}
				}
			}
			else if( key.equals(PROPERTY_SESSION_KEY) )
			{
				if( CSHub.isUserLoggedIn() )
				{
					final CurrentUser currentUser = CSHub.getCurrentUser();
					
					if( currentUser != null )
					{
						property = currentUser.sessionkey;
					}
				}
				
			}
		}
		
	}
	// ------------------------------------------------------------------------
	//        end GetProperty
	// ------------------------------------------------------------------------
	
	
	// ------------------------------------------------------------------------
	//        begin MessageWrite
	// ------------------------------------------------------------------------
	
	public void MessageWrite(final String unityGameObject, final String unityCallback, final String uidOpponent, final String strMessage)
	{
		// module initialize
		if( !bCheckInitialize )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("need to initialize module..") );
			return;
		}
		
		
		// 로그인 되어있나 체크
		if( !CSHub.isUserLoggedIn() )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("not logined.") );
			return;
		}
			
		final CurrentUser currentUser = CSHub.getCurrentUser();
		
		if( currentUser == null )
		{
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("internall error : no current user founded") );
			return;
		}	
		
		if( currentUser.isTemp() )
		{
			// Guests cannot send direct messages, matching the guest rule on the game-data calls.
			UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("Guest User Can't write message") );
			return;
		}
		
		new Thread( new Runnable()
		{

			@Override
			public void run()
			{
				// The message holds only the opponent uid and the text; the request is sent as the
				// current user captured above.
				final DirectMessage dmInfo = new DirectMessage();
				dmInfo.setOpponentUserUid(uidOpponent);
				dmInfo.setMsgContext(strMessage);
				
				// write
				new AsyncDMWrite(mainActivity, new AsyncDelegateDMWrite() {					
					// Success sends only the result key; an empty string is sent if building that
					// JSON fails.
					@Override
					public void onSuccess(Object returnObj) {
					
						try
						{
							JSONObject objRet = new JSONObject();
							objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
							
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );		
						}
						catch (JSONException e) 
						{
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "" );
						}	
					}
					
					@Override
					public void onFail(Object returnObj, String code, String message) {
						
						// A null failure message is replaced with fixed text so the failure JSON
						// always has a message.
						if( message == null)
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("sending message failed.. please try again") );
						else
							UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(message) );
					}
				}).request(currentUser, dmInfo, false );				
				
			}
		}).run();
	}	
	// ------------------------------------------------------------------------
	//        end MessageWrite
	// ------------------------------------------------------------------------
    
    
	// ------------------------------------------------------------------------
	//        begin Player Info Modify
	// ------------------------------------------------------------------------
	public void ModifiyGender(final String unityGameObject, final String unityCallback, String gender)
	{
		
		 // Sends the gender change directly, without the initialization and login checks the other
		 // request methods run first; the reply comes from the delegate.
		 new AsyncAccountInfoModify(mainActivity, new AsyncDelegateAccountInfoModify() {

			@Override
			public void onSuccess(CurrentUser user,
					com.daldavel.hub.api.CSHubType.HubAccountInfoType type,
					String modifiedvalue) {
				
				try
				{
					JSONObject objRet = new JSONObject();
					objRet.put(RET_RESULT, RET_RESULT_SUCCESS);
					
					// The modified value and user passed to onSuccess are not forwarded; Unity
					// receives only the success result.
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, objRet.toString() );		
				}
				catch (JSONException e) 
				{
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, "" );
				}	
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {

				// Failure replies carry the Hub's message, or fixed text when it is null.
				if( message == null )
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString("modifiying geder failed.. please try again") );
				else
					UnityPlayer.UnitySendMessage( unityGameObject, unityCallback, getFailedJSONString(message) );
			}
		}).request(CSHubType.HubAccountInfoType.HubAccountInfoType_Gender, gender, null);
		
	}
	// ------------------------------------------------------------------------
	//        end Player Info Modify
	// ------------------------------------------------------------------------

}
