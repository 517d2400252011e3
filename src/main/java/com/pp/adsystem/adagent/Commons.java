package com.pp.adsystem.adagent;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Commons {

    //AdAgent 진행 단계.
    public enum ADAgentSeq {
        PrepareCheck,       //송신 가능 여부 확인
        Init,               //초기화
        SendAdAgentInfo     //정보 송신
    }

    //단말 고유값. 전화 단말의 Device ID, 없으면 ANDROID_ID.
    public static String func_GetDeviceID(Context ctx){
        String strID = null;
        try{
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if(null != tm){
                // Without READ_PHONE_STATE this throws SecurityException, which is caught and
                // falls through to ANDROID_ID.
                strID = tm.getDeviceId();
            }
        }catch (SecurityException e){
            //READ_PHONE_STATE 권한 없음.
        }
        // The result can still be null when ANDROID_ID is not set.
        if(null == strID || strID.length() == 0){
            strID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return strID;
    }
}
