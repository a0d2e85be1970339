/*
 * Fetches one page of statuses that mention the signed-in user, Constants.PAGESIZE per page,
 * through MyApplication.weibo. On start, a kept non-empty list is redelivered; otherwise a new
 * load runs. Loading page 1 also resets the unread mention counter, and a failed request is
 * printed and gives null.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.WeiboException;

public class GetMentionLoader extends AsyncTaskLoader<List<Status>> {
	
	private List<Status> mStatus;
	private int page;

	public GetMentionLoader(Context context, int page) {
		super(context);
		this.page = page;
	}

	@Override
	protected void onStartLoading() {
		if (mStatus != null && mStatus.size() != 0) {
			deliverResult(mStatus);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<Status> loadInBackground() {
		List<Status> temp = null;
		try {
			temp = MyApplication.weibo.getMentions(new Paging(page, Constants.PAGESIZE));
			
			// The reset happens only after the fetch succeeds, because an exception from
			// getMentions skips straight to the catch.
			if (page == 1) {
				// clear the unread count of mentions
				MyApplication.weibo.resetCount(2);
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(List<Status> data) {

		// Stored before the started check, so a result that arrives while stopped is delivered on
		// the next start.
		mStatus = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

}
