/*
 * Tests sign-in through the Login activity. Four `qq.*` system properties choose the identity that
 * the Tencent stub hands back. Each test starts Login, taps its button and waits on the background
 * exchange with the stub server. The results are then checked in the session user, the server's
 * `Store` and the saved preferences. The `@After` method clears the properties, so no test
 * inherits another's QQ identity.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.dalrebex.sdd.form.Userinfo;
import com.dalrebex.sdd.page.Login;
import com.dalrebex.sdd.util.ProgramSetting;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** QQ sign-in of a new QQ user, who needs an invitation code (state 116). */
public class LoginTest extends AppTestBase {

	@After
	public void clearQq() {
		// System properties live for the whole JVM, so a value left set here would sign the next
		// test in as this user.
		System.clearProperty("qq.openid");
		System.clearProperty("qq.token");
		System.clearProperty("qq.nickname");
		System.clearProperty("qq.figureurl");
	}

	@Test
	public void newUserSignsInWithInvitationCode() throws Exception {
		// The head URL is built on the stub server's own base URL. The checks on the session user
		// and the preferences can then compare against the exact string.
		String head = server.getBaseUrl() + "/sddimg/UserFiles/head/new.jpg";
		System.setProperty("qq.openid", "OPENID_NEW");
		System.setProperty("qq.token", "TOKEN_NEW");
		System.setProperty("qq.nickname", "新人");
		System.setProperty("qq.figureurl", head);
		final Login login = start(Login.class, new Intent());
		login.findViewById(R.id.login_btn).performClick();
		// The assertion follows the click with no wait, so the Tencent call is made synchronously
		// by the tap.
		assertEquals("user/get_simple_userinfo", Tencent.lastGraphPath);
		final View codePanel = login.findViewById(R.id.login_code);
		// The panel appears only after the server's reply to the sign-in, which arrives on another
		// thread; hence the wait rather than an immediate check.
		waitFor(() -> codePanel.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, login.findViewById(R.id.login_QQ).getVisibility());
		assertEquals("授权成功，正在获取用户信息", ShadowToast.getTextOfLatestToast());

		// An empty code is asked for again.
		login.findViewById(R.id.btn_code).performClick();
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		// An empty code leaves Login open, so the user can type a code and tap again.
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.edit_code)).setText("SDD3K9");
		login.findViewById(R.id.btn_code).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		Userinfo user = app().sessionUser.getSessionUser();
		Store store = server.store();
		// The stub server changes the store from its own threads, so the reads hold the store's
		// monitor to see one consistent state.
		synchronized (store) {
			assertEquals(String.valueOf(store.userByOpenid("OPENID_NEW").id), user.getUserId());
			assertEquals("新人", store.userByOpenid("OPENID_NEW").nickName);
			// Using the code removes it from the store's codes, so it cannot serve a second
			// sign-in.
			assertFalse(store.codes.contains("SDD3K9"));
		}
		assertEquals("新人", user.getNickName());
		assertEquals(head, user.getHeadImg());
		SharedPreferences prefs = ProgramSetting.getPreference(app());
		assertEquals("OPENID_NEW", prefs.getString("QQ_openid", null));
		assertEquals("TOKEN_NEW", prefs.getString("QQ_access_token", null));
		assertEquals("新人", prefs.getString("QQ_nickname", null));
		assertEquals(head, prefs.getString("QQ_headimg", null));
		// 7776000 seconds is 90 days, saved as an absolute time in milliseconds: now plus
		// 7,776,000,000. The 60000 ms margin covers the time between the save and this check.
		long expiry = System.currentTimeMillis() + 7776000L * 1000;
		assertTrue(Math.abs(expiry - prefs.getLong("QQ_expires_in", 0)) < 60000);
	}

	/** A known user whose first try found the server down taps the button again. */
	@Test
	public void signsInOnASecondTry() throws Exception {
		System.setProperty("qq.openid", "OPENID_ALICE");
		final Login login = start(Login.class, new Intent());
		// The server is stopped after Login is up, so the activity starts normally and only the
		// tap's request fails.
		server.stop();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "网络请求异常,请重试".equals(ShadowToast.getTextOfLatestToast()));

		// The restart reuses the old port, so the base URL the app already holds reaches the new
		// server.
		server = StubServer.start(server.getPort());
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// "1" is the user id the store gives `OPENID_ALICE`.
		assertEquals("1", app().sessionUser.getCurrentLoginId());
	}
}
