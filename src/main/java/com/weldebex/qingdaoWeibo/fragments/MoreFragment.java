/*
 * Shows a menu screen of six text entries, each opening another screen or logging out. The views
 * are looked up in onCreateView and receive this fragment as their click listener in
 * onActivityCreated, so a single onClick switches on the clicked view's id.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weldebex.qingdaoWeibo.AboutActivity;
import com.weldebex.qingdaoWeibo.BaseFragmentActivity;
import com.weldebex.qingdaoWeibo.BindActivity;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.Prefs;
import com.weldebex.qingdaoWeibo.ProductActivity;
import com.weldebex.qingdaoWeibo.R;

public class MoreFragment extends SherlockFragment implements View.OnClickListener {

	/**
	 * Kept as fields between onCreateView, where they are found, and onActivityCreated, where
	 * their listeners are set.
	 */
	private TextView tvLookarround, tvSetting, tvBind, tvLogout, tvProduct,
			tvAbout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.more, container, false);
		tvLookarround = (TextView) root.findViewById(R.id.tvLookarround);
		tvSetting = (TextView) root.findViewById(R.id.tvSetting);
		tvBind = (TextView) root.findViewById(R.id.tvBind);
		tvLogout = (TextView) root.findViewById(R.id.tvLogout);
		tvProduct = (TextView) root.findViewById(R.id.tvProduct);
		tvAbout = (TextView) root.findViewById(R.id.tvAbout);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvLookarround.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		tvBind.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		tvProduct.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the generic fragment activity with the extra "cat" set to 1.
		case R.id.tvLookarround:
			Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
			intent.putExtra("cat", 1);
			startActivity(intent);
			break;
		case R.id.tvSetting:
			startActivity(new Intent(getActivity(), Prefs.class));
			break;
		case R.id.tvBind:
			startActivity(new Intent(getActivity(), BindActivity.class));
			break;
		case R.id.tvLogout:
			// Logging out is handed to MyApplication along with the current activity.
			MyApplication.logout(getActivity());
			break;
		case R.id.tvProduct:
			startActivity(new Intent(getActivity(), ProductActivity.class));
			break;
		case R.id.tvAbout:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}

}
