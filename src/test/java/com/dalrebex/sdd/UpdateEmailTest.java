package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dalrebex.sdd.page.UpdateEmail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Changing the e-mail, and VoicesHelper's failure codes as the e-mail page shows them.
 */
public class UpdateEmailTest extends AppTestBase {

	/** The page as TagActivity or TagUserInfo opens it for 老白, who has no e-mail yet. */
	private UpdateEmail open() {
		// Login stores a missing e-mail as the text "null".
		signIn("2", "老白", 120).setEmail("null");
		return start(UpdateEmail.class, null);
	}

	private void save(UpdateEmail page, String email) {
		((EditText) page.findViewById(R.id.update_email)).setText(email);
		page.voices_menu.performClick();
	}

	@Test
	public void refusesBadAddressesThenSavesOne() throws Exception {
		UpdateEmail page = open();
		assertEquals("", ((EditText) page.findViewById(R.id.update_email)).getText().toString());
		save(page, "");
		assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());
		save(page, "a-very-long-mailbox-name-for-testing@example.com");
		assertEquals("邮件地址长度不能超过40个字符", ShadowToast.getTextOfLatestToast());
		save(page, "bai@mail");
		assertEquals("请检查邮箱格式是否正确", ShadowToast.getTextOfLatestToast());
		assertNull(server.store().user(2).email);

		save(page, "bai@mail.test");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("bai@mail.test", server.store().user(2).email);
		assertEquals("bai@mail.test", app().sessionUser.getSessionUser().getEmail());
		assertTrue(page.isFinishing());
	}

	@Test
	public void failureCodesShownByThePage() throws Exception {
		String base = server.getBaseUrl();
		try {
			// Code 1: a picture of the server where JSON is expected.
			System.setProperty("sdd.server", base + "/sddimg/UserFiles/head/u1.jpg?");
			UpdateEmail page = open();
			save(page, "bai@mail.test");
			waitFor(() -> "json数据转换异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.INVISIBLE, page.voices_menu_refresh_lay.getVisibility());

			// A blank body: no callback, so no toast and the refresh indicator keeps turning.
			server.store().files.put("/blank", new byte[0]);
			System.setProperty("sdd.server", base + "/blank?");
			page = open();
			int toasts = ShadowToast.shownToastCount();
			save(page, "bai@mail.test");
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(toasts, ShadowToast.shownToastCount());
			assertEquals(View.VISIBLE, page.voices_menu_refresh_lay.getVisibility());
			assertFalse(page.isFinishing());

			// Code 2: the server is down.
			System.setProperty("sdd.server", base);
			server.stop();
			page = open();
			save(page, "bai@mail.test");
			waitFor(() -> "网络请求异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(server.store().user(2).email);

			// The same address is sent again once the server is back.
			server = StubServer.start(server.getPort());
			save(page, "bai@mail.test");
			waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("bai@mail.test", server.store().user(2).email);
		} finally {
			System.setProperty("sdd.server", base);
		}
	}
}
