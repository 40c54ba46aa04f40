package com.ralrorix.openads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app the offer wall proposes, with the page it is had from; status 4 once it is installed.
 */
final class AdsOffer {
    String id;
    String title;
    String packageName;
    String url;
    int status;

    /**
     * Missing fields read as empty strings and status 0; toJson writes the same keys, so a saved
     * offer reads back the same.
     */
    static AdsOffer fromJson(JSONObject j) {
        AdsOffer o = new AdsOffer();
        o.id = j.optString("id");
        o.title = j.optString("title");
        o.packageName = j.optString("packageName");
        o.url = j.optString("url");
        o.status = j.optInt("status");
        return o;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("packageName", packageName).put("url", url)
                .put("status", status);
    }

    @Override
    public String toString() {
        // Installed offers, those with status 4, get a suffix in the list.
        return status == 4 ? title + "（已安装）" : title;
    }
}
