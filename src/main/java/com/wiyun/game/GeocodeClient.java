/*
 * reverseGeocode builds a latlng query URL, adding language=zh-CN when the default locale's
 * language is zh. It sends a GET with ApiClient's HTTP client and hands the body to parseResults,
 * which appends GeoAddress entries to the list that reverseGeocode returns. A status of 300 or
 * more, a network error or bad JSON never throws to the caller; it yields whatever entries were
 * added so far, possibly none.
 */
package com.wiyun.game;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reverse-geocodes a coordinate through the public Google Maps geocoding JSON API into GeoAddress
 * entries.
 */
public class GeocodeClient {
    /**
     * Fills results in place, skipping any result without address_components and stopping once
     * maxResults entries exist; malformed JSON throws JSONException and leaves earlier entries in
     * the list.
     */
    private static void parseResults(String json, List results, int maxResults)
        throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        final JSONObject root = new JSONObject(json);
        final JSONArray rs = root.optJSONArray("results");
        if (rs == null) {
            return;
        }

        int n = rs.length();

        for (int i = 0; i < n; i++) {
            final JSONObject r = rs.optJSONObject(i);
            final JSONArray comps = r.optJSONArray("address_components");
            if (comps == null) {
                continue;
            }

            final GeoAddress ai = new GeoAddress();
            final List<String> types = new ArrayList<String>();

            int m = comps.length();
            for (int j = 0; j < m; j++) {
                final JSONObject comp = comps.optJSONObject(j);
                final JSONArray compTypes = comp.optJSONArray("types");
                // The types list is reused across components, so it is cleared before each one is
                // read.
                types.clear();
                if (compTypes != null) {
                    final int k = compTypes.length();
                    for (int t = 0; t < k; t++) {
                        types.add(compTypes.optString(t));
                    }

                    // Only the first matching type in this order is applied, so a component typed
                    // both sublocality and locality sets just the sublocality; a later component
                    // of the same type overwrites an earlier one.
                    if (types.contains("street_number")) {
                        ai.setStreetNumber(comp.optString("long_name"));
                    } else if (types.contains("route")) {
                        ai.setRoute(comp.optString("long_name"));
                    } else if (types.contains("sublocality")) {
                        ai.setSublocality(comp.optString("long_name"));
                    } else if (types.contains("locality")) {
                        ai.setLocality(comp.optString("long_name"));
                    } else if (types.contains("premise")) {
                        ai.setPremise(comp.optString("long_name"));
                    } else if (types.contains("administrative_area_level_1")) {
                        ai.setAdministrativeArea(comp.optString("long_name"));
                    } else if (types.contains("administrative_area_level_2")) {
                        ai.setSubAdministrativeArea(comp.optString("long_name"));
                    } else if (types.contains("postal_code")) {
                        ai.setPostalCode(comp.optString("long_name"));
                    } else if (types.contains("country")) {
                        ai.setCountry(comp.optString("long_name"));
                        ai.setCountryCode(comp.optString("short_name"));
                    }
                }
            }

            ai.setFormattedAddress(r.optString("formatted_address"));

            final JSONObject geo = r.optJSONObject("geometry");
            if (geo != null) {
                final JSONObject location = geo.optJSONObject("location");
                if (location != null) {
                    // optDouble yields NaN when lat or lng is missing.
                    ai.setLatitude(location.optDouble("lat"));
                    ai.setLongitude(location.optDouble("lng"));
                }
            }

            results.add(ai);

            // Checking after the add makes a maxResults of 1 return exactly one entry; the caller
            // guarantees maxResults is at least 1.
            if (results.size() >= maxResults) {
                return;
            }
        }
    }

    public List reverseGeocode(double latitude, double longitude, int maxResults) {
        final List results = new ArrayList();
        // Zero or negative limits return the empty list without any network call.
        if (maxResults <= 0) {
            return results;
        }

        DefaultHttpClient client = null;
        try {
            final boolean isLocalePreferredZh = "zh"
                .equalsIgnoreCase(Locale.getDefault().getLanguage());

            StringBuilder sb = new StringBuilder(
                "http://maps.google.com/maps/api/geocode/json?latlng=");
            // append(double) uses Double.toString, which always writes a period, so the query
            // stays valid under any locale, e.g. latlng=39.9,116.4.
            sb.append(latitude).append(',').append(longitude);
            sb.append("&sensor=true");
            if (isLocalePreferredZh) {
                sb.append("&language=zh-CN");
            }

            client = ApiClient.createHttpClient();
            final HttpGet request = new HttpGet(sb.toString());
            final HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() < 300) {
                parseResults(ApiClient.readEntity(response.getEntity()), results, maxResults);
            }
        } catch (Exception ex) {
            // The list may already hold entries if parsing failed partway.
            return results;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return results;
    }
}
