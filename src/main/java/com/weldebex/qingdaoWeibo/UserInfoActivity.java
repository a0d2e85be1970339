/*
 * Shows a user's profile: avatar, name, gender icon, location, verification details, description,
 * and counts of statuses, followers and followed users. The User comes from the "user" intent
 * extra. Without it, getUserInfo reads a uid query parameter from a data Uri whose scheme matches
 * Constants.SCHEMA and starts GetUserInfoTask; the public setUser accepts a fetched User and calls
 * show. For another user's profile, show starts GetFriendshipTask with the follow button and
 * mutual-follow icon. The state of those two views then decides whether a tap follows or unfollows
 * and whether a private message may be opened.
 */
package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.tasks.FollowTask;
import com.weldebex.qingdaoWeibo.tasks.GetFriendshipTask;
import com.weldebex.qingdaoWeibo.tasks.GetUserInfoTask;
import com.weldebex.qingdaoWeibo.tasks.UnfollowTask;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import weibo4android.User;

/**
 * <p>
 * Title: UserInfoActivity
 * </p>
 * <p>
 * Description: 用户信息
 * </p>
 * 
 */
public class UserInfoActivity extends SherlockActivity implements View.OnClickListener {

	/** 用户头像 */
	private ImageView ivItemPortrait;
	/** 用户昵称 */
	private TextView tvItemName;
	/** 用户关注按钮 */
	private Button btnFollow;
	/** 性别 */
	private ImageView ivItemGender;
	/** 已互相关注 */
	private ImageView ivEachother;

	private TextView tvItemProvince;
	private TextView tvDescription;
	private TextView tvVerifyInfo;

	private TextView tvFans;
	private TextView tvAttent;
	private TextView tvWeibo;

	private FinalBitmap fb;
	/**
	 * Null until setUser supplies a result when the screen is opened from a Uri instead of with a
	 * "user" extra.
	 */
	private User user;
	private View fans;
	private View weibo;
	private View verifyInfo;
	private View attent;
	private View vHDivider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		setContentView(R.layout.userinfo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		user = (User) getIntent().getSerializableExtra("user");

		fb = FinalBitmap.create(getApplicationContext());
		ivItemPortrait = (ImageView) findViewById(R.id.ivPortrait);
		tvItemName = (TextView) findViewById(R.id.tvItemName);
		btnFollow = (Button) findViewById(R.id.btn_atten);
		ivItemGender = (ImageView) findViewById(R.id.ivItemGender);
		ivEachother = (ImageView) findViewById(R.id.ivEachother);
		tvItemProvince = (TextView) findViewById(R.id.tvItemProvince);
		tvDescription = (TextView) findViewById(R.id.tvDescription);

		verifyInfo = findViewById(R.id.lyVerifyInfo);
		vHDivider = findViewById(R.id.vHDivider);
		tvVerifyInfo = (TextView) findViewById(R.id.tvVerifyInfo);
		weibo = findViewById(R.id.llWeibo);
		attent = findViewById(R.id.llAttent);
		fans = findViewById(R.id.llFans);
		tvWeibo = (TextView) findViewById(R.id.tvWeiboCount);
		tvAttent = (TextView) findViewById(R.id.tvAttentCount);
		tvFans = (TextView) findViewById(R.id.tvFansCount);
		weibo.setOnClickListener(this);
		fans.setOnClickListener(this);
		attent.setOnClickListener(this);
		btnFollow.setTag(false);
		// A passed User is shown at once; otherwise the profile is fetched, and the views stay
		// unfilled until setUser runs.
		if (user == null)
			getUserInfo();
		else
			show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Prefs.getSWITCH(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		MobclickAgent.onResume(this);
	}
	
	 @Override
	 protected void onPause() {
	   MobclickAgent.onPause(this);
	   super.onPause();
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, 0, R.string.refresh).setIcon(R.drawable.ib_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 1, 1, R.string.userinfo_at).setIcon(R.drawable.ui_icon_at)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 2, 2, R.string.sendMsg).setIcon(R.drawable.ui_icon_letter)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Refresh runs only once a user is loaded and fetches again by screen name.
			if (user != null) {
				new GetUserInfoTask(this).execute(user.getScreenName());
				Toast.makeText(this, R.string.refresh_userinfo, Toast.LENGTH_SHORT).show();
			}

			break;

		case 1: {
			// Like refresh, the mention waits until a user is loaded.
			if (user == null)
				break;
			Intent i = new Intent(this, NewStatusActivity.class);
			i.putExtra("string", "@" + user.getScreenName() + " ");
			startActivity(i);
		}
			break;

