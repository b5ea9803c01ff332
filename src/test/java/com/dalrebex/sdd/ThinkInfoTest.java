/*
 * Tests the think detail page. `open` starts the all-thinks list, taps a row and starts
 * `ThinkInfo` from the intent that tap produced. It keeps the list in `list`, so a later test can
 * pass the detail page's result back to it. The tests cover comment paging, collecting, deleting
 * one's own think and the share menu, each against the stub server's store. The helpers unwrap the
 * comment adapter and fire a scroll-idle event to reach the page's paging code.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.activeandroid.query.Select;
import com.dalrebex.sdd.form.ThinkInfoDb;
import com.dalrebex.sdd.page.Login;
import com.dalrebex.sdd.page.TagAllThink;
import com.dalrebex.sdd.page.ThinkInfo;
import com.dalrebex.sdd.page.adapter.ThinkCommentAdapter;
import com.dalrebex.sdd.util.ProgramSetting;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import stubserver.Store;

/** The think detail page, collecting, deleting and sharing. */
public class ThinkInfoTest extends AppTestBase {

	/** The all-thinks list that open() tapped. */
	private TagAllThink list;

	/** Opens the n-th think of the all-thinks list as a tap does. */
	private ThinkInfo open(int n) throws Exception {
		// Each call starts a fresh list and replaces `list`, so the last `open` decides which list
		// later receives a result.
		list = start(TagAllThink.class, null);
		final ListView lv = (ListView) list.findViewById(R.id.list);
		// The adapter counts a header and a footer besides the rows (hence the `- 2` in
		// `deleteOwnThink`). More than 10 items therefore means the first page of rows has loaded.
		waitFor(() -> lv.getAdapter().getCount() > 10);
		// Position `n + 1` skips the header, so `n` counts think rows from 0.
		lv.performItemClick(null, n + 1, 0);
		return start(ThinkInfo.class, next(list));
	}

