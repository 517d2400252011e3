package com.pp.adsystem.adagent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AdAgent {

    Context m_pMainCtx = null;
    Mgr_ADInfoReceiver m_pMgr_Info = null;

    Commons.ADAgentSeq m_eCurSeq = Commons.ADAgentSeq.PrepareCheck;
    String m_strAppID = "";

    //-----------ADAgent-----------
    long m_lADAgentDate_Start = 0;
    /**
     * An end date of 0 is always before the current time, so the agent never runs until
     * SetADAgent_EndDate is given a month above 0.
     */
    long m_lADAgentDate_End = 0;
    //-----------------------------

    public AdAgent(Context ctx, String strAppID){
        m_pMainCtx = ctx;
        m_strAppID = strAppID;
    }

    //광고 출시 시작 날자 설정(AD Agent용)
    public void SetADAgent_StartDate(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        if(month > 0){
            // Calendar months are zero-based, so month 3 is stored as 2. The time is set to
            // midnight of that day. A month of 0 or less clears the date to 0.
            cal.set(year, month - 1, day, 0, 0, 0);
            m_lADAgentDate_Start = cal.getTimeInMillis();
        }else{
            m_lADAgentDate_Start = 0;
        }
    }

    //광고 출시 끝 날자 설정(AD Agent용)
    public void SetADAgent_EndDate(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        if(month > 0){
            cal.set(year, month - 1, day, 0, 0, 0);
            m_lADAgentDate_End = cal.getTimeInMillis();
        }else{
            m_lADAgentDate_End = 0;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //          ADAgent 프로세스.
    //
    //////////////////////////////////////////////////////////////////////////////
    public void ADAgent_Start(){
        //ADAgent 시작.
        func_ProcessSeq(Commons.ADAgentSeq.PrepareCheck);
    }

    private void func_ProcessSeq(Commons.ADAgentSeq eType){
        // The current step is recorded before dispatch. The steps chain PrepareCheck, then Init,
        // then SendAdAgentInfo through nested calls within a single call of ADAgent_Start.
        m_eCurSeq = eType;

        switch (m_eCurSeq){
            case PrepareCheck:
                func_ADAgent_Preparecheck();
                break;

            case Init:
                func_ADAgent_Init();
                break;

            case SendAdAgentInfo:
                func_ADAgent_SendAdAgentInfo();
                break;

            default:
                break;
        }
    }

    //AD Agent Start.
    private void func_ADAgent_Preparecheck(){
        if(true == func_IsAbleADAgent()){
            //최초 ADAgent 시작.
            func_ProcessSeq(Commons.ADAgentSeq.Init);
        }
    }

    //AD Agent 시작 가능한 날자인지와 데이터 송신 여부를 체크한다.
    private boolean func_IsAbleADAgent(){
        Calendar calCur = Calendar.getInstance();

        //해당 AppID에 ADAgent 데이터 송신기능을 사용할수 없거나 이전에 송신했던 데이터가 있을경우.(최초 한번만 송신함)
        if(m_lADAgentDate_Start > calCur.getTimeInMillis() || m_lADAgentDate_End < calCur.getTimeInMillis() || 1 == func_LoadLastData()){
            return false;
        }

        return true;
    }

    //이전 AdAgent 정보 송신 결과.
    private int func_LoadLastData(){
        SharedPreferences pref = m_pMainCtx.getSharedPreferences("AdAgent", Context.MODE_PRIVATE);
        // A missing key reads as 0, meaning nothing has been sent yet.
        if(null != pref && pref.contains("ConnectInfo")){
            return pref.getInt("ConnectInfo", 0);
        }else{
            return 0;
        }
    }

    //AdAgent 정보 송신 완료 체크용
    Mgr_ADInfoReceiver.OnAdAgentListener mListener = new Mgr_ADInfoReceiver.OnAdAgentListener() {
        @Override
        public void SendInfoEnd() {
            //AD Agent에서 송신이 성공했을경우. 기록 해둔다.
            func_SendEndComplete();
        }
    };

    //AdAgent 정보 송신이 완료됨.
    private void func_SendEndComplete(){
        //SharedPreferences에 송신 완료 정보 저장.(최초 1번만 송신되도록)
        func_SaveLastData();
    }

    private void func_SaveLastData(){
        SharedPreferences pref = m_pMainCtx.getSharedPreferences("AdAgent", Context.MODE_PRIVATE);
        if(null != pref){
            SharedPreferences.Editor editor = pref.edit();
            // The value 1 is the one func_IsAbleADAgent checks. It is written only from the
            // success callback, so a failed send is tried again on the next start.
            editor.putInt("ConnectInfo", 1);
            // commit writes to disk synchronously before returning.
            editor.commit();
        }
    }

    //AD Agent. 초기단계.
    private void func_ADAgent_Init(){
        //초기화
        m_pMgr_Info = new Mgr_ADInfoReceiver(m_pMainCtx, m_strAppID);
        // The listener is set before the send starts, so the completion callback has a target.
        m_pMgr_Info.SetAdAgentListener(mListener);

        //정보 송신단계로
        func_ProcessSeq(Commons.ADAgentSeq.SendAdAgentInfo);
    }

    //AD Agent. 정보 송신단계.
    private void func_ADAgent_SendAdAgentInfo(){
        // This returns at once; the result arrives later through the listener.
        m_pMgr_Info.func_ReqADInfo_WorkStart();
    }
}
