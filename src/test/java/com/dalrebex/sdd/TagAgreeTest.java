package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrebex.sdd.page.TagAgree;
import com.dalrebex.sdd.page.ThinkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Voting in pairs, reached from a think's agree count. */
public class TagAgreeTest extends AppTestBase {

	@Test
	public void voteUntilNoneLeft() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		signIn("4", "丁丁", 0);
		// besides 丁丁's own, three thinks are left: three pairs to vote on
		synchronized (server.store()) {
			server.store().thinks.removeIf(t -> t.userId != 4 && t.id != 1 && t.id != 2 && t.id != 3);
		}
		Bundle bundle = new Bundle();
		bundle.putString("tid", "1");
		final ThinkInfo info = start(ThinkInfo.class, new Intent().putExtra("bundle", bundle));
		waitFor(() -> info.findViewById(R.id.think_num).hasOnClickListeners());
		info.findViewById(R.id.think_num).performClick();
		final TagAgree agree = start(TagAgree.class, next(info));
		final TextView one = (TextView) agree.findViewById(R.id.think_one);
		final TextView two = (TextView) agree.findViewById(R.id.think_two);
		// the first pair holds the think it came from
		waitFor(() -> one.getText().length() > 0);
		assertEquals("深夜的城市，灯光比星星更亮。", one.getText().toString());

		// next without a choice skips to a pair again and votes nothing
		agree.voices_menu.performClick();
		waitFor(() -> agree.voices_menu_refresh_lay.getVisibility() == View.INVISIBLE);
		assertEquals(2, server.store().votes.size());

		// three pairs: choose the second side of each, then none is left (112)
		for (int i = 1; i <= 3; i++) {
			final String shown = one.getText() + "|" + two.getText();
			String chosen = two.getText().toString();
			agree.findViewById(R.id.select_two).performClick();
			agree.voices_menu.performClick();
			waitFor(() -> !shown.equals(one.getText() + "|" + two.getText()));
			Store.Vote vote = server.store().votes.get(1 + i);
			assertEquals(4, vote.uid);
			assertEquals(chosen, server.store().think(vote.winner).cont);
		}
		assertEquals("", one.getText().toString());
		assertEquals("喝杯茶休息一下，已经没有可以参加PK的叨叨了", ShadowToast.getTextOfLatestToast());
	}
}
