/*
 * Checks whether this device may take part in a service event and reports one result code and
 * message to the registered OnResultCb. SVCCheck stores the service, promotion and user ids in
 * static fields, starts a looper thread and sends it message 0. That thread checks the locale and
 * any locally stored earlier result, then posts form data to the server and parses the XML reply.
 * Outcomes go back to the main handler as message numbers, which become codes, rows written
 * through IdentifyDB, and possibly a consent dialog that leads on to the join request (worker
 * message 1). Most state is static and shared by both handlers and every instance, so a second
 * check started before the first ends overwrites the same fields.
 */
package evnelix.android.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IdentifyPoint {
	
	/**
	 * Selects the server base in getOpenAPI_URL; "TEST", "test" and "ndera" also make the main
	 * handler wipe the local table after every message.
	 */
	private String OPENAPI_TYPE = "REAL"; // REAL.실서버 / TEST.테스트서버
	/**
	 * Only the exact value "Y" makes the worker's message 0 run chkLocale first; any other value
	 * skips the country check.
	 */
	private String OpenAPI_LOCALE = "Y";
	/**
	 * Written only by IF_SVCJoin and read by main message 1; it is not reset between runs.
	 */
	private String RESULT_CODE = "";
	private String RESULT_message = "";
 
	/**
	 * Set to null at the start of each request, so null afterwards means the request threw, got a
	 * non-200 reply or had no RESULT_CODE tag; the worker then sends message 999.
	 */
	private static String code = null;
	private static String message = null;
	/**
	 * Holds the reply's MSGVIEW text; "YES" makes main message 0 show the consent dialog instead
	 * of going straight to the join.
	 */
	private static String noti_check = "";
	private static String noti_message = "";
	/**
	 * Static, so SVCCheck(int) reuses the promotion id from any earlier call; requests include
	 * promotion_id only when it is above 0.
	 */
	private static int S_ID, P_ID = 0;
	private static String AD_USER = "";
	private static String resultMSG = "";
	/**
	 * When non-empty, this is sent with the join request and used as request_date in stored rows;
	 * when empty, insertDB stamps the current time.
	 */
	public static String first_time = "";
	/**
	 * The worker sets this to "0" or "1" for the request it is running, and a zero reply code is
	 * forwarded to the main handler under that same message number.
	 */
	private static String hcode = "";

	private static final String SDKVERSION = "1.11";
	public static final String TAG = "MHOWS";

	public interface OnResultCb {
		void OnResult(int resultcode, String resultmessage);
	}

	/**
	 * code=0 성공
	 */
	private final static int RESULT_SUCCESS = 0;
	/**
	 * code=2001 이미 리워드 지급됨
	 */
	private final static int RESULT_ALREADY_REWARDED = 2001;
	/**
	 * code=3001 진행 중인 이벤트 없음
	 */
	private final static int RESULT_NO_ONGOING_EVENT = 3001;
	/**
	 * code=4000 이미 참여한 서비스
	 */
	private final static int RESULT_ALREADY_JOINED = 4000;
	/**
	 * code=4001 이벤트 참여 이력 없음
	 */
	private final static int RESULT_NO_JOIN_HISTORY = 4001;
	/**
	 * code=5000 루팅된 단말
	 */
	private final static int RESULT_ROOTED_DEVICE = 5000;
	/**
	 * code=5001 네트워크 에러
	 */
	private final static int RESULT_NETWORK_ERROR = 5001;
	/**
	 * code=5002 정보제공 동의 거부함
	 */
	private final static int RESULT_CONSENT_DENIED = 5002;
	/**
	 * code=9999 시스템 오류
	 */
	private final static int RESULT_SYSTEM_ERROR = 9999;

	// 결과메시지
	/**
	 * code=0 정상처리됨
	 */
	private final static String MSG_SUCCESS = "정상처리되었습니다.";

	/**
	 * code=2001 이미 리워드 지급되었습니다.
	 */
	private final static String MSG_ALREADY_REWARDED = "이미 리워드 지급 되었습니다.";
	/**
	 * code=3001 진행 중인 이벤트가 없습니다.
	 */
	private final static String MSG_NO_ONGOING_EVENT = "진행중인 이벤트가 없습니다.";
	/**
	 * code=4000 이미 참여한 서비스입니다.
	 */
	private final static String MSG_ALREADY_JOINED = "이미 참여한 서비스 입니다.";
	/**
	 * code=4001 이벤트 참여 이력이 없습니다.
	 */
	private final static String MSG_NO_JOIN_HISTORY = "이벤트 참여 이력이 없습니다.";
	/**
	 * code=5000 루팅된 폰에서는 사용할 수 없습니다.
	 */
	private final static String MSG_ROOTED_DEVICE = "루팅된 폰에서는 사용할 수 없습니다.";
	/**
	 * code=5001 네트워크 연결이 정상적이지 않습니다.
	 */
	private final static String MSG_NETWORK_ERROR = "네트워크 연결이 정상적이지 않습니다.";
	/**
	 * code=5002 정보제공 동의 거부 하였습니다.
	 */
	private final static String MSG_CONSENT_DENIED = "정보제공 동의 거부 하였습니다.";
	/**
	 * code=9999 시스템오류
	 */
	private final static String MSG_SYSTEM_ERROR = "시스템오류";

	/**
	 * Static, so the context of the most recently constructed instance is used by every instance
	 * for dialogs, locale and telephony calls.
	 */
	static Context context;
	public static Handler handler;
	private static int resultCODE;
	private Handler mMainHandler;
	private Handler mChildHandler;
	String response;
	/**
	 * Every result path calls this with no null check, so setOnResultCb must run before SVCCheck;
	 * the last callback set applies to all instances.
	 */
	public static OnResultCb myCallback;
	/**
	 * Local store of per-service results; several end paths close it once their row is written.
	 */
	public IdentifyDB IdentifyDB;
	private String alertmsg = "";

	public void setOnResultCb(OnResultCb callback) {
		myCallback = callback;
	}

	/**
	 * Handler() binds to the calling thread's Looper and throws on a thread without one, so
	 * construct this on the UI thread, where the consent dialog can also be shown.
	 */
	public IdentifyPoint(Context con) {
		context = con;

		IdentifyDB = new IdentifyDB(context);
		// Turns message numbers from the worker into code/message pairs for the callback; for
		// example, message 7 reports 2001 with the already-rewarded text.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					// Reached after a check request whose code was "0"; a null here reports a
					// network error rather than going on to the join.
					if (code == null || message == null || noti_check == null) {
						resultCODE = RESULT_NETWORK_ERROR;
						resultMSG = "인터넷 연결이 정상적이지 않습니다.";
						myCallback.OnResult(resultCODE, resultMSG);
					} else {

						if (code.equals("5000")) {
							mChildHandler.sendEmptyMessage(5000);
						} else {
							// A MSGVIEW of "YES" shows the dialog (message 99); any other value
							// sends worker message 1, which runs the join request.
							if (noti_check.equals("YES")) {
								mMainHandler.sendEmptyMessage(99);
							} else {
								mChildHandler.sendEmptyMessage(1);
							}
						}
					}
				}
					break;
				case 1: {
					// A join code other than "0" is only recorded, with no callback; "0" reports
					// success, records 0 and closes the database.
					if (!RESULT_CODE.equals("0") || RESULT_CODE == null) {
						insertDB(S_ID, RESULT_CODE, first_time);
					} else {
						resultCODE = RESULT_SUCCESS;
						resultMSG = "정상처리되었습니다.";
						myCallback.OnResult(resultCODE, resultMSG);
						insertDB(S_ID, String.valueOf(resultCODE), first_time);
						IdentifyDB.close();
					}
				}
					break;
				case 2: {
					resultCODE = RESULT_NETWORK_ERROR;
					resultMSG = "네트워크 연결이 정상적이지 않습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 3: {
					resultCODE = RESULT_ALREADY_JOINED;
					resultMSG = "이미 참여한 서비스 입니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 5: {
					// The worker sends 5 for any non-zero server code; e.g. "4000" gives callback
					// 4000 with the server's message, and the stored row makes later checks stop
					// at main message 3 before any request. Non-numeric text makes parseInt throw.
					resultCODE = Integer.parseInt(code);
					resultMSG = message;
					insertDB(S_ID, String.valueOf(resultCODE), first_time);
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 6: {
					resultCODE = RESULT_CONSENT_DENIED;
					resultMSG = "정보제공 동의 거부 하였습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 7: {
					resultCODE = RESULT_ALREADY_REWARDED;
					resultMSG = "이미 리워드 지급 되었습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 8: {
					resultCODE = RESULT_NO_ONGOING_EVENT;
					resultMSG = "진행중인 이벤트가 없습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 9: {
					// 5005 has no named constant; it is the same value the worker looks for among
					// stored results.
					resultCODE = 5005;
					resultMSG = "Locale 정보 오류";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 10: {
					resultCODE = RESULT_NO_JOIN_HISTORY;
					resultMSG = "이벤트 참여 이력이 없습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 99: {
					// Shows the server's NOTIMSG text with Yes/No buttons; the dialog cannot be
					// cancelled, so one of the buttons decides the outcome.
					alertmsg = noti_message;

					AlertDialog.Builder alt_bld = new AlertDialog.Builder(
							context);
					alt_bld.setMessage(alertmsg)
							.setCancelable(false)
							.setPositiveButton("예",
									new DialogInterface.OnClickListener() {
										// Yes resumes the flow on the worker thread with the join
										// request.
										public void onClick(
												DialogInterface dialog, int id) {
											// Action for 'Yes' Button
											mChildHandler.sendEmptyMessage(1);
										}
									})
							.setNegativeButton(
									"아니오",
									new DialogInterface.OnClickListener() {
										// No reports consent denied and stores 5002, so a later
										// check for this service stops at main message 6 without a
										// network call.
										public void onClick(
												DialogInterface dialog, int id) {
											// Action for 'NO' Button
											resultCODE = RESULT_CONSENT_DENIED;
											resultMSG = "정보제공 동의 거부 하였습니다.";
											myCallback
													.OnResult(resultCODE, resultMSG);
											insertDB(S_ID,
													String.valueOf(RESULT_CONSENT_DENIED),
													first_time);
											IdentifyDB.close();
											// 다이얼로그 제거
											dialog.cancel();
										}
									});
					alt_bld.create();
					// Title for AlertDialog
					alt_bld.setTitle("INSTALL CUBE");
					alt_bld.show();
				}
					break;
				case 999: {
					// The worker sends 999 whenever a request left code null; 5003 is stored as
					// the result for the service before the network error is reported.
					insertDB(S_ID, "5003", first_time);
					IdentifyDB.close();
					resultCODE = RESULT_NETWORK_ERROR;
					resultMSG = "네트워크 연결이 정상적이지 않습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;
				case 5000:
					resultCODE = RESULT_ROOTED_DEVICE;
					resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
					myCallback.OnResult(resultCODE, resultMSG);
					break;
				case 9999: {
					resultCODE = RESULT_SYSTEM_ERROR;
					resultMSG = "시스템오류";
					myCallback.OnResult(resultCODE, resultMSG);
				}
					break;

				}
				// 디버깅시 사용...시작
				if (OPENAPI_TYPE.equals("TEST") || OPENAPI_TYPE.equals("test")
						|| OPENAPI_TYPE.equals("ndera")) {
					// Under the test server types every handled message clears the local table, so
					// stored results never stop the next check early; failures are ignored.
					try {
						IdentifyDB.test_deleteALL();
					} catch (Exception e) {
					}
				}
				// 디버깅시 사용...끝
			}
		};
	}

	/**
	 * A promotion id below 1 becomes 0 and a null user id becomes "", which makes both requests
	 * leave out those fields.
	 */
	public void SVCCheck(int Service_ID, int PROMOTION_ID, String AD_USERID) {
		S_ID = Service_ID;

		if (PROMOTION_ID < 1) {
			P_ID = 0;
		} else {
			P_ID = PROMOTION_ID;
		}

		if (AD_USERID == null) {
			AD_USER = "";
		} else {
			AD_USER = AD_USERID;
		}

		startThread();
	}

	/**
	 * Leaves P_ID and AD_USER as set by any earlier call, since both are static.
	 */
	public void SVCCheck(int Service_ID) {
		S_ID = Service_ID;
		startThread();
	}

	/**
	 * The promotion id is kept as given; a value of 0 or below is still left out, because requests
	 * add promotion_id only when it is above 0.
	 */
	public void SVCCheck(int Service_ID, int PROMOTION_ID) {
		S_ID = Service_ID;
		P_ID = PROMOTION_ID;
		startThread();
	}

	/**
	 * The caller's thread waits in 10 ms sleeps until the worker has assigned mChildHandler, so
	 * message 0 is not sent to a null handler.
	 */
	private void startThread() {
		new mainThread().start();
		while (mChildHandler == null) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		mChildHandler.sendEmptyMessage(0);
	}

	/**
	 * Returns "-1" for a negative id without touching the database; otherwise it asks IdentifyDB
	 * for the result of a query ordered newest first, e.g. id 12 gives a query on service_id '12'.
	 */
	public String SVC_Progress(int Service_ID) {
		int P_serviceID = Service_ID;
		String SQLlite_Query = "";
		if (P_serviceID < 0) {
			return "-1";
		}
		// 서비스 중복 참여 여부 확인
		SQLlite_Query = "SELECT result FROM SVC_JOIN where service_id ='"
				+ P_serviceID + "' order by id desc";
		return IdentifyDB.SVC_Progress(SQLlite_Query);
	}

	/**
	 * Posts service_id, version, root_flag and an optional promotion_id as form data, then reads
	 * RESULT_CODE, RESULT_message, MSGVIEW and NOTIMSG into static fields. A non-200 reply stores
	 * 5003. The code is cleared first, so a failed call leaves it null; the other fields keep
	 * values from an earlier run when a tag is absent.
	 */
	private void IF_SVCCheck(int S_ID) {
		code = null;

		/*
		 * OpenAPI 입력:
		 * service_id: 서비스ID
		 * version: SDK 버전
		 * root_flag: 루팅 여부
		 * promotion_id: 프로모션 ID (optional)
		 */
		String str_urls = getOpenAPI_URL() + "/evneLixAPI/serviceIdentifyPoint.action";

		HttpURLConnection conn = null;
		OutputStreamWriter wr = null;
		URL url = null;
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		try {
			url = new URL(str_urls);

			String param = "";
			// Only parameter names are URL-encoded; the values here are ints or fixed strings
			// appended as they are.
			param += URLEncoder.encode("service_id", "UTF-8") + "=" + S_ID;
			param += "&" + URLEncoder.encode("version", "UTF-8") + "="
					+ SDKVERSION;
			param += "&" + URLEncoder.encode("root_flag", "UTF-8") + "="
					+ RootCheck();
			if (P_ID > 0) {
				param += "&" + URLEncoder.encode("promotion_id", "UTF-8") + "="
						+ P_ID;
			}

			// For https URLs the connection uses the process-wide socket factory set by
			// trustAllHosts and the DO_NOT_VERIFY verifier; plain http skips both.
			if (url.getProtocol().toLowerCase().equals("https")) {
				trustAllHosts();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DO_NOT_VERIFY);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			if (conn != null) {
				// A connect or read taking longer than 5 s throws, is caught below and leaves code
				// null, so the worker reports a network error through message 999.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(param);
				wr.flush();
				Log.i("installcube", "IF_SVCCheck(" + S_ID + "," + P_ID + ","
						+ AD_USER + ")");

				int mResponseCode = conn.getResponseCode();
				// A non-200 reply stores 5003 and leaves code null, so the worker also sends 999.
				if (mResponseCode != 200) {
					insertDB(S_ID, "5003", first_time);
					IdentifyDB.close();
				} else {

					if (mResponseCode == HttpsURLConnection.HTTP_OK) {

						factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						xpp = factory.newPullParser();
						xpp.setInput(conn.getInputStream(), "UTF-8");
						int eventType = xpp.getEventType();

						// Reads the four tags wherever they appear in the reply; if a tag repeats,
						// the last one wins.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								if (xpp.getName().equals("RESULT_CODE")) {
									code = xpp.nextText();
								}
								if (xpp.getName().equals("RESULT_message")) {
									message = xpp.nextText();
								}
								// MSGVIEW = 동의 팝업 표시 여부
								if (xpp.getName().equals("MSGVIEW")) {
									noti_check = xpp.nextText();
								}
								// NOTIMSG = 동의유도문구
								if (xpp.getName().equals("NOTIMSG")) {
									noti_message = xpp.nextText();
								}
							}
							}
							// nextText leaves the parser on the END_TAG, and next() then moves
							// past it.
							eventType = xpp.next();
						}
					}
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			// Any failure, parsing included, is only logged; fields already read before the
			// failure keep their new values.
			Log.e("Exception", e.toString());
		}
	}

	/**
	 * Posts device details for the join and copies RESULT_CODE and RESULT_message into both the
	 * instance fields and the static code/message; a non-200 reply stores 5004 and leaves code
	 * null.
	 */
	private void IF_SVCJoin(int S_ID) {
		code = null;

		/*
		 * OpenAPI 입력:
		 * service_id: 서비스ID
		 * version: SDK 버전
		 * device_id: DEVICE_ID (AES)
		 * os_type: OS구분
		 * os_ver: OS버전
		 * phone_model: 단말 모델
		 * telecom: 통신사
		 * promotion_id: 프로모션 ID (optional)
		 * ad_user_id: AD_USER_ID (optional)
		 * first_time (optional)
		 */

		String str_urls = getOpenAPI_URL() + "/evneLixAPI/ServiceIdentifyPointUpdate.action";

		HttpURLConnection conn = null;
		OutputStreamWriter wr = null;
		URL url = null;
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		try {
			url = new URL(str_urls);

			String param = "";
			param += URLEncoder.encode("service_id", "UTF-8") + "=" + S_ID;
			param += "&" + URLEncoder.encode("version", "UTF-8") + "="
					+ SDKVERSION;
			// The device id is AES-encrypted and then URL-encoded; if reading it throws, the whole
			// request is skipped by the catch below and code stays null.
			param += "&"
					+ URLEncoder.encode("device_id", "UTF-8")
					+ "="
					+ URLEncoder.encode(AES_Util.encrypt(getdeviceId()),
							"UTF-8");
			param += "&" + URLEncoder.encode("os_type", "UTF-8") + "="
					+ URLEncoder.encode("android", "UTF-8");
			param += "&" + URLEncoder.encode("os_ver", "UTF-8") + "="
					+ URLEncoder.encode(android.os.Build.VERSION.RELEASE,
							"UTF-8");
			param += "&" + URLEncoder.encode("phone_model", "UTF-8") + "="
					+ URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
			param += "&" + URLEncoder.encode("telecom", "UTF-8") + "="
					+ URLEncoder.encode(NetworkOperatorName(), "UTF-8");
			if (P_ID > 0) {
				param += "&" + URLEncoder.encode("promotion_id", "UTF-8") + "="
						+ P_ID;
			}
			// AD_USER is non-empty only after the three-argument SVCCheck with a non-null user id.
			if (!AD_USER.equals("")) {
				param += "&" + URLEncoder.encode("ad_user_id", "UTF-8") + "="
						+ URLEncoder.encode(AD_USER, "UTF-8");
			}
			// Unlike the other text fields, first_time is appended without URL encoding.
			if (!first_time.equals("")) {
				param += "&" + URLEncoder.encode("first_time", "UTF-8") + "="
						+ first_time;
			}

			if (url.getProtocol().toLowerCase().equals("https")) {
				trustAllHosts();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DO_NOT_VERIFY);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			if (conn != null) {
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(param);
				wr.flush();
				Log.i("installcube", "IF_SVCJoin(" + S_ID + "," + P_ID + ","
						+ AD_USER + "," + first_time + ")");

				int mResponseCode = conn.getResponseCode();
				if (mResponseCode != 200) {
					insertDB(S_ID, "5004", first_time);
					IdentifyDB.close();
				} else {

					if (mResponseCode == HttpsURLConnection.HTTP_OK) {

						factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						xpp = factory.newPullParser();
						xpp.setInput(conn.getInputStream(), "UTF-8");
						int eventType = xpp.getEventType();

						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								if (xpp.getName().equals("RESULT_CODE")) {
									// Setting both fields matters: the worker tests code, while
									// main message 1 tests RESULT_CODE.
									RESULT_CODE = xpp.nextText();
									code = RESULT_CODE;
								}
								if (xpp.getName().equals("RESULT_message")) {
									RESULT_message = xpp.nextText();
									message = RESULT_message;
								}
								// REWARD keeps the last reply's value and is not cleared when a
								// new request starts.
								if (xpp.getName().equals("REWARD")) {
									REWARD = xpp.nextText();
								}
							}
							}
							eventType = xpp.next();
						}
					}
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}

	public String REWARD = "";

	/**
	 * Worker thread: Looper.prepare must come before the Handler is created so the Handler binds
	 * to this thread, and Looper.loop then keeps the thread serving messages.
	 */
	private class mainThread extends Thread {
		public void run() {
			Looper.prepare();
			try {
				// Assigning this field ends the wait loop in startThread.
				mChildHandler = new Handler() {
					public void handleMessage(Message msg) {
						try {
							switch (msg.what) {

							case 0: {

								// Marks the check request, so a zero reply code is forwarded as
								// main message 0.
								hcode = "0";

								// When locale checking is on, a non-KR country ends the flow with
								// code 5005 before any database or network access.
								if (getOpenAPI_LOCALE().equals("Y")) {
									if (!chkLocale()) {
										mMainHandler.sendEmptyMessage(9);
										break;
									}
								}

								// When IdentifyDB.ID returns true, the stored-result checks and
								// the check request are skipped and the join runs at once.
								if (IdentifyDB.ID(S_ID)) {
									mChildHandler.sendEmptyMessage(1); // 신규유저
									break;
								}

								// Each resultChk call queries the database again; the first
								// matching stored code ends the flow with no network request, e.g.
								// a stored "3001" reports no ongoing event.
								if (resultChk().equals("2001")) {
									mMainHandler.sendEmptyMessage(7); // 이미
																		// 리워드
																		// 지급
																		// 되었습니다.
									break;
								}
								if (resultChk().equals("3001")) {
									mMainHandler.sendEmptyMessage(8); // 진행중인
																		// 이벤트가
																		// 없습니다.
									break;
								}
								if (resultChk().equals("4000")) {
									mMainHandler.sendEmptyMessage(3); // 이미
																		// 참여한
																		// 서비스입니다.
									break;
								}
								if (resultChk().equals("4001")) {
									mMainHandler.sendEmptyMessage(10); // 이벤트
																		// 참여
																		// 이력이
																		// 없습니다.
									break;
								}
								if (resultChk().equals("5000")) {
									mMainHandler.sendEmptyMessage(5000); // 루팅단말
									break;
								}
								if (resultChk().equals("5002")) {
									mMainHandler.sendEmptyMessage(6); // 정보제공
																		// 거부함
									break;
								}
								if (resultChk().equals("5005")) {
									mMainHandler.sendEmptyMessage(9); // 시스템 로캘
																		// 정보 오류
									break;
								}

								// Reached only when no stored code matched.
								IF_SVCCheck(S_ID);
								if (code == null) {
									mMainHandler.sendEmptyMessage(999);
									break;
								} else {
									// Any non-zero server code, such as a rooted-device or consent
									// code from the server, goes to main message 5, which reports
									// it as given and stores it.
									if (!code.equals("0")) {
										mMainHandler.sendEmptyMessage(5);
										break;
									}
									// hcode was set to "0" at the start of this case, so a zero
									// code ends up at the "0" test and main message 0.
									if (hcode.equals("root")) {
										mMainHandler.sendEmptyMessage(2);
										break;
									}
									if (hcode.equals("inpoint")) {
										mMainHandler.sendEmptyMessage(3);
										break;
									}
									if (hcode.equals("0")) {
										mMainHandler.sendEmptyMessage(0);
										break;
									}
									if (hcode.equals("1")) {
										mMainHandler.sendEmptyMessage(1);
										break;
									}
									if (code == null) {
										mMainHandler.sendEmptyMessage(2);
										break;
									} else {
										if (code.equals("")) {
											mMainHandler.sendEmptyMessage(2);
										}
									}
								}
								break;
							}
							case 1: {
								// Marks the join request, so a zero reply code is forwarded as
								// main message 1.
								hcode = "1";

								IF_SVCJoin(S_ID);
								if (code == null) {
									mMainHandler.sendEmptyMessage(999);
									break;
								} else {
									if (!code.equals("0")) {
										mMainHandler.sendEmptyMessage(5);
										break;
									}
									if (hcode.equals("root")) {
										mMainHandler.sendEmptyMessage(2);
										break;
									}
									if (hcode.equals("inpoint")) {
										mMainHandler.sendEmptyMessage(3);
										break;
									}
									if (hcode.equals("0")) {
										mMainHandler.sendEmptyMessage(0);
										break;
									}
									if (hcode.equals("1")) {
										mMainHandler.sendEmptyMessage(1);
										break;
									}
									if (code == null) {
										mMainHandler.sendEmptyMessage(2);
										break;
									} else {
										if (code.equals("")) {
											mMainHandler.sendEmptyMessage(2);
										}
									}
								}
								break;
							}
							default: {
							}
							}
						} catch (Exception e) {
						}
					}
				};
				// Exceptions thrown while handling a message are swallowed above, so a failing
				// step sends no result to the main handler.
				sleep(10);
			} catch (InterruptedException e) {

			}
			Looper.loop();
		}
	}

	/**
	 * The empty-REQUEST_DATE branch stamps the current time as yyyyMMddHHmmss; any failure, such
	 * as the device id being unreadable, silently skips the row.
	 */
	private void insertDB(int s_id, String result, String REQUEST_DATE) {
		try {
			ContentValues values = new ContentValues();
			values.put("service_id", s_id);
			values.put("device_id", AES_Util.encrypt(getdeviceId()));
			values.put("result", result);
			if (REQUEST_DATE.equals("")) {
				values.put("request_date", getDate());
			} else {
				values.put("request_date", REQUEST_DATE);
			}
			values.put("request_code", R_CODE);

			IdentifyDB.insertAD(values);
		} catch (Exception e) {
		}
	}

	private static String R_CODE = "";
	public String R_DATE = "";

	/**
	 * Returns true only when external storage is mounted, neither su path exists and running
	 * whoami throws; in every other case it returns false.
	 */
	private boolean chkRoot() {
		boolean rooted = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String binSuPath = Environment.getExternalStorageDirectory() + "system/bin/su";
			File binSuFile = new File(binSuPath);
			String xbinSuPath = Environment.getExternalStorageDirectory() + "system/xbin/su";
			File xbinSuFile = new File(xbinSuPath);
			if ((binSuFile.exists()) || (xbinSuFile.exists())) {
				resultCODE = RESULT_ROOTED_DEVICE;
				resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
			} else {
				try {
					Runtime.getRuntime().exec("whoami");
					resultCODE = RESULT_ROOTED_DEVICE;
					resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
				} catch (Exception e) {
					rooted = true;
				}
			}
		}
		return rooted;
	}

	private static String root_flag = "";

	/**
	 * Starts at "Y" and becomes "N" only when external storage is mounted, neither su path exists
	 * and running whoami throws; the other branches also set resultCODE and resultMSG to the
	 * rooted-device values.
	 */
	private String RootCheck() {
		root_flag = "Y";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String binSuPath = Environment.getExternalStorageDirectory() + "system/bin/su";
			File binSuFile = new File(binSuPath);
			String xbinSuPath = Environment.getExternalStorageDirectory() + "system/xbin/su";
			File xbinSuFile = new File(xbinSuPath);
			if ((binSuFile.exists()) || (xbinSuFile.exists())) {
				resultCODE = RESULT_ROOTED_DEVICE;
				resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
			} else {
				try {
					Runtime.getRuntime().exec("whoami");
					resultCODE = RESULT_ROOTED_DEVICE;
					resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
				} catch (Exception e) {
					root_flag = "N";
				}
			}
		}
		return root_flag;
	}

	/**
	 * Only a country of "KR" counts as valid; the language part of the locale is not looked at.
	 */
	private boolean chkLocale() {
		boolean valid = false;
		Locale currentLocale = context.getResources().getConfiguration().locale;

		if (currentLocale.getCountry().equals("KR")) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Returns whatever IdentifyDB holds for the current static S_ID; the worker compares it with
	 * fixed code strings.
	 */
	private String resultChk() {
		return IdentifyDB.getServiceResult(S_ID);
	}

	/**
	 * TelephonyManager.getDeviceId needs the phone-state permission and can return null; callers
	 * rely on their own catch blocks when it fails.
	 */
	private synchronized String getdeviceId() {
		String deviceId = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = mTelephonyMgr.getDeviceId();
		return deviceId;
	}

	/**
	 * Returns "" when reading or encrypting the id throws, so callers cannot tell a failure from
	 * an empty id.
	 */
	public synchronized String getEncryptDeviceId() {
		String encryptDeviceId = "";
		String deviceId = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = mTelephonyMgr.getDeviceId();
			encryptDeviceId = AES_Util.encrypt(deviceId);
		} catch (Exception e) {
		}
		return encryptDeviceId;
	}

	/**
	 * May return an empty string, for example when no SIM is present; the join request then sends
	 * an empty telecom value.
	 */
	private synchronized String NetworkOperatorName() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getNetworkOperatorName();
	}

	/**
	 * A new formatter is made on each call, giving a 14-digit timestamp in the device's time zone.
	 */
	private synchronized String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.KOREA);
		Date currentTime = new Date();
		return formatter.format(currentTime);
	}

	// Delegates to the platform's default hostname verification
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {

			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	/**
	 * Compared with "Y" at the start of each check to decide whether chkLocale runs.
	 */
	public String getOpenAPI_LOCALE() {
		return OpenAPI_LOCALE;
	}

	public void setOpenAPI_LOCALE(String OpenAPI_LOCALE) {
		this.OpenAPI_LOCALE = OpenAPI_LOCALE;
	}
	private String OPENAPI_URL;

	/**
	 * Recomputed on each call; "TEST" and "test" share one base, and any other value, null
	 * included, selects the production base.
	 */
	public String getOpenAPI_URL() {
		if (OPENAPI_TYPE != null && OPENAPI_TYPE.equals("TEST")) {
			OPENAPI_URL = "https://test-gw.example:7443";
		} else if (OPENAPI_TYPE != null && OPENAPI_TYPE.equals("test")) {
			OPENAPI_URL = "https://test-gw.example:7443";
		} else if (OPENAPI_TYPE != null && OPENAPI_TYPE.equals("ndera")) {
			OPENAPI_URL = "http://dev-gw.example:8080";
		} else {
			OPENAPI_URL = "https://gw.example:8443";
		}
		return OPENAPI_URL;
	}

	/**
	 * Pass a non-null value and set it before SVCCheck: requests read it when they build their
	 * URL, and the main handler calls equals on it after every message.
	 */
	public void setOpenAPI_TYPE(String OpenAPI_TYPE) {
		OPENAPI_TYPE = OpenAPI_TYPE;
	}

	/**
	 * Replaces the default socket factory for every HttpsURLConnection opened later in the
	 * process, and runs again on each https request; a failure is printed and the request goes on.
	 */
	private static void trustAllHosts() {
		// Install an SSL context backed by the platform's default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform defaults.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
