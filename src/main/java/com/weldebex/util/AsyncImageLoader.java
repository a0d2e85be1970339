package com.weldebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads big pictures through the file cache: a cached file is used as is, otherwise the URL is
 * downloaded into the cache first. The callback always runs on the main thread.
 */
public class AsyncImageLoader {

	private ImageFileCache fileCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(String cacheSubDir) {
		fileCache = new ImageFileCache(cacheSubDir);
	}

	public interface ImageCallback {
		/**
		 * bitmap is null when the picture could not be fetched or decoded.
		 */
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public void loadBigPic(final String url, final ImageCallback callback) {
		// 下载和解码都在后台线程，结果经 handler 回到主线程
		new Thread() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (fileCache.hasCache(url) || download(url)) {
						bitmap = fileCache.getSampleImage(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.imageLoaded(result, url);
					}
				});
			}
		}.start();
	}

	/**
	 * Writes the URL's body into the cache; false on an HTTP error or too little free space.
	 */
	private boolean download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			try {
				return fileCache.write2SDFromInput(is, url) != null;
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 将缓存的图片保存到 Pictures 目录
	 */
	public void savePic(String url, String fileName, Context context) {
		if (fileCache.savePic(url, fileName)) {
			Toast.makeText(context, R.string.save_pic_ok, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.save_pic_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
