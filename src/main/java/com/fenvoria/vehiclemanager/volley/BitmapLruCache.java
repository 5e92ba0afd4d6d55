/*
 * An in-memory bitmap cache for Volley's ImageLoader, keyed by URL. LruCache evicts the least
 * recently used entries once the sum of sizeOf over all entries exceeds the capacity given to the
 * constructor.
 */
package com.fenvoria.vehiclemanager.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/** Volley ImageLoader的内存图片缓存，cacheSize按字节计 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache(int cacheSize) {
		super(cacheSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Bytes per row times the number of rows. A 100x50 ARGB_8888 bitmap has 400-byte rows, so
		// it counts as 20000 against cacheSize.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
