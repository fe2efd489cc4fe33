package net.pridera.framework.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pridera.framework.util.Loger;

/**
 * Loads an image URL into an ImageView off the main thread: memory cache, then disk cache, then
 * HTTP. Images are scaled down by powers of two to about the size given to the constructor. The
 * loading image is shown meanwhile; a view reused for another URL before its image came keeps
 * the newer one.
 */
public class ImageFetcher {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "ImageFetcher");
		thread.setDaemon(true);
		return thread;
	});

	private final int mImageSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for; used on the main thread only. */
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
	private final Object mPauseLock = new Object();
	private ImageCache mImageCache;
	private int mLoadingResId;
	private volatile boolean mExitTasksEarly;
	private boolean mPauseWork;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void addImageCache(ImageCache.ImageCacheParams params) {
		mImageCache = new ImageCache(params);
	}

	public void setLoadingImage(int resId) {
		mLoadingResId = resId;
	}

	/** Images are shown without a fade, as every caller asks. */
	public void setImageFadeIn(boolean fadeIn) {
	}

	public void loadImage(String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = TextUtils.isEmpty(url) || mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null || TextUtils.isEmpty(url)) {
			mPending.remove(imageView);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else if (mLoadingResId != 0) {
				imageView.setImageResource(mLoadingResId);
			}
			return;
		}
		mPending.put(imageView, url);
		if (mLoadingResId != 0) {
			imageView.setImageResource(mLoadingResId);
		}
		EXECUTOR.execute(() -> fetch(url, imageView));
	}

	/** True stops queued loads from running and finished ones from being shown. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** True holds queued loads back (while a list flings). */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				mPauseLock.notifyAll();
			}
		}
	}

	/** Disk entries are written whole as each image arrives, so nothing waits to be written. */
	public void flushCache() {
		Loger.d("ImageFetcher: cache flushed");
	}

	/** Drops the pending loads and the memory cache; the files stay for the next time. */
	public void closeCache() {
		setExitTasksEarly(true);
		mPending.clear();
		if (mImageCache != null) {
			mImageCache.clearMemCache();
		}
	}

	private void fetch(String url, ImageView imageView) {
		synchronized (mPauseLock) {
			while (mPauseWork && !mExitTasksEarly) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (mExitTasksEarly) {
			return;
		}
		Bitmap bitmap = null;
		try {
			bitmap = loadBitmap(url);
		} catch (IOException e) {
			Loger.e("ImageFetcher: " + url + ": " + e);
		}
		if (bitmap == null) {
			return;
		}
		ImageCache cache = mImageCache;
		if (cache != null) {
			cache.addBitmapToMemCache(url, bitmap);
		}
		Bitmap result = bitmap;
		mHandler.post(() -> {
			if (mExitTasksEarly || !url.equals(mPending.get(imageView))) {
				return;
			}
			mPending.remove(imageView);
			imageView.setImageBitmap(result);
		});
	}

	private Bitmap loadBitmap(String url) throws IOException {
		ImageCache cache = mImageCache;
		File file = cache == null ? null : cache.getDiskFile(url);
		if (file != null && file.isFile()) {
			Bitmap bitmap = decode(file.getPath(), null);
			if (bitmap != null) {
				return bitmap;
			}
		}
		byte[] data = download(url);
		Bitmap bitmap = decode(null, data);
		if (bitmap != null && file != null) {
			cache.putDiskFile(file, data);
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes the file at path, or else data, halving while both sides stay at least mImageSize. */
	private Bitmap decode(String path, byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, data, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = 1;
		while (mImageSize > 0 && opts.outWidth / (opts.inSampleSize * 2) >= mImageSize
				&& opts.outHeight / (opts.inSampleSize * 2) >= mImageSize) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return decode(path, data, opts);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options opts) {
		return path != null ? BitmapFactory.decodeFile(path, opts) : BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
