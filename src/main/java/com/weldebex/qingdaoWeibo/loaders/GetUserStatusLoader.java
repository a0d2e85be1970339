package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.WeiboException;

/**
 * @Description: 异步获取用户的微博信息
 */
public class GetUserStatusLoader extends AsyncTaskLoader<List<Status>> {

	private List<Status> mStatus;
	private String userID;
	private int page;

	public GetUserStatusLoader(Context context, String uid,int p) {
		super(context);
		userID=uid;
		page=p;
	}

	@Override
	protected void onStartLoading() {
		// An empty or null page counts as no data, so each start refetches it instead of
		// delivering an empty list.
		if (mStatus == null || mStatus.size()==0) {// If we currently don't have any
							// data, then start loading it.
			forceLoad();
		} else {
			// If current data exists, deliver it.
			deliverResult(mStatus);
		}

	}

	@Override
	public List<Status> loadInBackground() {
		List<Status> temp = null;
		// 异步读取
		try {
			// Each page holds 25 statuses; page is passed through unchanged.
			temp=MyApplication.weibo.getUserTimeline(userID,new Paging(page,Constants.PAGESIZE));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		// Null when the request throws.
		return temp;
	}

	@Override
	public void deliverResult(List<Status> data) {
		// Stored before the started check, so a result that arrives while stopped is delivered on
		// the next start if it is not empty.
		mStatus = data;// Keeps a reference to current data.

		if (isStarted()) {// The Loader's state is Started
			super.deliverResult(data); // Delivers the result to the client.
		}

	}

	@Override
	protected void onReset() {
		super.onReset();
	}

	@Override
	protected void onStopLoading() {
		// Attempts to cancel the current load task if possible.
		cancelLoad();

	}

}
