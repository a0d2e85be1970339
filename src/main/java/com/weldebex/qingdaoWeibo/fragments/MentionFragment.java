package com.weldebex.qingdaoWeibo.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.weldebex.qingdaoWeibo.loaders.GetMentionLoader;

import java.util.List;

import weibo4android.Status;

/**
 * Statuses that mention the signed-in user. The loader id is the page.
 */
public class MentionFragment extends BaseStatusListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<List<Status>> onCreateLoader(int id, Bundle args) {
		return new GetMentionLoader(getActivity(), id);
	}
}
