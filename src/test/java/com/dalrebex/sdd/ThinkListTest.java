package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dalrebex.sdd.form.SceneInfo;
import com.dalrebex.sdd.form.ThinkInfoDb;
import com.dalrebex.sdd.page.TagAllThink;
import com.dalrebex.sdd.page.TagAttenThink;
import com.dalrebex.sdd.page.TagUserInfo;
import com.dalrebex.sdd.page.ThinkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The think lists of TagAllThink and TagAttenThink. */
public class ThinkListTest extends AppTestBase {

	/** All thinks in pages of 10, cached; pull to refresh; scene filter; offline from the cache. */
	@Test
	public void browseAllThinks() throws Exception {
		TagAllThink page = start(TagAllThink.class, new Intent(app(), TagAllThink.class));
		ListView list = page.findViewById(R.id.list);
		waitFor(() -> ids(list).size() == 10);
		assertEquals(Arrays.asList(1, 2, 8, 4, 6, 7, 11, 3, 13, 9), ids(list));
		assertEquals(10, new Select().from(ThinkInfoDb.class).execute().size());

		scrollToEnd(list);
		waitFor(() -> ids(list).size() == 14);
		assertEquals(Arrays.asList(12, 5, 10, 14), ids(list).subList(10, 14));
		assertEquals(14, new Select().from(ThinkInfoDb.class).execute().size());
		// A tap on the footer row opens nothing.
		scrollToEnd(list);
		tap(list, list.getCount() - 1);
		assertNull(next(page));

		// A row view that showed a named think and is reused for the anonymous think 4 offers no profile.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, list);
		assertTrue(row.findViewById(R.id.think_list_avatar_btn).isEnabled());
		assertFalse(rows.getView(3, row, list).findViewById(R.id.think_list_avatar_btn).isEnabled());
		assertTrue(rows.getView(0, row, list).findViewById(R.id.think_list_avatar_btn).isEnabled());

		Store.Think hot = new Store.Think();
		hot.id = 15;
		hot.userId = 2;
		hot.sceneId = 5;
		hot.heat = 99;
		hot.cont = "刚刚发生的事";
		hot.publishTime = Store.now();
		server.store().thinks.add(hot);
		pull(list);
		waitFor(() -> ids(list).get(0) == 15);
		assertEquals(10, ids(list).size());
		assertEquals(10, new Select().from(ThinkInfoDb.class).execute().size());

		pickScene(page, "深夜");
		waitFor(() -> ids(list).size() == 3);
		assertEquals(Arrays.asList(1, 7, 10), ids(list));
		assertEquals("深夜", ((TextView) page.findViewById(R.id.voices_topic_text)).getText().toString());
		assertEquals(6, new Select().from(SceneInfo.class).execute().size());

		network(-1);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app().offline);
		TagAllThink offline = start(TagAllThink.class, new Intent(app(), TagAllThink.class));
		ListView cached = offline.findViewById(R.id.list);
		waitFor(() -> ids(cached).size() == 11);
		assertTrue(ids(cached).containsAll(Arrays.asList(15, 1, 7, 10)));
		pickScene(offline, "深夜");
		waitFor(() -> ids(cached).size() == 3);
		assertTrue(ids(cached).containsAll(Arrays.asList(1, 7, 10)));
	}

	/** The thinks of the users the signed-in user follows, newest first. */
	@Test
	public void followedThinks() throws Exception {
		signIn("1", "阿丽", 260);
		TagAttenThink page = start(TagAttenThink.class, new Intent(app(), TagAttenThink.class));
		ListView list = page.findViewById(R.id.list);
		waitFor(() -> ids(list).size() > 0);
		assertEquals(Arrays.asList(14, 13, 11, 9, 7, 6, 3, 2), ids(list));
		assertEquals("简单的日子最难得。", rows(list).get(0).get("cont"));
		assertTrue(texts(list).contains("小陈"));
		// A tap on a row opens that think; one on the footer row opens nothing.
		scrollToEnd(list);
		tap(list, list.getCount() - 2);
		assertEquals(2, ((Map<?, ?>) next(page).getBundleExtra("bundle").getSerializable("think_info")).get("id"));
		tap(list, list.getCount() - 1);
		assertNull(next(page));
	}

	/** A user's published, agreed, collected and commented thinks, opened from the profile. */
	@Test
	public void usersLists() throws Exception {
		signIn("1", "阿丽", 260);
		Bundle bundle = new Bundle();
		bundle.putString("lookuid", "2");
		TagUserInfo profile = start(TagUserInfo.class, new Intent(app(), TagUserInfo.class).putExtra("bundle", bundle));
		waitFor(() -> "老白".contentEquals(((TextView) profile.findViewById(R.id.user_info_name)).getText()));
		int[] buttons = { R.id.user_info_public_btn, R.id.user_info_agree_btn, R.id.user_info_coll_btn, R.id.user_info_comm_btn };
		List<?>[] expected = { Arrays.asList(13, 9, 6, 2), Arrays.asList(1), Arrays.asList(8, 1), Arrays.asList(8, 1) };
		for (int i = 0; i < buttons.length; i++) {
			profile.findViewById(buttons[i]).performClick();
			Intent intent = next(profile);
			assertEquals(TagAllThink.class.getName(), intent.getComponent().getClassName());
			assertEquals(3 + i, intent.getBundleExtra("bundle").getInt("type"));
			TagAllThink page = start(TagAllThink.class, intent);
			ListView list = page.findViewById(R.id.list);
			waitFor(() -> ids(list).size() > 0);
			assertEquals(expected[i], ids(list));
		}
		// Only the full list (type 0) is cached.
		assertEquals(0, new Select().from(ThinkInfoDb.class).execute().size());
		// A user with nothing agreed gets an empty list and the page's toast.
		bundle.putString("uid", "4");
		bundle.putInt("type", 4);
		TagAllThink empty = start(TagAllThink.class, new Intent(app(), TagAllThink.class).putExtra("bundle", bundle));
		waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ids(empty.findViewById(R.id.list)).size());
	}

	/**
	 * The paging rule and the lists' failure paths: a full last page is followed by an empty one,
	 * which keeps the rows shown; nobody followed gives an empty list; a server that is down.
	 */
	@Test
	public void pagingAndFailures() throws Exception {
		for (int i = 15; i <= 20; i++) {
			Store.Think t = new Store.Think();
			t.id = i;
			t.userId = 4;
			t.sceneId = 2;
			t.cont = "第" + i + "条";
			t.publishTime = Store.now();
			server.store().thinks.add(t);
		}
		TagAllThink page = start(TagAllThink.class, new Intent(app(), TagAllThink.class));
		ListView list = page.findViewById(R.id.list);
		waitFor(() -> ids(list).size() == 10);
		// The list comes to rest at its end twice before the next page arrives: it is added once.
		synchronized (server.store()) {
			scrollToEnd(list);
			drag(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
		}
		waitFor(() -> ids(list).size() >= 20);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, ids(list).size());
		scrollToEnd(list);
		waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, ids(list).size());

		server.store().follows.remove(4);
		signIn("4", "丁丁", 0);
		ShadowToast.reset();
		TagAttenThink atten = start(TagAttenThink.class, new Intent(app(), TagAttenThink.class));
		waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ids(atten.findViewById(R.id.list)).size());

		server.stop();
		pull(list);
		waitFor(() -> "网络请求异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, ids(list).size());
		assertTrue(texts(page.findViewById(R.id.my_pull_refresh_view)).startsWith("下拉刷新"));
	}

	/** The ids of the thinks a list shows, in order. */
	static List<Integer> ids(ListView list) {
		List<Integer> out = new ArrayList<Integer>();
		for (Map<String, Object> row : rows(list)) {
			out.add(Integer.valueOf(String.valueOf(row.get("id"))));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add((Map<String, Object>) adapter.getItem(i));
		}
		return out;
	}

	/** Drags the list up with the finger until its last row shows and it comes to rest. */
	static void scrollToEnd(ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
		}
	}

	/** Scrolls the list back to its top, then pulls its PullToRefreshView down. */
	static void pull(ListView list) {
		for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			drag(list, list.getHeight() * 0.1f, list.getHeight() * 0.9f);
		}
		drag((View) list.getParent(), 5, 400);
	}

	/** Taps the row at that list position, which must be on screen, near its top edge. */
	static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = list.getWidth() / 2f;
		float y = row.getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		int steps = 10;
		for (int s = 1; s <= steps; s++) {
			float y = fromY + (toY - fromY) * s / steps;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 200, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 200 + 500, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the scene popup and taps the scene with that title. */
	void pickScene(android.app.Activity page, String title) throws Exception {
		page.findViewById(R.id.pop_up).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		GridView grid = popup.getContentView().findViewById(R.id.pop_scene);
		waitFor(() -> grid.getAdapter().getCount() > 1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("title"))) {
				View cell = grid.getAdapter().getView(i, null, grid);
				assertEquals(title, ((TextView) cell.findViewById(R.id.scene_name)).getText().toString());
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no scene " + title);
	}
}
