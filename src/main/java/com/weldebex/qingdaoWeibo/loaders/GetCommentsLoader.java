/*
 * Fetches one page of comments on the status whose id is given, Constants.PAGESIZE per page,
 * through MyApplication.weibo. A non-empty list from an earlier delivery is handed back on start
 * without a request. A null or empty one makes onStartLoading force a new load. Any WeiboException
 * is printed, and null is returned.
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

public class GetCommentsLoader extends AsyncTaskLoader<List<Comment>> {
	
	private List<Comment> mData;
	private int page;
	private String statusID;

	public GetCommentsLoader(Context context, String sid, int page) {
		super(context);
		this.statusID = sid;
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
		try {
			temp = MyApplication.weibo.getComments(statusID,new Paging(page, Constants.PAGESIZE));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(List<Comment> data) {

		// Stored before the started check, so a result that arrives while stopped is kept for the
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
