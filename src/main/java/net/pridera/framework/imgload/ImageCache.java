package net.pridera.framework.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.pridera.framework.util.Loger;

/**
 * Images by URL: decoded bitmaps in memory (LRU), downloaded files in a folder of the app's
 * cache dir, one file per URL named by its MD5.
 */
public class ImageCache {

	public static class ImageCacheParams {
		final File diskCacheDir;
		int memCacheSizeKb = 2048;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Sizes the memory cache as a share (0.01 to 0.8) of the memory the app may use. */
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
			}
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, Bitmap> mMemCache;
	private final File mDiskDir;

	ImageCache(ImageCacheParams params) {
		mMemCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		mDiskDir = params.diskCacheDir;
		if (!mDiskDir.isDirectory() && !mDiskDir.mkdirs()) {
			Loger.e("ImageCache: cannot make " + mDiskDir);
		}
	}

	Bitmap getBitmapFromMemCache(String url) {
		return mMemCache.get(url);
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemCache.put(url, bitmap);
	}

	void clearMemCache() {
		mMemCache.evictAll();
	}

	File getDiskFile(String url) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return new File(mDiskDir, name.toString());
		} catch (NoSuchAlgorithmException | IOException e) {
			return new File(mDiskDir, String.valueOf(url.hashCode()));
		}
	}

	/** Writes to a temporary file first, so a reader never sees half a file. */
	void putDiskFile(File file, byte[] data) {
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			out.write(data);
		} catch (IOException e) {
			Loger.e("ImageCache: cannot write " + tmp + ": " + e);
			tmp.delete();
			return;
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}
}
