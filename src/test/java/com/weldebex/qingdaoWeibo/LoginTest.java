/*
 * Drives the login screen against StubService by typing a name and password, clicking login, and
 * checking the toast, the started activity, whether the screen finishes, and the contents of
 * user_info_table. typeAndLogin is the shared entry path, and refused adds the checks every
 * rejected attempt must pass. saveAliceRow followed by the application's onCreate simulates a
 * later process start that finds an account already saved. db() opens the app's own database file,
 * so its row counts reflect what the app wrote.
 */
package com.weldebex.qingdaoWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.weldebex.db.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubservice.StubService;
import weibo4android.Paging;
import weibo4android.Status;

public class LoginTest extends AppTestBase {
	@Test
	public void signInSavesTheAccountAndOpensMain() {
		LoginActivity a = typeAndLogin("alice", "secret123");
		waitForToast(str(R.string.login_success));
		assertEquals("alice", MyApplication.user.getScreenName());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Columns are requested in this order, so getLong(0), getString(1) and getString(2) below
		// read id, screenName and token; a successful login must leave exactly one row, with a
		// non-empty token.
		Cursor c = db().query("user_info_table", new String[] { "id", "screenName", "token" }, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(ALICE, c.getLong(0));
		assertEquals("alice", c.getString(1));
		assertFalse(c.getString(2).isEmpty());
		c.close();
	}

	@Test
	public void refusalsToastAndStayOnLogin() {
		// Each bad input has its own toast; refused also requires that no activity starts and that
		// the table stays empty.
		refused("", "secret123", R.string.usrname_length_error);
		refused("alice", "", R.string.password_length_error);
		refused("alice", "wrong", R.string.login_failed);
		// With the service stopped the sign-in request cannot connect, which the app reports with
		// the network-failure toast; finally restarts it so later tests still have a server even
		// if the assertion throws.
		StubService.stop();
		try {
			refused("alice", "secret123", R.string.login_network_failed);
		} finally {
			StubService.start();
		}
	}

	@Test
	public void keyboardNextGoesToPasswordAndDoneSubmits() {
		LoginActivity a = start(LoginActivity.class, new Intent());
		// IME_ACTION_NEXT on the name field must move focus here; DONE then submits with an empty
		// name, so the name-length toast proves the submit ran.
		EditText pass = (EditText) a.findViewById(R.id.password);
		((EditText) a.findViewById(R.id.user)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(pass.hasFocus());
		pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast(str(R.string.usrname_length_error));
	}

	@Test
	public void newProcessRestoresTheAccount() throws Exception {
		saveAliceRow();
		// Clearing the in-memory user and rerunning onCreate simulates a fresh process, so the
		// account has to come back from the saved row alone.
		MyApplication.user = null;
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(ALICE, MyApplication.user.getId());
		assertEquals("alice", MyApplication.user.getScreenName());
		// The restored client must carry the saved token: every mention it fetches names the
		// account.
		List<Status> mentions = MyApplication.weibo.getMentions(new Paging());
		assertFalse(mentions.isEmpty());
		for (Status s : mentions)
			assertTrue(s.getText().contains("@alice"));
		MainActivity m = start(MainActivity.class, new Intent());
		assertFalse(m.isFinishing());
		// null means MainActivity stayed put instead of redirecting to the login screen.
		assertNull(nextStarted());
	}

	@Test
	public void signOutFromMoreDeletesTheAccount() throws Exception {
		saveAliceRow();
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity m = start(MainActivity.class, new Intent());
		// Navigation item 5 is the tab holding the logout row; waitFor holds until that row's view
		// exists.
		m.getSupportActionBar().setSelectedNavigationItem(5);
		waitFor(() -> m.findViewById(R.id.tvLogout) != null);
		// The negative button cancels, so the user and the activity remain; the positive one then
		// clears the user, deletes the row and opens login.
		logout(m, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ALICE, MyApplication.user.getId());
		assertFalse(m.isFinishing());
		logout(m, AlertDialog.BUTTON_POSITIVE);
		assertNull(MyApplication.user);
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "user_info_table"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(m.isFinishing());

		// With no saved account left, a new MainActivity redirects to login and finishes itself.
		MainActivity again = start(MainActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void registerOpensTheRegistrationPage() {
		start(LoginActivity.class, new Intent()).findViewById(R.id.registButton).performClick();
		Intent it = nextStarted();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		String url = it.getStringExtra("url");
		assertEquals("http://t.newsportal.example/Account/MobileReg", url);
		WebActivity w = start(WebActivity.class, it);
		// WebActivity loads exactly the url extra and takes its title from register_label.
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals(str(R.string.register_label), w.getTitle().toString());
	}

	private static LoginActivity typeAndLogin(String name, String password) {
		LoginActivity a = start(LoginActivity.class, new Intent());
		((EditText) a.findViewById(R.id.user)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.loginButton).performClick();
		return a;
	}

	/**
	 * Shared refusal check: the given toast shows, the login screen stays open, nothing is started
	 * and no account row exists.
	 */
	private static void refused(String name, String password, int toast) {
		LoginActivity a = typeAndLogin(name, password);
		waitForToast(str(toast));
		assertFalse(a.isFinishing());
		assertNull(nextStarted());
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "user_info_table"));
	}

	private static void logout(MainActivity m, int button) {
		m.findViewById(R.id.tvLogout).performClick();
		// Clicks the chosen dialog button, then idles the main looper so the work its handler
		// posts has run before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SQLiteDatabase db() {
		// A new helper on the app's database name on each call, so reads see whatever the app has
		// committed.
		return new DatabaseHelper(RuntimeEnvironment.getApplication(), "qingdaoweibo").getWritableDatabase();
	}

	/** The row LoginTask saves for alice, with the token the sample data gives her. */
	private static void saveAliceRow() {
		// id and screenName are the values the restore checks compare; token is what the restored
		// client signs requests with.
		ContentValues v = new ContentValues();
		v.put("id", ALICE);
		v.put("screenName", "alice");
		v.put("verified", false);
		v.put("token", "token-alice");
		v.put("token_secret", "");
		db().insert("user_info_table", null, v);
	}
}
