/*
 * Sends a direct message behind a cancelable progress dialog, passing params[0] and params[1]
 * straight to sendDirectMessage. A reply with a nonzero id shows a success toast and finishes the
 * calling activity, so the context must be an Activity. Any other reply, including null from a
 * thrown WeiboException, shows a failure toast and keeps the screen open.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import weibo4android.DirectMessage;
import weibo4android.WeiboException;

public class SendMessageTask extends AsyncTask<String, Void, DirectMessage> {
	private Context mContext;
	private ProgressDialog pd;

	public SendMessageTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.posting), true, true);
	}

	@Override
	protected DirectMessage doInBackground(String... params) {
		DirectMessage temp = null;

		try {
			temp = MyApplication.weibo.sendDirectMessage(params[0], params[1]);
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(DirectMessage result) {
		// If the task was cancelled, nothing is dismissed or shown.
		if (!isCancelled()) {

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// Id 0 is treated as failure in the same way as null.
			if (result != null && result.getId() != 0) {
				Toast.makeText(mContext, R.string.new_msg_succeed,
						Toast.LENGTH_SHORT).show();
				((Activity) mContext).finish();
			} else {
				Toast.makeText(mContext, R.string.new_msg_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
