/*
 * Shows the home timeline through the shared status list base, loading page 1 from the start and
 * every later page from maxID. It also registers with MainActivity so the activity can trigger a
 * refresh.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.weldebex.qingdaoWeibo.MainActivity;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.loaders.GetHomeTimelineLoader;

import java.util.List;

import weibo4android.Status;

public class HomeFragment extends BaseStatusListFragment implements
		MainActivity.OnHomeRefreshListener {

	/**
	 * Id of the last status in the most recent non-empty page, passed to the loader for pages
	 * after the first.
	 */
	private long maxID = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this);
		getActivity().setTitle(MyApplication.user.getScreenName());
		((MainActivity) getSherlockActivity()).setOnHomeRefreshListener(this);
	}

	@Override
	public Loader<List<Status>> onCreateLoader(int id, Bundle args) {
		if (id == 1)
			return new GetHomeTimelineLoader(getActivity(), 1L);
		else
			return new GetHomeTimelineLoader(getActivity(), maxID);
	}

	@Override
	public void onLoadFinished(Loader<List<Status>> loader, List<Status> data) {
		super.onLoadFinished(loader, data);
		// An empty or failed page leaves maxID unchanged.
		if (data != null && data.size() > 0)
			maxID = data.get(data.size() - 1).getId();
	}

	@Override
	public void onHomeRefresh() {
		getLoaderManager().restartLoader(1, null, this);
		// Works like a pull-to-refresh: loader 1 restarts, higher page loaders are dropped and the
		// spinner is shown.
		for (int i = 2; i <= page; i++)
			getLoaderManager().destroyLoader(i);
		PTRListView.setRefreshing();
	}

}
