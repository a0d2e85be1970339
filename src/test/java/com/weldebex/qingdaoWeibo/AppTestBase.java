package com.weldebex.qingdaoWeibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;
import weibo4android.http.AccessToken;

/**
 * Each test starts against the stub service seeded afresh from stubs/service/data.json, on a
 * device whose storage has room, signed out.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	static final long ALICE = 1001, XIAOMING = 1002, MAO = 1003;

	@Before
	public void seedService() {
		StubService.start();
		StubService.reset();
		MyApplication.user = null;
		// 1 GB free, as a phone would report it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
	}

	/** Signs in with a token the sample data gives the user, as a finished sign-in leaves it. */
	static void signIn(long id, String token) throws Exception {
		MyApplication.weibo.setOAuthAccessToken(new AccessToken(token, ""));
		MyApplication.user = MyApplication.weibo.showUser(id + "");
	}

	static void signInAlice() throws Exception {
		signIn(ALICE, "token-alice");
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c))
				.setup().get();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
