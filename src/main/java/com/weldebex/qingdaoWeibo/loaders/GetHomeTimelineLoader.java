/*
 * Fetches home timeline statuses older than a given status id through MyApplication.weibo, for
 * paging back through the timeline. The last delivered list is kept. On start, a kept non-empty
 * list is replayed; otherwise a new load is forced. A WeiboException is printed, and null is
 * returned.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.WeiboException;

public class GetHomeTimelineLoader extends AsyncTaskLoader<List<Status>> {
	
	private List<Status> mStatus;
	private long maxID;

	public GetHomeTimelineLoader(Context context, long maxID) {
		super(context);
		this.maxID = maxID;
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
			// Passing maxID - 1 as the upper id means the status with id maxID is not asked for
			// again. For example, maxID 1000 requests statuses up to id 999.
			temp = MyApplication.weibo.getFriendsTimeline(new Paging().maxId(maxID-1));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(List<Status> data) {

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
