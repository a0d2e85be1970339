package com.weldebex.qingdaoWeibo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen loaded from res/xml/prefs.xml. The static getters read the same keys, with the
 * same defaults as the XML, for every other screen.
 */
public class Prefs extends SherlockPreferenceActivity {
	private static final String KEY_SWITCH = "switch";
	private static final String KEY_FONT_SIZE = "font_size";
	private static final String KEY_SHOW_PIC = "show_pic";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PreferenceActivity sets its own content view inside super.onCreate, so the theme goes
		// first here.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.setting);
		addPreferencesFromResource(R.xml.prefs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getSWITCH(this))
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
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True lets the screen follow the sensor; false (the default) keeps it portrait.
	 */
	public static boolean getSWITCH(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SWITCH, false);
	}

	/**
	 * Status text size in sp. The ListPreference stores it as a string, "16" by default.
	 */
	public static int getFontSize(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
				KEY_FONT_SIZE, "16"));
	}

	/**
	 * Whether lists show the pictures of statuses; true by default.
	 */
	public static boolean shouldShowPic(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_PIC, true);
	}
}
