/*
 * Downloads the image at the URL in params[0] and writes it to Pictures/params[1] under external
 * storage, then shows a toast saying whether it worked. Bytes flow from the HTTP entity through a
 * 4096-byte buffer into a file stream. Both streams are closed and the entity consumed in a
 * finally block. A non-200 status, I/O errors and bad URLs all end as false.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SavePicTask extends AsyncTask<String, Void, Boolean> {
	private Context mContext;

	public SavePicTask(Context context) {
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		final HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(params[0]);
		// File joins the name onto the storage root, so "a.jpg" becomes root/Pictures/a.jpg; the
		// Pictures directory must already exist or opening the stream throws and the task returns
		// false.
		File file = new File(Environment.getExternalStorageDirectory(),
				"/Pictures/" + params[1]);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Returns false before any file is created.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + params[0]);
				return false;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					inputStream = entity.getContent();
					outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int length;
					// read returns -1 at end of stream, and each pass writes only the bytes
					// actually read, so a final chunk of 1000 bytes writes 1000 and not 4096.
					while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
						outputStream.write(buffer, 0, length);
					}
					outputStream.flush();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
					entity.consumeContent();
				}
			}
			// A 200 response with no entity returns true without writing a file.
			return true;
		} catch (IOException e) {
			// Each failure path aborts the request so its connection is released.
			getRequest.abort();
			Log.w("save", "I/O error while retrieving bitmap from " + params[0],
					e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.w("save", "Incorrect URL: " + params[0]);
		} catch (Exception e) {
			getRequest.abort();
			Log.w("save", "Error while retrieving bitmap from " + params[0], e);
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Unboxing is safe because doInBackground always returns a non-null Boolean.
		if (result) {
			Toast.makeText(mContext, R.string.save_pic_ok, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(mContext, R.string.save_pic_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

}
