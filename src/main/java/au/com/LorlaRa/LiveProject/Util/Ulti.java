/*
 * Stateless static helpers used across the app for hashing, device and network queries, attachment
 * files, bitmaps and checklist reports. Calls share nothing except the attachment folder.
 * getTaskAttachmentFolder creates that folder on demand, and saveFileForComment writes into it.
 * saveFileForComment returns only the file name, so callers rebuild the full path from the folder.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.Object.CheckListDetail;
import au.com.LorlaRa.LiveProject.Service.BaseService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

public class Ulti {

	/**
	 * Every message from log goes out at debug level under this tag, and the error logs in this
	 * class use it too.
	 */
	private static final String TAG = "LiveProject";
	private static final String ATTACHMENT_FOLDER = "attachments";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * The lowercase hex md5 of the UTF-8 bytes of text.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the byte's unsigned value 0 to 255, so each byte prints as exactly
				// two hex digits: byte -1 becomes 255, "ff", and 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are both required on every Java platform, so this path is not
			// expected; wrapping it keeps callers free of checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	public static boolean checkEmail(String email) {
		// Null is refused here, so BaseService.checkEmail is only called with a real string.
		return email != null && BaseService.checkEmail(email);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false; a network that exists but is
		// not yet connected also gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The manifest's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is optional in the manifest, so null becomes the same empty string as a
			// failed lookup.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Maker and model, e.g. "samsung GT-I9300"; the model alone when it already names the maker.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		// Case-insensitive prefix test: manufacturer "HTC" with model "htc One" returns "htc One"
		// alone. An empty manufacturer is a prefix of every model, so then the model alone is
		// returned.
		if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
			return model;
		}
		return manufacturer + " " + model;
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token that names whose keyboard to hide; without a
		// view or the service nothing happens.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The folder where task attachments and comment pictures are kept, ending with a separator.
	 * It is created when missing.
	 */
	public static String getTaskAttachmentFolder(Context context) {
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not available, so the internal
		// files directory is used instead; the folder can then differ between calls.
		if (base == null) {
			base = context.getFilesDir();
		}
		File folder = new File(base, ATTACHMENT_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The trailing separator lets callers append a bare file name, as saveFileForComment does.
		return folder.getAbsolutePath() + File.separator;
	}

	/**
	 * Saves the picture as a JPEG in the attachment folder and returns its file name, or "" when
	 * it cannot be written.
	 */
	public static String saveFileForComment(Bitmap bitmap, Activity activity) {
		// The name comes from the current time in milliseconds; only the name is returned, so the
		// folder must be found again through getTaskAttachmentFolder to open the file.
		String fileName = "comment_" + System.currentTimeMillis() + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getTaskAttachmentFolder(activity) + fileName);
			// JPEG at quality 90; a false return from compress is reported the same way as a write
			// failure.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return "";
			}
			return fileName;
		} catch (IOException e) {
			Log.e(TAG, "cannot save comment picture", e);
			return "";
		} finally {
			// Closing runs on every path, including both early returns; a failed close is only
			// printed and does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isExistedFile(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * Opens the file in an app that views its type, known from the file extension.
	 */
	public static void openFile(Activity activity, String path) {
		File file = new File(path);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		if (mimeType == null) {
			// An unknown extension falls back to any type, so the system can still offer every
			// viewer.
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			// no viewer for the type (ActivityNotFoundException), or the system refuses a file:// link
			Log.e(TAG, "cannot open " + path, e);
			Toast.makeText(activity, "No application can open this file", Toast.LENGTH_SHORT).show();
		}
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// read may fill only part of the buffer, so only count bytes are written; -1 marks the
		// end. Neither stream is closed here: the caller owns both.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
		os.flush();
	}

	/**
	 * Scales the bitmap down, keeping its shape, so that its longer side is at most maxSize. A
	 * smaller bitmap is returned as it is.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxSize && height <= maxSize) {
			return bitmap;
		}
		// Worked example: 4000x3000 with maxSize 1000 gives ratio 1.333, width 1000 and height
		// 750; 3000x4000 takes the else branch, giving height 1000 and width 750. A square also
		// takes the else branch.
		float ratio = (float) width / height;
		if (ratio > 1) {
			width = maxSize;
			// The floor of 1 keeps very flat images valid: 10000x2 at maxSize 1000 would otherwise
			// round the height to 0.
			height = Math.max(1, Math.round(maxSize / ratio));
		} else {
			height = maxSize;
			width = Math.max(1, Math.round(maxSize * ratio));
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static int convertDensityToPixel(Context context, int dp) {
		// dp times screen density, rounded: 16 dp at density 1.5 gives 24 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Makes an id safe inside a quoted SQL string: each single quote is doubled.
	 */
	public static String supportSQLIDStringFormat(String id) {
		if (id == null) {
			return "";
		}
		// Example: O'Neil becomes O''Neil, which SQL reads back as O'Neil inside quotes. Null
		// becomes the empty string.
		return id.replace("'", "''");
	}

	/**
	 * Counts the done items of each checklist into numOfCompleted and writes the report line, e.g.
	 * "2/3 completed". A checkbox item is done when checked, a text item when it holds text.
	 */
	public static void CreateChecklistReport(ArrayList<CheckList> checkLists) {
		// A null list is left as is and nothing is written.
		if (checkLists == null) {
			return;
		}
		for (CheckList checkList : checkLists) {
			int completed = 0;
			for (CheckListDetail item : checkList.items) {
				// Text-field items count when their content is non-blank after trimming; every
				// other item type counts only when its status equals COMPLETTED.
				if (item.checklist_type == CheckListDetail.CHECKLIST_TYPE_TEXTFIELD) {
					if (item.checklist_content != null && item.checklist_content.trim().length() > 0) {
						completed++;
					}
				} else if (item.status == CheckListDetail.COMPLETTED) {
					completed++;
				}
			}
			checkList.setNumOfCompleted(completed);
			// Example: a checked box, an unchecked box and a text item holding "ok" give 2 done of
			// 3, so "2/3 completed". An empty item list gives "0/0 completed".
			checkList.checkListReport = completed + "/" + checkList.items.size() + " completed";
		}
	}
}
