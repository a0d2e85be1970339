/*
 * Writes a private message to the user whose id arrives in the "id" extra. It reuses the comment
 * layout with the forward checkbox hidden, shows a counter of characters left against the shared
 * limit, and offers a smiley grid whose taps insert text at the cursor. The send item rejects
 * empty text and otherwise starts SendMessageTask with the recipient id and the text. The face
 * button shows or hides the grid and dismisses the keyboard, and tapping the text field hides the
 * grid.
 */
package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.tasks.SendMessageTask;
import com.weldebex.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MSGActivity extends SherlockActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The recipient id. getExtras() must be non-null. A missing key yields 0 from Bundle.getLong.
	 */
	private long id = 0;
	private EditText editText;
	private TextView tvCmtLabel;
	private GridView gvFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.main_message);
		setContentView(R.layout.comment);
		id = getIntent().getExtras().getLong("id");
		editText = (EditText) findViewById(R.id.etCmtReason);
		tvCmtLabel = (TextView) findViewById(R.id.tvCmtLabel);
		gvFace = (GridView) findViewById(R.id.gvFace);
		ImageButton ibFace = (ImageButton) findViewById(R.id.ibFace);
		// The shared layout's forward checkbox does not apply to messages, so it is hidden.
		findViewById(R.id.cb_forward).setVisibility(View.GONE);
		editText.addTextChangedListener(this);
		editText.setOnClickListener(this);
		// Messages count against the same 158 limit as comments.
		tvCmtLabel.setText("" + Constants.transLength);
		ibFace.setOnClickListener(this);

		initFace();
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
		// Remaining is 158 minus the length, so 160 characters shows -2. The count is only shown,
		// and it never blocks sending.
		tvCmtLabel.setText("" + (Constants.transLength - s.length()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 1 here is matched as send below.
		menu.add(Menu.NONE, 1, 1, R.string.new_send).setIcon(R.drawable.ib_send)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Only empty text is refused. Text over the limit still goes to the task.
			if (editText.getText().length() == 0) {
				Toast.makeText(MSGActivity.this, R.string.new_empty, Toast.LENGTH_LONG).show();
			} else {
				// The arguments are the recipient id as a string, then the message text.
				new SendMessageTask(MSGActivity.this).execute(id + "", editText.getText().toString());
			}
			break;
		case android.R.id.home:
			// Up opens MainActivity rather than finishing this screen.
			startActivity(new Intent(MSGActivity.this, MainActivity.class));
			break;
		default:
			break;
		}
		return true;
	}

	private void initFace() {
		ArrayList<HashMap<String, Integer>> faceList = new ArrayList<HashMap<String, Integer>>();
		// One map per smiley drawable is bound to ivFace. Grid positions must line up with
		// show_smiley_texts, which onItemClick indexes by position.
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the text field hides the grid, since the keyboard is about to show.
		case R.id.etCmtReason:
			gvFace.setVisibility(View.GONE);
			break;
		case R.id.ibFace:
			if (gvFace.getVisibility() == View.VISIBLE) {
				gvFace.setVisibility(View.GONE);
			} else {
				// Showing the grid also hides the keyboard so the grid gets the space.
				gvFace.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Inserts the smiley text at the selection start. A selected range is kept and the text
		// goes in front of it.
		editText.getText().insert(editText.getSelectionStart(),
				getResources().getStringArray(R.array.show_smiley_texts)[position]);
	}
}
