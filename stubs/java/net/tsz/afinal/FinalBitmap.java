/*
 * Stand-in for the image loading library's FinalBitmap, written for this project; fetches the
 * pictures that the stub service in stubs/service hands out and shows them in ImageViews.
 */
package net.tsz.afinal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class FinalBitmap {
	/** Each view's latest URL; list rows are reused, so an older reply must not land. Main thread only. */
	private static final Map<ImageView, String> latest = new WeakHashMap<ImageView, String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int loadingImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** Shows the loading image (if one is set) at once, then the picture when it has arrived. */
	public void display(final ImageView view, final String url) {
		if (loadingImage != 0)
			view.setImageResource(loadingImage);
		latest.put(view, url);
		if (url == null || url.length() == 0)
			return;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(latest.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** null when the picture cannot be fetched or decoded. */
	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
