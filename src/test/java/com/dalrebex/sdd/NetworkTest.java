/*
 * Tests how the application follows connectivity. It first finds `NetworkStateReceiver` among the
 * receivers registered for `CONNECTIVITY_ACTION`. It then feeds a sequence of network types
 * through `broadcast`. After each one it checks the toast, `offline` and `netTpye`.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalrebex.sdd.recivers.NetworkStateReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** BaseApplication's NetworkStateReceiver keeps offline and netTpye in step with connectivity. */
public class NetworkTest extends AppTestBase {

	@Test
	public void followsConnectivityBroadcasts() {
		// The loop ORs the result over every registered receiver, so any one match for both class
		// and action is enough.
		boolean registered = false;
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			registered |= w.broadcastReceiver instanceof NetworkStateReceiver
					&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(registered);

		// The first broadcast while online tells nothing.
		broadcast(ConnectivityManager.TYPE_WIFI);
		assertNull(ShadowToast.getTextOfLatestToast());
		// `netTpye` stays -1 after this first online broadcast, so the receiver changes nothing
		// until the state differs.
		assertEquals(-1, app().netTpye);

		broadcast(-1);
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(app().offline);

		broadcast(ConnectivityManager.TYPE_WIFI);
		assertEquals("网络恢复正常", ShadowToast.getTextOfLatestToast());
		assertFalse(app().offline);
		assertEquals(ConnectivityManager.TYPE_WIFI, app().netTpye);

		broadcast(ConnectivityManager.TYPE_MOBILE);
		assertEquals(ConnectivityManager.TYPE_MOBILE, app().netTpye);
		// The first broadcast showed no toast. Three therefore means offline, restored and the
		// Wi-Fi to mobile switch each showed one.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	/**
	 * The shadow network is set before sending, so the receiver reads the new type. Idling the
	 * main looper runs the receiver and its toast before the caller asserts.
	 */
	private void broadcast(int type) {
		network(type);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
