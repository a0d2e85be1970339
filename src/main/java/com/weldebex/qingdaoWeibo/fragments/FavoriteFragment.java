package com.weldebex.qingdaoWeibo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.weldebex.qingdaoWeibo.loaders.GetFavoriteLoader;

import java.util.List;

import weibo4android.Status;

/**
 * The signed-in user's favourites. The loader id is the page.
 */
public class FavoriteFragment extends BaseStatusListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<List<Status>> onCreateLoader(int id, Bundle args) {
		return new GetFavoriteLoader(getActivity(), id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen is the only one this list opens for a result. UnFavoritesTask answers
		// with RESULT_FIRST_USER, and the unfavourited status leaves the list.
		if (resultCode == Activity.RESULT_FIRST_USER) {
			mAdapter.removeData(nowPosition - 1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
