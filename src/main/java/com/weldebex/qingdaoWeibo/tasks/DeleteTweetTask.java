/*
 * Deletes the status whose id is passed as params[0] while a cancelable progress dialog is shown.
 * On success it reports RESULT_OK with the activity's own launch intent and finishes the activity;
 * otherwise it shows a failure toast.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import weibo4android.WeiboException;

public class DeleteTweetTask extends AsyncTask<String, Void, weibo4android.Status> {

	private Context mContext;

	private ProgressDialog pd;

	public DeleteTweetTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 进度对话框
		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.processing), true, true);
	}

	@Override
	protected weibo4android.Status doInBackground(String... params) {
		weibo4android.Status temp = null;
		try {
			temp = MyApplication.weibo.destroyStatus(params[0]);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(weibo4android.Status result) {
		if (!isCancelled()) {
			// There is no null check here because onPreExecute always assigns pd before
			// onPostExecute runs.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// A null result or an id of 0 both count as failure.
			if (result == null || result.getId()==0L) {
				Toast.makeText(mContext, R.string.fail_to_delete_weibo,
						Toast.LENGTH_SHORT).show();
			} else {
				// Returning getIntent() gives the caller back the same extras it launched the
				// activity with, together with RESULT_OK.
				Toast.makeText(mContext, R.string.succeed_to_delete_weibo,
						Toast.LENGTH_SHORT).show();
				((Activity) mContext).setResult(Activity.RESULT_OK,
						((Activity) mContext).getIntent());
				((Activity) mContext).finish();
			}
		}
	}

}
