/*
 * Login screen driven by buttons and keyboard actions. Next moves focus to the password field.
 * Done or the login button runs login(), which rejects an empty username or password with a toast
 * and otherwise starts LoginTask with the trimmed username and the password as typed. The register
 * button opens a sign-up page in WebActivity. Unlike the other screens, onResume does not set the
 * orientation.
 */
package com.weldebex.qingdaoWeibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldebex.qingdaoWeibo.tasks.LoginTask;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends SherlockActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	AutoCompleteTextView acUser;
	EditText etPass;
	/**
	 * Public and never set in this class.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		 setContentView(R.layout.login);

		Button btLogin = (Button) findViewById(R.id.loginButton);
		Button btRegist = (Button) findViewById(R.id.registButton);
		acUser = (AutoCompleteTextView) findViewById(R.id.user);
		etPass = (EditText) findViewById(R.id.password);
		acUser.setOnEditorActionListener(this);
		etPass.setOnEditorActionListener(this);
		btLogin.setOnClickListener(this);
		btRegist.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registButton:
			Intent it = new Intent(this, WebActivity.class);
			// WebActivity receives the page to open through the "url" extra.
			it.putExtra("url", "http://t.newsportal.example/Account/MobileReg");
			startActivity(it);
			break;
		case R.id.loginButton:
			login();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = true;
		// Both fields share this listener, so Next from either field moves focus to the password
		// and Done from either field logs in.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			etPass.requestFocus();
		} else if (actionId == EditorInfo.IME_ACTION_DONE) {
			login();
		} else {
			// Returning false lets the system handle any other editor action.
			result = false;
		}
		return result;
	}

	private void login() {
		// Length is checked before trimming. A username of only spaces passes here and is then
		// sent as an empty string.
		if (acUser.length() == 0) {
			Toast.makeText(this, R.string.usrname_length_error,
					Toast.LENGTH_LONG).show();
		} else if (etPass.length() == 0) {
			Toast.makeText(this, R.string.password_length_error,
					Toast.LENGTH_LONG).show();
		} else
			new LoginTask(this).execute(acUser.getText().toString().trim(),etPass.getText().toString());
	}
}
