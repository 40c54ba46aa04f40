package com.ralrorix.openads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.ralrorix.http.HttpConnection;
import com.ralrorix.http.HttpConnectionPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall's state: the ids sent with every request to the ad server and the offers it
 * sent, kept in the app's preferences. Installing an offer's package marks it installed (status
 * 4), saves it and reports it to the server.
 */
public class AdsManager {
    private static AdsManager instance;

    /** The publisher's and the channel's ids at the ad server, set by the app. */
    public String cooId;
    public String channelId;
    String imei;
    String imsi;

    private final Context context;
    private final List<AdsOffer> offers = new ArrayList<AdsOffer>();
    private final HttpConnectionPool pool = new HttpConnectionPool();

    public static synchronized AdsManager getInstance(Context context) {
        // One manager is kept per application context; a different one builds a fresh manager,
        // which reloads the saved offers.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AdsManager(context.getApplicationContext());
        }
        return instance;
    }

    private AdsManager(Context context) {
        this.context = context;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            // sent empty without the phone-state permission
        }
        try {
            // A broken saved list leaves only the offers read before the error, or none.
            JSONArray saved = new JSONArray(prefs().getString("offers", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                offers.add(AdsOffer.fromJson(saved.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // nothing kept
        }
        // Package broadcasts carry a package: data URI, so without this scheme no
        // ACTION_PACKAGE_ADDED would match the filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageAddedReceiver(), filter);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ralrorix_offers", Context.MODE_PRIVATE);
    }

    /** Asks the server for the offers; the listener gets them, or null when they could not be had. */
    void loadOffers(final AdsListListener listener) {
        pool.submit(new HttpConnection(new AdsRequest(this, "list")) {
            @Override
            protected void onFinished(int status, String body) {
                List<AdsOffer> loaded = null;
                // Only status 200 with an "offers" array counts; anything else gives the listener
                // null and keeps the old offers.
                if (status == 200) {
                    try {
                        JSONArray list = new JSONObject(body).getJSONArray("offers");
                        loaded = new ArrayList<AdsOffer>();
                        for (int i = 0; i < list.length(); i++) {
                            loaded.add(AdsOffer.fromJson(list.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        loaded = null;
                    }
                }
                if (loaded != null) {
                    // This locks the manager, as findOfferByPackage and saveOffers do, so the list
                    // is never read while it is being replaced.
                    synchronized (AdsManager.this) {
                        offers.clear();
                        offers.addAll(loaded);
                    }
                    saveOffers();
                }
                // The listener is called on the thread that ran the connection.
                listener.onOffersLoaded(loaded);
            }
        });
    }

    /**
     * This returns the first offer with that package name, or null.
     */
    synchronized AdsOffer findOfferByPackage(String packageName) {
        for (AdsOffer o : offers) {
            if (packageName.equals(o.packageName)) {
                return o;
            }
        }
        return null;
    }

    synchronized void saveOffers() {
        JSONArray list = new JSONArray();
        try {
            for (AdsOffer o : offers) {
                list.put(o.toJson());
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, and the list saved earlier stays.
            return;
        }
        // commit writes before it returns.
        prefs().edit().putString("offers", list.toString()).commit();
    }

    void reportOfferStatus(AdsOffer offer) {
        AdsRequest request = new AdsRequest(this, "report");
        request.addParam("offerId", offer.id);
        request.addParam("packageName", offer.packageName);
        // The status is sent as a number; 4 means installed.
        request.addParam("status", Integer.valueOf(offer.status));
        pool.submit(new HttpConnection(request));
    }
}
