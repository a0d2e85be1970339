/*
 * Fetches one page of comments addressed to the signed-in user, Constants.PAGESIZE at a time,
 * through the shared MyApplication.weibo client. The last delivered list is kept: on start, a kept
 * non-empty list is handed back, and a null or empty one causes a new background load. Loading
 * page 1 also resets the matching unread counter.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Comment;
import weibo4android.Paging;
import weibo4android.WeiboException;

public class GetCommentToMeLoader extends AsyncTaskLoader<List<Comment>> {
	
	private List<Comment> mData;
	private int page;

	public GetCommentToMeLoader(Context context, int page) {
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
	public List<Comment> loadInBackground() {
		List<Comment> temp = null;
		// A WeiboException is only printed, so a failed request is delivered as null.
		try {
			temp = MyApplication.weibo.getCommentsToMe(new Paging(page, Constants.PAGESIZE));
			
			if (page == 1) {
				// clear the unread count of comments to me
				MyApplication.weibo.resetCount(3);
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(List<Comment> data) {

		// The result is kept even while the loader is stopped, and it reaches the callbacks only
		// while started; onStartLoading hands it over later.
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
		// Stopping cancels a running load. The next start fetches again unless a non-empty list is
		// already kept.
		cancelLoad();
	}

}
