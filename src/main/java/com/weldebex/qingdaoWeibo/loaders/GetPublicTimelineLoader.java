/*
 * Fetches public timeline statuses below a given status id through MyApplication.weibo. The last
 * delivered list is kept: on start, a non-empty kept list is handed back; otherwise a new load is
 * forced. A WeiboException is printed, and null is delivered.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Status;
import weibo4android.WeiboException;

public class GetPublicTimelineLoader extends AsyncTaskLoader<List<Status>> {

	private List<Status> mStatus;
	private long maxID;

	public GetPublicTimelineLoader(Context context, long maxID) {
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
		// maxID - 1 is passed as the single upper bound. For example, maxID 500 asks for statuses
		// up to id 499, so the status with id maxID is not returned again.
		try {
			// no page getPublicTimeline
			temp = MyApplication.weibo.getPublicTimeline(maxID-1);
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
