/*
 * Loads cached images and downloads missing ones on one background thread. loadBitmap decodes a
 * file from the image cache directory when it exists; otherwise it queues an ImageRequest, wakes
 * the worker and returns the fallback resource or null at once. The worker started by start()
 * peeks each request, fetches it with an HTTP GET, writes it through saveResponse, broadcasts the
 * image id and then removes the request. The queue object is the lock and wait point for both
 * sides, and idle and cancelled are volatile flags the worker checks between writes.
 */
package com.wiyun.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wiyun.game.support.ProxySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

final class ImageLoader implements Runnable {
	private Queue queue;
	/**
	 * True while no worker runs; start() clears it, and the worker loop and saveResponse stop once
	 * it is true again.
	 */
	private volatile boolean idle;
	/**
	 * Set by cancelDownloads; cleared by saveResponse when it abandons a file, or by the worker
	 * when it wakes to an empty queue.
	 */
	private volatile boolean cancelled;
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    ImageLoader(Context context) {
    	// With inDensity at DENSITY_DEFAULT (160) and inTargetDensity at the screen's densityDpi,
    	// decodeFile scales images, for example a 100-pixel-wide image to 150 on a 240 dpi screen;
    	// any reflection failure leaves the default options.
    	if (WiGame.densitySupported) {
    		try {
				Field inDensity = BitmapFactory.Options.class.getField("inDensity");
				Field inTargetDensity = BitmapFactory.Options.class.getField("inTargetDensity");
				Field densityDpi = DisplayMetrics.class.getField("densityDpi");
				
				if (inDensity != null && inTargetDensity != null && densityDpi != null) {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					inDensity.set(decodeOptions, DisplayMetrics.DENSITY_DEFAULT);
					inTargetDensity.set(decodeOptions, densityDpi.get(metrics));
				}
			} catch (Exception e) {
			}
    	}
    	
    	queue = new LinkedList();
        idle = true;
    }

    private boolean saveResponse(HttpResponse response, File destFile) throws IOException {
        byte[] buffer = new byte[4096];
        
        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();
        if (inputStream != null) {
            // An existing file is deleted first; if that delete or creating the parent folder
            // fails, nothing is written.
            if (destFile.exists()) {
				if (!destFile.delete()) {
                    return false;
				}
            }
            
            FileOutputStream fos = null;
            File parent = destFile.getParentFile();
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return false;
                }
            }
            
