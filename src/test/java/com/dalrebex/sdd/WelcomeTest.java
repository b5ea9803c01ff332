package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dalrebex.sdd.form.SceneInfo;
import com.dalrebex.sdd.page.Desktop;
import com.dalrebex.sdd.page.Welcome;
import com.dalrebex.sdd.service.SceneService;
import com.dalrebex.sdd.util.ProgramSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start from the launcher on mobile data, WiFi and with no network. */
public class WelcomeTest extends AppTestBase {

	/** Before the application starts, so its dictList.htm gives a threshold other than the default 200. */
	@BeforeClass
	public static void dictionary() {
		synchronized (server.store()) {
			server.store().dict.get(0).put("valuess", 150);
		}
	}

	@Test
	public void startsOnEachNetwork() throws Exception {
		waitFor(() -> app().EXPERIENCE == 150);

		// Mobile data with an expired stored login: login only, which falls to guest mode.
		network(ConnectivityManager.TYPE_MOBILE);
		storeLogin("OPENID_BAI", "老白", System.currentTimeMillis() - 1000);
		launch();
		assertFalse(app().sessionUser.getLoginState());
		assertEquals(0, new Select().from(SceneInfo.class).execute().size());
		assertNull(shadowOf(app()).getNextStartedService());

		// WiFi: scenes refreshed (scene 3 replaced), night.jpg already there, version 2 is newer,
		// the stored login renewed with the same expiry.
		network(ConnectivityManager.TYPE_WIFI);
		long expiry = System.currentTimeMillis() + 3600000L;
		storeLogin("OPENID_ALICE", "阿丽", expiry);
		SceneInfo old = new SceneInfo();
		old.setSid("3");
		old.setTitle("旧");
		old.save();
		File kept = new File(app().scenePath + "night.jpg");
		Files.write(kept.toPath(), "kept".getBytes());
		launch();
		List<SceneInfo> rows = new Select().from(SceneInfo.class).orderBy("sid").execute();
		assertEquals(5, rows.size());
		assertEquals("2", rows.get(0).getSid());
		assertEquals("深夜", rows.get(1).getTitle());
		assertEquals("6", rows.get(4).getSid());
		assertTrue(app().newApp);
		assertEquals("1", app().sessionUser.getCurrentLoginId());
		assertEquals("阿丽", app().sessionUser.getSessionUser().getNickName());
		assertEquals(expiry, prefs().getLong("QQ_expires_in", 0), 60000);

		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(SceneService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(SceneService.class, service).create().startCommand(0, 1);
		final String[] names = { "untitled", "untitled_hazy", "night_hazy", "journey", "journey_hazy", "city",
				"city_hazy", "wisdom", "wisdom_hazy" };
		waitFor(() -> {
			for (String name : names)
				if (new File(app().scenePath + name + ".jpg").length() == 0)
					return false;
			return true;
		});
		assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));

		// A stored login the server refuses, a refused scene refresh and a version file without
		// verCode: each ends on Desktop as a guest, after the server's message where there is one.
		app().sessionUser.clearSessionUser();
		network(ConnectivityManager.TYPE_MOBILE);
		storeLogin("OPENID_GONE", "走了", expiry);
		launch();
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		assertFalse(app().sessionUser.getLoginState());
		network(ConnectivityManager.TYPE_WIFI);
		storeLogin("OPENID_GONE", "走了", 0);
		String base = server.getBaseUrl();
		server.store().files.put("/refused", "{\"state\":\"1\",\"message\":\"参数错误\",\"body\":null}".getBytes(StandardCharsets.UTF_8));
		server.store().files.put("/empty", "{\"state\":\"0\",\"message\":\"\",\"body\":[]}".getBytes(StandardCharsets.UTF_8));
		try {
			System.setProperty("sdd.server", base + "/refused?");
			launch();
			assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
			System.setProperty("sdd.server", base + "/empty?");
			launch();
		} finally {
			System.setProperty("sdd.server", base);
		}

		// No network: offline mode.
		app().sessionUser.clearSessionUser();
		network(-1);
		Welcome welcome = launch();
		assertTrue(app().offline);
		assertEquals("网络连接异常，进入离线状态...", ((TextView) welcome.findViewById(R.id.prompt_message)).getText().toString());
		assertFalse(app().sessionUser.getLoginState());
	}

	private Welcome launch() throws Exception {
		final Welcome welcome = start(Welcome.class, null);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(Desktop.class.getName(), next(welcome).getComponent().getClassName());
		return welcome;
	}

	private SharedPreferences prefs() {
		return ProgramSetting.getPreference(app());
	}

	private void storeLogin(String openid, String nick, long expiry) {
		prefs().edit().putString("QQ_openid", openid).putString("QQ_access_token", "T-" + openid)
				.putString("QQ_nickname", nick).putString("QQ_headimg", "").putLong("QQ_expires_in", expiry).commit();
	}

	/** A scene picture the server lacks ends its batch like a finished one, so the next batch still loads. */
	@Test
	public void missingScenePictureLeavesLaterBatches() throws Exception {
		app().netTpye = ConnectivityManager.TYPE_WIFI;
		app().sceneList = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "gone", "untitled" }) {
			Map<String, Object> scene = new HashMap<String, Object>();
			scene.put("title", name);
			scene.put("imgUrl", "/sddimg/UserFiles/scene/" + name + ".jpg");
			scene.put("imgGauss", "/sddimg/UserFiles/scene/untitled_hazy.jpg");
			app().sceneList.add(scene);
		}
		Robolectric.buildService(SceneService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> new File(app().scenePath + "untitled.jpg").length() > 0);
		assertFalse(new File(app().scenePath + "gone.jpg").exists());
	}
}
