package com.pp.adsystem.adagent;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class Mgr_ADInfoReceiver {

    Context m_pMainCtx = null;
    String m_strPacket_Recive = "";
    String m_strAppID = "";

    OnAdAgentListener mListener = null;

    int m_iADIdx = 0;
    int m_iTempletType = 0;                         //광고 템플릿 구분 값.
    String m_strTargetUrl = "";
    String m_strImgUrl_BG = "";                     //배경 이미지 URL
    String m_strImgUrl_Body = "";                   //본문 이미지 URL
    String m_strImgUrl_Cancle = "";                 //Cancle 이미지 URL
    String m_strImgUrl_OK = "";                     //OK 이미지 URL

    //광고 데이터  전송 완료.
    Handler mLinkThread = new Handler(){

        @Override
        public void handleMessage(Message msg){

            // A what of 0 means success; any other value, such as 99, means failure.
            if( 0 == msg.what ){
                //처리과정 성공
                func_ProcessSuccess();
            }else{
                func_ProcessFail();
            }
        }
    };

    //AD Agent Listener 관리자(리스너를 통해서 AdAgent 동작 완료 유무를 직접 체크한다.)
    public interface OnAdAgentListener{
        public void SendInfoEnd();
    }

    public void SetAdAgentListener(OnAdAgentListener l){
        mListener = l;
    }

    public Mgr_ADInfoReceiver(Context ctx, String strAppID){
        m_pMainCtx = ctx;
        m_strAppID = strAppID;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////인터넷 데이타 처리부분////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////

    //패킷 전송
    public void func_ReqADInfo_WorkStart(){
        //패킷 송신 및 초기화 여부 결정
        Nt_Thread_ADAgents thADAgents = new Nt_Thread_ADAgents();
        thADAgents.func_SetParentHandler(mLinkThread);

        //송신 실행. 백그라운드 데몬 모드를 사용한다.
        thADAgents.setDaemon(true);
        thADAgents.start();
    }

    //패킷 전송 성공
    private void func_ProcessSuccess(){
        if(null != mListener){
            mListener.SendInfoEnd();
        }
    }

    //패킷 전송 실패
    private void func_ProcessFail(){

    }

    //패킷 전송 쓰레드.
    private class Nt_Thread_ADAgents extends Thread{

        Handler m_ptParent;         //구동된 컨트롤러.

        public void func_SetParentHandler(Handler pt){
            m_ptParent = pt;
        }

        public void run(){

            // This stays 99 unless the whole response has been read without an exception.
            int iResult = 99;               //오류시 기본 99 반환.

            try{

                //패킷 만들기
                String strUrl = func_MakePacket();

                URL url = new URL(strUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                //설정.
                conn.setRequestMethod("GET");
                // Connecting and reading may each wait up to 30 seconds, 30000 ms.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                //GET 방식인관계로 쓰기 스트림은 사용치 않는다.

                //입력 스트림 설정.
                BufferedInputStream bstream_In = new BufferedInputStream(conn.getInputStream());

                //결과 선언
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int bufSize = 512;
                byte[] buffer = new byte[bufSize];
                int read;

                // Reads up to 512 bytes per pass until read returns -1 at end of stream. The
                // result buffer starts at 50 bytes and grows as chunks are appended.
                while(true){
                    //버퍼만큼 읽기
                    read = bstream_In.read(buffer);

                    //종료 처리.
                    if(read == -1){
                        break;
                    }

                    //버퍼에. 결과 쌓기
                    baf.append(buffer, 0, read);
                }

                //스트림 해제
                bstream_In.close();

                //연결 해제
                conn.disconnect();

                //수신 데이터 저장
                String strPacket_Recive = new String(baf.toByteArray(), "UTF-8");

                //수신 데이터 처리
                m_strPacket_Recive = strPacket_Recive;

                // Success is set only after the response has been fully read and decoded as UTF-8.
                iResult = 0;

            }catch (IllegalArgumentException e){
                //URL IO Exception

            }catch (IOException e){
                //URL IO Exception

            }catch (Exception e){
                //Other Exception
            }

            //전송 성공 유무 알림
            Message msgData = new Message();
            msgData.what = iResult;
            // A message is sent on every path, success or exception, so the handler hears once per
            // request.
            m_ptParent.sendMessage(msgData);
        }

    }


    //요청 패킷 만들기(Get 방식)
    private String func_MakePacket(){

        // Each value is appended exactly as it is, without URL encoding.
        String strUrl = "http://popup.adagent.example/xml/install.asp?";


        //나라 정보
        Locale locale = m_pMainCtx.getResources().getConfiguration().locale;
        // getCountry returns the region code, which may be an empty string.
        String mlocale = locale.getCountry();

        // 단말 고유값 추가
        strUrl += "UDID=" + Commons.func_GetDeviceID(m_pMainCtx);

        // 어플리케이션 ID 추가.
        strUrl += "&APPID=" + m_strAppID;

        // 단말 나라 정보 추가
        strUrl += "&COUNTRY=" + mlocale;

        // 단말 모델명 추가
        strUrl += "&MODELNAME=" + Build.MODEL;

        return strUrl;
    }

    public void func_ADAgentEnd(){

    }
}