            try {
                fos = new FileOutputStream(destFile);
                int read = 0;
                
                // stop and cancel are checked after each write, before the next read
                while (read != -1) {
                    // The first pass writes 0 bytes, so both flags are checked once before
                    // anything is read.
                    fos.write(buffer, 0, read);
                    if (idle) {
                        fos.flush();
                        fos.close();
                        fos = null;
                        destFile.delete();
                        return false;
                    } else if (cancelled) {
                        fos.flush();
                        fos.close();
                        fos = null;
                        destFile.delete();
                        synchronized (queue) {
                            // Only the download in progress is abandoned here; cancelDownloads
                            // already emptied the queue.
                            cancelled = false;
                            queue.notify();
                        }
                        return false;
                    }
                    read = inputStream.read(buffer);
                }
            } catch (Exception e) {
                // On any read or write error the partial file is deleted, so a later loadBitmap
                // finds no file and queues the image again.
                destFile.delete();
                return false;
            } finally {
                if (fos != null) {
                    try {
						fos.flush();
						fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    public final Bitmap loadBitmap(String name, String url, int fallbackResId) {
        Bitmap result = null;
        
        if (!TextUtils.isEmpty(name)) {
	        File file = new File(WiGame.imageCacheDir, name);
	        if (file.exists()) {
	            try {
	                result = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
	            } catch (OutOfMemoryError e) {
	            }
	        } else {
	        	if (!TextUtils.isEmpty(url)) {
	        		// Requests are not checked for duplicates: two calls for the same missing name
	        		// before it arrives queue it twice. The worker must already be running through
	        		// start() to take it.
	        		synchronized (queue) {
	        			ImageRequest request = new ImageRequest();
	        			request.url = url;
	        			request.fileName = name;
	        			queue.offer(request);
	        			queue.notify();
	        		}
	        	}
	        }
        }

        if (result == null) {
        	if (fallbackResId != 0) {
        		try {
	        		result = BitmapFactory.decodeResource(WiGame.getContext().getResources(), fallbackResId);
        		} catch (Throwable e) {
        		}
        	}
        }
        
        return result;
    }

    public final void start() {
        if (idle) {
            idle = false;
            Thread thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            thread.setName("Image manager");
            thread.start();
        }
    }

    public final void deleteCachedImage(String name) {
    	File file = new File(WiGame.imageCacheDir, name);
    	if (file.exists()) {
    		file.delete();
    	}
    }

    public final void cancelDownloads() {
        if (!idle) {
	        synchronized (queue) {
	            cancelled = true;
	            // The request being downloaded is still held by the worker, so clearing drops only
	            // waiting requests; saveResponse sees cancelled after its next write.
	            queue.clear();
	            queue.notify();
	        }
        }
    }

    @Override
    public final void run() {
		// remove cached files older than two days
		File[] files = WiGame.imageCacheDir.listFiles();
		if (files != null) {
			long now = System.currentTimeMillis();
			for (File file : files) {
				// 86400000 * 2 is 172,800,000 ms and fits in an int; a file whose lastModified()
				// returns 0 counts as old and is deleted.
				if (now - file.lastModified() > 86400000 * 2) {
					file.delete();
				}
			}
		}

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        
        ImageRequest req = null;
        // The proxy is set only when ProxySettings.isConnected() is false, isProxyEnabled() is
        // true and a host is returned.
        if (!ProxySettings.isConnected() && ProxySettings.isProxyEnabled()) {
        	HttpHost proxy = ProxySettings.getProxyHost();
        	if (proxy != null) {
        		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
        }
        
        while (!idle) {
            synchronized (queue) {
                // The wait is an if, not a loop: a notify that leaves the queue empty, as after
                // cancelDownloads, gives a null req and the branch below clears cancelled.
                if (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                
                // peek keeps the request queued during the download; it is removed afterwards
                // whether or not it succeeded, so a failed image is fetched again only when
                // loadBitmap queues it.
                req = (ImageRequest) queue.peek();
            }
            
            if (req != null && !idle) {
            	String url = req.url;
            	File file = new File(WiGame.imageCacheDir, req.fileName);
            	HttpResponse response;

            	try {
                	response = client.execute(new HttpGet(ImageHelper.urlEncode(url)));
	                if (response.getStatusLine().getStatusCode() < 300) {
	                	if (saveResponse(response, file)) {
	                		String name = req.fileName;
		            	    Intent intent = new Intent("com.wiyun.game.IMAGE_DOWNLOADED");
		            	    intent.putExtra("image_id", name);
		            	    // Only registered receivers, such as ImageDownloadedReceiver, get this
		            	    // broadcast, with the file name as image_id.
		            	    intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		            	    WiGame.sendBroadcast(intent);
		            	    
		            		// Names with prefix p_ or ach_ also post message 1010 or 1036 to the
		            		// WiGame handler, carrying the name without the prefix.
		            		String type = ImageHelper.detectPrefix(req.fileName);
		            		if ("p_".equals(type)) {
		            			Message msg = Message.obtain(WiGame.getHandler(), 1010, 
		            					ImageHelper.stripPrefix(req.fileName));
		            			WiGame.getHandler().sendMessage(msg);
		            		} else if ("ach_".equals(type)) {
		            			Message msg = Message.obtain(WiGame.getHandler(), 1036, 
		            					ImageHelper.stripPrefix(req.fileName));
		            			WiGame.getHandler().sendMessage(msg);
		            		}
	                	}
	                }
            	} catch (Exception e) {
            	    Log.w("GameSdk", "failed to download avatar for " + req.fileName);
            	}
            	synchronized (queue) {
                    queue.remove(req);
				}
            } else if (req == null) {
                cancelled = false;
            }
        }
        
        client.getConnectionManager().shutdown();
    }
}
