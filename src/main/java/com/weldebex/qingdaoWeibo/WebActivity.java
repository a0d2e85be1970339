/*
 * Loads the "url" extra in a WebView with JavaScript on, showing a cancelable progress dialog from
 * page start to page finish. An int "imageTitle" extra sets the title and switches to a black
 * background with zoom controls. Without it, the page is treated as registration, which changes
 * the home button from opening MainActivity to simply finishing.
 */
package com.weldebex.qingdaoWeibo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends SherlockActivity {
	private ProgressDialog pd;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.web);
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loadinfo));
		pd.setCancelable(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Both callbacks check isShowing first, so repeated page starts or finishes do not
				// show or dismiss the dialog twice.
				if (!pd.isShowing()) {
					pd.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		Bundle b = getIntent().getExtras();
		// With no extras at all, no title is set and nothing is loaded.
		if (b != null) {
			if (b.containsKey("imageTitle")) {
				// The title is read as an int, so "imageTitle" must be a string resource id.
				setTitle(b.getInt("imageTitle"));
				webView.setBackgroundColor(getResources().getColor(android.R.color.black));
				webView.getSettings().setBuiltInZoomControls(true);
			} else {
				setTitle(R.string.register_label);
				isRegist = true;
			}

			webView.loadUrl(b.getString("url"));
		}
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
	   super.onPause();
	   MobclickAgent.onPause(this);
	 }

	/**
	 * Set to true in onCreate only when extras exist and lack "imageTitle"; it is read by the home
	 * handler below.
	 */
	private boolean isRegist = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// After registration, home closes this screen; in every other case it starts
			// MainActivity.
			if (isRegist)
				finish();
			else
				startActivity(new Intent(this, MainActivity.class));
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}
}
