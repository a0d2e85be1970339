/*
 * Exercises the list screens, the MainActivity tabs and the BaseFragmentActivity categories,
 * against the stub service. Helpers count data rows by leaving out header and footer, and address
 * data row r at list position r + 1 because one header sits at position 0; the footer "more"
 * follows the last data row. Tests cover paging with "more", pull to refresh, counts that load
 * after the rows, row action modes reached by reflection on mActionMode, failed pages, and result
 * codes from opened screens.
 */
package com.weldebex.qingdaoWeibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;
import weibo4android.Comment;
import weibo4android.DirectMessage;
import weibo4android.Status;
import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;

public class ListsTest extends AppTestBase {
	/**
	 * Signs in first, then picks the tab by action bar navigation index: 0 home, 1 mentions, 2
	 * comments, 3 messages in these tests.
	 */
	private MainActivity main(int tab) throws Exception {
		signInAlice();
		MainActivity a = start(MainActivity.class, new Intent());
		if (tab != 0)
			a.getSupportActionBar().setSelectedNavigationItem(tab);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	private static Fragment frag(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	/** Rows of data (headers and footers left out). */
	private static int n(ListView lv) {
		// For example, 22 items with one header and one footer are 20 data rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static ListView waitRows(Activity a, int rows) {
		// The list is null until the fragment has made its view, so that is checked before
		// counting.
		waitFor(() -> list(a) != null && n(list(a)) == rows);
		return list(a);
	}

	private static long id(ListView lv, int row) {
		Object o = lv.getItemAtPosition(row + 1);
		return o instanceof Status ? ((Status) o).getId() : o instanceof Comment ? ((Comment) o).getId()
				: o instanceof DirectMessage ? ((DirectMessage) o).getId() : ((User) o).getId();
	}

	private static View row(ListView lv, int row) {
		// A null convertView makes the adapter bind a fresh row, so the test sees exactly what
		// that position shows.
		return lv.getAdapter().getView(row + 1, null, lv);
	}

	/** A row's text view as the user sees it: null while hidden. */
	private static String text(View row, int id) {
		TextView v = (TextView) row.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	/** Taps data row row (the footer "more" is row n). */
	private static void click(ListView lv, int row) {
		lv.performItemClick(row(lv, row), row + 1, lv.getItemIdAtPosition(row + 1));
	}

	private static void longClick(ListView lv, int row) {
		// Calls the listener directly, which skips the list's long-press timing.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, row), row + 1, lv.getItemIdAtPosition(row + 1));
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	private static void pull(Activity a) {
		View v = a.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// A down near the top, moves downwards in growing steps, and an up at the end of the drag,
		// which the pull-to-refresh view takes as a pull and release.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	/** The action mode the list fragment started (null if none). */
	private static ActionMode mode(Fragment f) throws Exception {
		// Walks up the class chain until some class declares mActionMode.
		for (Class<?> c = f.getClass(); ; c = c.getSuperclass())
			try {
				Field m = c.getDeclaredField("mActionMode");
				m.setAccessible(true);
				return (ActionMode) m.get(f);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
	}

	/** Taps an item of the open action mode and returns the screen it starts, if any. */
	private static Intent action(Fragment f, int item) throws Exception {
		// Runs the item's handler; nextStarted is null when the item starts no screen, as with
		// favourite.
		mode(f).getMenu().performIdentifierAction(item, 0);
		return nextStarted();
	}

	private static Intent opens(Intent it, Class<?> c) {
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	private static Status status(Intent it) {
		return (Status) it.getSerializableExtra("status");
	}

	private static User user(Intent it) {
		return (User) it.getSerializableExtra("user");
	}

	private static long[] ids(ListView lv) {
		long[] r = new long[n(lv)];
		for (int i = 0; i < r.length; i++)
			r[i] = id(lv, i);
		return r;
	}

	@Test
	public void homeShowsCountsPagesByMaxIdAndRefreshes() throws Exception {
		signInAlice();
		for (int i = 0; i < 15; i++)
			MyApplication.weibo.updateStatus("第" + i + "条");
		ListView lv = waitRows(main(0), 20);
		long first = id(lv, 0);
		assertEquals(112, id(lv, 15));
		assertEquals(107, id(lv, 19));
		// Counts load after the rows, so the test waits for them.
		waitFor(() -> "2".equals(text(row(lv, 19), R.id.tweet_comment)));
		assertEquals("0", text(row(lv, 19), R.id.tweet_redirect));
		// Tapping the footer at row 20 appends the next 4 older statuses, 105 down to 102.
		click(lv, 20);
		waitFor(() -> n(lv) == 24);
		assertEquals(105, id(lv, 20));
		assertEquals(102, id(lv, 23));
		waitFor(() -> "2".equals(text(row(lv, 21), R.id.tweet_redirect)));
		long newest = MyApplication.weibo.updateStatus("刷新").getId();
		pull((Activity) lv.getContext());
		// Pulling reloads page 1 only: 20 rows with the new status first and the old first row
		// moved down to row 1.
		waitFor(() -> n(lv) == 20 && id(lv, 0) == newest);
		assertEquals(first, id(lv, 1));
		click(lv, 20);
		// the old page 2 was dropped, so the next one starts right after the new page 1
		waitFor(() -> n(lv) == 25);
		assertEquals(107, id(lv, 20));
		assertEquals(102, id(lv, 24));
	}

	@Test
	public void emptyPageIsAskedAgainAndRowsWithoutCountsShowNone() throws Exception {
		// The seed home timeline has 9 rows; asking for more then returns nothing and shows the
		// no_status toast.
		MainActivity a = main(0);
		ListView lv = waitRows(a, 9);
		click(lv, 9);
		waitForToast(str(R.string.no_status));
		for (int i = 0; i < 15; i++)
			MyApplication.weibo.updateStatus("第" + i + "条");
		pull(a);
		waitFor(() -> n(lv) == 20 && text(row(lv, 19), R.id.tweet_redirect) != null);
		// page 2's counts do not come
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		click(lv, 20);
		waitFor(() -> n(lv) == 24);
		// a recycled row shows none of the counts of the row it held before
		assertNull(text(lv.getAdapter().getView(22, row(lv, 19), lv), R.id.tweet_redirect));
		// the detail screen answers OK once its status is deleted
		click(lv, 21);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// RESULT_OK from the detail screen removes that row, 24 down to 23.
		assertEquals(23, n(lv));
	}

	@Test
	public void mentionsListAndResetOnlyOnPageOne() throws Exception {
		List<Integer> resets = Collections.synchronizedList(new ArrayList<Integer>());
		// Replaced before main signs in, so the token is set on this recording instance.
		MyApplication.weibo = new Weibo() {
			@Override
			public void resetCount(int type) throws WeiboException {
				resets.add(type);
				super.resetCount(type);
			}
		};
		MainActivity a = main(1);
		ListView lv = waitRows(a, 3);
		assertArrayEquals(new long[] { 110, 108, 104 }, ids(lv));
		// Page 1 of the mentions resets count type 2; the empty page 2 from "more" must not reset
		// again.
		waitFor(() -> resets.contains(2));
		click(lv, 3);
		waitForToast(str(R.string.no_status));
		assertEquals(Collections.singletonList(2), resets);
		// After an empty page the footer is hidden.
		assertEquals(View.GONE, row(lv, 3).getVisibility());
	}

	@Test
	public void commentsToMeReplyProfileAndOriginal() throws Exception {
		MainActivity a = main(2);
		ListView lv = waitRows(a, 4);
		assertArrayEquals(new long[] { 507, 506, 503, 501 }, ids(lv));
		// In the comment tab a tap opens an action mode: item 0 replies, 1 opens the author, 2
		// opens the status commented on.
		click(lv, 1);
		Intent it = opens(action(frag(a), 0), CommentActivity.class);
		assertTrue(it.getBooleanExtra("isReply", false));
		assertEquals(506, ((Comment) it.getSerializableExtra("comment")).getId());
		assertEquals(107, it.getLongExtra("id", 0));
		click(lv, 1);
		assertEquals(MAO, user(opens(action(frag(a), 1), UserInfoActivity.class)).getId());
		click(lv, 1);
		assertEquals(107, status(opens(action(frag(a), 2), StatusDetailActivity.class)).getId());
	}

	@Test
	public void directMessagesReceivedAndSent() throws Exception {
		MainActivity a = main(3);
		ListView lv = waitRows(a, 4);
		assertArrayEquals(new long[] { 804, 803, 802, 801 }, ids(lv));
		// Sent messages are labelled with "To" and the recipient; received ones show the sender.
		assertEquals("To 青岛小明", text(row(lv, 2), R.id.tvItemName));
		assertEquals("海边的猫", text(row(lv, 0), R.id.tvItemName));
		click(lv, 2);
		// Tapping a sent message opens no action mode; a received one offers reply and profile.
		assertNull(mode(frag(a)));
		click(lv, 0);
		assertEquals(MAO, opens(action(frag(a), 0), MSGActivity.class).getLongExtra("id", 0));
		click(lv, 0);
		assertEquals(MAO, user(opens(action(frag(a), 1), UserInfoActivity.class)).getId());
	}

	@Test
	public void failedPagesToastAndCanBeRetried() throws Exception {
		signInAlice();
		for (int i = 0; i < 15; i++)
			MyApplication.weibo.updateStatus("第" + i + "条");
		// With the service stopped the first load shows the IOException toast and leaves no rows;
		// menu item 2 reloads.
		StubService.stop();
		MainActivity a = start(MainActivity.class, new Intent());
		waitForToast(str(R.string.IOException));
		ListView lv = list(a);
		assertEquals(0, n(lv));
		StubService.start();
		shadowOf(a).clickMenuItem(2);
		waitFor(() -> n(lv) == 20);
		StubService.stop();
		ShadowToast.reset();
		click(lv, 20);
		waitForToast(str(R.string.IOException));
		StubService.start();
		// the failed page was dropped, so "more" asks the service again
		click(lv, 20);
		waitFor(() -> n(lv) == 24);
	}

	@Test
	public void statusRowActions() throws Exception {
		MainActivity a = main(0);
		ListView lv = waitRows(a, 9);
		Fragment f = frag(a);
		// The long press on row 1 opens an action mode without item 5; row 3 has item 5, which
		// forwards 104 rather than the row's own status 108.
		longClick(lv, 1);
		assertNull(mode(f).getMenu().findItem(5));
		assertEquals(110, status(opens(action(f, 1), RetweetActivity.class)).getId());
		longClick(lv, 3);
		assertEquals(104, status(opens(action(f, 5), RetweetActivity.class)).getId());
		longClick(lv, 3);
		Intent it = opens(action(f, 2), CommentActivity.class);
		assertEquals(108, it.getLongExtra("id", 0));
		assertFalse(it.getBooleanExtra("isReply", true));
		longClick(lv, 3);
		assertEquals(MAO, user(opens(action(f, 4), UserInfoActivity.class)).getId());
		longClick(lv, 3);
		// Favourite starts no screen and answers by toast; a second favourite of 108 gets
		// favorite_exists.
		assertNull(action(f, 3));
		waitForToast(str(R.string.add_favorite_succeed));
		assertEquals(108, MyApplication.weibo.getFavorites(1).get(0).getId());
		longClick(lv, 3);
		action(f, 3);
		waitForToast(str(R.string.favorite_exists));
		click(lv, 3);
		assertEquals(108, status(opens(nextStarted(), StatusDetailActivity.class)).getId());
	}

	@Test
	public void listsByCat() throws Exception {
		signInAlice();
		// Expected ids for cats 0 to 4; cat 0 is listed for XIAOMING, the rest for ALICE. Cat 4
		// lists users, so a tap there opens a profile.
		long[][] want = { { 110, 107, 102 }, { 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101 },
				{ 106, 102 }, { MAO, XIAOMING }, { 1005, 1004, XIAOMING } };
		BaseFragmentActivity a = null;
		for (int cat = 0; cat < 5; cat++) {
			a = start(BaseFragmentActivity.class,
					new Intent().putExtra("cat", cat).putExtra("uid", cat == 0 ? XIAOMING : ALICE));
			assertArrayEquals(want[cat], ids(waitRows(a, want[cat].length)));
		}
		click(list(a), 0);
		assertEquals(1005, user(opens(nextStarted(), UserInfoActivity.class)).getId());
	}

	@Test
	public void commentsOfAStatus() throws Exception {
		signInAlice();
		// Cat 5 lists the comments of status sid; menu item 1 opens a new, non-reply comment on
		// it.
		BaseFragmentActivity a = start(BaseFragmentActivity.class, new Intent().putExtra("cat", 5).putExtra("sid", 103L));
		ListView lv = waitRows(a, 3);
		assertArrayEquals(new long[] { 503, 502, 501 }, ids(lv));
		click(lv, 0);
		Intent it = opens(action(frag(a), 0), CommentActivity.class);
		assertTrue(it.getBooleanExtra("isReply", false));
		assertEquals(503, ((Comment) it.getSerializableExtra("comment")).getId());
		assertEquals(103, it.getLongExtra("id", 0));
		click(lv, 0);
		assertEquals(XIAOMING, user(opens(action(frag(a), 1), UserInfoActivity.class)).getId());
		shadowOf(a).clickMenuItem(1);
		it = opens(nextStarted(), CommentActivity.class);
		assertFalse(it.getBooleanExtra("isReply", true));
		assertEquals(103, it.getLongExtra("id", 0));
		// a comment sent from there reloads the list
		MyApplication.weibo.updateComment("我也去", "103", null, 0);
		// RESULT_OK from the comment screen reloads the list, which now holds the comment added
		// above.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, new Intent());
		waitFor(() -> n(lv) == 4);
	}
}
