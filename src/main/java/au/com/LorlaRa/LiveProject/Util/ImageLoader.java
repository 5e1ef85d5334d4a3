/*
 * Keeps three things in step: an in-memory LruCache keyed by url, one file per picture on disk,
 * and a map from each view to the url it last asked for. DisplayImage checks memory first.
 * Otherwise it clears the view and has one of three pool threads read the file, or download it
 * first, then scale the picture and cache it. The bitmap is posted back to the main looper and set
 * only if the view still wants that url. Views are touched directly, so DisplayImage is called
 * from the UI thread.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import au.com.LorlaRa.LiveProject.Service.BaseService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs: a picture already in memory is set at once; otherwise it is read from
 * its file, or downloaded into that file first, on a background thread and set on the UI thread.
 */
public class ImageLoader {

	/**
	 * The size limit passed to Ulti.getResizedBitmap for every decoded picture.
	 */
	private static final int MAX_SIZE = 1024;

	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> memoryCache;
	// The url each view waits for, so a recycled row does not get an older picture
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		// The application context is kept when there is one, so a long-lived loader does not hold
		// on to an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// One eighth of the heap limit, counted in bytes through sizeOf: a 256 MB heap gives a 32
		// MB cache. The min keeps the value within int before the cast.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes of the bitmap's pixel rows, so the cache limit counts bytes, not entries.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * The download is kept in the app's cache folder.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		// The file name is the md5 of the url, so a given url always maps to the same file and is
		// downloaded only once.
		File file = new File(mContext.getCacheDir(), "img_" + Ulti.md5(url));
		DisplayImage(url, imageView, file.getAbsolutePath());
	}

	/**
	 * filePath is where the picture is kept: an existing file there is shown without downloading.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final String filePath) {
		// Recorded before anything else, so the latest call for a view wins over earlier ones when
		// their results come back.
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Cleared so a recycled view does not show the previous row's picture while the new one
		// loads.
		imageView.setImageDrawable(null);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url, new File(filePath));
				// Failed loads are not cached, so the next DisplayImage for that url tries again.
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						// A result for a view that has since been given another url is dropped. A
						// failed load leaves the view empty.
						if (url.equals(imageViews.get(imageView)) && bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url, File file) {
		// Only a missing file is downloaded; a file that is already there is decoded as it is.
		if (!file.isFile()) {
			if (!download(url, file)) {
				return null;
			}
		}
		return Ulti.getResizedBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), MAX_SIZE);
	}

	/**
	 * Writes to a temporary file first, so a failed download leaves no broken picture behind.
	 */
	private boolean download(String url, File file) {
		File tmp = new File(file.getAbsolutePath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(BaseService.HTTP_TIMEOUT);
			conn.setReadTimeout(BaseService.HTTP_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Any answer other than 200, including a redirect that was not followed such as one
			// between http and https, returns false before anything is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				Ulti.copyStream(is, os);
			} finally {
				os.close();
				is.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Ulti.log("ImageLoader: cannot download " + url + ": " + e);
			// The partial file is removed so the next try starts from nothing.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
