/*
 * Exercises the screens reached from the More tab and nearby: the row links, the image and GIF
 * viewers, settings, update prompts, account binding and profile editing, all against StubService
 * data. PICS points at the files the service serves, so saved and uploaded pictures can be
 * compared byte for byte, and ext resolves paths on external storage. Update checks run as
 * AsyncTasks and surface as a DialogFragment tagged update, which update() looks up. startMain
 * waits until the start-time check has finished, so the absence of that dialog can be asserted.
 */
package com.weldebex.qingdaoWeibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.adapers.StatusAdapter;
import com.weldebex.qingdaoWeibo.fragments.UpdateConfirmDialogFragment;
import com.weldebex.util.DES;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import weibo4android.Status;
import weibo4android.User;

public class MoreTest extends AppTestBase {
	/**
	 * Folder of served picture files, located through the stubservice.dir system property;
	 * assertSaved and the portrait upload compare against its files.
	 */
	private static final File PICS = new File(System.getProperty("stubservice.dir"), "pics");

	@Test
	public void moreRowsOpenTheirScreens() throws Exception {
		signInAlice();
		MainActivity m = start(MainActivity.class, new Intent());
		m.getSupportActionBar().setSelectedNavigationItem(5);
		// Runs the pending tab switch now, so the fragment tagged more already has a view to
		// search.
		m.getSupportFragmentManager().executePendingTransactions();
		View v = m.getSupportFragmentManager().findFragmentByTag("more").getView();
		// Drains intents started while MainActivity came up, so each nextStarted below belongs to
		// one row click.
		while (nextStarted() != null)
			;
		// Parallel arrays: the k-th row must start the k-th class, and only the first row also
		// passes cat 1.
		int[] rows = { R.id.tvLookarround, R.id.tvSetting, R.id.tvBind, R.id.tvProduct, R.id.tvAbout };
		Class<?>[] screens = { BaseFragmentActivity.class, Prefs.class, BindActivity.class, ProductActivity.class,
				AboutActivity.class };
		for (int k = 0; k < rows.length; k++) {
			v.findViewById(rows[k]).performClick();
			Intent i = nextStarted();
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			if (k == 0)
				assertEquals(1, i.getIntExtra("cat", 0));
		}
	}

