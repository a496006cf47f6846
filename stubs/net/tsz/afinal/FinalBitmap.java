package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Working replacement for afinal's FinalBitmap (afinal is not served by the registries here):
 * loads an image URL on a worker thread, keeps it in a small memory cache and shows it in the view
 * on the main thread; a view reused for another URL meanwhile shows that one. Only the members
 * the app calls.
 */
public class FinalBitmap {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private static final LruCache<String, Bitmap> CACHE = new LruCache<>(32);
	private static final Map<View, String> WANTED = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private static final FinalBitmap INSTANCE = new FinalBitmap();

	public static FinalBitmap create(Context context) {
		return INSTANCE;
	}

	public void display(final View view, final String uri) {
		if (view == null || uri == null || uri.isEmpty()) {
			return;
		}
		WANTED.put(view, uri);
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			show(view, cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(uri).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap == null) {
						return;
					}
					CACHE.put(uri, bitmap);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (uri.equals(WANTED.get(view))) {
								show(view, bitmap);
							}
						}
					});
				} catch (Exception e) {
					android.util.Log.w("FinalBitmap", "load " + uri + ": " + e);
				}
			}
		});
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
