/*
 * Static helpers shared across the game library. They parse numbers and versions, percent-encode
 * and unescape URLs and text, and turn bytes into hex or UTF-8 text. They also read and write
 * files, scale and cache bitmaps, build image crop and capture intents, and encrypt or decrypt
 * with a key derived from the app's package name and a caller key. Toasts are added over an
 * Activity's content, and a delayed message with code 11 carries the view to WiGame's handler.
 * scaleBitmap draws through one shared Canvas, Paint and pair of Rects, so calls to it must not
 * overlap across threads.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.crypto.Base64Codec;
import com.wiyun.game.support.RequestHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ImageHelper {
	/**
	 * Compiled once and reused by matchesTextPattern.
	 */
	public static final Pattern textPattern = Pattern.compile("");
	/**
	 * Lowercase digits indexed by nibble value 0 to 15, used by toHexRange.
	 */
	private static char[] hexDigits = "0123456789abcdef".toCharArray();
	/**
	 * Listeners that removeToast calls after each toast it removes.
	 */
	private static List removalListeners = new ArrayList();
	/**
	 * Maps a root FrameLayout to the toast view shown in it; removeToast takes the entry out.
	 */
	private static Map toastViews = new HashMap();
	
	/**
	 * Shared drawing state for scaleBitmap, reused on every call rather than allocated each time,
	 * so concurrent calls would draw through the same objects.
	 */
	private static final Paint paint = new Paint();
	private static final Rect destRect = new Rect();
	private static final Rect srcRect = new Rect();
	private static Canvas canvas = new Canvas();

	/**
	 * Degrees to radians, e.g. 180 gives pi.
	 */
	private static double toRadians(double degree) {
		return 3.141592653589793D * degree / 180.0D;
	}

	/**
	 * Calculates the haversine distance between two geo-coordinates in kilometer.
	 *
	 */
	public static double haversineDistance(double latA, double lonA, double latB, double lonB) {
		// Haversine: h = sin²(Δlat/2) + cos(latA)·cos(latB)·sin²(Δlon/2), and the distance is
		// 2·R·asin(√h) with R = 6378.137 km. For example, two points one degree of latitude apart
		// on the same meridian give about 111.3 km.
		double cosA = Math.cos(toRadians(latA));

		double cosB = Math.cos(toRadians(latB));

		return Math.asin(Math.sqrt(
				cosA * cosB * Math.pow(Math.sin((toRadians(lonA) - toRadians(lonB)) / 2.0D), 2.0D) +
				Math.pow(Math.sin((toRadians(latA) - toRadians(latB)) / 2.0D), 2.0D))) * 2.0D * 6378.137D;
	}
	
	/**
	 * Converts from dp to pixel value. The result is a float point number
	 * for more precise value but usually should be rounded to int.
	 *
	 * @param dp dp value to be converted
	 * @return px value in float
	 */
	public static float dpToPx(float dp) {
		final Context ctx = WiGame.getContext();
		// With no context the value comes back unchanged, as if density were 1; otherwise 10 dp at
		// density 1.5 gives 15.0.
		return ctx == null ? dp : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ctx.getResources().getDisplayMetrics());
	}
	
	/**
	 * Trims and parses; null or unparsable text gives 0.0.
	 */
	public static float parseFloat(String s) {
		float result = 0.0f;
		if (s != null) {
			try {
				result = Float.parseFloat(s.trim());
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
	

	/**
	 * Same as parseIntOrDefault with 0 as the default.
	 */
	public static int parseInt(int radix, String s) {
		return parseIntOrDefault(radix, s, 0);
	}

	/**
	 * Parses as a long and then casts to int, so values beyond int range wrap instead of failing:
	 * in radix 16, "ffffffff" gives -1. Null or unparsable text gives defaultValue.
	 */
	public static int parseIntOrDefault(int radix, String s, int defaultValue) {
		int result = defaultValue;
		if (s != null) {
			try {
				result = (int) Long.parseLong(s.trim(), radix);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
	
	/**
	 * Smallest index, at or after start, of any character of pattern in text, or -1 when none
	 * occurs; e.g. text "a/b?c" with pattern "?/" from 0 gives 1.
	 */
	private static int indexOfAny(String text, String pattern, int start) {
		int min = Integer.MAX_VALUE;
		int i;
		for (i = 0; i < pattern.length(); i++) {
			int index = text.indexOf(pattern.charAt(i), start);
			if (index != -1) {
				min = Math.min(min, index);
			}
		}

		return min == Integer.MAX_VALUE ? -1 : min;
	}
	
	/**
	 * With a target path, the intent explicitly targets CropImage on that file; without one, it
	 * asks any app to pick an image. Both carry the same crop extras: aspect ratio, output size
	 * and a request to return the cropped data in the result.
	 */
	public static Intent cropImageIntent(int iOutputX, int iOutputY, int iAspectX, int iAspectY, Uri targetFilePath) {
		Intent intent;
		if (targetFilePath != null) {
			intent = new Intent(WiGame.getContext(), CropImage.class);
			intent.putExtra("image-path", targetFilePath.getPath());
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", iAspectX);
		intent.putExtra("aspectY", iAspectY);
		intent.putExtra("outputX", iOutputX);
		intent.putExtra("outputY", iOutputY);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	/**
	 * Asks the camera app to write the photo to targetFilePath; return-data also asks for the
	 * image in the result.
	 */
	public static Intent captureImageIntent(Uri targetFilePath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, targetFilePath);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Only scales down, and returns a new bitmap without recycling the source. When either target
	 * is not positive, or the source already fits, the source itself is returned.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int outWidth, int outHeight) {
		Bitmap out = source;
		int width = source.getWidth();
		int height = source.getHeight();
		if ((outWidth > 0 && outHeight > 0) && (outWidth < width || outHeight < height)) {
			float wRatio = (float)width / height;
			// Keeps the aspect ratio by recomputing the shorter side. 400x200 into 100x100 gives
			// 100x50, 200x400 gives 50x100, and a square source uses both targets as given.
			if (width > height) {
				outHeight = (int)(outWidth / wRatio);
			} else if (height > width) {
				outWidth = (int)(outHeight * wRatio);
			}
			
			Bitmap.Config scaledBitmapConfig = source.getConfig();
			// Bitmaps whose config cannot be reported return null, and ARGB_8888 is used then.
			if (scaledBitmapConfig == null) {
				scaledBitmapConfig = Bitmap.Config.ARGB_8888;
			}

			out = Bitmap.createBitmap(outWidth, outHeight, scaledBitmapConfig);
			Canvas canvas = ImageHelper.canvas;
			Paint paint = ImageHelper.paint;

			// Points the shared canvas at the new bitmap, then draws the whole source stretched
			// into it with filtering for smoother downscaling.
			canvas.setBitmap(out);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			destRect.set(0, 0, outWidth, outHeight);
			srcRect.set(0, 0, width, height);
			canvas.drawBitmap(source, srcRect, destRect, paint);
		}
		return out;
	}

	/**
	 * userId is both the cache key and the load id; mustLoad makes fetchBitmap recycle and drop
	 * any cached bitmap and load it again.
	 */
	public static Bitmap loadCachedBitmap(Map bitmapCache, boolean mustLoad, String userId, String size) {
		return fetchBitmap(bitmapCache, mustLoad, userId, size, false);
	}
	
	/**
	 * Key and load id are baseUrl joined with userId by appendUrl, so an id starting with http is
	 * replaced by its digest.
	 */
	public static Bitmap loadCachedBitmapByUrl(Map bitmapCache, boolean mustLoad, String baseUrl, String userId, String size) {
		return fetchBitmap(bitmapCache, mustLoad, appendUrl(baseUrl, userId), size, false);
	}
	
	public static Bitmap loadCachedBitmapOrDefault(Map bitmapCache, boolean mustLoad, String userId, String size, boolean noImageFemale) {
		return fetchBitmap(bitmapCache, mustLoad, userId, size, noImageFemale);
	}
	
	public static String encodeUrl(String originalUrl, String encoding) {
		String encodedUrl = originalUrl;
		if (originalUrl == null) {
			return encodedUrl;
		} else {
			try {
				int schemaEnd = originalUrl.indexOf("://");
				// urlParts[0] is the host and every later element a path segment.
				String[] urlParts = originalUrl.substring(schemaEnd + 3).split("/");
				StringBuilder encodedUrlBuffer = new StringBuilder(originalUrl.substring(0, schemaEnd + 3));
				encodedUrlBuffer.append(urlParts[0]).append('/');

				for (int i = 1; i < urlParts.length; i++) {
					String part = urlParts[i];
					int lastIndex = part.indexOf('%');
					if (lastIndex == -1) {
						appendUrlEncoded(encodedUrlBuffer, part, encoding);
					} else {
						int fromIndex = 0;
						while (lastIndex != -1) {
							String currentPart = part.substring(fromIndex, lastIndex);
							appendUrlEncoded(encodedUrlBuffer, currentPart, encoding);
							// A % at the very end of a segment cannot start an escape.
							if (lastIndex == part.length() - 1) {
								encodedUrlBuffer.append("%25");
								fromIndex = part.length();
								lastIndex = -1;
							} else {
								// Two more characters are needed after % to form %XX; with fewer,
								// the else branch escapes the % as %25.
								if (lastIndex < part.length() - 2) {
									char nextChar = part.charAt(lastIndex + 1);
									// Both % characters are consumed here, so %% yields one %25.
									if (nextChar == '%') {
										encodedUrlBuffer.append("%25");
										fromIndex = lastIndex + 2;
										lastIndex = part.indexOf('%', fromIndex);
										continue;
									}

									// These are the ASCII ranges 0-9, A-F and a-f.
									if ((nextChar >= 0x30 && nextChar <= 0x39) ||
											(nextChar >= 0x41 && nextChar <= 0x46) ||
											(nextChar >= 0x61 && nextChar <= 0x66)) {
										char nextNextChar = part.charAt(lastIndex + 2);
										if ((nextNextChar >= 0x30 && nextNextChar <= 0x39) ||
												(nextNextChar >= 0x41 && nextNextChar <= 0x46) ||
												(nextNextChar >= 0x61 && nextNextChar <= 0x66)) {
											encodedUrlBuffer.append(part.substring(lastIndex, lastIndex + 3));
											fromIndex = lastIndex + 3;
											lastIndex = part.indexOf('%', fromIndex);
											continue;
										}

										encodedUrlBuffer.append("%25");
										fromIndex = lastIndex + 1;
										lastIndex = part.indexOf('%', fromIndex);
										continue;
									}

									encodedUrlBuffer.append("%25");
									fromIndex = lastIndex + 1;
									lastIndex = part.indexOf('%', fromIndex);
									continue;
								} else {
									encodedUrlBuffer.append("%25");
									fromIndex = lastIndex + 1;
									lastIndex = part.indexOf('%', fromIndex);
									continue;
								}
							}
						}
						// Encodes whatever follows the last % handled.
						appendUrlEncoded(encodedUrlBuffer, part.substring(fromIndex), encoding);
					}

					// No slash is written after the last segment.
					if (i < urlParts.length - 1) {
						encodedUrlBuffer.append('/');
					}
				}

				encodedUrl = encodedUrlBuffer.toString();
			} catch (UnsupportedEncodingException e) {
			}

			return encodedUrl;
		}
	}

	/** The value's text with backslashes and double quotes escaped, for a JSON string. */
	static String escapeJson(Object value) {
		// String.valueOf turns null into the four letters null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds a flat JSON object in which every key and value is written as a string. For example,
	 * {a=1, b=x"y} gives {"a":"1","b":"x\"y"}. Entry order follows the map's iteration, and an
	 * empty map gives {}.
	 */
	public static String toJson(Map map) {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			sb.append('"');
			sb.append(escapeJson(e.getKey()));
			sb.append("\":\"");
			sb.append(escapeJson(e.getValue()));
			sb.append("\",");
		}
		
		// Delete last comma
		if (sb.length() > 1) {
			// A length above 1 means at least one entry was written, so the last character is its
			// trailing comma.
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append('}');
		return sb.toString();
	}
	
	public static String toHex(byte[] bytes) {
		// bytes.length is read here, so null throws before toHexRange's null check.
		return toHexRange(bytes, 0, bytes.length);
	}

	/**
	 * Writes two lowercase digits per byte, high nibble first, and clamps the end to the array
	 * length. For example, {0x0A, 0xFF} from 0 with length 5 gives "0aff"; null gives the text
	 * "null".
	 */
	public static String toHexRange(byte[] bytes, int from, int length) {
		if (bytes == null) {
			return "null";
		} else {
			int len = from + length;
			if (len > bytes.length) {
				len = bytes.length;
			}

			StringBuilder sb = new StringBuilder();
			for (int i = from; i < len; ++i) {
				// Masking before the shift stops sign extension of negative bytes, so 0xFF gives
				// 15.
				int bits = (bytes[i] & 0xF0) >>> 4;
				sb.append(hexDigits[bits]);
				bits = bytes[i] & 0x0F;
				sb.append(hexDigits[bits]);
			}
			return sb.toString();
		}
	}
	
	/**
	 * Shows a little toast in the activity with message; the given views forward clicks to the listener
	 * @param message The message
	 */
	public static void showChallengeToast(Context ctx, String message, int animId, View.OnClickListener onClickListener, int... clickableViewIds)  {
		// Only an Activity can host the toast; other contexts show nothing. Each listed view id
		// gets onClickListener and the toast view as its tag, so the listener can reach the toast
		// from the clicked view. The toast is animated in with animId and sent to WiGame's handler
		// as message 11 after 7000 ms.
		if (ctx instanceof Activity) {
			final View toastView = LayoutInflater.from(ctx).inflate(ResourceLookup.findLayoutId("wy_view_challenge_toast"), null);
			final TextView tvMessage = (TextView)toastView.findViewById(ResourceLookup.findViewId(""));
			tvMessage.setText(message);
			
			if (onClickListener != null) {
				// Ids not found in the layout are skipped.
				for (int id : clickableViewIds) {
					final View clickableView = toastView.findViewById(id);
					if (clickableView != null) {
						clickableView.setOnClickListener(onClickListener);
						clickableView.setTag(toastView);
					}
				}
			}
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The margin is 30 raw pixels; dpToPx is not applied.
			final int dim30dip = 30;
			int side = WiGame.getToastSide();
			// Side 0 places the toast 30 px below the top, and side 1 places it 30 px above the
			// bottom. Any other value leaves gravity and margins at their defaults.
			switch (side) {
			case 0:
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				params.topMargin = dim30dip;
				break;
				
			case 1:
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				params.bottomMargin = dim30dip;
				break;

			default:
				break;
			}
			((Activity)ctx).addContentView(toastView, params);
			
			toastView.startAnimation(AnimationUtils.loadAnimation(ctx, animId));
			
			Message msg = Message.obtain(WiGame.getHandler(), 11, toastView);
			WiGame.getHandler().sendMessageDelayed(msg, 7000L);
		}
	}
	
	public static void showToast(Context ctx, final String message, final boolean showExclamation) {
		showToastWithAnimation(ctx, message, showExclamation, ResourceLookup.findAnimId("wy_toast_enter"));
	}
	
	/**
	 * Shows a little toast in the activity with message and an optional icon
	 * @param message The message
	 */
	public static void showToastWithAnimation(final Context ctx, final String message, final boolean showExclamation, int animId) {
		// Same placement and delayed message 11 as showChallengeToast, but without click wiring,
		// and the handler receives the view after 3300 ms.
		if (ctx instanceof Activity) {
			final View toastView = LayoutInflater.from(ctx).inflate(ResourceLookup.findLayoutId("wy_view_toast"), null);
			
			final View exclamationView = toastView.findViewById(ResourceLookup.findViewId("wy_iv_fail_icon"));
			// GONE rather than INVISIBLE, so the hidden icon takes no space.
			exclamationView.setVisibility(showExclamation ? View.VISIBLE : View.GONE);

			final TextView tvMessage = (TextView)toastView.findViewById(ResourceLookup.findViewId(""));
			tvMessage.setText(message);
	
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			final int dim30dip = 30;
			int side = WiGame.getToastSide();
			switch (side) {
			case 0:
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				params.topMargin = dim30dip;
				break;
				
			case 1:
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				params.bottomMargin = dim30dip;
				break;

			default:
				break;
			}
			((Activity)ctx).addContentView(toastView, params);
	
			// Animates the toast in and schedules its removal after a delay
			toastView.startAnimation(AnimationUtils.loadAnimation(ctx, animId));
			Message msg = Message.obtain(WiGame.getHandler(), 11, toastView);
			WiGame.getHandler().sendMessageDelayed(msg, 3300L);
		}
	}
	

	public static void hideWithDefaultAnimation(View overlay) {
		hideWithAnimation(overlay, ResourceLookup.findAnimId("wy_toast_exit"));
	}
    
	/**
	 * ViewAnimationListener receives the view and is attached to the exit animation's events. Any
	 * exception, such as a missing animation resource or a null view, is swallowed and nothing is
	 * animated.
	 */
	public static void hideWithAnimation(View overlay, int animId) {
		try {
    		if (overlay.getContext() != null) {
    			Animation anim = AnimationUtils.loadAnimation(WiGame.getContext(), animId);
    			anim.setAnimationListener(new ViewAnimationListener(overlay));
				overlay.startAnimation(anim);
    		}
		} catch (Exception e) {}
	}
	
	/**
	 * Recurses into nested groups and disables only leaf views; the groups themselves keep their
	 * enabled state.
	 */
	public static void disableViews(ViewGroup group) {
		final int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				disableViews((ViewGroup)child);
			} else {
				child.setEnabled(false);
			}
		}
	}
	
	/**
	 * Removes the toast recorded for root and then calls every removal listener. When root has no
	 * recorded toast nothing happens, so a second call for the same root does nothing.
	 */
	public static void removeToast(FrameLayout root) {
		final View toast = (View)toastViews.remove(root);
		if (toast != null) {
			root.removeView(toast);
			
			// Notifies removal listeners if any
			for (Iterator i = removalListeners.iterator(); i.hasNext();) {
				ViewRemovalListener listener = (ViewRemovalListener)i.next();
				listener.onRemoved();
			}
		}
	}
	
	/**
	 * Shows the toast on WiGame's current context with the wy_toast_enter animation.
	 */
	public static void showMessageToast(String message, boolean showExclamation) {
		showMessageToastWithAnimation(message, showExclamation, ResourceLookup.findAnimId("wy_toast_enter"));
	}
	
	public static void showMessageToastWithAnimation(String message, boolean showExclamation, int animId) {
		showToastWithAnimation(WiGame.getCurrentContext(), message, showExclamation, animId);
	}
	
	/** JavaScript's unescape: %XX and %uXXXX become their characters, anything else stays; null gives "". */
	public static String unescape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%') {
				// %u takes four hex digits and a plain % takes two. For example, "%41%u00e9" gives
				// "Aé", while "%zz" or a truncated "%4" stays as it is.
				boolean u = i + 1 < s.length() && s.charAt(i + 1) == 'u';
				int start = i + (u ? 2 : 1);
				int end = start + (u ? 4 : 2);
				try {
					if (end <= s.length()) {
						b.append((char) Integer.parseInt(s.substring(start, end), 16));
						// end - 1 because the loop's i++ then lands on the first character after
						// the escape.
						i = end - 1;
						continue;
					}
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	/** The characters of a url that are not encoded; a space becomes %20. */
	private static final String URL_KEPT = " /?=&:#";

	/** The app's configuration as sent by the server, or null when it is not JSON. */
	public static JSONObject parseConfig(String s) {
		// Any exception from parsing gives null.
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Encodes the stretches between kept characters with URLEncoder and copies each kept character
	 * as is. A space becomes %20 instead of URLEncoder's +. With UTF-8, "a b/c?d=é" gives
	 * "a%20b/c?d=%C3%A9".
	 */
	private static void appendUrlEncoded(StringBuilder sb, String parts, String encoding) throws UnsupportedEncodingException {
		int lastIndex = 0;
		int index = indexOfAny(parts, URL_KEPT, 0);
		if (index == -1) {
			sb.append(URLEncoder.encode(parts, encoding));
		} else {
			while (index != -1) {
				sb.append(URLEncoder.encode(parts.substring(lastIndex, index), encoding));
				char ch = parts.charAt(index);
				if (ch == ' ') {
					sb.append("%20");
				} else {
					sb.append(ch);
				}

				lastIndex = index + 1;
				index = indexOfAny(parts, URL_KEPT, lastIndex);
			}

			sb.append(URLEncoder.encode(parts.substring(lastIndex), encoding));
		}
	}
	
	/**
	 * Determines if there is an external storage available.
	 *
	 * @return <code>true</code> if external storage was found.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	

	/**
	 * Deletes children depth first and stops at the first child that cannot be deleted. It then
	 * returns false and leaves the directory and its remaining children in place; null also gives
	 * false. When listing a directory fails, delete is still attempted on the directory.
	 */
	public static boolean deleteRecursively(File file) {
		boolean result = false;
		if (file != null) {
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				if (childFiles != null) {
					for (File child : childFiles) {
						if (!deleteRecursively(child)) {
							return result;
						}
					}
				}
				result = file.delete();
			} else {
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * Creates missing parent directories, then writes bytes into the file. An I/O failure is
	 * logged and returns false, and the stream is closed either way.
	 */
	public static boolean writeBytesToFile(File targetFile, byte[] bytes) {
		FileOutputStream output = null;
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
		boolean succeeded = true;
		try {
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			// FileOutputStream truncates an existing file, so older, longer content does not
			// remain past the new bytes.
			output = new FileOutputStream(targetFile);
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			Log.w("", "Failed to save to file: " + targetFile.getAbsolutePath());
			succeeded = false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return succeeded;
	}
	
	/**
	 * Checks if the text matches the text pattern.
	 *
	 * @param text the text to check
	 * @return true if the whole text matches
	 */
	public static boolean matchesTextPattern(CharSequence text) {
		return textPattern.matcher(text).matches();
	}
	

	/**
	 * Looks for part inside full, starting at any offset. With unicodeInput, each byte of part is
	 * compared with every second byte of full, so part {'h','i'} matches full {'h',0,'i',0}. An
	 * empty part always gives true.
	 */
	public static boolean containsSequence(byte[] full, byte[] part, boolean unicodeInput) {
		boolean result = false;
		int len = full.length;
		int seqLen = part.length;
		// limit is the last start offset at which the stretched sequence still fits. With full
		// length 4, part length 2 and unicodeInput, limit = 4 - 2*1 - 1 = 1, which checks indices
		// 1 and 3.
		for (int i = 0, limit = len - (unicodeInput ? 2 : 1) * (seqLen - 1) - 1; i <= limit; i++) {
			boolean good = true;
			for (int j = 0; j < seqLen; j++) {
				if (full[(unicodeInput ? 2 : 1) * j + i] != part[j]) {
					good = false;
					break;
				}
			}
			if (good) {
				result = true;
				break;
			}
		}
		return result;
	}
	

	/**
	 * Reads the whole raw resource into memory in 1 KB chunks. A null context or any error while
	 * opening or reading gives null, since result is set only after the loop. The stream is closed
	 * in every case.
	 */
	public static byte[] readRawResource(Context context, int resId) {
		byte[] result = null;
		if (context != null) {
			InputStream is = null;
			try {
				is = context.getResources().openRawResource(resId);
				byte[] buf = new byte[1024];
				int n = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((n = is.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				result = bos.toByteArray();
				bos.flush();
				bos.close();
			} catch (Throwable e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
	

	/**
	 * Compresses to JPEG at quality 100 into a buffer presized at 4 bytes per pixel; a null bitmap
	 * gives null.
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bmp) {
		byte[] bytes = null;
		if (bmp != null) {
			final int cap = bmp.getWidth() * bmp.getHeight() * 4;
			ByteArrayOutputStream buf = new ByteArrayOutputStream(cap);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, buf);
				buf.flush();
				buf.close();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// data.
				bytes = buf.toByteArray();
			} catch (IOException e) {
				Log.w("", "unable to compress bitmap to png data");
			}
		}
		return bytes;
	}
	

	/**
	 * Encrypts the UTF-8 bytes of s with the key from deriveKey, then Base64-encodes the result.
	 * Null s gives an empty array, and a null crypto is replaced by a new RequestHelper. The key
	 * depends on the package name, so decryptString must run under the same package.
	 */
	public static byte[] encryptString(RequestHelper crypto, String s, String key) {
		byte[] result = null;
		if (s == null) {
			result = new byte[0];
		} else {
			if (crypto == null) {
				crypto = new RequestHelper();
			}
			byte[] derivedKey = deriveKey(key);
			result = Base64Codec.encode(crypto.encrypt(stringToUtf8Bytes(s), derivedKey));
		}
		return result;
	}
	

	/**
	 * Same steps as encryptString, applied to raw bytes.
	 */
	public static byte[] encryptBytes(RequestHelper crypto, byte[] bytes, String key) {
		byte[] result = null;
		if (bytes == null) {
			result = new byte[0];
		} else {
			if (crypto == null) {
				crypto = new RequestHelper();
			}
			
			byte[] derivedKey = deriveKey(key);
			result = crypto.encrypt(bytes, derivedKey);
			result = Base64Codec.encode(result);
		}
		
		return result;
	}
	

	/**
	 * Base-10 only; null or unparsable text gives 0.
	 */
	public static long parseLong(String s) {
		long result = 0;
		if (s != null) {
			try {
				result = Long.parseLong(s.trim());
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * When forceUpdate is set, a live cached bitmap is recycled and evicted first. Recycling frees
	 * its pixels at once, so any other holder must check isRecycled. A missing or recycled bitmap
	 * is loaded through WiGame.loadBitmap, and whatever it returns is put in the cache.
	 */
	private static Bitmap fetchBitmap(Map bitmapCache, boolean forceUpdate, String userId, String size, boolean noImageFemale) {
		Bitmap bitmap = bitmapCache == null ? null : (Bitmap)bitmapCache.get(userId);
		if (forceUpdate && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmapCache.remove(userId);
			bitmap = null;
		}

		if (bitmap == null || bitmap.isRecycled()) {
			// userId must not be null, because detectPrefix calls startsWith on it. The prefix
			// selects the default drawable passed to loadBitmap, e.g. the default app icon for ids
			// starting with app_. noImageFemale picks between the female and male avatars on the
			// avatar branch.
			String prefix = detectPrefix(userId);
			final int noImageResId = "".equals(prefix) ?
					(noImageFemale ? ResourceLookup.findDrawableId("wy_default_avatar_female") : ResourceLookup.findDrawableId("wy_default_avatar_male")) :
					"app_".equals(prefix) ? ResourceLookup.findDrawableId("wy_default_app_icon") :
					"".equals(prefix) ? ResourceLookup.findDrawableId("wy_icon_unlocked") :
					"".equals(prefix) ? 0 :
					"".equals(prefix) ? 0 :
					"".equals(prefix) ? ResourceLookup.findDrawableId("wy_default_challenge_icon") :
					"".equals(prefix) ? ResourceLookup.findDrawableId("wy_default_market_icon") :
					"".equals(prefix) ? ResourceLookup.findDrawableId("wy_default_market_icon") :
						0;
			bitmap = WiGame.loadBitmap(userId, size, noImageResId);
			if (bitmapCache != null) {
				bitmapCache.put(userId, bitmap);
			}
		}
		
		return bitmap;
	}
	

	/**
	 * Reverses encryptString: Base64-decodes the UTF-8 bytes of s, decrypts with the derived key,
	 * then reads the result as UTF-8. Null or empty s, any exception, or a null decryption result
	 * gives null.
	 */
	public static String decryptString(RequestHelper crypto, String s, String key) {
		String result = null;
		if (!TextUtils.isEmpty(s)) {
			if (crypto == null) {
				crypto = new RequestHelper();
			}
			try {
				byte[] derivedKey = deriveKey(key);
				byte[] bytes = Base64Codec.decode(stringToUtf8Bytes(s));
				bytes = crypto.decrypt(bytes, derivedKey);
				if (bytes != null) {
					result = bytesToString(bytes);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Ids starting with http are replaced by encodeString's hex digest, and other ids are appended
	 * as they are. A null id appends the text null.
	 */
	public static String appendUrl(String baseUrl, String userId) {
		StringBuffer buffer = new StringBuffer(baseUrl);
		if (userId != null && userId.startsWith("http")) {
			buffer.append(encodeString(userId));
		} else {
			buffer.append(userId);
		}
		return buffer.toString();
	}
	
	/**
	 * Converts byte array to string.
	 *
	 */
	public static String bytesToString(byte[] bytes) {
		// Null gives an empty string.
		return bytes == null ? "" : bytesToStringRange(bytes, 0, bytes.length);
	}

	/**
	 * Decodes as UTF-8, and null bytes give an empty string. An out-of-range from or length still
	 * throws, since only the encoding exception is caught.
	 */
	public static String bytesToStringRange(byte[] bytes, int from, int length) {
		String result = "";
		try {
			result = bytes == null ? "" : new String(bytes, from, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
	
	/**
	 * Mirror of disableViews: only leaf views are enabled.
	 */
	public static void enableViews(ViewGroup group) {
		final int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				enableViews((ViewGroup)child);
			} else {
				child.setEnabled(true);
			}
		}
	}

	/**
	 * Null gives null. On any decoding or decryption exception the input bytes come back
	 * unchanged, because result starts as bytes.
	 */
	public static byte[] decryptBytes(RequestHelper crypto, byte[] bytes, String key) {
		byte[] result = bytes;
		if (bytes == null) {
			result = null;
		} else {
			if (crypto == null) {
				crypto = new RequestHelper();
			}
			try {
				byte[] derivedKey = deriveKey(key);
				result = crypto.decrypt(Base64Codec.decode(bytes), derivedKey);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Same read loop as readRawResource, for a file; a missing or unreadable file gives null.
	 */
	public static byte[] readFileBytes(File file) {
		byte[] result = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int n = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			result = bos.toByteArray();
			bos.flush();
			bos.close();
		} catch (Throwable e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Base-10 parseInt; null or bad text gives 0.
	 */
	public static int parseDecimal(String s) {
		return parseInt(10, s);
	}
	
	/**
	 * Compares two versions.
	 *
	 * @param versionA e.g. 123.456.789.0
	 * @param versionB Same to versionA
	 * @return < 0 if A is lower, 0 if both are identical and > 0 if A is higher
	 */
	public static int compareVersions(String versionA, String versionB) {
		// Compares the dot-separated parts numerically from the left and returns the first
		// difference, so "1.10" is above "1.9" (10 - 9 = 1). When one list is a prefix of the
		// other, the longer wins, so "1.2.0" is above "1.2". Unparsable parts count as 0, and null
		// counts as no parts.
		String[] partsA = versionA == null ? new String[0] : versionA.split("\\.");
		String[] partsB = versionB == null ? new String[0] : versionB.split("\\.");
		int len1 = partsA.length;
		int len2 = partsB.length;
		for (int i = 0; i < len1 && i < len2; i++) {
			int diff = parseDecimal(partsA[i]) - parseDecimal(partsB[i]);
			if (diff != 0) {
				return diff;
			}
		}
		return len1 - len2;
	}
	
	public static String toHexDigest(byte[] bytes) {
		// Null gives the text null instead of a digest.
		return bytes == null ? "null" : toHex(ByteCodec.digest(bytes));
	}
	
	/**
	 * Converts string to utf-8 byte array.
	 *
	 * @param s string
	 * @return utf-8 bytes
	 */
	public static byte[] stringToUtf8Bytes(String s) {
		byte[] result = null;
		// Null gives an empty array.
		if (s == null) {
			result = new byte[0];
		} else {
			try {
				result = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Fallback when UTF-8 is reported unsupported. DataOutputStream.writeUTF writes a
				// two-byte length followed by modified UTF-8, so the first two bytes are dropped.
				// Text over 65535 encoded bytes makes writeUTF throw, which gives an empty array.
				ByteArrayOutputStream baos = null;
				DataOutputStream out = null;
				try {
					baos = new ByteArrayOutputStream();
					out = new DataOutputStream(baos);
					out.writeUTF(s);
					byte[] bytes = baos.toByteArray();
					baos.close();
					out.close();
					result = new byte[bytes.length - 2];
					System.arraycopy(bytes, 2, result, 0, result.length);
				} catch (IOException e2) {
					result = new byte[0];
				}
			}
		}
		return result;
	}
	
	/**
	 * UTF-8 form of encodeUrl.
	 */
	public static String urlEncode(String s) {
		return encodeUrl(s, "utf-8");
	}
	
	public static String detectPrefix(String id) {
		// Returns the first prefix that matches in the order tested, with app_ checked first; a
		// null id throws.
		return id.startsWith("app_") ? "app_" :
			id.startsWith("") ? "" :
				id.startsWith("") ? "" :
					id.startsWith("") ? "" :
						id.startsWith("") ? "" :
							id.startsWith("") ? "" :
								id.startsWith("") ? "" :
									id.startsWith("") ? "" :
											null;
	}
	
	public static String stripPrefix(String userId) {
		// Removes the prefix detectPrefix reports, so app_42 gives 42; when it reports null, the
		// id comes back unchanged.
		final String prefix = detectPrefix(userId);
		if (prefix == null) {
			return userId;
		} else {
			return userId.substring(prefix.length());
		}
	}

	public static String encodeString(String s) {
		// Null gives the text null instead of a digest.
		return s == null ? "null" : toHex(ByteCodec.digestOfText(s));
	}
	
	/**
	 * Shows a toast message without the failure icon.
	 *
	 * @param message The short message
	 */
	public static void showShortToast(String message) {
		showMessageToast(message, false);
	}
	
	/**
	 * Decodes URL string.
	 *
	 * @param s string to be decoded
	 * @return if <code>s</code> is <code>null</code>, "" will be returned; otherwise, decoded string will be returned
	 */
	public static String urlDecode(String s) {
		// Empty input as well as null gives an empty string. URLDecoder also turns + into a space,
		// and its IllegalArgumentException for malformed escapes is not caught.
		if (TextUtils.isEmpty(s)) {
			return "";
		} else {
			try {
				s = URLDecoder.decode(s, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			return s;
		}
	}
	

	// Mixes a digest of the scrambled package name with the reversed digest of the key
	private static byte[] deriveKey(String key) {
		// Needs WiGame's context and reads the package name from it, so the key is fixed per app
		// for a given key string.
		byte[] packageNameBytes = stringToUtf8Bytes(WiGame.getContext().getPackageName());
		// Byte arithmetic wraps modulo 256. At index 0, the byte gets +2010 % 6 = 0, then ^111,
		// then +449 % 6 = 5.
		for (int i = 0; i < packageNameBytes.length; i++) {
			packageNameBytes[i] += 2010 % (i + 6);
			packageNameBytes[i] ^= i + 111;
			packageNameBytes[i] += 449 % (i + 6);
		}
		packageNameBytes = ByteCodec.digest(packageNameBytes);
		byte[] keyBytes = stringToUtf8Bytes(key);
		Math.abs(packageNameBytes[0] - packageNameBytes[4]);
		byte[] keyDigest = ByteCodec.digest(keyBytes);
		// XORs byte i with byte length-1-i of the key digest, which is the key digest reversed;
		// keyDigest must be at least as long as packageNameBytes.
		for (int i = 0; i < packageNameBytes.length; i++) {
			packageNameBytes[i] ^= keyDigest[packageNameBytes.length - 1 - i];
		}
		return packageNameBytes;
	}
}
