/*
 * Shows a network image in an ImageView. A cached bitmap is set at once; otherwise a placeholder
 * goes in while one of three pool threads downloads and decodes the bytes, and the result is
 * posted back to the main thread. The static maps are shared by all ImageLoader instances: cache
 * keeps decoded bitmaps by URL, and imageViews remembers the URL each view last asked for.
 */
package com.nordelix.soyaosong.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.manager.Connectivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台加载网络图片。同一个ImageView只显示最后一次要求的图片，加载失败时显示默认图片
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded ImageView drop out of the map without this class removing it.
	 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The request is recorded before the cache check, so a later call for the same view
		// replaces an earlier download that is still in flight.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.default_image);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a recycled row asks for A and then for B. If A finishes last,
						// the map holds B for that view, so A is dropped and never overwrites B. A
						// failed load leaves the placeholder in place.
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Any status other than 200 counts as failure.
			if (Connectivity.httpGet(url, null, out) != 200) {
				return null;
			}
			// Only bitmaps that decoded are cached, so a reply that is not an image is fetched
			// again on the next request.
			Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
