/*
 * Wraps an IdentifyPoint so its setup and check calls run on the activity's UI thread. The
 * constructor posts the creation of the IdentifyPoint, and later setters post their calls after
 * it. Connection values are kept in fields and passed to SVCCheck only when connect runs. Results
 * go to OnResult, which only logs them unless setCallback installs another receiver.
 */
package com.daldavel.installcube;

import android.app.Activity;
import android.util.Log;

import evnelix.android.lib.IdentifyPoint;

public class InstallCubeManager implements IdentifyPoint.OnResultCb {
	private IdentifyPoint identifyPoint 	= null;
	private Activity mainActivity 			= null;
	/**
	 * -1 marks an id as unset, and connect uses this to choose an SVCCheck overload.
	 */
	private int serviceId 					= -1;
	private int promotionId 				= -1;
	private String userId 					= null;
	/**
	 * Starts as this object, so the new IdentifyPoint reports to this class's OnResult.
	 */
	private IdentifyPoint.OnResultCb cb		= null;
	
	public InstallCubeManager( Activity mainActivity ) {
		this.mainActivity = mainActivity;
		this.cb = this;
		
		mainActivity.runOnUiThread( new Runnable() {
			public void run() {
				identifyPoint = new IdentifyPoint( InstallCubeManager.this.mainActivity );
				identifyPoint.setOnResultCb( InstallCubeManager.this.cb );
			}
		});
	}
	
	public void setTestMode() {
		mainActivity.runOnUiThread( new Runnable() {
			public void run() {
				identifyPoint.setOpenAPI_TYPE( "TEST" );		// test mode
			}
		});
	}

	public void allowGlobalLocale() {
		mainActivity.runOnUiThread( new Runnable() {
			public void run() {
				identifyPoint.setOpenAPI_LOCALE( "N" );			// "N" allows all locales
			}
		});
	}
	
	public void setCallback( final IdentifyPoint.OnResultCb cb ) {
		mainActivity.runOnUiThread( new Runnable() {
			public void run() {
				identifyPoint.setOnResultCb( cb );
			}
		});
	}
	
	public void setConnectInfo( int serviceId ) {
		this.serviceId = serviceId;
	}
	
	public void setConnectInfo( int serviceId, int promotionId ) {
		this.serviceId = serviceId;
		this.promotionId = promotionId;
	}
	
	public void setConnectInfo( int serviceId, int promotionId, String userId ) {
		this.serviceId = serviceId;
		this.promotionId = promotionId;
		this.userId = userId;
	}
	
	public void setUserId( String userId ) {
		this.userId = userId;
	}
	
	public String getEncryptDeviceId() {
		// This runs on the caller's thread, but identifyPoint is assigned only once the
		// constructor's posted task has run.
		return identifyPoint.getEncryptDeviceId();
	}
	
	public void connect() {
		// Copies the fields so the posted task uses the values set at call time, not later
		// changes.
		final int serviceId = this.serviceId;
		final int promotionId = this.promotionId;
		final String userId = this.userId;
		mainActivity.runOnUiThread( new Runnable() {
			public void run() {
				// Example: setConnectInfo(5) leaves promotionId at -1, so SVCCheck(5) is called. A
				// userId set without a promotionId is ignored.
				if ( promotionId != -1 && userId != null ) {
					identifyPoint.SVCCheck( serviceId, promotionId, userId );
				} else if ( promotionId != -1 ) {
					identifyPoint.SVCCheck( serviceId, promotionId );
				} else {
					identifyPoint.SVCCheck( serviceId );
				}
			}
		});
	}

	@Override
	public void OnResult( int NotifyCode, String NotifyMessage ) {
		Log.v( "InstallCubeManager", "code : " + NotifyCode + ", msg : " + NotifyMessage );
	}
}
