/*
 * Lets the user compose a Weibo post with optional text, smileys and one picture, then hands it to
 * NewTweetTask or NewPicTweetTask. Text can arrive prefilled through a "string" extra or through a
 * share intent with EXTRA_TEXT and EXTRA_STREAM. Picked or shared images go through
 * initSharedImage and camera shots through onActivityResult, and both end in setPreview, which
 * decodes a preview and decides which file is uploaded. Wide images are re-encoded on a background
 * thread, so the send joins that thread before reading file. count mirrors the text length with
 * each URL weighted as ten characters and is checked against Constants.oriLength.
 */
package com.weldebex.qingdaoWeibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.tasks.GetMaxLengthTask;
import com.weldebex.qingdaoWeibo.tasks.NewPicTweetTask;
import com.weldebex.qingdaoWeibo.tasks.NewTweetTask;
import com.weldebex.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewStatusActivity extends SherlockActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes that tell gallery results from camera results in onActivityResult.
	 */
	private static final int IMAGE_FILE = 0;
	private static final int CAMERA = 1;
	/**
	 * Holds camera captures and re-encoded copies on external storage.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/Android/data/com.weldebex.qingdaoWeibo/temp");
	/**
	 * The image just captured or chosen; setPreview reads it and clears it once processed. Being
	 * static, it is shared across instances of this activity.
	 */
	private static File tempFile;

	/**
	 * The image a picture post uploads, set either by setPreview directly or by the writer thread;
	 * static like tempFile.
	 */
	private static File file;

	private EditText et;
	private TextView tvCount;
	private GridView gvFace;
	private ImageView ivCameraPic;
	/**
	 * Which source the attached picture came from; the handlers keep at most one of the two true
	 * and clear both when the picture is removed.
	 */
	public boolean isCamera = false;
	public boolean isFile = false;
	/**
	 * True when file belongs to this activity (a camera capture kept as is, or a re-encoded copy),
	 * so it is deleted when replaced, removed or on destroy.
	 */
	private boolean deleteOnExit = false;
	/** The thread writing the re-encoded copy, once one is started. The send waits for it. */
	private Thread writer;

	/**
	 * Effective text length as computed by afterTextChanged and by the same replacement in
	 * onCreate.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		setContentView(R.layout.newblog);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tvCount = (TextView) findViewById(R.id.tvLabel);
		et = (EditText) findViewById(R.id.etBlog);
		ImageButton ibPic = (ImageButton) findViewById(R.id.ibGallery);
		ImageButton ibFace = (ImageButton) findViewById(R.id.ibFace);
		ivCameraPic = (ImageView) findViewById(R.id.ivCameraPic);

		ibPic.setOnClickListener(this);
		ibFace.setOnClickListener(this);

		// A "string" extra is taken without the sign-in check below, and the cursor is placed
		// after the prefilled text.
		if (getIntent().hasExtra("string")) {
			String s = getIntent().getStringExtra("string");
			et.setText(s);
			et.setSelection(et.length());
			count = s.replaceAll("(http|https|ftp|rtsp|mms)?://([A-Za-z0-9\\-_]+\\.)+[A-Za-z0-9\\-_]+(:[0-9]{1,4})?(/[A-Za-z0-9\\-_\\./\\?\\|#:;%&=]*)?",
					"1234567890").length();
		} else {
			// Shares from other apps need a signed-in user with a nonzero id; otherwise the
			// activity closes at once and none of the later setup runs.
			if (MyApplication.user == null
					|| MyApplication.user.getId() == 0) {
				Toast.makeText(this, R.string.notConnect, Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			} else {
				if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
					String s = getIntent().getStringExtra(Intent.EXTRA_TEXT);
					et.setText(s);
					count = s.replaceAll("(http|https|ftp|rtsp|mms)?://([A-Za-z0-9\\-_]+\\.)+[A-Za-z0-9\\-_]+(:[0-9]{1,4})?(/[A-Za-z0-9\\-_\\./\\?\\|#:;%&=]*)?",
							"1234567890").length();
				}

				// isFile is set before the call because initSharedImage resets it when the image
				// is refused.
				if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
					isFile = true;
					Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
					initSharedImage(uri);
				}
			}
		}

		// The listener is added after any prefill, so the starting count comes from the lines
		// above.
		et.addTextChangedListener(this);
		GetMaxLengthTask task = new GetMaxLengthTask(tvCount, count);
		task.execute();

		gvFace = (GridView) findViewById(R.id.gvFace);
		initFace();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rotation follows the device only when the preference switch is on; otherwise the screen
		// is held in portrait.
		if (Prefs.getSWITCH(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Paired with the call in onPause for the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Only files the activity owns are deleted; a picked original is left in place.
		if (deleteOnExit) {
			file.delete();
		}
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the send action handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 1, R.string.new_send)
				.setIcon(R.drawable.ib_send)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Newlines are sent as spaces; count is unaffected since each is one character either
			// way.
			String s = et.getText().toString().replaceAll("\n", " ");
			// The length limit is checked first, so an over-long post is refused even when it
			// carries a picture.
			if (count > Constants.oriLength) {
				Toast.makeText(NewStatusActivity.this, R.string.text_overflow,
						Toast.LENGTH_SHORT).show();
			} else {
				// A text-only post needs at least one character, while a picture post with empty
				// text is sent with the default share caption.
				if (!isFile && !isCamera) {
					if (count == 0) {
						Toast.makeText(this, R.string.new_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						NewTweetTask task = new NewTweetTask(this);
						task.execute(s);
					}
				} else {
					// A re-encoded copy is uploaded only once its thread has written it to file.
					try {
						// join waits until the writer has finished; without re-encoding writer is
						// null and setPreview already set file directly.
						if (writer != null)
							writer.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					NewPicTweetTask task = new NewPicTweetTask(this, file);
					if (count == 0) {
						task.execute(getString(R.string.weibo_share_pic));
					} else {
						task.execute(s);
					}
				}
			}
			break;
		// Up finishes this screen and starts MainActivity.
		case android.R.id.home:
			finish();

			Intent it = new Intent(NewStatusActivity.this, MainActivity.class);
			startActivity(it);
			break;
		}
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibFace:
			// Showing the smiley grid first hides the soft keyboard so the two do not overlap.
			if (gvFace.getVisibility() == View.VISIBLE) {
				gvFace.setVisibility(View.GONE);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				gvFace.setVisibility(View.VISIBLE);
			}
			break;
		// Tapping the text field hides the smiley grid; initFace registers this listener.
		case R.id.etBlog:
			gvFace.setVisibility(View.GONE);
			break;
		case R.id.ibGallery:
			// When some app handles image capture, a dialog offers camera (item 0) or gallery
			// (item 1); otherwise the gallery opens directly.
			if (canHandleCameraIntent()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.insert_pic_menu_title)
						.setItems(R.array.addPic,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											if (!PHOTO_DIR.exists()) {
												PHOTO_DIR.mkdirs();
											}
											// The camera writes the photo to this path, and
											// setPreview reads it when the CAMERA result arrives.
											tempFile = new File(PHOTO_DIR,
													getPhotoFileName());
											Intent it = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											it.putExtra(MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(tempFile));
											startActivityForResult(it, CAMERA);
											break;
										case 1:
											Intent intent = new Intent(
													Intent.ACTION_PICK);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
											startActivityForResult(intent,
													IMAGE_FILE);
											break;
										}
									}
								}).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, IMAGE_FILE);
			}
			break;
		case R.id.ivCameraPic:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setIcon(android.R.drawable.ic_menu_help);
			ab.setTitle(R.string.remove_pic);
			ab.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A camera image or a re-encoded copy is owned by the activity and is
							// deleted. A picked original is only dropped.
							if (isCamera || deleteOnExit) {
								file.delete();
							} else {
								file = null;
							}
							deleteOnExit = false;
							ivCameraPic.setImageBitmap(null);
							ivCameraPic.setVisibility(View.GONE);
							isCamera = false;
							isFile = false;
						}
					});
			ab.setNegativeButton(R.string.cancel, null);
			ab.show();
			break;
		}
	}

	public void afterTextChanged(Editable s) {
		// every URL counts as a fixed length of ten characters
		count = s.toString()
				.replaceAll("(http|https|ftp|rtsp|mms)?://([A-Za-z0-9\\-_]+\\.)+[A-Za-z0-9\\-_]+(:[0-9]{1,4})?(/[A-Za-z0-9\\-_\\./\\?\\|#:;%&=]*)?",
						"1234567890").length();
		// Shows Constants.oriLength minus count, which turns negative once the text is over the
		// limit.
		tvCount.setText("" + (Constants.oriLength - count));
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// position indexes show_smiley_texts, so that array must list texts in the same order as
		// SmileyParser.SHOW_SMILEY_RES_IDS in initFace.
		et.getText()
				.insert(et.getSelectionStart(),
						getResources().getStringArray(
								R.array.show_smiley_texts)[position]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the current picture untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_FILE:
				Uri uri = data.getData();
				// A new gallery pick replaces the current picture, and a file the activity owns is
				// deleted first.
				if (isCamera) {
					ivCameraPic.setImageBitmap(null);
					file.delete();
					isCamera = false;
				} else if (isFile) {
					ivCameraPic.setImageBitmap(null);
					if (deleteOnExit) {
						file.delete();
					}
				}

				isFile = true;
				initSharedImage(uri);
				break;
			case CAMERA:
				// A new capture replaces the current picture the same way, and isFile is cleared
				// because the source is now the camera.
				if (isCamera) {
					ivCameraPic.setImageBitmap(null);
					file.delete();
				} else if (isFile) {
					ivCameraPic.setImageBitmap(null);
					isFile = false;
					if (deleteOnExit) {
						file.delete();
					}
				}

				isCamera = true;
				setPreview();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initFace() {
		ArrayList<HashMap<String, Integer>> faceList = new ArrayList<HashMap<String, Integer>>();
		HashMap<String, Integer> map;
		// One map per icon, bound through the face_id key to ivFace in face_item.
		for (int i = 0; i < SmileyParser.SHOW_SMILEY_RES_IDS.length; i++) {
			map = new HashMap<String, Integer>();
			map.put("face_id", SmileyParser.SHOW_SMILEY_RES_IDS[i]);
			faceList.add(map);
		}

		SimpleAdapter mAdapter = new SimpleAdapter(this, faceList,
				R.layout.face_item, new String[] { "face_id" },
				new int[] { R.id.ivFace });
		gvFace.setAdapter(mAdapter);
		gvFace.setOnItemClickListener(this);
		et.setOnClickListener(this);
	}

	/**
	 * Names files as IMG_ followed by date and time to the second, ending in .jpg.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}

	private void initSharedImage(Uri uri) {
		// A file URI is decoded and its scheme stripped to get a path; any other URI is resolved
		// through the MediaStore DATA column.
		if (uri.toString().startsWith("file")) {
			tempFile = new File(Uri.decode(uri.toString()).substring("file://"
					.length()));
			// Images inside this app's own data directory are refused: tempFile is cleared and no
			// picture is attached.
			if (isInDataDir(tempFile)) {
				tempFile = null;
				isFile = false;
				return;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode; an outWidth of zero or less means BitmapFactory cannot read
			// the file as an image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempFile.getPath(), options);
			if (options.outWidth <= 0) {
				isFile = false;
				return;
			}
		} else {
			Cursor cursor = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(uri, proj,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				String path = cursor.getString(column_index);
				System.out.println("file path ---> " + path);

				tempFile = new File(path);
				cursor.close();
				if (isInDataDir(tempFile)) {
					tempFile = null;
					isFile = false;
					return;
				}
			} catch (Exception e) {
				// No cursor, no DATA column or no path: the image is refused like an undecodable
				// file.
				e.printStackTrace();
				if (cursor != null)
					cursor.close();
				isFile = false;
				return;
			}
		}
		// Only an image that passed the checks above reaches setPreview.
		setPreview();
	}

	private boolean isInDataDir(File f) {
		try {
			// Canonical paths resolve ".." and links before comparing, and the separator suffix
			// keeps a sibling directory whose name merely starts with dataDir from matching. If a
			// path cannot be resolved the file counts as inside and is refused.
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	private void setPreview() {
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(tempFile.getPath(), options);

		int width = options.outWidth;
		// Width picks one of three cases. At 1280 or wider the image is decoded at roughly 640
		// wide (2560 gives inSampleSize 4), and that smaller bitmap is re-encoded and uploaded in
		// place of the original.
		if (width >= 1280) {
			options.inSampleSize = (int) (width / 640f);
			options.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(tempFile.getPath(), options);
			System.out.println("preview width = " + b.getWidth()
					+ ", height = " + b.getHeight());
			ivCameraPic.setImageBitmap(b);
			// A camera original is not needed once the smaller bitmap exists, so it is deleted; a
			// picked original is kept.
			if (isCamera) {
				tempFile.delete();
			}
			createFileFromBitmap(b);
		} else if (width > 320) {
			options.inSampleSize = (int) (width / 48f);
			options.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(tempFile.getPath(), options);
			ivCameraPic.setImageBitmap(b);
			file = tempFile;
			deleteOnExit = isCamera;
		} else {
			options.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(tempFile.getPath(), options);
			System.out.println("origin width = " + b.getWidth()
					+ ", height = " + b.getHeight());
			ivCameraPic.setImageBitmap(b);
			file = tempFile;
			deleteOnExit = isCamera;
		}

		ivCameraPic.setVisibility(View.VISIBLE);
		ivCameraPic.setOnClickListener(this);
		// Cleared so a later result cannot reuse an image already processed.
		tempFile = null;
	}

	/**
	 * file and deleteOnExit are assigned inside this thread, so they change only once it runs; the
	 * send joins it first. A copy that fails to be written is deleted, so its send fails instead of
	 * uploading a partial image.
	 */
	private void createFileFromBitmap(final Bitmap b) {
		Thread t = new Thread() {
			@Override
			public void run() {
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				// The copy gets a new timestamped name in PHOTO_DIR and is written as JPEG at
				// quality 80.
				file = new File(PHOTO_DIR, getPhotoFileName());
				try {
					file.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				}
				deleteOnExit = true;
			}
		};
		// Kept so the send can join this thread before reading file.
		writer = t;
		t.start();
	}

	/**
	 * True when at least one installed activity can handle ACTION_IMAGE_CAPTURE.
	 */
	private boolean canHandleCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		List<ResolveInfo> results = getPackageManager()
				.queryIntentActivities(intent, 0);
		return results.size() > 0;
	}
}
