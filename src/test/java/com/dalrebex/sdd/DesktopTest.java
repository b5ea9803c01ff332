/*
 * Drives the Desktop activity signed in as user 1 against the stub server: messages added to the
 * server's Store appear in the side menu's list in pages of five, taps open their pages and mark
 * them read on the server, the menu entries switch tabs, logout clears the session, and three back
 * presses end in System.exit. The second test holds the Store's lock so that requests wait while
 * the menu asks for the first page again, and checks that no page is shown twice.
 */
package com.dalrebex.sdd;

import static com.dalrebex.sdd.ThinkListTest.scrollToEnd;
import static com.dalrebex.sdd.ThinkListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrebex.sdd.page.Desktop;
import com.dalrebex.sdd.page.Login;
import com.dalrebex.sdd.page.TagSuperMan;
import com.dalrebex.sdd.page.ThinkInfo;
import com.dalrebex.sdd.util.ProgramSetting;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubserver.Store;

/** Desktop's side menu, its tabs, the unread messages, the markers, logout and exit. */
public class DesktopTest extends AppTestBase {

	@Test
	public void sideMenuTabsMessagesLogoutAndExit() throws Exception {
		// The Store is shared with the server's threads; changes are made under its lock.
		Store store = server.store();
		synchronized (store) {
			// Unread for 阿丽: the two seeded ones and these five, newest (type 5, then type 4) first.
			for (int type : new int[] { 2, 2, 1, 4, 5 })
				store.message(1, type, 8, "消息" + type);
		}
		signIn("1", "阿丽", 260);
		// Logout must clear this saved openid, checked at 441.
		ProgramSetting.saveStringData("QQ_openid", "OPENID_ALICE");
		// A past time for the last check, so the menu's check at 402 finds newer followed thinks.
		ProgramSetting.saveStringData("Get_New_Thinking", "2024-05-01 00:00:00");
		final Desktop desktop = start(Desktop.class, new Intent());
		assertEquals("阿丽", text(desktop, R.id.menu_avatar_name));

		// Pages of 5: a full first page offers more, the short second one ends.
		ListView list = (ListView) desktop.findViewById(R.id.desktop_left_listview);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Seven unread messages: the first page is full at five.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 5);
		// The footer is the adapter's last row and holds the click-more button.
		View clickMore = rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.click_more);
		assertEquals(View.VISIBLE, clickMore.getVisibility());
		clickMore.performClick();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 7);
		// The second page brings only two rows, fewer than five, so the button hides.
		assertEquals(View.INVISIBLE, clickMore.getVisibility());

		// The tab's menu button opens the menu, which checks for new followed thinks and a new activity.
		desktop.getLocalActivityManager().getActivity(Desktop.TAB_MENU_ALL).findViewById(R.id.voices_flip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The SlidingMenu is the first child of the content view.
		assertTrue(((SlidingMenu) ((ViewGroup) desktop.findViewById(android.R.id.content)).getChildAt(0)).isMenuShowing());
		waitFor(() -> desktop.findViewById(R.id.menu_atten_new_ioc).getVisibility() == View.VISIBLE
				&& desktop.findViewById(R.id.menu_activity_new_ioc).getVisibility() == View.VISIBLE);
		assertTrue(app().haveNewThink);
		assertEquals("1", ProgramSetting.getPreference(app()).getString("Get_New_Activity", null));

		// A tap marks the message read and opens its page.
		list.performItemClick(null, 1, 1);
		Intent intent = next(desktop);
		assertEquals(TagSuperMan.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getBundleExtra("bundle").getInt("type"));
		assertEquals("1", intent.getBundleExtra("bundle").getString("lookuid"));
		list.performItemClick(null, 1, 1);
		intent = next(desktop);
		assertEquals(ThinkInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals("8", intent.getBundleExtra("bundle").getString("tid"));
		assertEquals(5, rows.getWrappedAdapter().getCount());
		// The read flags are set when the server handles the requests, so the check polls under
		// the Store's lock.
		waitFor(() -> {
			synchronized (store) {
				return Store.find(store.msgs, 7).read && Store.find(store.msgs, 6).read && !Store.find(store.msgs, 5).read;
			}
		});

		// Each entry switches its tab; the followed tab clears its marker.
		int[] buttons = { R.id.menu_avatar_btn, R.id.menu_atten_btn, R.id.menu_agree_btn, R.id.menu_rank_btn,
				R.id.menu_invite_btn, R.id.menu_about_btn, R.id.menu_all_btn };
		// Paired with buttons index by index; the last entry returns to the tab the test began on.
		String[] tabs = { Desktop.TAB_MENU_USER, Desktop.TAB_MENU_ATTEN, Desktop.TAB_MENU_AGREE, Desktop.TAB_MENU_RANK,
				Desktop.TAB_MENU_INVITE, Desktop.TAB_MENU_ABOUT, Desktop.TAB_MENU_ALL };
		for (int i = 0; i < buttons.length; i++) {
			desktop.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], desktop.getTabHost().getCurrentTabTag());
		}
		// Visiting the followed tab in the loop hid its new marker.
		assertEquals(View.GONE, desktop.findViewById(R.id.menu_atten_new_ioc).getVisibility());

		// Logout through the confirm popup.
		desktop.findViewById(R.id.menu_avatar_quit_btn).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertEquals("注销该用户", ((TextView) popup.getContentView().findViewById(R.id.txt_message)).getText().toString());
		popup.getContentView().findViewById(R.id.but_ok).performClick();
		// OK ends the session, drops the saved openid, shows the sign-in text and empties the
		// message list.
		assertFalse(app().sessionUser.getLoginState());
		assertNull(ProgramSetting.getPreference(app()).getString("QQ_openid", null));
		assertEquals("一键登录", text(desktop, R.id.menu_avatar_name));
		assertEquals(0, rows.getWrappedAdapter().getCount());

		// Signed out, a login-required entry opens Login.
		desktop.findViewById(R.id.menu_atten_btn).performClick();
		// Signed out, the followed entry starts Login and the tab does not change.
		assertEquals(Login.class.getName(), next(desktop).getComponent().getClassName());
		assertEquals(Desktop.TAB_MENU_ALL, desktop.getTabHost().getCurrentTabTag());

		// Back opens the menu, then twice exits.
		back(desktop);
		back(desktop);
		assertEquals("再按一次返回键退出神叨叨", ShadowToast.getTextOfLatestToast());
		// checkExit turns System.exit into an exception carrying its status, so the test survives
		// the exit; the empty checkPermission lets everything else through, setting the manager
		// back to null included.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(desktop);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so a failed assertion cannot leave exit blocked for later tests.
			System.setSecurityManager(null);
		}
		assertTrue(desktop.isFinishing());
		// Besides exiting, Desktop finishes itself and kills its process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * The menu opened before the first page of messages has come asks for it again: each page is
	 * still shown once. A tap on the footer row below the messages opens nothing.
	 */
	@Test
	public void overlappingLoadsAndFooterRow() throws Exception {
		Store store = server.store();
		signIn("1", "阿丽", 260);
		Desktop desktop;
		// While this lock is held the server cannot answer, so the menu key press asks for the
		// first page before it has come.
		synchronized (store) {
			for (int type : new int[] { 2, 2, 1, 4, 5 })
				store.message(1, type, 8, "消息" + type);
			desktop = start(Desktop.class, new Intent());
			desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		}
		ListView list = (ListView) desktop.findViewById(R.id.desktop_left_listview);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 5);
		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.click_more).performClick();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 7);
		// Gives a duplicate answer time to arrive; the count staying at seven shows each page was
		// added once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, rows.getWrappedAdapter().getCount());

		scrollToEnd(list);
		// The last position is the footer row below the messages.
		tap(list, list.getCount() - 1);
		assertNull(next(desktop));
		assertEquals(7, rows.getWrappedAdapter().getCount());
	}

	private static String text(Desktop desktop, int id) {
		return ((TextView) desktop.findViewById(id)).getText().toString();
	}

	/**
	 * Only ACTION_DOWN is sent; the back and menu handling this test expects already happens on
	 * it.
	 */
	private static void back(Desktop desktop) {
		desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
