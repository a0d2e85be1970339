/*
 * Drives the compose, status detail, comment, forward and direct-message screens under
 * Robolectric, signed in as ALICE. Each test acts through views and menu items, waits for
 * background work with waitFor or waitForToast, then reads back through MyApplication.weibo what
 * the stub service stored. Constants.oriLength is static and set to 158 before each test, so
 * compose can wait until the started screen has changed it to 140. status and mine fetch service
 * state fresh on every call, so they see deletions and new posts.
 */
package com.weldebex.qingdaoWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.fragments.CopyDialogFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Comment;
import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.User;

public class ComposeTest extends AppTestBase {
	@Before
	public void aliceIn() throws Exception {
		signInAlice();
		// A value other than 140 makes compose's wait prove the new screen set it, not a value
		// left by an earlier test.
		Constants.oriLength = 158;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setText fires the screen's text watchers as typing would, so counter labels update.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void send(Activity a) {
		// In the compose, comment, forward and message screens menu item 1 sends.
		shadowOf(a).clickMenuItem(1);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Status mine() throws Exception {
		// The newest status of ALICE's own timeline, which is whatever the last post or forward
		// created.
		return MyApplication.weibo.getUserTimeline(ALICE + "", new Paging()).get(0);
	}

	private static String handler(Intent i) {
		// Asks the package manager which activity the manifest routes the intent to, which tests
		// the share intent filters.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
	}

	private static Status status(long id) throws Exception {
		// Returns null once the status is gone, which the delete test relies on.
		for (Status s : MyApplication.weibo.getPublicTimeline(0))
			if (s.getId() == id)
				return s;
		return null;
	}

	/**
	 * Copies the sample picture from the stub service directory into the shadow external storage,
	 * so the app reads it through a file Uri as it would a gallery picture.
	 */
	private static Uri png() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/beer.png");
		f.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("stubservice.dir"), "pics", "beer.png"), f.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return Uri.fromFile(f);
	}

	private static NewStatusActivity compose(Intent i) {
		NewStatusActivity a = start(NewStatusActivity.class, i);
		waitFor(() -> Constants.oriLength == 140);
		return a;
	}

	@Test
	public void postCountsUrlsAsTenAndInsertsSmileys() throws Exception {
		NewStatusActivity a = compose(new Intent());
		assertEquals("140", text(a, R.id.tvLabel));
		EditText et = (EditText) a.findViewById(R.id.etBlog);
		et.setText("看海 http://w.microblog.example/p/1");
		// URLs count as ten: "看海 " is 3 characters plus 10 for the link, and 140 - 13 = 127.
		assertEquals("127", text(a, R.id.tvLabel));
		a.findViewById(R.id.ibFace).performClick();
		GridView gv = (GridView) a.findViewById(R.id.gvFace);
		assertTrue(shown(a, R.id.gvFace));
		et.setSelection(2);
		// With the cursor after "看海", smiley item 1 inserts its 4-character code there, so the
		// count drops by 4 to 123.
		gv.performItemClick(null, 1, 1);
		assertEquals("看海[哈哈] http://w.microblog.example/p/1", et.getText().toString());
		assertEquals("123", text(a, R.id.tvLabel));
		send(a);
		waitForToast(str(R.string.new_post_succeed));
		assertTrue(a.isFinishing());
		assertEquals(et.getText().toString(), mine().getText());
	}

	@Test
	public void composeRefusesEmptyOverlongAndSignedOut() {
		NewStatusActivity a = compose(new Intent());
		send(a);
		assertEquals(str(R.string.new_empty), ShadowToast.getTextOfLatestToast());
		// 141 characters leave -1; sending is then refused with the overflow toast and the screen
		// stays open.
		type(a, R.id.etBlog, new String(new char[141]).replace('\0', '海'));
		assertEquals("-1", text(a, R.id.tvLabel));
		send(a);
		assertEquals(str(R.string.text_overflow), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A shared text reaching the screen while signed out shows notConnect and closes the
		// screen.
		MyApplication.user = null;
		a = start(NewStatusActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x"));
		assertEquals(str(R.string.notConnect), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void galleryPictureIsPostedWithTheStatus() throws Exception {
		NewStatusActivity a = compose(new Intent());
		a.findViewById(R.id.ibGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// an answer the media store cannot resolve adds no picture
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// The Uri is not found, so no preview shows and only the readable file Uri below adds one.
		assertFalse(shown(a, R.id.ivCameraPic));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png()));
		assertTrue(shown(a, R.id.ivCameraPic));
		send(a);
		waitForToast(str(R.string.new_post_succeed));
		Status s = mine();
		// A post with a picture and no text gets the weibo_share_pic text.
		assertEquals(str(R.string.weibo_share_pic), s.getText());
		assertTrue(s.getOriginal_pic().length() > 0);
	}

	@Test
	public void sharedTextOrImageFillsCompose() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "好文 http://a.example/x");
		assertEquals(NewStatusActivity.class.getName(), handler(send));
		NewStatusActivity a = compose(send);
		assertEquals("好文 http://a.example/x", text(a, R.id.etBlog));
		// Shared text goes through the same counter, so the link again counts as ten.
		assertEquals("127", text(a, R.id.tvLabel));
		Intent img = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png());
		assertEquals(NewStatusActivity.class.getName(), handler(img));
		a = start(NewStatusActivity.class, img);
		assertTrue(shown(a, R.id.ivCameraPic));
	}

	private static StatusDetailActivity detail(Status s) {
		StatusDetailActivity a = start(StatusDetailActivity.class, new Intent().putExtra("status", s));
		// The comment label gains its "(n)" only once the counts have loaded, so this marks the
		// screen as ready.
		waitFor(() -> text(a, R.id.tweet_comment).contains("("));
		return a;
	}

	private static Menu menu(Activity a) {
		Menu m = new RoboMenu(a);
		// Building the options menu into a RoboMenu lets a test read the items and titles the
		// activity sets; an item not added is null.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	private static void pick(Activity a, Menu m, int id) {
		// Selecting through the activity, not the shadow, keeps the same Menu object whose titles
		// the test then reads.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
	}

	@Test
	public void detailShowsSmileysLinksOriginalPictureAndCounts() throws Exception {
		// A forward of 106 with one smiley code and one mention, so the detail view should hold
		// one ImageSpan, one mention link and the original's block and picture.
		Status s = MyApplication.weibo.repost("106", "[赞]好看 @青岛小明");
		StatusDetailActivity a = detail(s);
		Spanned msg = (Spanned) ((TextView) a.findViewById(R.id.tweet_message)).getText();
		assertEquals(1, msg.getSpans(0, msg.length(), ImageSpan.class).length);
		URLSpan[] links = msg.getSpans(0, msg.length(), URLSpan.class);
		assertEquals("weibo://weibo.view/?uid=青岛小明", links[0].getURL());
		assertTrue(shown(a, R.id.src_text_block));
		assertTrue(text(a, R.id.tweet_oriTxt).startsWith("@崂山云雾:崂山的云雾"));
		assertTrue(shown(a, R.id.tweet_upload_pic2));
		assertEquals("评论(0)", text(a, R.id.tweet_comment));
		assertEquals("转发(2)", text(a, R.id.ori_redirect));
		// A comment added behind the screen's back shows only after menu item 1 reloads the
		// counts.
		MyApplication.weibo.updateComment("美", s.getId() + "", null, 0);
		shadowOf(a).clickMenuItem(1);
		waitFor(() -> text(a, R.id.tweet_comment).equals("评论(1)"));
	}

	private static Intent opened(Class<?> c) {
		Intent i = nextStarted();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void detailActionsOpenTheirScreensAndCopy() throws Exception {
		Status s = status(104);
		StatusDetailActivity a = detail(s);
		// Item 5 (delete) is left out for a status by another user; here the author is MAO.
		assertNull(menu(a).findItem(5));
		shadowOf(a).clickMenuItem(2);
		assertEquals(104, ((Status) opened(RetweetActivity.class).getSerializableExtra("status")).getId());
		shadowOf(a).clickMenuItem(3);
		assertEquals(104, opened(CommentActivity.class).getLongExtra("id", 0));
		a.findViewById(R.id.tweet_comment).performClick();
		// Tapping the comment count opens the list screen in cat 5 for this status id.
		Intent i = opened(BaseFragmentActivity.class);
		assertEquals(5, i.getIntExtra("cat", 0));
		assertEquals(104, i.getLongExtra("sid", 0));
		a.findViewById(R.id.tweet_profile).performClick();
		assertEquals(MAO, ((User) opened(UserInfoActivity.class).getSerializableExtra("user")).getId());
		a.findViewById(R.id.tweet_message).performLongClick();
		// A long press on the message shows the copy dialog under the tag "dialog"; its positive
		// button puts the status text on the clipboard.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CopyDialogFragment);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		waitFor(cm::hasPrimaryClip);
		assertEquals(s.getText(), cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void favouriteTogglesAndOwnStatusIsDeleted() throws Exception {
		StatusDetailActivity a = detail(status(112));
		assertTrue(shown(a, R.id.tweet_upload_pic));
		Menu m = menu(a);
		// Item 4 toggles the favourite, and its title flips only after the service has answered.
		pick(a, m, 4);
		waitFor(() -> str(R.string.unfavorite).equals(m.findItem(4).getTitle().toString()));
		assertEquals(112, MyApplication.weibo.getFavorites(1).get(0).getId());
		pick(a, m, 4);
		waitFor(() -> str(R.string.favorite).equals(m.findItem(4).getTitle().toString()));
		for (Status f : MyApplication.weibo.getFavorites(1))
			assertTrue(f.getId() != 112);
		// Delete asks for confirmation first; on success the screen finishes with RESULT_OK and
		// the status is gone from the service.
		pick(a, m, 5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNull(status(112));
	}

	private static Activity commentOn(long sid, Comment reply, boolean also, String t) {
		// isReply follows from whether a comment is given; a plain comment sends a null comment
		// extra.
		Intent i = new Intent().putExtra("id", sid).putExtra("isReply", reply != null).putExtra("comment", reply);
		Activity a = start(CommentActivity.class, i);
		if (t != null)
			type(a, R.id.etCmtReason, t);
		((CheckBox) a.findViewById(R.id.cb_forward)).setChecked(also);
		send(a);
		return a;
	}

	@Test
	public void commentReplyAndAlsoForward() throws Exception {
		Activity a = commentOn(104, null, false, "好风");
		waitFor(a::isFinishing);
		assertEquals(str(R.string.new_comment_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals("好风", MyApplication.weibo.getComments("104", new Paging()).get(0).getText());
		Comment c = MyApplication.weibo.getComments("103", new Paging()).get(0);
		// A reply arrives prefilled with "@name:"; no text is typed, so what is sent is exactly
		// that prefill.
		a = commentOn(103, c, true, null);
		String t = text(a, R.id.etCmtReason);
		assertTrue(t.contains("@" + c.getUser().getScreenName() + ":"));
		waitFor(a::isFinishing);
		Comment r = MyApplication.weibo.getComments("103", new Paging()).get(0);
		assertEquals(t, r.getText());
		// The stored comment points back to the one replied to, and the forward made alongside
		// carries the same text.
		assertEquals(c.getId(), r.getReplyComment().getId());
		Status f = mine();
		assertEquals(103, f.getRetweeted_status().getId());
		assertEquals(t, f.getText());
		// A plain comment with no text is refused and the screen stays open.
		a = commentOn(104, null, false, null);
		assertEquals(str(R.string.new_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void forwardAlsoCommentingAndEmpty() throws Exception {
		Activity a = start(RetweetActivity.class, new Intent().putExtra("status", status(106)));
		type(a, R.id.etCmtReason, "真美");
		((CheckBox) a.findViewById(R.id.cb_forward)).setChecked(true);
		send(a);
		waitForToast(str(R.string.new_forward_success));
		assertTrue(a.isFinishing());
		Status f = mine();
		assertEquals("真美", f.getText());
		assertEquals(106, f.getRetweeted_status().getId());
		assertEquals("真美", MyApplication.weibo.getComments("106", new Paging()).get(0).getText());
		// An empty forward is allowed and stores "", and with the box unchecked no comment is made
		// on 101.
		Activity b = start(RetweetActivity.class, new Intent().putExtra("status", status(101)));
		send(b);
		waitFor(b::isFinishing);
		f = mine();
		assertEquals("", f.getText());
		assertEquals(101, f.getRetweeted_status().getId());
		assertEquals(0, MyApplication.weibo.getComments("101", new Paging()).size());
	}

	@Test
	public void directMessageReachesTheService() throws Exception {
		// The "id" extra is the recipient's user id.
		Activity a = start(MSGActivity.class, new Intent().putExtra("id", XIAOMING));
		type(a, R.id.etCmtReason, "明天见");
		send(a);
		waitForToast(str(R.string.new_msg_succeed));
		assertTrue(a.isFinishing());
		weibo4android.DirectMessage d = MyApplication.weibo.getDirectMessages(new Paging()).get(0);
		assertEquals("明天见", d.getText());
		assertEquals(XIAOMING, d.getRecipient().getId());
	}
}
