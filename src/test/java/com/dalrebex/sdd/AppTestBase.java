package com.dalrebex.sdd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrebex.sdd.form.Userinfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stub server on 127.0.0.1 for each test. The
 * server setting (system property sdd.server) points BaseClient at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.ShadowSdkSandboxActivityAuthority.class, AppTestBase.RealTabHost.class,
		AppTestBase.RealTabSpec.class, AppTestBase.RealActivityGroup.class, AppTestBase.RealTabActivity.class })
public abstract class AppTestBase {

	/** One server for each sandbox, started before the first application and renewed after each test. */
	protected static StubServer server;

	/**
	 * Robolectric's own shadows of TabHost, TabSpec, ActivityGroup and TabActivity only record the
	 * tabs; these empty ones let the framework's code start the tab activities as a device does.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** A host content provider (contacts, media) that answers queries only. */
	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("sdd.server", server.getBaseUrl());
	}

	/**
	 * TabActivity's LocalActivityManager asks this with a null context on SDK 35 under
	 * Robolectric; the host answers that no intent is a sandbox activity.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@After
	public void renewServer() {
		server.stop();
		server = StubServer.start(server.getPort());
		new SessionUser().clearSessionUser();
	}

	protected BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Sets the device's active network: a ConnectivityManager type, or -1 for none. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Signs in as a user of the stub server's data, as Login leaves the session. */
	protected Userinfo signIn(String id, String nickName, int experience) {
		Userinfo user = new Userinfo();
		user.setUserId(id);
		user.setNickName(nickName);
		user.setExperience(experience);
		app().sessionUser.setSessionUser(user);
		return user;
	}

	/** Runs the main looper until the condition holds, as the device would while waiting. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}

	protected <T extends Activity> T start(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	protected Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** All texts that a screen shows, in layout order. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				out.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}
