package com.weldebex.qingdaoWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	@Test
	public void signInSavesTheAccountAndOpensMain() {
		LoginActivity a = start(LoginActivity.class, new Intent());
		((EditText) a.findViewById(R.id.user)).setText("alice");
		((EditText) a.findViewById(R.id.password)).setText("secret123");
		a.findViewById(R.id.loginButton).performClick();
		waitForToast(str(R.string.login_success));
		assertEquals("alice", MyApplication.user.getScreenName());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
