/*
 * Covers the profile screens: the own-profile tab, another user's profile opened by extra, by
 * @mention link or from search, and the search screen's status and user lists. Tests change
 * profiles and follow state directly through MyApplication.weibo, then wait for the UI to show the
 * server's values. ROWS and CATS pair each count row with the list category it opens, which
 * assertList checks. link() renders a mention with TextAutoLink and clicks it to get the intent a
 * real tap sends.
 */
package com.weldebex.qingdaoWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldebex.util.TextAutoLink;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;

import weibo4android.Status;
import weibo4android.User;
import weibo4android.http.AccessToken;

public class ProfileTest extends AppTestBase {
	/**
	 * Parallel arrays: ROWS[k] must open BaseFragmentActivity with category CATS[k].
	 */
	private static final int[] ROWS = { R.id.llWeibo, R.id.llAttent, R.id.llFans }, CATS = { 0, 3, 4 };

	@Test
	public void myProfileShowsCachedThenFreshUserAndOpensMyLists() throws Exception {
		signInAlice();
		String cached = MyApplication.user.getDescription();
		// Changing the description on the server after sign-in means the tab first shows the
		// cached text and then the fresh one once its fetch returns.
		MyApplication.weibo.updateProfile("alice", "f", "今天换了简介");
		MainActivity m = start(MainActivity.class, new Intent());
		m.getSupportActionBar().setSelectedNavigationItem(4);
		m.getSupportFragmentManager().executePendingTransactions();
		View v = m.getSupportFragmentManager().findFragmentByTag("profile").getView();
		TextView d = (TextView) v.findViewById(R.id.tvDescription), name = (TextView) v.findViewById(R.id.tvItemName);
		assertEquals(cached, d.getText().toString());
		assertEquals("alice", name.getText().toString());
		waitFor(() -> "今天换了简介".equals(d.getText().toString()));
		// Drains earlier intents, so each nextStarted below belongs to one click.
		while (nextStarted() != null)
			;
		for (int k = 0; k < ROWS.length; k++) {
			v.findViewById(ROWS[k]).performClick();
			assertList(nextStarted(), CATS[k], ALICE);
		}
		v.findViewById(R.id.tvFav).performClick();
		// The tvFav row opens category 2 with no uid extra, read as the default 0.
		assertList(nextStarted(), 2, 0);
		// On one's own profile, btn_atten opens EditActivity for a result.
		v.findViewById(R.id.btn_atten).performClick();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(EditActivity.class.getName(), r.intent.getComponent().getClassName());
		// what EditActivity leaves behind before it answers OK
		MyApplication.user = MyApplication.weibo.updateProfile("alice2", "f", "编辑后的简介");
		// RESULT_OK makes the tab reload the profile, so the edited name and description appear.
		shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> "编辑后的简介".equals(d.getText().toString()));
		assertEquals("alice2", name.getText().toString());
	}

	@Test
	public void userProfileFollowsMentionsMessagesListsAndRefreshes() throws Exception {
		signInAlice();
		UserInfoActivity a = start(UserInfoActivity.class,
				new Intent().putExtra("user", MyApplication.weibo.showUser(XIAOMING + "")));
		Button follow = (Button) a.findViewById(R.id.btn_atten);
		View mutual = a.findViewById(R.id.ivEachother);
		// The follow button stays hidden until the friendship lookup returns; this user follows
		// back, so the mutual icon shows.
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals(str(R.string.user_delattention), follow.getText().toString());
		assertEquals(View.VISIBLE, mutual.getVisibility());
		assertEquals("青岛小明", text(a, R.id.tvItemName));
		// Unfollowing changes the button text and hides the mutual icon, and following() confirms
		// the change on the server; following again restores both.
		follow.performClick();
		waitFor(() -> str(R.string.attend_to_him).equals(follow.getText().toString()));
		assertNotEquals(View.VISIBLE, mutual.getVisibility());
		assertFalse(following(XIAOMING));
		follow.performClick();
		waitFor(() -> str(R.string.user_delattention).equals(follow.getText().toString()));
		assertEquals(View.VISIBLE, mutual.getVisibility());
		assertTrue(following(XIAOMING));

		shadowOf(a).clickMenuItem(1);
		Intent i = nextStarted();
		assertEquals(NewStatusActivity.class.getName(), i.getComponent().getClassName());
		// Menu item 1 starts a new status prefilled with the mention and a trailing space; item 2
		// opens messages with the user's id.
		assertEquals("@青岛小明 ", i.getStringExtra("string"));
		shadowOf(a).clickMenuItem(2);
		i = nextStarted();
		assertEquals(MSGActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(XIAOMING, i.getLongExtra("id", 0));
		for (int k = 0; k < ROWS.length; k++) {
			a.findViewById(ROWS[k]).performClick();
			assertList(nextStarted(), CATS[k], XIAOMING);
		}

		// The profile is changed as the other user by swapping the client's token, and the
		// signed-in token is then restored; menu item 0 refreshes the screen, which must show the
		// new description.
		MyApplication.weibo.setOAuthAccessToken(new AccessToken("token-xiaoming", ""));
		MyApplication.weibo.updateProfile("青岛小明", "m", "新开了一家店");
		MyApplication.weibo.setOAuthAccessToken(new AccessToken("token-alice", ""));
		shadowOf(a).clickMenuItem(0);
		waitFor(() -> "新开了一家店".equals(text(a, R.id.tvDescription)));
	}

	@Test
	public void mentionLinkOpensTheNamedUser() throws Exception {
		signInAlice();
		Intent link = link("晚上吃什么？@青岛小明 推荐一下");
		// The manifest must route the mention link's intent to UserInfoActivity.
		assertEquals(UserInfoActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		UserInfoActivity a = start(UserInfoActivity.class, link);
		waitFor(() -> "青岛小明".equals(text(a, R.id.tvItemName)));
		assertEquals("本地美食，吃遍台东。", text(a, R.id.tvDescription));
		waitFor(() -> a.findViewById(R.id.ivEachother).getVisibility() == View.VISIBLE);
		// another app's link carries no extras, and the mention waits until its user is looked up
		List<Runnable> lookup = new ArrayList<Runnable>();
		// Captures the lookup task instead of running it, so the screen is tested while its user
		// is still unknown: the mention menu item starts nothing until lookup.get(0) runs.
		ShadowPausedAsyncTask.overrideExecutor(lookup::add);
		// Only the data URI is kept, as an intent from another app would carry.
		UserInfoActivity b = start(UserInfoActivity.class, new Intent(Intent.ACTION_VIEW, link.getData()));
		shadowOf(b).clickMenuItem(1);
		assertNull(nextStarted());
		lookup.get(0).run();
		waitFor(() -> "青岛小明".equals(text(b, R.id.tvItemName)));
	}

	@Test
	public void refusalsMessageWithoutMutualFollowAndUnknownUser() throws Exception {
		signInAlice();
		// alice follows 海边的猫, who does not follow back
		UserInfoActivity a = start(UserInfoActivity.class,
				new Intent().putExtra("user", MyApplication.weibo.showUser(MAO + "")));
		Button follow = (Button) a.findViewById(R.id.btn_atten);
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals(str(R.string.user_delattention), follow.getText().toString());
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.ivEachother).getVisibility());
		// Messaging needs a mutual follow, and this user does not follow back, so the not_followed
		// toast shows and nothing starts.
		shadowOf(a).clickMenuItem(2);
		waitForToast(str(R.string.not_followed));
		assertNull(nextStarted());
		follow.performClick();
		// After the unfollow the button reads attend_to_her, and the server no longer lists the
		// follow.
		waitFor(() -> str(R.string.attend_to_her).equals(follow.getText().toString()));
		assertFalse(following(MAO));

		// A mention of a name the service does not know toasts and closes the screen.
		UserInfoActivity b = start(UserInfoActivity.class, link("@无此人 你好"));
		waitForToast(str(R.string.no_search_result_for_user));
		assertTrue(b.isFinishing());
	}

	@Test
	public void searchListsStatusesAndUsersAndOpensAUser() throws Exception {
		signInAlice();
		SearchActivity a = start(SearchActivity.class, new Intent());
		query(a, "崂山");
		waitFor(() -> first(a, "status") != null);
		// Exactly one status matches; the user tab, navigation item 1, then lists the matching
		// user.
		assertEquals(1, rows(list(a, "status")));
		assertEquals("崂山的云雾像仙境一样", ((Status) first(a, "status")).getText());
		a.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> first(a, "user") != null);
		assertEquals("崂山云雾", ((User) first(a, "user")).getScreenName());
		ListView lv = list(a, "user");
		// Item positions count header views, so the first data row sits at the header count.
		int p = lv.getHeaderViewsCount();
		lv.performItemClick(null, p, lv.getItemIdAtPosition(p));
		Intent i = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), i.getComponent().getClassName());
		// The started intent carries the clicked User serialized under user.
		assertEquals(1005, ((User) i.getSerializableExtra("user")).getId());

		// A query with no match toasts for users on the user tab, and for statuses once tab 0 is
		// selected again.
		query(a, "没有这样的内容");
		waitForToast(str(R.string.no_search_result_for_user));
		a.getSupportActionBar().setSelectedNavigationItem(0);
		waitForToast(str(R.string.no_search_result_for_mblog));
	}

	@Test
	public void failedStatusSearchStopsItsSpinnersAndIsRetried() throws Exception {
		signInAlice();
		SearchActivity a = start(SearchActivity.class, new Intent());
		query(a, "崂山");
		waitFor(() -> first(a, "status") != null);
		ListView lv = list(a, "status");
		// The load-more row sits right after the data rows, at header count plus row count.
		int more = lv.getHeaderViewsCount() + rows(lv);
		StubService.stop();
		lv.performItemClick(null, more, lv.getItemIdAtPosition(more));
		waitForToast(str(R.string.IOException));
		// After the failed page load, the load-more row's progress spinner must be hidden again.
		assertNotEquals(View.VISIBLE, lv.getAdapter().getView(more, null, lv).findViewById(R.id.pbMore).getVisibility());
		// Clears the recorded toasts, so the same IOException text must show anew for the next
		// query.
		ShadowToast.reset();
		query(a, "崂山");
		waitForToast(str(R.string.IOException));
		// The pull-to-refresh spinner must also stop after the failed fresh query.
		assertFalse(((PullToRefreshBase<?>) a.getSupportFragmentManager().findFragmentByTag("status").getView()
				.findViewById(R.id.pull_refresh_list)).isRefreshing());
		StubService.start();
		// the failed page is searched again, not handed back
		lv.performItemClick(null, more, lv.getItemIdAtPosition(more));
		waitForToast(str(R.string.no_search_result_for_mblog));
	}

	private static void assertList(Intent i, int cat, long uid) {
		assertEquals(BaseFragmentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(cat, i.getIntExtra("cat", -1));
		assertEquals(uid, i.getLongExtra("uid", 0));
	}

	private static boolean following(long id) throws Exception {
		// Reads source.following from the friendship JSON the service returns for the signed-in
		// account and the given id.
		return MyApplication.weibo.showFriendships(id + "").getJSONObject("source").getBoolean("following");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the first @name link TextAutoLink makes in the text; returns the intent it sends. */
	private static Intent link(String s) {
		// The TextView is built on a real activity context so the span's click can start an
		// activity.
		TextView tv = new TextView(Robolectric.buildActivity(Activity.class).create().get());
		tv.setText(s);
		// Each @name becomes a URLSpan; clicking the first one sends its intent, which nextStarted
		// then returns.
		TextAutoLink.extractMention2Link(tv);
		((Spanned) tv.getText()).getSpans(0, s.length(), URLSpan.class)[0].onClick(tv);
		return nextStarted();
	}

	private static void query(SearchActivity a, String q) {
		((EditText) a.findViewById(R.id.etSearch)).setText(q);
		a.findViewById(R.id.btnSearch).performClick();
	}

	private static ListView list(SearchActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null while the tab's fragment or its view does not exist yet, so waitFor can
		// poll before the tab is built.
		return f == null || f.getView() == null ? null
				: (ListView) f.getView().findViewById(android.R.id.list);
	}

	private static int rows(ListView lv) {
		// Counts data rows only; for example, 3 items with one header and the load-more footer
		// give getCount 5 and a result of 3.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static Object first(SearchActivity a, String tag) {
		ListView lv = list(a, tag);
		// Returns null when there are no data rows; otherwise it returns the item just after the
		// headers.
		return lv == null || rows(lv) == 0 ? null : lv.getItemAtPosition(lv.getHeaderViewsCount());
	}
}
