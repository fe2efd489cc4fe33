package net.pridera.framework.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dt.ecnup.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

		/** Sizes the memory cache as a share of the memory the app may use. */
		public void setMemCacheSizePercent(Context context, float percent) {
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
		return new File(mDiskDir, MD5.toMD5(url));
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
