/*
 * Keeps one process-wide instance that registers a receiver for Wi-Fi network state changes on the
 * application context and tracks a connected flag, seeded from isWifiConnected at construction.
 * isConnected reports false until init has run, and later init calls are ignored, so the first
 * listener stays. The static proxy helpers read the platform's default proxy host and port
 * directly and don't need init.
 */
package com.wiyun.game.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Proxy;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import org.apache.http.HttpHost;

public class ProxySettings {
    private static ProxySettings instance;

    private Context context;
    private BroadcastReceiver receiver = new NetworkReceiver(this);
    NetworkListener listener;
    boolean connected;

    private ProxySettings(Context context, NetworkListener listener) {
        super();
        // The application context keeps the registered receiver from being tied to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;

        this.context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        connected = isWifiConnected(context);
    }

    public static void init(Context context, NetworkListener listener) {
        if (instance == null) {
            instance = new ProxySettings(context, listener);
        }
    }

    public static boolean isConnected() {
        return instance == null ? false : instance.connected;
    }

    public static boolean isWifiConnected(Context context) {
        boolean connected = false;

        final WifiManager wifiMgr = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            final WifiInfo wi = wifiMgr.getConnectionInfo();
            // Only a supplicant state of COMPLETED counts as connected; a missing WifiManager or
            // missing connection info counts as not connected.
            connected = wi != null && wi.getSupplicantState() == SupplicantState.COMPLETED;
        }

        return connected;
    }

    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static HttpHost getProxyHost() {
        return new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
    }
}
