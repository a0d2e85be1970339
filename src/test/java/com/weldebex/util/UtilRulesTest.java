/*
 * Checks util classes under Robolectric by their outcomes: DateUtil's relative time text, and how
 * ImageFileCache prunes, names, writes, expires and clears files under root. It also covers the
 * cache's sample size, the spans that SmileyParser and TextAutoLink add, and the failure path of
 * AsyncImageLoader. Cache tests build folders with fill, set the free space with freeMB, and read
 * the result back through state as one x or - per file, oldest first.
 */
package com.weldebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.AppTestBase;
import com.weldebex.qingdaoWeibo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UtilRulesTest extends AppTestBase {
	static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
	static final int MB = 1 << 20;
	static final String SEA = "http://api.microblog.example/pic/sea-large.jpg";
	final File root = new File(Environment.getExternalStorageDirectory(), "Android/data/com.weldebex.qingdaoWeibo");
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void mounted() {
		// Runs before every test, so the cache code finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void createdAtPicksItsRangeAtTheBoundaries() {
		// Each check sits on one side of a boundary: 59 s is still 刚刚 and 60 s is 1分钟前. At 12 h
		// the relative form gives way to MM-dd HH:mm, and a full 365 days adds the year.
		assertEquals("刚刚", ago(59000));
		assertEquals("1分钟前", ago(MIN));
		assertEquals("59分钟前", ago(HOUR - 1000));
		assertEquals("1小时前", ago(HOUR));
		assertEquals("11小时前", ago(12 * HOUR - 1000));
		dated("MM-dd HH:mm", 12 * HOUR);
		dated("MM-dd HH:mm", 365 * DAY - MIN);
		dated("MM-dd-yyyy", 365 * DAY);
	}

	@Test
	public void constructionPrunesTheOldestCacheFilesOfAFullOrBigCache() throws Exception {
		freeMB(9);
		// At 9 MB free, nine entries all stay, while ten make the four oldest .cache files (0, 2,
		// 3, 4) go; the .jpg at 1 survives.
		assertEquals("xxxxxxxxx", prune("a", 9, 1));
		assertEquals("-x---xxxxx", prune("b", 10, 1));
		// With 10 MB free, the next two cases differ only in size: one more byte per file, 12
		// bytes in all, turns keep-all into the same four deletions.
		freeMB(10);
		// ten .cache files of exactly 5 MB (the two others do not count), then one byte more each
		assertEquals("xxxxxxxxxxxx", prune("c", 12, MB / 2));
		assertEquals("-x---xxxxxxx", prune("d", 12, MB / 2 + 1));
	}

	@Test
	public void writeStoresUnderTheUrlsNameUnlessSpaceIsShort() throws Exception {
		File[] f = fill("big", 12, 1);
		ImageFileCache c = new ImageFileCache("big");
		String path = c.write2SDFromInput(new ByteArrayInputStream("abc".getBytes()), SEA);
		assertEquals(root + "/big/sea-large.cache", path);
		assertEquals(path, c.getCachePath(SEA));
		assertEquals(3, new File(path).length());
		// The expected name is the last path segment up to its first dot: a.b.png gives a.cache,
		// and the dot in the folder x.y does not count.
		assertEquals(root + "/big/a.cache", c.getCachePath("http://h.example/x.y/a.b.png"));
		// a download cut off after two bytes is not kept, and a removed folder is a failure too
		assertNull(c.write2SDFromInput(new InputStream() {
			int n;

			@Override
			public int read() throws IOException {
				if (n++ >= 2)
					throw new IOException("connection reset");
				return 'a';
			}
		}, "http://h.example/p/cut.jpg"));
		assertFalse(new File(root, "big/cut.cache").exists());
		ImageFileCache lost = new ImageFileCache("lost");
		new File(root, "lost").delete();
		assertNull(lost.write2SDFromInput(new ByteArrayInputStream("abc".getBytes()), SEA));
		// With 9 MB free the write is refused and returns null, but the folder is still pruned;
		// sea-large.cache, written during this test, is the newest entry.
		freeMB(9);
		assertNull(c.write2SDFromInput(new ByteArrayInputStream("abc".getBytes()), "http://h.example/p/new.jpg"));
		assertFalse(new File(root, "big/new.cache").exists());
		// 13 entries: the oldest six go, the .jpg among them stays
		assertEquals("-x----xxxxxx", state(f));
		assertTrue(new File(path).exists());
	}

	@Test
	public void expiryIsThreeDaysAndClearingEmptiesEachSubfolder() throws Exception {
		File[] big = fill("big", 3, 1), thumb = fill("thumb", 2, 1);
		File top = new File(root, "top.cache");
		top.createNewFile();
		long now = System.currentTimeMillis();
		// big[0] is one minute past three days and big[2] one minute short of it, so only big[0]
		// expires; big[1] is a day-old .jpg.
		big[0].setLastModified(now - 3 * DAY - MIN);
		big[2].setLastModified(now - 3 * DAY + MIN);
		ImageFileCache c = new ImageFileCache("big");
		for (File x : big)
			c.removeExpiredCache(x.getParent(), x.getName());
		assertEquals("-xx", state(big));
		// The no-argument cache empties the whole root, top-level files included, but keeps the
		// subfolders.
		assertTrue(new ImageFileCache().removeAllCache());
		assertEquals("---", state(big));
		assertEquals("--", state(thumb));
		assertFalse(top.exists());
		assertTrue(new File(root, "big").isDirectory() && new File(root, "thumb").isDirectory());
	}

	@Test
	public void sampleSizeRoundsTheWidthAgainst720() {
		// Width divided by 720, rounded to the nearest: 1440 gives 2, 1000 (1.39) gives 1, 2000
		// (2.78) gives 3; every height is under 2048.
		assertEquals(2, sample(1440, 900));
		assertEquals(1, sample(1000, 500));
		assertEquals(3, sample(2000, 500));
		assertEquals(1, sample(720, 700));
	}

	@Test
	public void smileysBecomeImagesAndMentionsLinksToTheProfile() {
		// Offsets: [微笑] spans 1-5, @海边的猫 5-10, [哈哈] 12-16 and @alice_1 20-28. [未知] matches no
		// smiley and stays plain text, and the colon ends the second mention.
		String s = "早[微笑]@海边的猫 看[哈哈][未知]@alice_1:好";
		SmileyParser.init(app);
		Spanned t = (Spanned) SmileyParser.getInstance().addSmileySpans(s);
		assertEquals(s, t.toString());
		String smileys = "1-5:" + R.drawable.smiley_0 + " 12-16:" + R.drawable.smiley_1 + " ";
		assertEquals(smileys, spans(t, ImageSpan.class));
		TextView v = new TextView(app);
		v.setText(t);
		TextAutoLink.extractMention2Link(v);
		Spanned l = (Spanned) v.getText();
		assertEquals(s, l.toString());
		assertEquals(smileys, spans(l, ImageSpan.class));
		assertEquals("5-10:weibo://weibo.view/?uid=海边的猫 20-28:weibo://weibo.view/?uid=alice_1 ",
				spans(l, URLSpan.class));
	}

	@Test
	public void aPictureThatCannotBeFetchedOrStoredCallsBackNull() throws Exception {
		AsyncImageLoader loader = new AsyncImageLoader("big");
		ImageView iv = new ImageView(app);
		ProgressBar pb = new ProgressBar(app);
		// The stub service has no such picture, so the callback gets null: it hides the progress
		// bar and shows the failure toast.
		loader.loadBigPic("http://api.microblog.example/pic/nothing-large.jpg", new CallbackImpl(app, iv, pb));
		waitFor(() -> pb.getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.load_pic_failed), ShadowToast.getTextOfLatestToast());
		freeMB(9);
		// Made visible again so that the wait below ends only on the second callback; with 9 MB
		// free the fetched picture cannot be stored, so this load fails too.
		pb.setVisibility(View.VISIBLE);
		loader.loadBigPic(SEA, new CallbackImpl(app, iv, pb));
		waitFor(() -> pb.getVisibility() == View.GONE);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(iv.getDrawable());
		assertFalse(new File(root, "big/sea-large.cache").exists());
	}

	static String ago(long ms) {
		return DateUtil.getCreateAt(new Date(System.currentTimeMillis() - ms));
	}

	static void dated(String pattern, long ago) {
		Date d = new Date(System.currentTimeMillis() - ago);
		assertEquals(new SimpleDateFormat(pattern).format(d), DateUtil.getCreateAt(d));
	}

	static int sample(int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return ImageFileCache.calculateInSampleSize(o, 720, 2048);
	}

	static String spans(Spanned t, Class<?> type) {
		StringBuilder b = new StringBuilder();
		// One start-end:value entry per span; for an ImageSpan the value is its resource id, read
		// by reflection from mResourceId.
		for (Object o : t.getSpans(0, t.length(), type))
			b.append(t.getSpanStart(o) + "-" + t.getSpanEnd(o) + ":" + (o instanceof URLSpan ? ((URLSpan) o).getURL()
					: ReflectionHelpers.getField(o, "mResourceId")) + " ");
		return b.toString();
	}

	static void freeMB(int mb) {
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make 1 MB and free space becomes mb
		// MB out of 4 GB (1 << 20 blocks).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, mb * 256, mb * 256);
	}

	/** n entries a minute apart, oldest first, of the given size; entries 1 and 7 are not .cache files. */
	File[] fill(String sub, int n, long size) throws Exception {
		File dir = new File(root, sub);
		dir.mkdirs();
		File[] f = new File[n];
		// A day old, so every entry predates the files the cache writes during a test, yet stays
		// within the three-day expiry.
		long t0 = System.currentTimeMillis() - DAY;
		for (int i = 0; i < n; i++) {
			f[i] = new File(dir, i + (i % 6 == 1 ? ".jpg" : ".cache"));
			RandomAccessFile r = new RandomAccessFile(f[i], "rw");
			r.setLength(size);
			r.close();
			f[i].setLastModified(t0 + i * MIN);
		}
		return f;
	}

	String prune(String sub, int n, long size) throws Exception {
		File[] f = fill(sub, n, size);
		// Only the constructor runs, so any pruning it does shows in the returned state.
		new ImageFileCache(sub);
		return state(f);
	}

	static String state(File[] f) {
		StringBuilder b = new StringBuilder();
		for (File x : f)
			b.append(x.exists() ? 'x' : '-');
		return b.toString();
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean()) {
			// Fails after 10 s; idling the main looper runs whatever has been posted to the main
			// thread.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
