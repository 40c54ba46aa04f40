/*
 * Builds an AppDetail from one JSON object describing an app, copying text and number fields from
 * their keys and turning the nested screenshots and downloads arrays into lists through the
 * Screenshot and DownloadLink parsers. parseAppDetail fills the object through its setters and
 * returns null when app_id is missing or empty, so callers must check for null. The setters only
 * store values, and getSeller is read once during parsing for the seller fallback.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetail {
	private String appId;
	private String packageId;
	private String appName;
	private String appIcon;
	private String seller;
	private float price;
	private String priceUnit;
	/**
	 * Both lists are set on every successful parse, even when the JSON lacks the array, so they
	 * are empty rather than null.
	 */
	private List screenshots;
	private List downloads;
	private String shortDescription;
	private String description;
    private String[] platforms;

    public static final AppDetail parseAppDetail(JSONObject obj) {
        AppDetail detail = new AppDetail();
        String appId = obj.optString("app_id");
        if (TextUtils.isEmpty(appId)) {
                detail = null;
        } else {
                detail.setAppId(appId);
                detail.setAppIcon(obj.optString("app_icon"));
                detail.setAppName(obj.optString("app_name"));
                detail.setSeller(obj.optString("seller"));
                // Falls back to the username key when seller is missing or empty, so seller ends
                // up empty only when both are.
                if (TextUtils.isEmpty(detail.getSeller())) {
                    detail.setSeller(obj.optString("username"));
                }
                detail.setPackageId(obj.optString("package_id"));
                // optDouble yields NaN when price is absent or not numeric, so the stored float is
                // NaN rather than zero in that case.
                detail.setPrice((float) obj.optDouble("price"));
                detail.setPriceUnit(obj.optString("price_unit"));
                detail.setShortDescription(obj.optString("short_decription"));
                detail.setDescription(obj.optString("decription"));
                // The android default applies only when the key is absent; a comma marks a list,
                // so "android,ios" becomes two entries, while a value with no comma, including an
                // empty one, becomes a one-element array.
                String platforms = obj.optString("platform", "android");
                if (platforms.indexOf(',') == -1) {
                	detail.setPlatforms(new String[] { platforms });
                } else {
                	detail.setPlatforms(platforms.split(","));
                }

                List screenshots = new ArrayList();
                try {
                    JSONArray arr = obj.optJSONArray("screenshots");
                    if (arr != null) {
                        int size = arr.length();
                        for (int i = 0; i < size; ++i) {
                                // getJSONObject throws when an element is not an object, and the
                                // catch below then ends the loop, keeping screenshots parsed
                                // before it; entries the parser returns as null are skipped.
                                JSONObject o = arr.getJSONObject(i);
                                Screenshot s = Screenshot.parseScreenshot(o);
                                if (s != null) {
                                        screenshots.add(s);
                                }
                        }
                    }
                } catch (JSONException e) {
                }
                detail.setScreenshots(screenshots);

                List downloads = new ArrayList();
                try {
                    JSONArray arr = obj.optJSONArray("downloads");
                    if (arr != null) {
                        int size = arr.length();
                        for (int i = 0; i < size; ++i) {
                                JSONObject o = arr.getJSONObject(i);
                                // Entries with an empty url come back null from parseDownload and
                                // are skipped; a non-object element ends the loop as with
                                // screenshots.
                                DownloadLink s = DownloadLink.parseDownload(o);
                                if (s != null) {
                                        downloads.add(s);
                                }
                        }
                    }
                } catch (JSONException e) {
                }
                detail.setDownloads(downloads);
        }
        return detail;
}

	public String getSeller() {
		return seller;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setScreenshots(List screenshots) {
		this.screenshots = screenshots;
	}

	public void setPlatforms(String[] platforms) {
		this.platforms = platforms;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public void setDownloads(List downloads) {
		this.downloads = downloads;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
