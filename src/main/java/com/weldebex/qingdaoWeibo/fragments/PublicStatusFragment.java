/*
 * Shows the public timeline through the shared status list base: loader 1 fetches the first page,
 * and any other loader id fetches from maxID, the id of the last status in the latest non-empty
 * page.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.weldebex.qingdaoWeibo.loaders.GetPublicTimelineLoader;

import java.util.List;

import weibo4android.Status;

public class PublicStatusFragment extends BaseStatusListFragment {

	private long maxID = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<List<Status>> onCreateLoader(int id, Bundle args) {
		if (id == 1)
			return new GetPublicTimelineLoader(getActivity(), id);
		else
			return new GetPublicTimelineLoader(getActivity(), maxID);
	}

	@Override
	public void onLoadFinished(Loader<List<Status>> loader, List<Status> data) {
		super.onLoadFinished(loader, data);
		// Empty or failed pages keep the old maxID.
		if (data != null && data.size() != 0)
			maxID = data.get(data.size() - 1).getId();
	}
}
