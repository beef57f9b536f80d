/* Stand-in for xUtils 2 BitmapUtils (not served by Maven Central): loads the image at a URL on a worker
 * thread (BitmapFactory.decodeStream), keeps it in a memory cache and sets it on the main thread.
 * pauseTasks()/resumeTasks() hold the loading while a list flings (PauseOnScrollListener). */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	// the url each view waits for, so a recycled list row only gets its latest image
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private boolean paused;

	/**
	 * The context is ignored, so images are kept only in this memory cache; xUtils also keeps them
	 * in a disk cache.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			wanted.remove(view);
			view.setImageBitmap(bitmap);
			return;
		}
		wanted.put(view, url);
		pool.execute(new Runnable() {
			public void run() {
				try {
					synchronized (BitmapUtils.this) {
						while (paused) {
							BitmapUtils.this.wait();
						}
					}
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) {
						return;
					}
					cache.put(url, loaded);
					main.post(new Runnable() {
						public void run() {
							if (url.equals(wanted.get(view))) {
								wanted.remove(view);
								view.setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					// the view keeps what it shows, as with no load-failed image configured
				}
			}
		});
	}

	public synchronized void pauseTasks() {
		paused = true;
	}

	public synchronized void resumeTasks() {
		paused = false;
		notifyAll();
	}
}