	private static ThinkCommentAdapter comments(ThinkInfo info) {
		ListView lv = (ListView) info.findViewById(R.id.comment_display);
		// The list wraps its adapter because it has a header, and the wrapped adapter counts
		// comments only.
		return (ThinkCommentAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String row(ThinkInfo info, int i) {
		// The row's view is built fresh from the adapter, so rows off screen can be read too.
		return texts(comments(info).getView(i, null, (ListView) info.findViewById(R.id.comment_display)));
	}

	private static void bottom(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The selection and idle lay out the last row. The scroll listener is then called with
		// `SCROLL_STATE_IDLE` directly, as a fling coming to rest at the bottom would.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** In the start's graphics mode, with the scene's blurred picture saved as SceneService saves it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailSceneAndCommentPages() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// An 8×8 picture is saved under the scene's file name. The check on the background's width
		// of 8 proves the page used this file.
		try (FileOutputStream out = new FileOutputStream(app().scenePath + "night_hazy.jpg")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		synchronized (server.store()) {
			// The comments are given ids 100–109 with times 10:00–10:09. Row 0 shows "第9条", so the
			// newest comes first.
			for (int i = 0; i < 10; i++) {
				Store.Comment c = new Store.Comment();
				c.id = 100 + i;
				c.thinkId = 1;
				c.userId = 4;
				c.cont = "第" + i + "条";
				c.inTime = "2024-06-01 10:0" + i + ":00";
				server.store().comments.add(c);
			}
		}
		final ThinkInfo info = open(0);
		final ListView lv = (ListView) info.findViewById(R.id.comment_display);
		waitFor(() -> comments(info).getCount() == 10 && "深夜".equals(info.voices_topic_text.getText().toString()));
		assertEquals(8, ((BitmapDrawable) info.findViewById(R.id.comment_layout).getBackground()).getBitmap().getWidth());
		// Child 0 is the header, which holds the think itself.
		String head = texts(lv.getChildAt(0));
		assertTrue(head, head.contains("阿丽") && head.contains("深夜的城市，灯光比星星更亮。") && head.contains("1532"));
		assertTrue(row(info, 0), row(info, 0).contains("丁丁") && row(info, 0).contains("第9条"));

		// a full page asks for the next at the bottom, once however often it is reached while the
		// slow server answers; the short one ends paging
		View more = info.findViewById(R.id.comment_progressbar);
		// Both bottoms are reached while the test holds the store's monitor. The second reach
		// therefore comes before the first page request can be served.
		synchronized (server.store()) {
			bottom(lv);
			assertEquals(View.VISIBLE, more.getVisibility());
			bottom(lv);
		}
		waitFor(() -> comments(info).getCount() >= 12);
		// After twelve rows arrive, the sleep and idle give a duplicate request time to land.
		// Exactly 12 then proves only one request went out: the ten seeded comments plus the two
		// the store already holds.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, comments(info).getCount());
		assertTrue(row(info, 10), row(info, 10).contains("匿名") && row(info, 10).contains("我也经常熬夜看灯。"));
		assertTrue(row(info, 11), row(info, 11).contains("老白"));
		bottom(lv);
		// The second page held 2 comments, fewer than a full page of 10, so the next bottom hides
		// the progress bar instead of loading more.
		assertEquals(View.GONE, more.getVisibility());

		// a deleted think (a message's tid that is gone) shows the deleted panel
		Bundle bundle = new Bundle();
		// The store has no think 99.
		bundle.putString("tid", "99");
		final ThinkInfo gone = start(ThinkInfo.class, new Intent().putExtra("bundle", bundle));
		waitFor(() -> gone.findViewById(R.id.del_show).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, gone.findViewById(R.id.comment_display).getVisibility());
	}

	@Test
	public void collectAndUncollect() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// signed out, the heart opens Login
		final ThinkInfo guest = open(1);
		waitFor(() -> guest.findViewById(R.id.think_love).hasOnClickListeners());
		guest.findViewById(R.id.think_love).performClick();
		assertEquals(Login.class.getName(), next(guest).getComponent().getClassName());

		signIn("1", "阿丽", 260);
		final ThinkInfo info = open(1);
		final ImageButton love = (ImageButton) info.findViewById(R.id.think_love);
		waitFor(() -> love.hasOnClickListeners());
		// The red heart shows that user 1 has already collected think 2, which is the second row.
		assertEquals(R.drawable.ico_love_red, shadowOf(love.getDrawable()).getCreatedFromResId());
		love.performClick();
		waitFor(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ico_love, shadowOf(love.getDrawable()).getCreatedFromResId());
		assertFalse(server.store().collects.get(1).contains(2));
		love.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ico_love_red, shadowOf(love.getDrawable()).getCreatedFromResId());
		assertTrue(server.store().collects.get(1).contains(2));
	}

	@Test
	public void deleteOwnThink() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		signIn("1", "阿丽", 260);
		// another user's think has no delete menu
		final ThinkInfo other = open(1);
		waitFor(() -> other.findViewById(R.id.think_love).hasOnClickListeners());
		// The menu stays hidden on another user's think.
		assertEquals(View.GONE, other.voices_menu.getVisibility());

		final ThinkInfo info = open(0);
		waitFor(() -> info.voices_menu.getVisibility() == View.VISIBLE && info.voices_menu.hasOnClickListeners());
		// The think is cached locally before the delete, so the later zero shows the delete
		// removed that row.
		assertEquals(1, new Select().from(ThinkInfoDb.class).where("tid = ?", "1").execute().size());
		info.voices_menu.performClick();
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.but_ok).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.store().think(1));
		assertEquals(0, new Select().from(ThinkInfoDb.class).where("tid = ?", "1").execute().size());

		ListView lv = (ListView) list.findViewById(R.id.list);
		// `ThinkInfo` was started for a result by the list. Handing its result back drops the
		// deleted row: 10 rows become 9, and think 2 is now first after the header.
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(asked, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(9, lv.getAdapter().getCount() - 2);
		assertEquals("2", String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(1)).get("id")));
	}

	@Test
	public void share() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		signIn("3", "小陈", 35);
		// without a QQ sign-in the QQ share asks to sign in
		final ThinkInfo noQQ = open(0);
		waitFor(() -> noQQ.findViewById(R.id.think_share).hasOnClickListeners());
		noQQ.findViewById(R.id.think_share).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
		assertEquals("请登录后再继续操作", ShadowToast.getTextOfLatestToast());

		// A token valid for one more hour lets the QQ share go ahead without signing in.
		ProgramSetting.getPreference(app()).edit().putLong("QQ_expires_in", System.currentTimeMillis() + 3600000L)
				.putString("QQ_access_token", "TOKEN").putString("QQ_openid", "OPENID_CHEN").commit();
		final ThinkInfo info = open(0);
		final View share = info.findViewById(R.id.think_share);
		waitFor(() -> share.hasOnClickListeners());
		String cont = "深夜的城市，灯光比星星更亮。";

		share.performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		View pop = popup.getContentView();
		pop.findViewById(R.id.share_wein).performClick();
		// The two buttons differ only in the request's scene, 0 and 1.
		assertEquals(0, WXAPIFactory.lastReq.scene);
		assertEquals(cont, WXAPIFactory.lastReq.message.description);
		// Picking a share closes the popup.
		assertFalse(popup.isShowing());
		share.performClick();
		pop.findViewById(R.id.share_wein_py).performClick();
		assertEquals(1, WXAPIFactory.lastReq.scene);

		share.performClick();
		pop.findViewById(R.id.share_qq).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("share/add_share", Tencent.lastGraphPath);
		assertEquals(cont, Tencent.lastParams.getString("summary"));
		// The share is stored as user id 3 and think id 1.
		assertEquals(3, server.store().shares.get(0)[0]);
		assertEquals(1, server.store().shares.get(0)[1]);
		assertFalse(popup.isShowing());

		share.performClick();
		pop.findViewById(R.id.share_message).performClick();
		Intent sms = next(info);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(cont + " http://m.shareapp.example/app", sms.getStringExtra("sms_body"));

		share.performClick();
		pop.findViewById(R.id.share_copy).performClick();
		assertEquals("叨叨已复制", ShadowToast.getTextOfLatestToast());
		assertEquals(cont + " @神叨叨", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void serverDownShowsNetworkToast() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// The server is stopped before the page starts, so the very first load fails and produces
		// the toast.
		server.stop();
		Bundle bundle = new Bundle();
		bundle.putString("tid", "1");
		start(ThinkInfo.class, new Intent().putExtra("bundle", bundle));
		waitFor(() -> "网络请求异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
