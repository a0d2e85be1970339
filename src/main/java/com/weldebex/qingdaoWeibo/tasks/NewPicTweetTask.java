/*
 * Posts status text with an attached image behind a cancelable progress dialog. The text comes in
 * as params[0] and the file from the constructor. A reply with a nonzero id shows a success toast
 * and finishes the calling activity, so the context must be an Activity; any other reply shows a
 * failure toast and keeps the screen open.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import java.io.File;

import weibo4android.WeiboException;

public class NewPicTweetTask extends AsyncTask<String, Void, weibo4android.Status> {
	private Context mContext;
	private File mFile;
	private ProgressDialog pd;

	public NewPicTweetTask(Context context, File file) {
		mContext = context;
		mFile = file;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.posting), true, true);
	}

	@Override
	protected weibo4android.Status doInBackground(String... params) {
		weibo4android.Status temp = null;

		try {
			temp = MyApplication.weibo.uploadStatus(params[0], mFile);
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(weibo4android.Status result) {

		if (pd.isShowing()) {
			pd.dismiss();
		}

		// Null covers a thrown WeiboException, and id 0 covers a reply that carries no created
		// status.
		if (result != null && result.getId() != 0) {
			Toast.makeText(mContext, R.string.new_post_succeed,
					Toast.LENGTH_SHORT).show();
			((Activity) mContext).finish();
		} else {
			Toast.makeText(mContext, R.string.new_post_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
