package com.dalrebex.sdd;

import static com.dalrebex.sdd.ThinkListTest.drag;
import static com.dalrebex.sdd.ThinkListTest.rows;
import static com.dalrebex.sdd.ThinkListTest.scrollToEnd;
import static com.dalrebex.sdd.ThinkListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dalrebex.sdd.form.SuperManInfo;
import com.dalrebex.sdd.form.UserShowInfo;
import com.dalrebex.sdd.page.ExpShow;
import com.dalrebex.sdd.page.Login;
import com.dalrebex.sdd.page.TagSuperMan;
import com.dalrebex.sdd.page.TagUserInfo;
import com.dalrebex.sdd.page.UpdateEmail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The people lists with their follow buttons, and the user center. */
public class PeopleTest extends AppTestBase {

	/** The recommended list in pages of 10, cached; follow, unfollow and 108 from a row. */
	@Test
	public void peopleListAndFollow() throws Exception {
		for (int i = 5; i <= 12; i++) {
			Store.User u = new Store.User();
			u.id = i;
			u.nickName = "user" + i;
			u.headImg = "/sddimg/UserFiles/head/u" + i + ".jpg";
			u.experience = (i - 4) * 10;
			server.store().users.add(u);
		}
		// A guest who taps a row's button is sent to Login.
		TagSuperMan guest = start(TagSuperMan.class, new Intent(app(), TagSuperMan.class));
		ListView guestList = guest.findViewById(R.id.list);
		waitFor(() -> names(guestList).size() == 10);
		row(guestList, "阿丽").findViewById(R.id.super_man_atten).performClick();
		assertEquals(Login.class.getName(), next(guest).getComponent().getClassName());

		signIn("1", "阿丽", 260);
		TagSuperMan page = start(TagSuperMan.class, new Intent(app(), TagSuperMan.class));
		ListView list = page.findViewById(R.id.list);
		waitFor(() -> names(list).size() == 10);
		assertEquals(Arrays.asList("阿丽", "老白", "user12", "user11", "user10", "user9", "user8", "小陈", "user7", "user6"),
				names(list));
		assertEquals("取消关注", atten(list, "老白").getText().toString());
		assertEquals(10, new Select().from(SuperManInfo.class).execute().size());
		// The list comes to rest at its end twice before the next page arrives: it is added once.
		synchronized (server.store()) {
			scrollToEnd(list);
			drag(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
		}
		waitFor(() -> names(list).size() >= 12);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("user5", "丁丁"), names(list).subList(10, names(list).size()));
		assertEquals(12, new Select().from(SuperManInfo.class).execute().size());
		// A tap on a row opens that user; one on the footer row opens nothing.
		scrollToEnd(list);
		tap(list, list.getCount() - 2);
		assertEquals("4", next(page).getBundleExtra("bundle").getString("lookuid"));
		tap(list, list.getCount() - 1);
		assertNull(next(page));

		atten(list, "丁丁").performClick();
		waitFor(() -> "取消关注".contentEquals(atten(list, "丁丁").getText()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().follows(1, 4));
		atten(list, "丁丁").performClick();
		waitFor(() -> "关注此人".contentEquals(atten(list, "丁丁").getText()));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store().follows(1, 4));

		// Followed meanwhile elsewhere: the server's 108 turns the row to followed without a toast.
		Store.set(server.store().follows, 1).add(5);
		atten(list, "user5").performClick();
		waitFor(() -> "取消关注".contentEquals(atten(list, "user5").getText()));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
	}

	/** A profile and its counts, cached and read offline; follow / unfollow; its links. */
	@Test
	public void userCenter() throws Exception {
		signIn("1", "阿丽", 260);
		TagUserInfo profile = start(TagUserInfo.class, lookAt("2"));
		waitFor(() -> "老白".contentEquals(((TextView) profile.findViewById(R.id.user_info_name)).getText()));
		String shown = texts(profile.getWindow().getDecorView());
		assertTrue(shown, shown.contains("2024-03-02加入\n取消关注\n1\n2\n120\n发表\n4\n他发表的\n认同\n1\n他认同的\n收藏\n2\n他收藏的\n评论\n2\n他评论的"));
		assertEquals("老白", new Select().from(UserShowInfo.class).where("userid = ?", "2").<UserShowInfo>execute().get(0).getNickName());

		Button atten = profile.findViewById(R.id.user_info_atten);
		atten.performClick();
		waitFor(() -> "添加关注".contentEquals(atten.getText()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store().follows(1, 2));
		atten.performClick();
		waitFor(() -> "取消关注".contentEquals(atten.getText()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().follows(1, 2));

		assertEquals(Arrays.asList("阿丽"), people(profile, R.id.user_info_atten_lay, 1));
		assertEquals(Arrays.asList("阿丽", "小陈"), people(profile, R.id.user_info_listener_lay, 2));
		profile.findViewById(R.id.user_info_exp_lay).performClick();
		assertEquals(ExpShow.class.getName(), next(profile).getComponent().getClassName());

		// The own center, as Desktop's tab starts it, links to UpdateEmail and has no follow button.
		TagUserInfo own = start(TagUserInfo.class, new Intent(app(), TagUserInfo.class));
		waitFor(() -> "阿丽".contentEquals(((TextView) own.findViewById(R.id.user_info_name)).getText()));
		assertEquals(View.GONE, own.findViewById(R.id.user_info_atten).getVisibility());
		own.findViewById(R.id.voices_menu).performClick();
		assertEquals(UpdateEmail.class.getName(), next(own).getComponent().getClassName());

		network(-1);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		TagUserInfo cached = start(TagUserInfo.class, lookAt("2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, texts(cached.getWindow().getDecorView()));
		// Offline, a profile never seen before asks for the network.
		start(TagUserInfo.class, lookAt("3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请链接网络获取用户数据", ShadowToast.getTextOfLatestToast());
	}

	/** The profile intent as the list adapters build it. */
	private Intent lookAt(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("lookuid", uid);
		return new Intent(app(), TagUserInfo.class).putExtra("bundle", bundle);
	}

	/** Taps a profile's count, checks the list it opens and returns the names that list shows. */
	private List<String> people(Activity profile, int count, int type) throws Exception {
		profile.findViewById(count).performClick();
		Intent intent = next(profile);
		assertEquals(TagSuperMan.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getBundleExtra("bundle").getInt("type"));
		TagSuperMan page = start(TagSuperMan.class, intent);
		ListView list = page.findViewById(R.id.list);
		waitFor(() -> names(list).size() > 0);
		return names(list);
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> row : rows(list)) {
			out.add(String.valueOf(row.get("nickName")));
		}
		return out;
	}

	/** The row view the list binds for that name (a follow resets the list to its top). */
	private static View row(ListView list, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		int position = names(list).indexOf(name);
		return list.getAdapter().getView(position, null, list);
	}

	private static Button atten(ListView list, String name) {
		return row(list, name).findViewById(R.id.super_man_atten);
	}
}
