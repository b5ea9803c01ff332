/*
 * Checks both tabs of InviteFriends. The system property qq.fans lists twelve fans as name|url
 * pairs, and Tencent.lastParams and Tencent.lastGraphPath show the last QQ request the page made.
 * The Contacts provider answers the page's contact queries from CONTACTS. QQ fans come in pages of
 * ten with a footer row, and scrolling to it loads the rest; an invite posts a message carrying a
 * new code the server stored. The phone tab lists the contacts, and an invite opens an SMS to the
 * first number.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalrebex.sdd.page.InviteFriends;
import com.dalrebex.sdd.util.ProgramSetting;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QQ fans paged in and invited with a new code; phone contacts listed and invited by SMS.
 */
public class InviteFriendsTest extends AppTestBase {

	/** The device's contacts: id, name, then their phone numbers. */
	static final String[][] CONTACTS = { { "1", "王小明", "13800000001", "13800000009" }, { "2", "李雷" },
			{ "3", "韩梅梅", "13900000003" } };

	/** Host part: the contacts provider of a device holding CONTACTS. */
	public static class Contacts extends QueryProvider {
		/**
		 * A /contacts query lists every contact, flagged 1 when it has any number; any other query
		 * returns phone rows for the contact named in the selection.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The selection must read exactly "contact_id = N", or no numbers come back.
			if (uri.getPath().equals("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				for (String[] row : CONTACTS)
					c.addRow(new Object[] { row[0], row[1], row.length > 2 ? 1 : 0 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1", "data2" });
			for (String[] row : CONTACTS)
				if (selection.equals("contact_id = " + row[0]))
					for (int i = 2; i < row.length; i++)
						c.addRow(new Object[] { row[i], 2 });
			return c;
		}
	}

	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void invitesQqFansAndPhoneContacts() throws Exception {
		StringBuilder fans = new StringBuilder();
		// Fans fan1 to fan12, each with a link on the stub server.
		for (int i = 1; i <= 12; i++)
			fans.append(i > 1 ? "," : "").append("fan" + i + "|" + server.getBaseUrl() + "/qq/fan" + i);
		System.setProperty("qq.fans", fans.toString());
		try {
			// The QQ session Login stored.
			ProgramSetting.getPreference(app()).edit().putLong("QQ_expires_in", System.currentTimeMillis() + 3600000)
					.putString("QQ_access_token", "TOKEN_BAI").putString("QQ_openid", "OPENID_BAI").commit();
			// Signed in as user 2 with a QQ session that lasts an hour, as Login leaves it.
			signIn("2", "老白", 120);
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
			InviteFriends page = start(InviteFriends.class, null);

			final ListView qq = (ListView) page.getLocalActivityManager().getActivity(InviteFriends.TAB_INVITE_QQ)
					.findViewById(R.id.list);
			// Ten fans and the footer.
			waitFor(() -> qq.getCount() == 11); // ten fans and the footer
			assertEquals("fan1\n邀请\n", row(qq, 0));
			// Scrolled to the footer, the next page comes in.
			qq.setSelection(qq.getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Reaching the footer and then stopping the scroll asks for the next page, starting at
			// index 10.
			shadowOf(qq).getOnScrollListener().onScrollStateChanged(qq, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals("10", Tencent.lastParams.getString("startindex"));
			// Twelve fans and the footer.
			waitFor(() -> qq.getCount() == 13);
			assertEquals("fan12\n邀请\n", row(qq, 11));

			qq.getAdapter().getView(1, null, qq).findViewById(R.id.qq_invite).performClick();
			waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("t/add_t", Tencent.lastGraphPath);
			String content = Tencent.lastParams.getString("content");
			// The invite is addressed to the tapped fan and carries a six-character code; the
			// server must hold it, and it may not start with SDD.
			Matcher code = Pattern.compile("^@fan2 .*邀请码：(\\w{6}) ").matcher(content);
			assertTrue(content, code.find());
			assertTrue(server.store().codes.contains(code.group(1)));
			assertFalse(code.group(1).startsWith("SDD"));

			page.findViewById(R.id.invite_phone).performClick();
			final ListView phone = (ListView) page.getLocalActivityManager()
					.getActivity(InviteFriends.TAB_INVITE_PHONE).findViewById(R.id.list);
			// Three contacts and one more row.
			waitFor(() -> phone.getCount() == 4);
			assertEquals("王小明\n13800000001\n邀请\n", row(phone, 0));
			// 李雷 has no number, so the row shows "null".
			assertEquals("李雷\nnull\n邀请\n", row(phone, 1));
			assertEquals("韩梅梅\n13900000003\n邀请\n", row(phone, 2));
			phone.getAdapter().getView(2, null, phone).findViewById(R.id.invite).performClick();
			Intent sms = next(page);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			// The SMS goes to 韩梅梅's only number.
			assertEquals("smsto:13900000003", sms.getDataString());
			assertTrue(sms.getStringExtra("sms_body").startsWith("试试这个APP"));
		} finally {
			// Cleared in finally, so the fan list cannot reach other tests.
			System.clearProperty("qq.fans");
		}
	}
}
