/*
 * Shows the signed-in user's profile, which is kept in the shared MyApplication.user, and opens
 * screens for that user's statuses, follows, followers and favorites. onCreateView inflates the
 * layout and keeps its views. onActivityCreated wires the clicks, draws the stored user at once
 * through refresh, then starts loader 1 to fetch a fresh copy. When that load returns a usable
 * user, onLoadFinished replaces MyApplication.user, saves it through updateUserInfo and redraws.
 * The edit button starts EditActivity for a result, and an OK reply drops loader 1 and redraws.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.BaseFragmentActivity;
import com.weldebex.qingdaoWeibo.EditActivity;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.loaders.GetUserInfoLoader;

import net.tsz.afinal.FinalBitmap;

import weibo4android.User;

public class UserInfoFragment extends SherlockFragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<User> {

	/**
	 * Request code for EditActivity; onActivityResult matches it to tell the edit reply apart from
	 * other results.
	 */
	private static final int EDIT = 0;
	private ImageView ivPortrait,  ivGender;
	private TextView tvName, tvProvince, tvDescription, tvVerifyInfo, tvWeibo, tvFans, tvAttent;
	private Button btnEdit;
	private View verifyInfo, vHDivider;
	/**
	 * Image loader created in onCreateView; refresh uses it to put the large avatar into
	 * ivPortrait.
	 */
	private FinalBitmap fb;
	private View weibo, fav, attent, fans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.userinfo, container, false);
		
		// Built on the application context, so the image loader is not handed this fragment's
		// activity.
		fb = FinalBitmap.create(getActivity().getApplicationContext());
		
		ivPortrait = (ImageView) root.findViewById(R.id.ivPortrait);
		tvName = (TextView) root.findViewById(R.id.tvItemName);
		// The layout's follow button is reused as the edit-profile button; onActivityCreated gives
		// it a new background and label and makes it visible.
		btnEdit = (Button) root.findViewById(R.id.btn_atten);
		ivGender = (ImageView) root.findViewById(R.id.ivItemGender);
		tvProvince = (TextView) root.findViewById(R.id.tvItemProvince);
		tvDescription = (TextView) root.findViewById(R.id.tvDescription);
		verifyInfo = root.findViewById(R.id.lyVerifyInfo);
		vHDivider = root.findViewById(R.id.vHDivider);
		tvVerifyInfo = (TextView) root.findViewById(R.id.tvVerifyInfo);
		
		weibo = root.findViewById(R.id.llWeibo);
		attent = root.findViewById(R.id.llAttent);
		fans = root.findViewById(R.id.llFans);
		
		tvWeibo = (TextView) root.findViewById(R.id.tvWeiboCount);
		tvAttent = (TextView) root.findViewById(R.id.tvAttentCount);
		tvFans = (TextView) root.findViewById(R.id.tvFansCount);
		
		fav = root.findViewById(R.id.tvFav);
	
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btnEdit.setBackgroundResource(R.drawable.attend_do);
		btnEdit.setText(R.string.edit_userinfo);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(this);
		
		weibo.setOnClickListener(this);
		fans.setOnClickListener(this);
		attent.setOnClickListener(this);
		
		fav.setVisibility(View.VISIBLE);
		fav.setOnClickListener(this);
		
		// Only a verified user gets the badge beside the name and the verify-info row; otherwise
		// the layout's defaults stay. This runs once here and not in refresh, so a later load does
		// not change it.
		if (MyApplication.user.isVerified()) {
			tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, tvName.getResources().getDrawable(R.drawable.v), null);
			verifyInfo.setVisibility(View.VISIBLE);
			vHDivider.setVisibility(View.VISIBLE);
			tvVerifyInfo.setText(MyApplication.user.getVerifyInfo());
		}
		
		// Draws the stored MyApplication.user right away, so the screen is filled before the
		// network load started by initLoader returns.
		refresh();
		// On a configuration change, initLoader reconnects to the existing loader 1 and gets its
		// last result back instead of fetching again.
		getLoaderManager().initLoader(1, null, this);
		
	}

	@Override
	public void onClick(View v) {
		// BaseFragmentActivity picks its list from "cat": 0 is the user's statuses, 3 is following
		// and 4 is followers (each with the id under "uid"), and 2 is favorites with no user id.
		switch (v.getId()) {
		case R.id.btn_atten: {
			Intent intent = new Intent(getActivity(), EditActivity.class);
			this.startActivityForResult(intent, EDIT);
			break;
		}
		case R.id.llWeibo:{
			Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
			intent.putExtra("cat", 0);
			intent.putExtra(Constants.PARAM_UID, MyApplication.user.getId());
			startActivity(intent);
			break;
		}
		case R.id.llAttent:{
			Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
			intent.putExtra("cat", 3);
			intent.putExtra(Constants.PARAM_UID, MyApplication.user.getId());
			startActivity(intent);
			break;
		}
		case R.id.llFans:
			Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
			intent.putExtra("cat", 4);
			intent.putExtra(Constants.PARAM_UID, MyApplication.user.getId());
			startActivity(intent);
			break;
		case R.id.tvFav:
			Intent it = new Intent(getActivity(), BaseFragmentActivity.class);
			it.putExtra("cat", 2);
			startActivity(it);
			break;
		}
	}
	
	/**
	 * Only an OK result from the edit request does anything. Destroying loader 1 discards its
	 * cached User, so any later initLoader with id 1 builds a new loader and does not replay the
	 * old profile. refresh then redraws from MyApplication.user.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case EDIT:
				getLoaderManager().destroyLoader(1);
				refresh();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Loader<User> onCreateLoader(int id, Bundle args) {
		// The numeric id is turned into a String with +"" because GetUserInfoLoader takes the id
		// as text.
		return new GetUserInfoLoader(getActivity(), MyApplication.user.getId()+"");
	}

	@Override
	public void onLoadFinished(Loader<User> loader, User data) {
		// A null result or a user with id 0 is ignored, so a failed fetch leaves the shared user
		// and the screen as they were.
		if(data != null && data.getId() != 0){
			// Replaces the process-wide user that other screens read, before saving it and
			// redrawing.
			MyApplication.user = data;
			MyApplication.updateUserInfo(getActivity());
			refresh();
		}
	}

	@Override
	public void onLoaderReset(Loader<User> loader) {

	}

	/**
	 * Reads the shared MyApplication.user on each call, so it shows whatever the last successful
	 * load left there.
	 */
	private void refresh() {

		fb.display(ivPortrait, MyApplication.user.getAvatarLarge());
		tvName.setText(MyApplication.user.getScreenName());
		tvProvince.setText(MyApplication.user.getLocation());
		
		// Any gender other than "m", null included, shows the female icon. Calling equals on the
		// literal keeps a null gender from throwing.
		if ("m".equals(MyApplication.user.getGender())) {
			ivGender.setImageResource(R.drawable.icon_male);
		} else {
			ivGender.setImageResource(R.drawable.icon_female);
		}
		// An empty description shows the nothing_left string instead of a blank line.
		if (MyApplication.user.getDescription().length() == 0) {
			tvDescription.setText(getString(R.string.nothing_left));
		} else {
			tvDescription.setText(MyApplication.user.getDescription());
		}

		// Counts are turned into Strings first, because setText with a bare int would treat the
		// number as a string resource id.
		tvWeibo.setText(""+MyApplication.user.getStatusesCount());
		tvFans.setText(""+MyApplication.user.getFollowersCount());
		tvAttent.setText(""+MyApplication.user.getFriendsCount());
	}

}