	@Test
	public void imageViewerLoadsSavesAndTogglesTheBar() throws Exception {
		signInAlice();
		// Status 112 carries the picture served as sea.jpg, which the saved file is compared
		// against.
		Status s = status(112);
		ImageViewerActivity a = start(ImageViewerActivity.class,
				new Intent().putExtra("url", s.getOriginal_pic()).putExtra("id", s.getId()));
		View pb = a.findViewById(R.id.pbImage);
		// The progress bar goes away once the picture has loaded; a bitmap of positive width shows
		// it decoded.
		waitFor(() -> pb.getVisibility() == View.GONE);
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.tiv)).getDrawable();
		assertTrue(d.getBitmap().getWidth() > 0);
		// Menu item 0 saves into Pictures under the status id, here 112.jpg.
		shadowOf(a).clickMenuItem(0);
		waitForToast(str(R.string.save_pic_ok));
		assertSaved("sea.jpg", ext("Pictures/112.jpg"));
		// Each tap on the picture flips the action bar, first hiding it and then showing it;
		// idling for a second lets delayed main-thread work run before the check.
		for (boolean showing : new boolean[] { false, true }) {
			a.findViewById(R.id.tiv).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(showing, a.getSupportActionBar().isShowing());
		}
	}

	@Test
	public void gifOpensInItsViewerAndSavesOnceLoaded() throws Exception {
		signInAlice();
		StatusDetailActivity sd = start(StatusDetailActivity.class, new Intent().putExtra("status", status(107)));
		while (nextStarted() != null)
			;
		sd.findViewById(R.id.tweet_upload_pic).performClick();
		Intent i = nextStarted();
		assertEquals(GifViewerActivity.class.getName(), i.getComponent().getClassName());
		GifViewerActivity g = start(GifViewerActivity.class, i);
		WebView w = (WebView) g.findViewById(R.id.web);
		assertEquals(i.getStringExtra("url"), shadowOf(w).getLastLoadedUrl());
		// Robolectric's WebView records the URL without rendering it, so the finished callback is
		// invoked directly to mark the GIF as loaded.
		shadowOf(w).getWebViewClient().onPageFinished(w, i.getStringExtra("url"));
		// a phone has its Pictures folder; on a full card the save is told as failed
		ext("Pictures").mkdirs();
		// With the target path linked to /dev/full every write fails for lack of space, so the
		// first save reports failure; deleting the link lets the second save write a real file.
		Files.createSymbolicLink(ext("Pictures/107.gif").toPath(), new File("/dev/full").toPath());
		shadowOf(g).clickMenuItem(0);
		waitForToast(str(R.string.save_pic_failed));
		Files.delete(ext("Pictures/107.gif").toPath());
		shadowOf(g).clickMenuItem(0);
		waitForToast(str(R.string.save_pic_ok));
		assertSaved("wave.gif", ext("Pictures/107.gif"));
	}

	@Test
	public void settingsDriveRotationFontPicturesAndCache() throws Exception {
		signInAlice();
		Prefs p = start(Prefs.class, new Intent());
		// Portrait is forced while the switch setting is off; after tapping it the stored value is
		// true and later activities such as ProductActivity leave orientation unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
		tap(p, "switch");
		assertTrue(Prefs.getSWITCH(p));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
				start(ProductActivity.class, new Intent()).getRequestedOrientation());
		tap(p, "font_size");
		// Picks the third font-size entry; the rendered row text is then checked at size 18.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// With show_pic turned off, status rows hide tweet_upload_pic, and the date line is
		// checked to still have a left drawable.
		tap(p, "show_pic");
		// A fresh adapter reads the settings just changed, so a single row rendered from status
		// 112 shows all three effects.
		StatusAdapter ad = new StatusAdapter(p);
		ad.setData(new ArrayList<Status>(Arrays.asList(status(112))));
		View row = ad.getView(0, null, new FrameLayout(p));
		assertEquals(18, ((TextView) row.findViewById(R.id.tvItemContent)).getTextSize(), 0);
		assertEquals(View.GONE, row.findViewById(R.id.tweet_upload_pic).getVisibility());
		assertNotNull(((TextView) row.findViewById(R.id.tvItemDate)).getCompoundDrawables()[0]);
		// A file placed under the app's external big cache folder must be gone once clear_cache is
		// confirmed.
		File cached = ext("Android/data/com.weldebex.qingdaoWeibo/big/x.cache");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		tap(p, "clear_cache");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(str(R.string.setting_success_clear));
		assertFalse(cached.exists());
	}

	@Test
	public void updateAtStartPromptsOnWifiUntilIgnored() throws Exception {
		signInAlice();
		// an install older than the served minVersionCode 1
		setVersion(0);
		// Robolectric's network is mobile: no check
		assertNull(update(startMain()));
		// Making the active network a connected Wi-Fi lets the start-time check run on the next
		// MainActivity.
		shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity m = start(MainActivity.class, new Intent());
		waitFor(() -> update(m) != null);
		AlertDialog d = (AlertDialog) update(m).getDialog();
		// The title joins update_find with the served version name.
		assertEquals(str(R.string.update_find) + "1.2.0", shadowOf(d).getTitle().toString());
		// The negative button ignores the update: the served versionCode 3 is stored under guide,
		// and the next start shows no prompt.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, app().getSharedPreferences("guide", 0).getInt("versionCode", 0));
		assertNull(update(startMain()));
	}

	@Test
	public void aboutChecksForUpdatesByHand() {
		// Checked without signing in: the button runs the check even on Robolectric's default
		// mobile network; after setVersion(3) the same check ends with the no_update toast.
		AboutActivity a = start(AboutActivity.class, new Intent());
		a.findViewById(R.id.btnCheckUpdate).performClick();
		waitFor(() -> update(a) != null);
		assertTrue(update(a) instanceof UpdateConfirmDialogFragment);
		setVersion(3);
		a.findViewById(R.id.btnCheckUpdate).performClick();
		waitForToast(str(R.string.no_update));
	}

	@Test
	public void bindingBindsThroughThePageAndUnbinds() throws Exception {
		signInAlice();
		BindActivity b = start(BindActivity.class, new Intent());
		ListView lv = (ListView) b.findViewById(R.id.lvBind);
		// Two rows: the first starts bound, so its button reads unbind, and the second reads bind.
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals(str(R.string.unbind), btn(lv, 0).getText().toString());
		assertEquals(str(R.string.bind), btn(lv, 1).getText().toString());
		btn(lv, 1).performClick();
		IntentForResult r = shadowOf(b).getNextStartedActivityForResult();
		String url = r.intent.getStringExtra("url");
		// The page URL carries the user id 1001 encrypted with DES.encryptDES, so the test builds
		// the same value to compare.
		assertEquals("http://api.microblog.example/app/txbind?uid=" + DES.encryptDES("1001", "YOUR_KEY"), url);
		BindPageActivity p = start(BindPageActivity.class, r.intent);
		assertEquals(url, shadowOf((WebView) p.findViewById(R.id.web)).getLastLoadedUrl());
		// A direct request to the page must succeed; after the page's result is delivered, the
		// list reloads and row 1 reads unbind.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		p.finish();
		// Passes BindPageActivity's result code back to BindActivity as its activity result, which
		// refreshes the rows.
		shadowOf(b).receiveResult(r.intent, shadowOf(p).getResultCode(), null);
		waitFor(() -> str(R.string.unbind).equals(btn(lv, 1).getText().toString()));
		btn(lv, 1).performClick();
		waitFor(() -> str(R.string.bind).equals(btn(lv, 1).getText().toString()));
		// Unbinding again leaves the service reporting not_bind for the account.
		assertEquals("not_bind", MyApplication.weibo.checkTencentExpire().getString("state"));
	}

	@Test
	public void editSavesProfileAndRefusesATakenName() throws Exception {
		signInAlice();
		EditActivity e = start(EditActivity.class, new Intent());
		EditText name = (EditText) e.findViewById(R.id.etScreenName);
		// This name already belongs to another account, so saving with menu item 1 toasts
		// name_reduplicate, and the server profile and the screen stay unchanged.
		name.setText("青岛小明");
		shadowOf(e).clickMenuItem(1);
		waitForToast(str(R.string.name_reduplicate));
		assertEquals("alice", MyApplication.weibo.showUser("1001").getScreenName());
		assertFalse(e.isFinishing());
		name.setText("alice2");
		e.findViewById(R.id.rbMale).performClick();
		((EditText) e.findViewById(R.id.etDescription)).setText("新简介");
		shadowOf(e).clickMenuItem(1);
		waitForToast(str(R.string.modify_userinfo_success));
		User u = MyApplication.weibo.showUser("1001");
		// Choosing the male radio sends gender m; the three fields are joined so that one
		// assertion checks them all.
		assertEquals("alice2 m 新简介", u.getScreenName() + " " + u.getGender() + " " + u.getDescription());
		assertEquals("alice2", MyApplication.user.getScreenName());
		// On success the screen returns RESULT_OK and closes, and MyApplication.user already holds
		// the new name.
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());
	}

	@Test
	public void editUploadsAPickedPortrait() throws Exception {
		signInAlice();
		String old = MyApplication.user.getProfileImageURL();
		EditActivity e = start(EditActivity.class, new Intent());
		e.findViewById(R.id.ivEditPortrait).performClick();
		// Tapping the portrait asks for an image via ACTION_PICK; the test answers with the file
		// URI of a copied face1.png.
		IntentForResult r = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		File png = ext("DCIM/face.png");
		png.getParentFile().mkdirs();
		Files.copy(new File(PICS, "face1.png").toPath(), png.toPath());
		shadowOf(e).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(e).clickMenuItem(1);
		waitForToast(str(R.string.modify_portrait_success));
		// The server assigns a new profile image URL, and downloading it must return exactly the
		// uploaded bytes.
		String now = MyApplication.weibo.showUser("1001").getProfileImageURL();
		assertNotEquals(old, now);
		assertEquals(now, MyApplication.user.getProfileImageURL());
		assertArrayEquals(Files.readAllBytes(png.toPath()), get(now));
	}

	@Test
	public void productAndAboutShowTheirTexts() {
		ProductActivity p = start(ProductActivity.class, new Intent());
		assertEquals(str(R.string.product), p.getTitle().toString());
		ArrayList<View> found = new ArrayList<View>();
		// Exactly one view in the window must carry product_text.
		p.getWindow().getDecorView().findViewsWithText(found, str(R.string.product_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		AboutActivity a = start(AboutActivity.class, new Intent());
		assertEquals("青岛微博", ((TextView) a.findViewById(R.id.tvAppName)).getText().toString());
		assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Status status(long id) throws Exception {
		// Takes the first status the public timeline call returns for the given id.
		return MyApplication.weibo.getPublicTimeline(id).get(0);
	}

	private static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static void assertSaved(String served, File saved) throws Exception {
		assertArrayEquals(Files.readAllBytes(new File(PICS, served).toPath()), Files.readAllBytes(saved.toPath()));
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return c.getInputStream().readAllBytes();
		} finally {
			c.disconnect();
		}
	}

	private static void setVersion(int code) {
		// Overwrites the versionCode Robolectric reports for this package, which the update check
		// compares against the served minVersionCode 1 and versionCode 3.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = code;
	}

	private static DialogFragment update(FragmentActivity a) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("update");
	}

	/** Starts MainActivity and lets its start check finish: AsyncTasks run one after another. */
	private static MainActivity startMain() throws Exception {
		MainActivity m = start(MainActivity.class, new Intent());
		// A no-op task queued on SERIAL_EXECUTOR runs only after every task queued before it, so
		// waiting for it outlasts MainActivity's start check; idle then delivers that task's
		// results on the main thread.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	private static Button btn(ListView lv, int row) {
		return (Button) lv.getChildAt(row).findViewById(R.id.btnBind);
	}

	/** Taps the settings row of the key, as the user does. */
	@SuppressWarnings("deprecation")
	private static void tap(Prefs p, String key) {
		Preference pref = p.findPreference(key);
		ListView lv = p.getListView();
		// The preference list is filled later, so this waits for the adapter; the loop clicks the
		// position holding this Preference object, and idle then runs the dialog or change the
		// click starts.
		waitFor(() -> lv.getAdapter() != null);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == pref)
				lv.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
