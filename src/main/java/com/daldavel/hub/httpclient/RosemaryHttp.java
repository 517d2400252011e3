/*
 * Sends an XML body by HTTP POST and returns the whole response as text, and loads bitmaps from a
 * local cache file or over the network. post() keeps its connection, writer and reader objects in
 * instance fields. It fills them in order, closes them in reverse order in its finally block and
 * then sets them back to null, so validate() and getConnectionObj() only see a connection while a
 * post is in progress. Once enableHubDockuDebug() has been called, every later post on any
 * instance goes through the debug proxy. When RosemarySharedData reports the test server, HTTPS
 * connections get a freshly initialised default-SSL socket factory and the DO_NOT_VERIFY verifier.
 * Any I/O failure, a timeout included, ends in the OFFLINE string rather than an exception.
 */
package com.daldavel.hub.httpclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RosemaryHttp
{
    private static final String TAG = "RosemaryHttp";

    /**
     * Timeout in milliseconds (20 seconds), applied separately to connecting and to each read.
     */
    public static final int mTIMEOUT = 20000;
    /**
     * Marker strings a caller can compare a response against; of these, post() itself returns
     * OFFLINE on failure.
     */
    public static final String TIMEOUT = "timeout";
    public static final String OFFLINE = "offline";
    public static final String UNKNOWNHOST = "unknownhost";
    public static final String UNKNOWN = "unknown";
    
    /**
     * Static, so enabling debug affects every instance and every later post; no method in this
     * class resets it.
     */
    private static String hubDockuID = "";
    private static boolean isHubDockuDebug = false;
    
    /**
     * Delegates to the platform's default hostname verifier, so hostnames are checked the same way
     * as on a connection without this verifier.
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
    {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Per-call connection and stream state for post(), kept in fields so the finally block can
     * close whatever was opened before a failure.
     */
    HttpURLConnection connObj = null;
    URL url = null;

    OutputStream os = null; 
    OutputStreamWriter outStream = null;
    PrintWriter writer = null;
    
    InputStream is = null;
    GZIPInputStream gzipInputStream = null;
    InputStreamReader tmp = null;
    BufferedReader reader = null;
    
    public static void enableHubDockuDebug(String id)
    {
        hubDockuID = id;
        isHubDockuDebug = true;
    }
    
    public RosemaryHttp()
    {
        // Runs on each construction; the keep-alive switch is a process-wide system property, not
        // a per-connection setting.
        disableConnectionReuseIfNecessary();     
    }

    public boolean validate()
    {
        // True only between post() opening the connection and its finally block resetting connObj
        // to null.
        if(connObj != null)
            return true;
        else
            return false;
    }
    
    private void disableConnectionReuseIfNecessary()
    {
        // Build.VERSION.SDK is the API level as a string; below level 8, HTTP keep-alive is
        // switched off for the whole process.
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
        {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public HttpURLConnection getConnectionObj()
    {
        return connObj;
    }   
    
    public String post(String requestURL, String requestXML) 
    {
        String result = "";
        
        // In HubDocku debug mode the request is routed through the debug proxy with the original URL as a parameter.
        if(isHubDockuDebug)
           requestURL = "http://hubdocku.example:7760/?target=" + URLEncoder.encode(requestURL) + "&id=" + URLEncoder.encode(hubDockuID);
        
        try
        {
            // Start time for the duration logged after the response has been read; failed requests
            // are not timed.
            long start = System.currentTimeMillis();
            
            url = new URL(requestURL);
            
            // Compared in lower case so the scheme is matched whatever its case; every other
            // scheme takes the plain HttpURLConnection branch.
            String scheme = url.getProtocol().toLowerCase();
            if ( scheme.equals("https") )
            {
                // The default socket factory is replaced before openConnection() because a new
                // HttpsURLConnection takes the default factory when it is created.
                if(RosemarySharedData.isUseTestServer())
                    trustAllHosts();
                connObj = (HttpsURLConnection)url.openConnection();
                
                if(RosemarySharedData.isUseTestServer())
                ((HttpsURLConnection)connObj).setHostnameVerifier(DO_NOT_VERIFY);
            }
            else
            {
                connObj = (HttpURLConnection)url.openConnection();                
            }
            
            // setDefaultUseCaches changes the default for every URLConnection created afterwards,
            // not only this one; doOutput must be true before getOutputStream() can be called.
            connObj.setDefaultUseCaches(false);
            connObj.setDoInput(true);
            connObj.setDoOutput(true);
            
            connObj.setRequestMethod("POST");
            
            connObj.setRequestProperty("Content-Type", "text/xml");

            // Advertises gzip and deflate; below, only a Content-Encoding of exactly "gzip" is
            // decompressed, and any other value is read as is.
            connObj.setRequestProperty("Accept-Encoding", "gzip, deflate");
            
            // These are process-wide properties that also reach other connections; the two setters
            // below set this connection's own timeouts.
            System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(mTIMEOUT));
            System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(mTIMEOUT));
            
            connObj.setConnectTimeout(mTIMEOUT);
            connObj.setReadTimeout(mTIMEOUT);
            
            
            // Chunking example: 250 characters give maxLine 3 and leftLength 50, so slices 0-100,
            // 100-200 and 200-250 are logged; for an exact multiple such as 200, the last slice
            // runs from 200 to 200 and logs an empty line.
            int length = requestXML.length();
            int lengthOfLine = 100;
            int maxLine = ((length) / (lengthOfLine)) + 1;
            int leftLength = length % lengthOfLine;
            
            // Log the request XML in lines of at most 100 characters
            CSHubInternal.log(TAG, "START REQUEST XML---------------------------------");
            // Bodies shorter than 100 characters are logged as a single line.
            if(requestXML.length() >= lengthOfLine)
            {
                for(int i = 0; i < maxLine; i++)
                {
                    if(i == maxLine - 1)
                        CSHubInternal.log(TAG, requestXML.substring((i)*(lengthOfLine), ((i)*(lengthOfLine) + leftLength)));
                    else
                        CSHubInternal.log(TAG, requestXML.substring((i)*(lengthOfLine), ((i+1)*(lengthOfLine))));
                }
            }
            else
            {
                CSHubInternal.log(TAG, requestXML);
            }
            CSHubInternal.log(TAG, "END REQUEST XML---------------------------------");
            
            // The body goes out as UTF-8 and is flushed before getInputStream() is called; that
            // call waits for the reply and throws an IOException for an HTTP error status, which
            // ends in OFFLINE.
            os = connObj.getOutputStream();
            outStream = new OutputStreamWriter(os, "UTF-8");
            writer = new PrintWriter(outStream);
            writer.write(requestXML);
            writer.flush();  
            
            is = connObj.getInputStream();

            CSHubInternal.log("mj", "getContentType : " + connObj.getContentType());
            CSHubInternal.log("mj", "getContentEncoding : " + connObj.getContentEncoding());
            CSHubInternal.log("mj", "getContentLength : " + connObj.getContentLength());
            
            // Example: a header of "gzip" wraps the stream in GZIPInputStream, while a missing
            // header, "deflate" or any other value decodes the raw stream as UTF-8.
            if(connObj.getContentEncoding() != null)
            {
                if(connObj.getContentEncoding().equals("gzip"))
                {
                    gzipInputStream = new GZIPInputStream(is);
                    tmp = new InputStreamReader(gzipInputStream, "UTF-8");
                }
                else
                {
                    tmp = new InputStreamReader(is, "UTF-8");
                }
            }
            else
            {
                tmp = new InputStreamReader(is, "UTF-8");
            }

            reader = new BufferedReader(tmp);

            // Read and log the response XML
            String line = "";
            StringBuilder response = new StringBuilder();
            CSHubInternal.log(TAG, "START RESPONSE XML---------------------------------");
            // readLine() drops each line terminator and a "\n" is appended in its place, so \r\n
            // becomes \n and a non-empty body always ends with a newline.
            while((line = reader.readLine()) != null)
            {
                CSHubInternal.log(TAG, line);
                response.append(line + "\n");
            }
            CSHubInternal.log(TAG, "END RESPONSE XML---------------------------------");
            
            result = response.toString();
            
            long end = System.currentTimeMillis();
            
            // Sizes in bytes of request and response
            byte[] requestBytes = requestXML.getBytes();
            // Byte counts come from getBytes() in the platform default charset, used only for the
            // summary log line.
            byte[] responseBytes = result.getBytes();
            CSHubInternal.log(TAG, new StringBuilder("URL : ").append(requestURL)
                    .append(" / Request : ").append(requestBytes.length).append(" bytes /")
                    .append("Response : ").append(responseBytes.length).append(" bytes /")
                    .append("Time : ").append(end - start).toString());
        }
        catch (MalformedURLException e)
        {
            // Reached when the URL constructor cannot parse the address, the debug proxy form
            // included; the finally block still runs before OFFLINE is returned.
            e.printStackTrace();
            CSHubInternal.log("mj", "MalformedURLException");
            return OFFLINE;
        }
        catch (IOException e)
        {
            // SocketTimeoutException and UnknownHostException are IOExceptions too, so a timeout
            // or an unresolved host also gives OFFLINE.
            CSHubInternal.log("mj", "IOException");
            e.printStackTrace();
            
            return OFFLINE;
        }
        finally
        {
            try
            {
                // Closes from the outermost wrapper inward and then disconnects; an IOException
                // from a close is ignored, and the fields are still reset below.
                if(reader != null)
                    reader.close();
                if(tmp != null)
                    tmp.close();
                if(gzipInputStream != null)
                    gzipInputStream.close();
                if(is != null)
                    is.close();
                if(writer != null)
                    writer.close();
                if(outStream != null)
                    outStream.close();
                if(os != null)
                    os.close();
                if(connObj != null)
                    connObj.disconnect();
            }
            catch(IOException e)
            {
                
            }

            // Reset so a later post() on this instance starts from null and validate() reports
            // false again.
            reader = null;
            tmp = null;
            gzipInputStream = null;
            is = null;
            writer = null;
            outStream = null;
            os = null;
            url = null;
            connObj = null;
        }

        // An empty string when the request succeeds but the body has no lines.
        return result;
    }   

    /**
     * Creates a TLS context with null key and trust managers, which selects the platform defaults,
     * and installs its socket factory as the process-wide default for HttpsURLConnection; any
     * exception leaves the previous default in place.
     */
    private void trustAllHosts()
    {
        // Install a TLS context using the platform's default trust managers
        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Looks for a cache file named after the decimal hashCode of the URL and returns the bitmap
     * from Util.decodeFile when it gives one; otherwise it downloads and decodes the image without
     * writing that file. It returns null when the server reports no positive content length,
     * because the body is then not read. Malformed URLs and connection failures surface as
     * IOException.
     */
    public Bitmap getCachedBitmap(String url) throws IOException 
    {
        String fileName = String.valueOf(url.hashCode());

        File f = new File(LocalStorage.IMAGE_CACHE_DIR, fileName);
        Bitmap b = Util.decodeFile(f);
        
        if (b != null)  {
            return b;
        }
        
        URL url_ = new URL(url);
        URLConnection conn = url_.openConnection();
        conn.connect();
        int nSize = conn.getContentLength();
        if( nSize > 0 )
        {
            // The buffer is sized to the reported content length so the whole image fits in it.
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), nSize);
            Bitmap bmp = BitmapFactory.decodeStream(bis);
            bis.close();

            b = bmp;
        }
        
        return b;
    }
}