		case 2:
			// A private message is allowed only while the mutual-follow icon is visible; that icon
			// is handed to the friendship and follow tasks.
			if (ivEachother.getVisibility() == View.VISIBLE) {
				Intent i = new Intent(this, MSGActivity.class);
				i.putExtra("id", user.getId());
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.not_followed, Toast.LENGTH_SHORT).show();
			}
			break;
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			break;
		default:
			break;
		}

		// The superclass result is returned after the item is handled.
		return super.onOptionsItemSelected(item);
	}

	public void show() {
		// On the signed-in user's own profile, the follow button is hidden and no friendship query
		// is made.
		if (user.getId() == MyApplication.user.getId()) {
			btnFollow.setVisibility(View.GONE);
		} else {
			new GetFriendshipTask(btnFollow, ivEachother, user.getGender()).execute(user.getId()
					+ "");
		}
		ivItemPortrait.setImageResource(R.drawable.portrait);
		fb.display(ivItemPortrait, user.getAvatarLarge());
		tvItemName.setText(user.getScreenName());

		// Any gender other than "m", including null, gets the female icon.
		if ("m".equals(user.getGender()))
			ivItemGender.setImageResource(R.drawable.icon_male);
		else
			ivItemGender.setImageResource(R.drawable.icon_female);
		tvItemProvince.setText(user.getLocation());
		// Only verified users reveal the verification block and divider; for others, those views
		// keep their layout visibility.
		if (user.isVerified()) {
			tvItemName.setCompoundDrawablesWithIntrinsicBounds(null, null, tvItemName
					.getResources().getDrawable(R.drawable.v), null);
			verifyInfo.setVisibility(View.VISIBLE);
			vHDivider.setVisibility(View.VISIBLE);
			tvVerifyInfo.setText(user.getVerifyInfo());
		}
		// An empty description shows the nothing_left string; otherwise the text is trimmed, so a
		// description of only spaces shows as blank.
		if (user.getDescription().length() == 0)
			tvDescription.setText(getString(R.string.nothing_left));
		else
			tvDescription.setText(user.getDescription().trim());
		// Each count is turned into a String because setText with an int would treat it as a
		// resource id.
		tvWeibo.setText(user.getStatusesCount() + "");
		tvFans.setText(user.getFollowersCount() + "");
		tvAttent.setText(user.getFriendsCount() + "");

		// The follow listener is attached only here, so the button does nothing before a user has
		// been shown.
		btnFollow.setOnClickListener(this);
	}

	private void getUserInfo() {
		Uri data = getIntent().getData();
		if (data != null) {
			// Only the scheme of Constants.SCHEMA is compared with the incoming Uri; a Uri with no
			// data or another scheme starts no fetch. The uid parameter is passed to
			// GetUserInfoTask unchanged.
			Uri uri = Uri.parse(Constants.SCHEMA);
			if (uri.getScheme().equals(data.getScheme())) {
				String theusername = data.getQueryParameter(Constants.PARAM_UID);
				new GetUserInfoTask(this).execute(theusername);
			}
		}
	}

	public void setUser(User result) {
		// A null result is reported with the IOException message and a zero id as no matching
		// user; both cases close the screen.
		if (result == null) {
			Toast.makeText(this, R.string.IOException, Toast.LENGTH_LONG).show();
			finish();
		} else if (result.getId() == 0) {
			Toast.makeText(this, R.string.no_search_result_for_user, Toast.LENGTH_LONG).show();
			finish();
		} else {
			this.user = result;
			show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_atten:
			// The button's label decides the action: the user_delattention string means unfollow,
			// any other label means follow.
			if (btnFollow.getText().toString().equals(getString(R.string.user_delattention)))
				new UnfollowTask(this, btnFollow, ivEachother).execute(user.getId() + "");
			else
				new FollowTask(this, btnFollow, ivEachother).execute(user.getId() + "");
			break;
		case R.id.llWeibo: {
			// The three count blocks open BaseFragmentActivity with categories 0, 3 and 4, each
			// with the user's id under PARAM_UID.
			Intent intent = new Intent(this, BaseFragmentActivity.class);
			intent.putExtra("cat", 0);
			intent.putExtra(Constants.PARAM_UID, user.getId());
			startActivity(intent);
		}
			break;
		case R.id.llAttent: {
			Intent intent = new Intent(UserInfoActivity.this, BaseFragmentActivity.class);
			intent.putExtra("cat", 3);
			intent.putExtra(Constants.PARAM_UID, user.getId());
			startActivity(intent);
		}
			break;
		case R.id.llFans: {
			Intent intent = new Intent(UserInfoActivity.this, BaseFragmentActivity.class);
			intent.putExtra("cat", 4);
			intent.putExtra(Constants.PARAM_UID, user.getId());
			startActivity(intent);
		}
			break;

		}
	}

}
