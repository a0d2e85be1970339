/*
 * Fetches one page of the signed-in user's direct messages, Constants.PAGESIZE at a time, through
 * MyApplication.weibo, and keeps the last delivered list. On start, a kept non-empty list is
 * redelivered; otherwise a new load runs. A failed request is printed and comes back as null.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.DirectMessage;
import weibo4android.Paging;
import weibo4android.WeiboException;

public class GetDirectMessageLoader extends AsyncTaskLoader<List<DirectMessage>> {
	
	private List<DirectMessage> mData;
	private int page;

	public GetDirectMessageLoader(Context context, int page) {
		super(context);
		this.page = page;
	}

	@Override
	protected void onStartLoading() {
		if (mData != null && mData.size() != 0) {
			deliverResult(mData);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<DirectMessage> loadInBackground() {
		List<DirectMessage> temp = null;
		try {
			temp = MyApplication.weibo.getDirectMessages(new Paging(page, Constants.PAGESIZE));
			// Only the first page resets the unread counter, so paging further back does not reset
			// it again.
			if (page == 1) {
				// clear the unread count of direct messages
				MyApplication.weibo.resetCount(4);
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(List<DirectMessage> data) {

		// Kept before checking isStarted, so a result reached while stopped is handed over on the
		// next start.
		mData = data;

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
