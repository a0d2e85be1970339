/*
 * Fetches comment and repost counts for one or two statuses in the background and writes them into
 * the four labels given to the constructor. doInBackground passes its first argument to the shared
 * client's getCounts. onPostExecute fills the first pair of labels from element 0, and fills the
 * second pair from element 1 only when exactly two counts come back.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import java.util.List;

import weibo4android.Count;

public class GetSingleCountTask extends AsyncTask<String, Void, List<Count>> {
	private Context mContext;
	private TextView tvComment;
	private TextView tvRetweet;
	private TextView ori_comment;
	private TextView ori_retweet;

	public GetSingleCountTask(Context context, TextView comment, TextView retweet,
			TextView oriComment, TextView oriRetweet) {
		super();
		mContext = context;
		tvComment = comment;
		tvRetweet = retweet;
		ori_comment = oriComment;
		ori_retweet = oriRetweet;
	}

	@Override
	protected List<Count> doInBackground(String... params) {
		// If getCounts throws, temp stays null and onPostExecute leaves every label untouched.
		List<Count> temp = null;

		try {
			temp = MyApplication.weibo.getCounts(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(List<Count> result) {

		if (result != null) {
			// Each label is the localized word followed by the count in parentheses, so a count of
			// 12 appends "(12)".
			tvComment.setText(mContext.getString(R.string.comment) + "("
					+ result.get(0).getComments() + ")");
			tvRetweet.setText(mContext.getString(R.string.forward) + "("
					+ result.get(0).getRt() + ")");
			// A list of any other size leaves the labels for the original status as they were.
			if (result.size() == 2) {
				ori_comment.setText(mContext.getString(R.string.comment) + "("
						+ result.get(1).getComments() + ")");
				ori_retweet.setText(mContext.getString(R.string.forward) + "("
						+ result.get(1).getRt() + ")");
			}
		}
	}

}
