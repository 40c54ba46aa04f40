/*
 * Holds static networking helpers shared by the SDK. It builds HTTP clients with shared timeouts
 * and an optional proxy, appends query parameters to a StringBuilder, and classifies the current
 * connection into a small int. It also starts StatsReporter runs. The fetching flag limits
 * startRequestOnce to one run until clearFetching resets it, and disabled turns that path off
 * entirely.
 */
package com.wiyun.game;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wiyun.game.support.ProxySettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtil
{
    /**
     * Computed once from the configuration and then reused, even if the SIM changes later.
     */
    private static String operatorCode;
    static boolean fetching = false;
    /**
     * Applied as both the connect timeout and the socket read timeout of every new client.
     */
    static int timeoutMillis = 10000;
    static boolean disabled = false;

    static String getOperatorCode(Context context)
    {
        if (TextUtils.isEmpty(operatorCode))
        {
            Configuration config = context.getResources().getConfiguration();
            int mcc = config.mcc;
            int mnc = config.mnc;
            // The country code is shifted two decimal places and the network code added: mcc 460
            // and mnc 1 give "46001".
            operatorCode = String.valueOf(mcc * 100 + mnc);
        }

        return operatorCode;
    }

    static DefaultHttpClient createHttpClient()
    {
        SchemeRegistry registry = new SchemeRegistry();
        PlainSocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
        // Only plain http on port 80 is registered with the client.
        registry.register(new Scheme("http", socketFactory, 80));
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Requests go out without waiting for a 100-continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        // A thread-safe connection manager lets one client be shared across threads.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient client = new DefaultHttpClient(manager, params);

        // route through the configured proxy when not on wifi
        if (!ProxySettings.isConnected() && ProxySettings.isProxyEnabled())
        {
            HttpHost host = ProxySettings.getProxyHost();
            if (host != null)
            {
                client.getParams().setParameter("http.route.default-proxy", host);
            }
        }

        return client;
    }

    static void startRequest(Context context, String publicKey)
    {
        StatsReporter s = new StatsReporter(publicKey, context);
        s.start();
    }

    /**
     * Always appends, even for zero: name "v" and value 3 add "&v=3".
     */
    static void appendParam(StringBuilder builder, String name, int value)
    {
        builder.append("&").append(name).append("=").append(value);
    }

    /**
     * Skips null or empty values entirely; others are URL-encoded as UTF-8, so "a b" becomes
     * "&name=a+b".
     */
    static void appendEncodedParam(StringBuilder builder, String name, String value) throws UnsupportedEncodingException
    {
        if (value != null && value.length() > 0)
        {
            builder.append("&").append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
    }

    static int getNetworkType(Context context)
    {
        // The result is 4 on wifi, 0 without a telephony service, 2 for the unknown, GPRS and EDGE
        // network types (0, 1, 2), and 3 for every other type.
        int networkType = 3;

        if (ProxySettings.isWifiConnected(context))
        {
            networkType = 4;
        }
        else
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
            {
                networkType = 0;
            }
            else
            {
                switch (tm.getNetworkType())
                {
                    case 1:
                    case 2:
                    case 0:
                    {
                        networkType = 2;
                        break;
                    }
                }
            }
        }

        return networkType;
    }

    static void clearFetching()
    {
        fetching = false;
    }

    /**
     * Unlike startRequest, this honours disabled and the fetching flag.
     */
    static void startRequestOnce(Context context, String publicKey)
    {
        if (!disabled)
        {
            // The test-and-set runs under the class lock, so when callers race only one sees
            // fetching false and starts a reporter.
            synchronized (NetworkUtil.class)
            {
                if (fetching)
                {
                    return;
                }
                fetching = true;
            }

            // The reporter is started outside the lock; fetching stays true until clearFetching is
            // called.
            StatsReporter t = new StatsReporter(publicKey, context);
            t.start();
        }
    }
}
