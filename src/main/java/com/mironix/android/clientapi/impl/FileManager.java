/*
 * Finds and downloads an APK file over HTTP into the app's files directory. download picks a
 * lookup address from the client's running-type parameter. For staging and live,
 * resolveDownloadUrl fetches a key=value answer, takes the file URL from UPDATE_PATH, and takes
 * the file name from extractApkName. downloadFile then streams that URL into a randomly prefixed
 * file, whose name is also published through MironixCommonData.tempFileName. The url, fileName and
 * errorMessage fields carry state between these steps.
 */
package com.mironix.android.clientapi.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mironix.android.clientapi.MironixClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

//Performs a download of the provided file.
public class FileManager
{

   /**
    * Set by resolveDownloadUrl or download and read by downloadFile. A failed lookup leaves the
    * previous value in place.
    */
   URL url;
   /**
    * Starts as the name passed to download. It is replaced by the name taken from the lookup
    * answer, then by the prefixed temporary name written by downloadFile.
    */
   String fileName;
   /**
    * Holds the last error text. A successful call does not clear it, so it may still hold a
    * message from an earlier attempt.
    */
   String errorMessage = null;
   public MironixClient client = null;// this is needed to exrtact the running type from the Mironix client
   
   public FileManager(MironixClient client)
	{
	   this.client=client;
	}
   
   /**
    * Splits at each newline and maps the text before a line's first '=' to everything after it, so
    * "A=1\nB=x=y" gives A→1 and B→x=y. Lines without '=' are skipped, and a repeated key keeps its
    * last value. A response with no newline returns null.
    */
   public static Map parseKeyValues(String response) {
		if (response.contains("<html>"))
			Log.v("ERROR", "WEB SERVER ERROR contains <html>");

		Map result = new HashMap();
		
		String regexStr = "[\\n]";
		Pattern p = Pattern.compile(regexStr);
		String[] lineSeries = p.split(response);
		
		try{
			if(lineSeries.length >1)
				for (int i = 0; i < lineSeries.length; i++){
					String key = null, value = "";
					int ndx = lineSeries[i].indexOf("=");
					if(ndx == -1) continue;
					key = lineSeries[i].substring(0, ndx);
					try
					{
						value = lineSeries[i].substring(ndx + 1, lineSeries[i].length());
					} catch (Exception e)
					{
					}
					result.put(key, value);
				}
			else
				result = null;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Log.d("ERROR", "In parsing the response - ArrayIndexOutOfBoundsException________" + e.toString());
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.d("ERROR", "In parsing the response - Exception__________" + e.toString());
			e.printStackTrace();
		}
		
		return result;
	}

   
   /**
    * Requires url to be set and fileName to hold the base name. It connects, builds the temporary
    * name, deletes any existing file of that name and copies the body in 1024-byte chunks.
    */
   private void downloadFile() throws IOException
 	{
 		HttpURLConnection c = (HttpURLConnection) url.openConnection();
 		c.setDoOutput(false);
 		c.setDoInput(true);
 		c.setRequestMethod("GET");
 		c.connect();
 		// kept in this app's own files, which other apps can read but not replace
 		File filesDir = client.activity.getFilesDir();
         //Create the name of the temporary file
 		int r=(int)(Math.random() *100);
        // r runs from 0 to 99, so with r=42 and base name f.apk the name becomes the fixed prefix
        // plus 42_f.apk. That name is stored in both fileName and the shared tempFileName.
        fileName = MironixCommonData.tempFileName = "MironixTemp"+r+"_"+fileName;
 		File file = new File(filesDir, MironixCommonData.tempFileName);
 		Log.d("TEST", "saveFile() file exists? "+file.exists());
 		// Delete the file if it already exists! 
 		if (file.exists()){
 			try{
 				file.delete();
 			}catch(Exception exx){
 	    	 	System.out.println(exx.toString());
 	    	 }
 		}
 		// openFileOutput resolves the bare name inside the same files directory, so this writes
 		// the path checked above.
 		FileOutputStream fos = client.activity.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
 		 
 		InputStream is = c.getInputStream();
 	
 		byte[] buffer = new byte[1024];
 		int bufferLength = 0; //number of bytes read into the buffer
 	
 		while ( (bufferLength = is.read(buffer)) > 0 ) 
 		{
 			Log.d("TEST", " ___________bufferLength "+bufferLength);
 			fos.write(buffer, 0, bufferLength); //add the data in the buffer to the file
 		}
 		fos.close();
 		is.close();
 		c.disconnect();
 		
 		File finalFile =new File(filesDir,fileName);
 		if (finalFile.exists()){
 			Log.d("FILE","File exists in "+finalFile.getAbsolutePath());
 		}
 	}

   // take the file name from the apk name
   private static String extractApkName(String apkfilename)
   {
	   // Does a case-insensitive match of a trailing name that starts with the fixed prefix,
	   // continues with digits, underscores or dots, and ends in apk. A path ending in
	   // <prefix>_2.1.apk yields just <prefix>_2.1.apk, and no match returns null.
	   String fileName=null;
	   String regEx="(MopayAndroid[_0-9.]*apk$)";
	   Pattern pa=Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
	   Matcher m=pa.matcher(apkfilename);
	   if (m.find())
	   {
		   for (int i=0;i<=m.groupCount();i++)
		   {
			   m.group(i);
		   }
		   fileName=m.group(m.groupCount());
	   }
	   
	   return fileName;
   }
   
