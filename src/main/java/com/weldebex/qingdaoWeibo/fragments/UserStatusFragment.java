package com.weldebex.qingdaoWeibo.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.weldebex.qingdaoWeibo.loaders.GetUserStatusLoader;

import java.util.List;

import weibo4android.Status;

/**
 * One user's statuses. The loader id is the page.
 */
public class UserStatusFragment extends BaseStatusListFragment {

	private String uid;

	public static UserStatusFragment newInstance(String uid) {
		UserStatusFragment f = new UserStatusFragment();
		Bundle args = new Bundle();
		args.putString("uid", uid);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are restored with the fragment, so they also serve after a recreation.
		uid = getArguments().getString("uid");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<List<Status>> onCreateLoader(int id, Bundle args) {
		return new GetUserStatusLoader(getActivity(), uid, id);
	}
}
