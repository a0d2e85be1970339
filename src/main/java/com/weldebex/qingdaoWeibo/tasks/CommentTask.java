/*
 * Posts a comment while an indeterminate progress dialog that the user can cancel is shown.
 * Success means a non-null Comment with a non-zero id. On success the hosting activity is finished
 * with RESULT_OK; on failure a toast is shown and the activity stays open. Because of the casts,
 * mContext must be an Activity.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import weibo4android.Comment;
import weibo4android.WeiboException;

public class CommentTask extends AsyncTask<String, Void, Comment> {

	private Context mContext;
	private String cid;
	private boolean is_trans;
	
	private ProgressDialog pd;

	public CommentTask(Context context,String commentID,boolean isRetweet) {
		mContext = context;
		cid=commentID;
		is_trans=isRetweet;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 进度对话框
		pd = ProgressDialog
				.show(mContext, null, mContext.getString(R.string.posting), true,
						true);
	}

	@Override
	protected Comment doInBackground(String... params) {
		Comment temp=null;
		try {
			if(is_trans){
				// The call passes params[1] before params[0], so callers must supply at least two
				// strings. The fourth argument is 1 when is_trans is set and 0 otherwise.
				temp = MyApplication.weibo.updateComment(params[1],params[0],cid,1);
			}else temp = MyApplication.weibo.updateComment(params[1],params[0],cid,0);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(Comment result) {
		if (!isCancelled()) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// An id of 0 is treated like null, so an object returned without a real id still
			// counts as a failure.
			if (result == null || result.getId()==0L) {
				Toast.makeText(mContext, R.string.new_comment_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.new_comment_succeed,
						Toast.LENGTH_SHORT).show();
				((Activity) mContext).setResult(Activity.RESULT_OK);
				((Activity) mContext).finish();
			}
		}
	}

}