   public String getErrorMessage()
   {
	   return errorMessage;
   }
   
	/**
	 * Returns true once the file is written. It returns false with errorMessage set when no URL is
	 * found or any step throws.
	 */
	public boolean download(String fileName)
	{
        boolean ok=true;
		this.fileName = fileName;
		try
		{
            URL mironixURL=null;
            // parseUrlSource returns null for a missing or unknown running type. Switching on null
            // throws, and the catch below turns that into a false result.
            MironixCommonData.URLSource us=MironixCommonData.parseUrlSource(client.getParams().get("mironix_running_type"));
            Map<String, String> params=client.getParams();
            switch(us)
            {
                // Development builds the URL directly from the caller's file name without a lookup
                // and records that address in the client's parameters.
                case DEVELOPMENT:
                    //use the url including the filename
                    mironixURL=new URL("http://203.0.113.20:8049/mid/mironix/"+this.fileName);
                    client.putParam("mironix_url_address","http://203.0.113.20:8049/mid/mironix/"+this.fileName);
                    Log.d("URL FOUND","For DEVELOPMENT "+(mironixURL!=null?mironixURL.toString():"NULL"));
                    break;
                // Staging and live use the configured web address if set, otherwise a fixed lookup
                // address. resolveDownloadUrl also replaces this.fileName.
                case STAGING:
                	if(TextUtils.isEmpty(params.get("mironix_web_address"))) {
                		mironixURL=resolveDownloadUrl("https://staging.payments.example/v20/download/android/get/?method=update-check");
                	} else {
                		mironixURL=resolveDownloadUrl(params.get("mironix_web_address"));                		
                	}
               		Log.d("URL FOUND","For STAGING "+(mironixURL!=null?mironixURL.toString():"NULL"));
                    break;
                case LIVE:
                   	if(TextUtils.isEmpty(params.get("mironix_web_address"))) {
                		mironixURL=resolveDownloadUrl("https://api.payments.example/download/android/get/?method=update-check");
                	} else {
                		mironixURL=resolveDownloadUrl(params.get("mironix_web_address"));                		
                	}
               		Log.d("URL FOUND","For LIVE "+(mironixURL!=null?mironixURL.toString():"NULL"));
                    break;
                default:
                    mironixURL=resolveDownloadUrl("https://staging.payments.example/v20/download/android/get/?method=update-check");
                    break;
            }
            this.url=mironixURL;
            // resolveDownloadUrl returns the url field even on failure, so this is null only if no
            // URL was ever set on this instance.
            if (url!=null)
            {
				Log.d("downloadFromUrl", "6)_____" + url.toString());
				downloadFile(); //start downloading the file
            }
            else
            {
                ok=false;
                //could not find a source to download from
                this.errorMessage="No mironix URL to download from";
            }
		}
		catch (Exception e)
		{ 
            ok=false;
			Log.d("EXCEPTION", "FileManager Error: "+e); 
			this.errorMessage=e.getMessage();
		}
		return ok;
	}
	
	public String getFileName()
	{
		return fileName;
	}
    
    /**
     * Returns the url to download the necessary apk file.
     * This url is fetched from a webservice on the web.
     * @param webServiceUrl The url of the service that provides the file url as response data.
     * @return the resolved url, or the last known one if the lookup fails
     */
    public URL resolveDownloadUrl(String webServiceUrl)
    {
        try
        {
            BasicHttpParams tmpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(tmpParams, 30*1000);
            HttpConnectionParams.setSoTimeout(tmpParams, 30*1000);
            HttpClient httpclient = new DefaultHttpClient(tmpParams);
            HttpGet get = new HttpGet(webServiceUrl);

            HttpResponse response = httpclient.execute(get);
            String result = EntityUtils.toString(response.getEntity());
            Log.d("--------------", "----------------------------------");
            Log.d("Web Service answer", result);
            Log.d("--------------", "----------------------------------");
            Map answerMap=FileManager.parseKeyValues(result);

            // A single-line answer makes parseKeyValues return null, so this get throws and the
            // catch keeps the previous url.
            String url=(String)answerMap.get("UPDATE_PATH");

            if(TextUtils.isEmpty(url))
            { // WEB SERVER ERROR
                this.errorMessage =  " EXCEPTION during Calling WEB SERVER ";
                // An empty string makes extractApkName return null and makes new URL throw. The
                // catch then replaces this message, and the previous url is returned.
                url="";
            }
            this.fileName=FileManager.extractApkName(url);
            Log.v("FILE NAME", "5)_______________File name found: "+this.fileName);

            this.url=new URL(url);
        }
        catch(Exception e)
        {
            Log.d("ERROR", "ERROR in callWebService() "+e.toString());
            errorMessage=e.getMessage();
        }
        return this.url;
    }

}
