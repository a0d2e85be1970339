/*
 * Hosts one list screen, chosen by the integer "cat" extra. onCreate reads the id extra that case
 * needs, sets the title, and adds the matching fragment into flContent in one transaction that is
 * committed at the end. Each onResume sets the orientation from Prefs.getSWITCH and resumes
 * analytics, and each onPause pauses analytics. The Up button opens MainActivity.
 */
package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.fragments.CommentListFragment;
import com.weldebex.qingdaoWeibo.fragments.FavoriteFragment;
import com.weldebex.qingdaoWeibo.fragments.PublicStatusFragment;
import com.weldebex.qingdaoWeibo.fragments.UserListFragment;
import com.weldebex.qingdaoWeibo.fragments.UserStatusFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 根据 "cat" 显示不同列表：0.用户微博 1.随便看看 2.收藏 3.关注列表 4.粉丝列表 5.某条微博的评论
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.status_fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A missing "cat" defaults to 0, which is the user's statuses. An unknown value falls to
		// default, so the transaction commits with no fragment and flContent stays empty.
		switch (getIntent().getIntExtra("cat", 0)) {
		case 0:
			setTitle(R.string.weibo);
			// The uid defaults to 0 when the extra is absent. It is passed on as a string, so
			// 12345 becomes "12345".
			long uid = getIntent().getLongExtra(Constants.PARAM_UID, 0);
			ft.add(R.id.flContent, UserStatusFragment.newInstance(uid + ""));
			break;
		case 1:
			setTitle(R.string.lookaround);
			ft.add(R.id.flContent, new PublicStatusFragment());
			break;
		case 2:
			setTitle(R.string.favorite);
			ft.add(R.id.flContent, new FavoriteFragment());
			break;
		case 3:
			setTitle(R.string.attention);
			long uid1 = getIntent().getLongExtra(Constants.PARAM_UID, 0);
			// The boolean picks the list: true here for the following list, and false in case 4
			// for fans.
			ft.add(R.id.flContent, UserListFragment.newInstance(uid1, true));
			break;
		case 4:
			setTitle(R.string.fans);
			long uid2 = getIntent().getLongExtra(Constants.PARAM_UID, 0);
			ft.add(R.id.flContent, UserListFragment.newInstance(uid2, false));
			break;
		case 5:
			setTitle(R.string.main_comment);
			long sid = getIntent().getLongExtra("sid", 0);
			ft.add(R.id.flContent, CommentListFragment.newInstance(sid));
			break;
		default:
			break;
		}
		ft.commit();
		Log.d("LC", "Base--OnCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the switch is on, the system chooses the orientation. Otherwise the screen is
		// locked to portrait. This runs on every resume, so a changed preference applies on
		// return.
		if (Prefs.getSWITCH(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			// Up starts MainActivity instead of finishing this screen.
			startActivity(new Intent(BaseFragmentActivity.this, MainActivity.class));
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
