/*
 * Answers connectivity questions through Android system services and builds HTTP(S) connections
 * for HEAD size queries and ranged downloads. The timeout fields apply to every connection these
 * methods configure. getHttpConnectionForDownload records in rangeAllowed whether a server
 * answered a Range request with a partial response, and getRangeAllowedIndicator reports that flag
 * later.
 */
package com.obteria.media;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * <p> The class encapsulate the interactivity with network and maintain the state of the
 * network information.
 *
 */

public class NetworkOperator
{
    /**
     * Becomes true after the first 206 reply and is never set back to false in this class, so one
     * range-capable response keeps it true for the life of the instance.
     */
    boolean rangeAllowed = false;
    /**
     * Both timeouts are in milliseconds, so 100000 means 100 seconds for connecting and for each
     * read.
     */
    int connectTimeout = 100000;
    int readTimeout = 100000;
    /**
     * Checks whether mobile data or Wifi is connected.
     *
     * @return boolean, true if we have connectiion of any kind
     */
    boolean isNetworkAvailable(final Application contextAppl)
    {
        // Starting from true makes the AND reduce to the OR; mobile data is checked first, and
        // Wi-Fi only when mobile data is not connected.
        boolean result = true;
        result = result && (isMobileDataConnected(contextAppl) || isWifiConnected(contextAppl));
        return result;
    }
    
    /**
     * Checks if the Wifi network is enabled.
     *
     * @return boolean, true if Wifi network is enabled
     */
    boolean isWifiConnected(final Application contextAppl)
    {
        ConnectivityManager mgt = (ConnectivityManager)contextAppl.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = mgt.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (info != null)? info.isConnected(): false;
};

    /**
     * Checks if mobile data is connected.
     *
     * @return boolean, true if a SIM is ready and mobile data is connected
     */
    boolean isMobileDataConnected(final Application contextAppl)
    {
        boolean isMibileNetwork = false;
        TelephonyManager tm = (TelephonyManager)contextAppl.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null)
        {
            int sim = tm.getSimState();
            tm.getNetworkType();
            if(sim != TelephonyManager.SIM_STATE_ABSENT)
            {
                int dataState =  tm.getDataState();
                // A SIM that is present but not ready, such as one waiting for a PIN, leaves the
                // result false even though a data state was read.
                if(sim == TelephonyManager.SIM_STATE_READY)
                    isMibileNetwork = dataState == TelephonyManager.DATA_CONNECTED;
            }
        }
        return isMibileNetwork;
    }

    /**
     * Calls the standard prefer wifi over mobile network fuction
     * of the android framework.
     * @param contextAppl
     */
    void preferWifiNetwork(final Application contextAppl)
    {
        ConnectivityManager connManager = (ConnectivityManager)contextAppl.getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Gets the correct connection based on the URL.
     * @throws Exception
     */
    public HttpURLConnection getConnection(String strURL) throws Exception
    {
        HttpURLConnection connection = null;
        URL url = new URL(strURL);
        // The prefix test is case-sensitive, but both branches return the same object from
        // openConnection; the cast only narrows the declared type.
        if (strURL.startsWith("https:"))
        {
            connection = (HttpsURLConnection)url.openConnection();
        }
        else
        {
            connection = (HttpURLConnection)url.openConnection();
        }
        return connection;
    }

    /**
     * Returns the content length from the content-length header of a HEAD request.
     *
     * @param strURL String representation of the URL request
     * @return long, content Length of the selected asset
     */
    public long getContentLength(String strURL) throws Exception
    {
        HttpURLConnection connection = getConnection(strURL);
        connection.setDoInput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout );
        connection.setRequestMethod("HEAD");
        // Opening the input stream sends the HEAD request; an error status makes it throw before
        // any header is parsed.
        connection.getInputStream();
        // A missing header passes null to parseLong, which throws NumberFormatException.
        long len = Long.parseLong( connection.getHeaderField("content-length"));
        if (connection != null)
        {
            connection.disconnect();
        }
        return len;
    }

    /**
     * Configures the connection.
     * @param  url String representation of the URL request
     * @param  offset Start position
     * @param  closeConnection indicate close the connection after the transaction or not
     * @return HttpURLConnection handler
     */
    public HttpURLConnection getHttpConnectionForDownload(final String url, long offset, boolean closeConnection) throws Exception
    {
        // validates the URL
        new URL(url);
        HttpURLConnection conn = getConnection(url);
        // Requests an open-ended range: offset 1024 gives bytes=1024-, which asks for everything
        // from byte 1024 to the end.
        conn.setRequestProperty("Range", "bytes=" + offset + "-");
        if(closeConnection)
            conn.setRequestProperty("Connection", "close");
        conn.setDoInput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // connect opens the link and getResponseCode waits for the status line; the returned
        // connection is still open, and the caller must read it and disconnect it.
        conn.connect();
        // 206 means the server honoured the range; a 200 reply carries the whole body from byte 0
        // and leaves the flag unchanged.
        if(conn.getResponseCode()==206)
        {
            rangeAllowed = true;
        }
        return conn;

    }

    /**
     * Returns the if there is a range header set.
     *
     * @return boolean, true if the range header was set
     */
    public boolean getRangeAllowedIndicator()
    {
        return rangeAllowed;
    }
};
