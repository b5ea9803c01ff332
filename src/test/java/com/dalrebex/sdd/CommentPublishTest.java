/*
 * Drives ThinkInfo and CommentPublish together against the stub server. ThinkInfo's comment button
 * asks for CommentPublish with a result; write() starts that page with the same intent, and send()
 * taps publish, waits for the page to finish and hands its result back, so ThinkInfo reloads its
 * list. The field asked carries the request intent from write() to send() and to the rebuild from
 * saved state, so write() must run first. The test covers refusing an empty comment, the
 * 200-character limit for typing and pasting, the stored anonymity flag, and deleting one's own
 * comment.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrebex.sdd.page.CommentPublish;
import com.dalrebex.sdd.page.ThinkInfo;
import com.dalrebex.sdd.page.adapter.ThinkCommentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A comment written in CommentPublish lands on top of ThinkInfo's list and can be deleted. */
public class CommentPublishTest extends AppTestBase {

	/**
	 * The intent of the latest request ThinkInfo made; each send() answers the request of the
	 * latest write().
	 */
	private Intent asked;

	/** Opens CommentPublish from ThinkInfo's comment button. */
	private CommentPublish write(ThinkInfo info) {
		info.findViewById(R.id.think_message).performClick();
		// getNextStartedActivityForResult takes the pending request off the queue, so each comment
		// click yields one intent.
		asked = shadowOf(info).getNextStartedActivityForResult().intent;
		return start(CommentPublish.class, asked);
	}

	/** Sends the comment and hands CommentPublish's result back to ThinkInfo. */
	private void send(final CommentPublish publish, ThinkInfo info) throws Exception {
		publish.voices_menu.performClick();
		// waitFor idles the main looper, so the server's answer gets handled and the page can
		// finish.
		waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// receiveResult reaches ThinkInfo as onActivityResult; the adapter counts checked after
		// each send depend on the reload it starts.
		shadowOf(info).receiveResult(asked, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
	}

	@Test
	public void commentAndDeleteIt() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// User id 3 is what the server must record as the comment's author.
		signIn("3", "小陈", 35);
		Bundle bundle = new Bundle();
		bundle.putString("tid", "1");
		final ThinkInfo info = start(ThinkInfo.class, new Intent().putExtra("bundle", bundle));
		final ListView lv = (ListView) info.findViewById(R.id.comment_display);
		final ThinkCommentAdapter adapter = (ThinkCommentAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Think "1" has two seeded comments; waiting for the click listener too means the click in
		// write() is not lost before the page is ready.
		waitFor(() -> adapter.getCount() == 2 && info.findViewById(R.id.think_message).hasOnClickListeners());
		CommentPublish publish = write(info);

		// an empty comment is refused
		publish.voices_menu.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		EditText content = (EditText) publish.findViewById(R.id.publish_content);
		StringBuilder text = new StringBuilder();
		// Twenty runs of the digits 0 to 9, exactly 200 characters.
		for (int i = 0; i < 200; i++) {
			text.append(i % 10);
		}
		content.setText(text);
		content.setSelection(200);
		// Typing one more at the end makes 201 characters.
		content.getText().append("x");
		// the 201st character is taken back
		assertEquals(text.toString(), content.getText().toString());
		assertEquals("200", ((TextView) publish.findViewById(R.id.publish_count)).getText().toString());
		// a long text pasted at the end is cut at 200 too, the cursor after it
		content.setText(text.substring(0, 190));
		// A 190-character text with the cursor at its end, then a 600-character clip: only 10
		// characters fit, and since text[190..199] is "0123456789", the same as the clip's start,
		// the result equals the full 200-character text.
		content.setSelection(190);
		((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, text.toString() + text + text));
		content.onTextContextMenuItem(android.R.id.paste);
		assertEquals(text.toString(), content.getText().toString());
		assertEquals(200, content.getSelectionStart());
		send(publish, info);
		// Two seeded comments plus the new one; the newest sits at position 0 and starts with the
		// author's nickname.
		assertEquals(3, adapter.getCount());
		assertTrue(texts(adapter.getView(0, null, lv)).startsWith("小陈\n"));

		publish = write(info);
		((EditText) publish.findViewById(R.id.publish_content)).setText("半夜的灯，照着回家的路。");
		// the typed text outlives a turn of the device
		Bundle state = new Bundle();
		publish.onSaveInstanceState(state);
		// Rebuilding with the saved state and the same request intent, as after a rotation.
		publish = Robolectric.buildActivity(CommentPublish.class, asked).setup(state).get();
		assertEquals("半夜的灯，照着回家的路。", ((EditText) publish.findViewById(R.id.publish_content)).getText().toString());
		publish.findViewById(R.id.publish_anonymous).performClick();
		send(publish, info);
		assertEquals(4, adapter.getCount());
		String top = texts(adapter.getView(0, null, lv));
		assertTrue(top, top.startsWith("匿名\n") && top.contains("半夜的灯，照着回家的路。"));
		// Entries 6 and 7 of the store's list are this test's two comments: 0 means shown with the
		// name, 1 anonymous, still kept with the author's id.
		assertEquals(0, server.store().comments.get(6).anonymity);
		assertEquals(1, server.store().comments.get(7).anonymity);
		assertEquals(3, server.store().comments.get(7).userId);

		// its own delete button removes it
		adapter.getView(0, null, lv).findViewById(R.id.comment_del).performClick();
		// The delete asks for confirmation in a popup; only its OK button sends the delete.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.but_ok).performClick();
		waitFor(() -> adapter.getCount() == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The store's count falls from 8 to 7, so the anonymous comment is gone on the server too.
		assertEquals(7, server.store().comments.size());
		assertFalse(texts(adapter.getView(0, null, lv)).contains("半夜"));
	}
}
