/*
 * Searches users by a keyword taken from the activity title or passed in by SearchActivity,
 * showing results page by page, with each page fetched by a loader whose id is the page number.
 * Pull-to-refresh or a new search restarts loader 1, a click on the footer row starts loader page
 * + 1, and a click on a user opens that user's profile. A page shorter than Constants.USERPAGESIZE
 * hides the footer.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.SearchActivity;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.qingdaoWeibo.adapers.UserAdapter;
import com.weldebex.qingdaoWeibo.loaders.SearchUserLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import weibo4android.User;

public class SearchUserFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		LoaderManager.LoaderCallbacks<List<User>>,
		SearchActivity.OnSearchUserListener {

	private UserAdapter mAdapter;
	private String keyWord;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new UserAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		PTRListView.setOnRefreshListener(this);
		// If the title still matches the stored keyword, initLoader reuses the existing loader and
		// its results; otherwise the keyword is updated and loader 1 restarts so the new keyword
		// is searched.
		if (getSherlockActivity().getTitle().toString().equals(keyWord)) {
			getLoaderManager().initLoader(1, null, this);
		} else {
			keyWord = getSherlockActivity().getTitle().toString();
			getLoaderManager().restartLoader(1, null, this);
		}
		((SearchActivity) getSherlockActivity()).setOnSearchUserListener(this);
	}

	@Override
	public Loader<List<User>> onCreateLoader(int id, Bundle args) {
		return new SearchUserLoader(getActivity(), keyWord, id);
	}

	@Override
	public void onLoadFinished(Loader<List<User>> loader, List<User> data) {
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException,
					Toast.LENGTH_SHORT).show();
			// The failed loader is destroyed so a retry with the same id fetches again instead of
			// returning the cached null.
			getLoaderManager().destroyLoader(loader.getId());
			if (loader.getId() == 1)
				PTRListView.onRefreshComplete();
			else
				pbMore.setVisibility(View.INVISIBLE);
		} else {
			if (data.size() < Constants.USERPAGESIZE) { // 不足一页，没有更多了
				// An empty result stops both spinners and returns before page or the adapter
				// change, so the list keeps its old rows.
				if (data.size() == 0) {
					Toast.makeText(getActivity(), R.string.no_search_result_for_user,
							Toast.LENGTH_SHORT).show();
					PTRListView.onRefreshComplete();
					pbMore.setVisibility(View.GONE);
					moreView.setVisibility(View.GONE);
					return;
				} else
					moreView.setVisibility(View.GONE);
			} else
				moreView.setVisibility(View.VISIBLE);
			// page only advances on a non-empty result; a full page 2 sets page to 2 and the next
			// footer click loads id 3.
			page = loader.getId();
			if (page == 1) {
				PTRListView.onRefreshComplete();
				mAdapter.setData(data);
			} else {
				mAdapter.addData(data);
				pbMore.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<User>> loader) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getLoaderManager().restartLoader(1, null, this);
		// Higher page loaders are dropped so later footer clicks fetch afresh.
		for (int i = 2; i <= page; i++)
			getLoaderManager().destroyLoader(i);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (id == -1) {
			pbMore.setVisibility(View.VISIBLE);
			getLoaderManager().initLoader(page + 1, null, this);
		} else {
			Intent it = new Intent(getActivity(), UserInfoActivity.class);
			// The adapter index is position - 1.
			it.putExtra("user", (User) mAdapter.getItem(position - 1));
			getActivity().startActivity(it);
		}
	}

	@Override
	public void onSearchUser(String query) {
		keyWord = query;
		// The spinner is shown for the new search before loader 1 restarts with the new keyword.
		PTRListView.setRefreshing();
		getLoaderManager().restartLoader(1, null, this);
	}

}
