/*
 * Fetches one page of the signed-in user's favorite statuses through MyApplication.weibo, passing
 * the page number alone with no page size. It keeps the last delivered list. On start, it replays
 * that list if it is non-empty and otherwise forces a new load.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Status;
import weibo4android.WeiboException;

public class GetFavoriteLoader extends AsyncTaskLoader<List<Status>> {
	
	private List<Status> mStatus;
	private int page;

	public GetFavoriteLoader(Context context, int page) {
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
			// A WeiboException here is printed and leaves temp null, so the caller receives null
			// for a failed page.
			temp = MyApplication.weibo.getFavorites(page);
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
