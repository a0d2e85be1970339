/*
 * Reposts a status behind a cancelable progress dialog and, in comment mode, also posts a comment.
 * params[0] and params[1] go straight to repost, and when isComment is set the extra argument 1 is
 * added. Success shows a toast and finishes the calling activity; failure shows a toast and leaves
 * the activity open.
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

public class RetweetTask extends AsyncTask<String, Void, weibo4android.Status> {
	private Context mContext;
	private ProgressDialog pd;
	/**
	 * Set once at construction, it selects which repost overload doInBackground calls.
	 */
	private boolean isComment;

	public RetweetTask(Context context, boolean isComment) {
		super();
		mContext = context;
		this.isComment = isComment;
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
			if (isComment) {
				// The third argument 1 is passed only in comment mode; the two-argument overload
				// is used otherwise.
				temp = MyApplication.weibo.repost(params[0], params[1], 1);
			} else {
				temp = MyApplication.weibo.repost(params[0], params[1]);
			}

		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(weibo4android.Status result) {
		if (!isCancelled()) {

			if (pd.isShowing()) {
				pd.dismiss();
			}

			// A null reply or id 0 both count as a failed repost, and the cast requires the
			// context to be an Activity.
			if (result != null && result.getId() != 0) {
				Toast.makeText(mContext, R.string.new_forward_success,
						Toast.LENGTH_SHORT).show();
				((Activity) mContext).finish();
			} else {
				Toast.makeText(mContext, R.string.new_forward_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
