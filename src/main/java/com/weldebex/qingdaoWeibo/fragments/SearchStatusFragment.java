package com.weldebex.qingdaoWeibo.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.SearchActivity;
import com.weldebex.qingdaoWeibo.loaders.SearchStatusLoader;
import com.weldebex.qingdaoWeibo.tasks.GetCountsTask;

import java.util.List;

import weibo4android.Status;

public class SearchStatusFragment extends BaseStatusListFragment implements
		SearchActivity.OnSearchStatusListener {

	private String keyWord;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity title is the search term. The search reloads only when it differs from the
		// last keyword, so coming back with the same term keeps the current results.
		if (!getSherlockActivity().getTitle().toString().equals(keyWord)) {
			keyWord = getSherlockActivity().getTitle().toString();
			getLoaderManager().restartLoader(1, null, this);
		}
		((SearchActivity) getSherlockActivity())
				.setOnSearchStatusListener(this);
	}

	@Override
	public Loader<List<Status>> onCreateLoader(int id, Bundle args) {
		return new SearchStatusLoader(getActivity(), keyWord, id);
	}

	@Override
	public void onLoadFinished(Loader<List<Status>> loader, List<Status> data) {
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException,
					Toast.LENGTH_SHORT).show();
			// Stops both spinners. A failed later page is dropped so "more" searches it again; page
			// 1 is kept for a new search or a refresh to restart.
			if (loader.getId() != 1)
				getLoaderManager().destroyLoader(loader.getId());
			PTRListView.onRefreshComplete();
			pbMore.setVisibility(View.GONE);
		} else if (data.size() != 0) {
			// page is updated only for a non-empty result.
			page = loader.getId();
			if (page == 1) {
				PTRListView.onRefreshComplete();
				mAdapter.setData(data);
				moreView.setVisibility(View.VISIBLE);
			} else {
				mAdapter.addMoreData(data);
				pbMore.setVisibility(View.GONE);
			}
			// comma-separated status ids for the counts request
			StringBuffer ids = new StringBuffer();
			for (Status st : data) {
				ids.append(st.getId());
				ids.append(",");
			}
			// This drops the trailing comma, e.g. ids 11 and 12 give "11,12,", which becomes
			// "11,12". The list is non-empty here, so there is always a comma to drop.
			new GetCountsTask(mAdapter, page).execute(ids.substring(0,
					ids.length() - 1));
		} else {
			Toast.makeText(getActivity(), R.string.no_search_result_for_mblog,
					Toast.LENGTH_SHORT).show();
			// An empty result still has to stop both spinners, and an empty later page is dropped
			// like a failed one.
			if (loader.getId() != 1)
				getLoaderManager().destroyLoader(loader.getId());
			PTRListView.onRefreshComplete();
			pbMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearchStatus(String query) {
		keyWord = query;
		// Shows the spinner, because this search comes from the activity and not from a pull
		// gesture.
		PTRListView.setRefreshing();
		getLoaderManager().restartLoader(1, null, this);
	}

}
