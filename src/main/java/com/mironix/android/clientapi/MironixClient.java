package com.mironix.android.clientapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mironix.android.clientapi.impl.FileManager;
import com.mironix.android.clientapi.impl.MironixCommonData;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class MironixClient {

    public enum InitializeResult {

        OK,
        INTERNET_CONNECTION_NOT_AVAILABLE,
        MIRONIX_APP_DOWNLOADING

    }

    public enum DownloadStatus {
        DOWNLOAD_STATUS_STARTED,
        DOWNLOAD_STATUS_STOPPED,
        DOWNLOAD_STATUS_OK,
        DOWNLOAD_STATUS_FAILED
    }

    public enum InstallDialogStatus {
        DIALOG_OK,
        DIALOG_CANCEL
    }

	
	static final String TAG = MironixClient.class.getSimpleName();
	
	//Activity
	public Activity activity;
	
	//Receiver
	private PackageReplacedReceiver receiver = new PackageReplacedReceiver(this);
	
	//Status
	boolean purchaseReturned = false;
	private boolean purchasePending = false;
	
	//Handler
	Handler handler = null;
	
	DownloadStatus downloadStatus;
	
	FileManager fileManager = null;
	
	private InitializeResult initResult = null;
	
	String apkName = "MironixAndroid.1.0.2.apk";
	
	String statusMessage = "";
	
	static volatile boolean listenerNotifying = false;

	Vector<IDownloadListener> listeners = new Vector<IDownloadListener>();
	
	private HashMap<String, String> params = new HashMap<String, String>();

	
	
	public MironixClient(Activity activity_ ) {
		activity = activity_;
		
		//Initialized with a value
		downloadStatus =  DownloadStatus.DOWNLOAD_STATUS_STOPPED;
        params.put("mironix_running_type", MironixCommonData.URLSource.LIVE.toString());		
		
		Log.e(TAG, "System language: " + Locale.getDefault().getLanguage());
	}
	
	public Map<String, String> getParams() {
		return params;
	}

	public void addListener(IDownloadListener listener) {
        listeners.add(listener);
        Log.d(TAG, "listener added");
        
        IntentFilter iff = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        iff.addDataScheme("package");
        activity.registerReceiver(receiver, iff);
    }

	public void putParam(String key, String value) {
		params.put(key, value);
	}
	
	public boolean startPurchase(IMironixPurchase purchase) {
		boolean res = false;
		if (isMironixInstalled()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("vnd.mironix.android/vnd.mironix.android-payments");
			intent.putExtra("secret", purchase.getProductId());
			intent.putExtra("buttonid", purchase.getProductName());
			intent.putExtra("myid", purchase.getParam(PurchaseParam.MY_ID));
			intent.putExtra("productname", purchase.getParam(PurchaseParam.PRODUCT_NAME));
			if(!TextUtils.isEmpty(purchase.getParam(PurchaseParam.SERVICE_NAME)))
				intent.putExtra("servicename", purchase.getParam(PurchaseParam.SERVICE_NAME));
			if(!TextUtils.isEmpty(purchase.getParam(PurchaseParam.COUNTRY)))
				intent.putExtra("country", purchase.getParam(PurchaseParam.COUNTRY));
            if(!TextUtils.isEmpty(purchase.getParam(PurchaseParam.EXTERNAL_UID)))
                intent.putExtra("externaluid", purchase.getParam(PurchaseParam.EXTERNAL_UID));
			if(!TextUtils.isEmpty(params.get("mironix_web_address"))) {
				intent.putExtra("mironix_web_address", params.get("mironix_web_address"));
				Log.v("MIRONIX_WEB_ADDRESS","MIRONIX_WEB_ADDRESS: "+params.get("mironix_web_address"));
			}
			if(!TextUtils.isEmpty(params.get("mironix_running_type"))) {
				intent.putExtra("mironix_running_type", params.get("mironix_running_type"));
				Log.v("MIRONIX_WEB_TYPE","MIRONIX_WEB_TYPE: "+params.get("mironix_running_type"));
			}
			if(!TextUtils.isEmpty(params.get("mironix_url_address"))) {
				intent.putExtra("mironix_url_address", params.get("mironix_url_address"));
				Log.v("MIRONIX_URL_ADDRESS","MIRONIX_URL_ADDRESS: "+params.get("mironix_url_address"));
			}

			purchaseReturned = false;
			purchasePending = true;
			try{
				activity.startActivityForResult(intent, 123);
				res = true;
			} catch(ActivityNotFoundException ex) {
				//Cannot start Mironix app
				ex.printStackTrace();
			}
			
        }
        return res;
    }

	public InitializeResult initialize() {
	
		handler = new Handler();
		
		boolean mironixInstalled = isMironixInstalled();

		if (!mironixInstalled) {
			boolean hasNetworkConnection = false;
			
			//Check if network available
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (cm != null) {
				hasNetworkConnection = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
			}
			
			if (!hasNetworkConnection) {
				initResult = InitializeResult.INTERNET_CONNECTION_NOT_AVAILABLE;
			} else {
					downloadStatus = DownloadStatus.DOWNLOAD_STATUS_STARTED;
					(new Thread(new DownloadRunnable(this))).start();
					initResult = InitializeResult.MIRONIX_APP_DOWNLOADING;
			} 
		} else {
			initResult = InitializeResult.OK;
		}
		return initResult;
	}

	public void removeListener(IDownloadListener listener) {
		ListenerRemover removerThread = new ListenerRemover(this, listener);
		(new Thread(removerThread)).start();
	}
	
	public void release() {
		try{
			activity.unregisterReceiver(receiver);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		try {
			listeners.removeAllElements();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean isMironixInstalled(){
		Intent intent;
		boolean installed = false;
		try {
			intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("vnd.mironix.android/vnd.mironix.android-payments");
			intent.putExtra("checkIfServerIsInstalled", "checkIfServerIsInstalled");

			final PackageManager packageManager = activity.getPackageManager();
			List apps = packageManager.
					queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			boolean res = (apps.size() > 0);
			if (res) {
				installed = true;
			}
		} catch (ActivityNotFoundException ex ) {
			System.out.println("ActivityNotFoundException "+ ex.getMessage());
		}
		return installed;	
	}
}
