/*
 * Holds string constants for the global market build: a game index, a market id and name, the
 * fully qualified class name of the game activity, a review web id, and identifiers and keys for
 * analytics and ad services. Interface fields are implicitly public, static and final, so
 * implementers read them as plain constants.
 */
package com.daldavel.dreamgirl.normal.freefull.google.global.android.common;

public interface IGlobalMarketInfo
{
    String _GAMEINDEX                   = "2191";
    String _MARKET_ID                   = "YOUR_MARKET_ID";
    String _MARKET_NAME                 = "GlobalMarket";
    String _APPID                       = "com.daldavel.dreamgirl.normal.freefull.google.global.android.common.DreamGirlActivity";
    String _FLURRY_ID                   = "YOUR_FLURRY_ID";
    
    // Chartboost
    String _CHARTBOOST_APP_ID           = "YOUR_CHARTBOOST_APP_ID";
    String _CHARTBOOST_APP_SIGNATURE    = "YOUR_CHARTBOOST_APP_SIGNATURE"; 

    // MoPub ad
    String _MOPUB_ID_320_50             = "YOUR_MOPUB_ID_320_50";
    String _MOPUB_ID_728_90             = "YOUR_MOPUB_ID_728_90";

    String _REVIEW_WEB_ID               = "2922";
    
    // tapjoy
    String _TAPJOY_APP_ID               = "YOUR_TAPJOY_APP_ID";
    String _TAPJOY_SECRET_KEY           = "YOUR_TAPJOY_SECRET_KEY";
    String _TAPJOY_ACTION_ID            = "YOUR_TAPJOY_ACTION_ID";
}
