package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.tasks.RetweetTask;
import com.weldebex.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import weibo4android.Status;

/**
 * Forwards the Serializable "status" extra, reusing the comment layout; its checkbox here means
 * "also comment". An empty text is sent as it is: lists show it as a pure forward.
 */
public class RetweetActivity extends SherlockActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Status status;
	private EditText editText;
	private TextView tvCmtLabel;
	private CheckBox cb_forward;
	private GridView gvFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_forward);
		setContentView(R.layout.comment);
		status = (Status) getIntent().getSerializableExtra("status");
		editText = (EditText) findViewById(R.id.etCmtReason);
		tvCmtLabel = (TextView) findViewById(R.id.tvCmtLabel);
		cb_forward = (CheckBox) findViewById(R.id.cb_forward);
		cb_forward.setText(R.string.also_comment);
		gvFace = (GridView) findViewById(R.id.gvFace);
		ImageButton ibFace = (ImageButton) findViewById(R.id.ibFace);
		editText.addTextChangedListener(this);
		editText.setOnClickListener(this);
		tvCmtLabel.setText("" + Constants.transLength);
		ibFace.setOnClickListener(this);

		// The same smiley grid as CommentActivity, each icon bound to ivFace through "face_id".
		ArrayList<HashMap<String, Integer>> faceList = new ArrayList<HashMap<String, Integer>>();
		for (int i = 0; i < SmileyParser.SHOW_SMILEY_RES_IDS.length; i++) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("face_id", SmileyParser.SHOW_SMILEY_RES_IDS[i]);
			faceList.add(map);
		}
		SimpleAdapter mAdapter = new SimpleAdapter(this, faceList, R.layout.face_item,
				new String[] { "face_id" }, new int[] { R.id.ivFace });
		gvFace.setAdapter(mAdapter);
		gvFace.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		tvCmtLabel.setText("" + (Constants.transLength - s.length()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.new_send).setIcon(R.drawable.ib_send)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			new RetweetTask(this, cb_forward.isChecked()).execute(status.getId() + "", editText
					.getText().toString());
			break;
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etCmtReason:
			gvFace.setVisibility(View.GONE);
			break;
		case R.id.ibFace:
			if (gvFace.getVisibility() == View.VISIBLE) {
				gvFace.setVisibility(View.GONE);
			} else {
				gvFace.setVisibility(View.VISIBLE);
				// Hides the soft keyboard so it does not cover the smiley grid.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The smiley text is inserted at the cursor, in the order of show_smiley_texts.
		editText.getText().insert(editText.getSelectionStart(),
				getResources().getStringArray(R.array.show_smiley_texts)[position]);
	}
}
