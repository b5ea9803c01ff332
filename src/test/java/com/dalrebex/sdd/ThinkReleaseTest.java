/*
 * Drives a full publish through ThinkRelease, started with the very intent that TagAllThink asks
 * for a result with. The nested Media provider stands in for the device's media store under the
 * authority "media": its call records the camera output path, and its query answers the album's
 * picked uri with a file path that the test sets. The test picks a scene and checks the refusal of
 * empty text, a camera shot, a cancelled second shot and an album pick, then pastes past the
 * length limit and publishes anonymously. Last, it feeds the release page's result back to the
 * list, which must show the new think.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrebex.sdd.page.TagAllThink;
import com.dalrebex.sdd.page.ThinkRelease;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.Store;

/** Publishing a think with a scene, anonymity and a picture from the camera or the album. */
public class ThinkReleaseTest extends AppTestBase {

	/**
	 * The device's media provider: scans the camera's output file (the platform turns a file uri
	 * for the camera into a content uri) and answers the album's picked picture with its path.
	 */
	public static class Media extends QueryProvider {
		/**
		 * File path that every query answers with; it must be set before the album result is
		 * delivered.
		 */
		static String path;
		/**
		 * Argument of the latest call, read by the test as the path the camera writes to.
		 */
		static String scanned;

		/**
		 * Ignores the method name, keeps the argument and always answers with the same content uri
		 * under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		/**
		 * Returns one row whose DATA column is path, whatever uri is asked, so the album's …/7 uri
		 * resolves to the picked file.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/**
	 * Writes a blank bitmap of that size as a JPEG at quality 90; the size later tells which
	 * picture was uploaded.
	 */
	private static void picture(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void publishWithSceneAndPicture() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		signIn("3", "小陈", 35);
		final TagAllThink list = start(TagAllThink.class, null);
		final ListView lv = (ListView) list.findViewById(R.id.list);
		// More than 10 rows means the first page has loaded before the publish button is pressed.
		waitFor(() -> lv.getAdapter().getCount() > 10);
		list.voices_menu.performClick();
		// Kept so the release page's result can be handed back to the list at the end.
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		final ThinkRelease release = start(ThinkRelease.class, asked);
		// Registered before the camera button is pressed, which is the first step to query the
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
		assertEquals("无题", release.voices_topic_text.getText().toString());

		// the scene list, and 深夜 chosen from it
		release.voices_topic_text.performClick();
		final GridView scenes = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_scene);
		waitFor(() -> scenes.getAdapter().getCount() == 5);
		// Grid position 1 is 深夜, which reaches the server as scene id 3.
		scenes.performItemClick(null, 1, 0);
		assertEquals("深夜", release.voices_topic_text.getText().toString());
		EditText content = (EditText) release.findViewById(R.id.publish_content);
		assertEquals("夜深了，你在想什么？", content.getHint().toString());

		// empty text is refused
		release.voices_menu.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		// a picture from the camera, then one from the album instead
		release.findViewById(R.id.publish_camera).performClick();
		Intent camera = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(Media.scanned.endsWith("/sdd/camera/sdd_canmer.jpg"));
		picture(new File(Media.scanned), 300, 200);
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, release.findViewById(R.id.publish_image).getVisibility());
		// a second shot cancelled: the first was deleted for it, so no picture is left
		release.findViewById(R.id.publish_camera).performClick();
		// The cancelled shot still clears the preview, because the first shot's file was removed
		// when the second one started.
		shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, release.findViewById(R.id.publish_image).getVisibility());

		release.findViewById(R.id.publish_albums).performClick();
		Intent album = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picked = new File(app().getCacheDir(), "picked.jpg");
		picture(picked, 160, 120);
		// Set before receiveResult, because handling the result queries the provider straight
		// away.
		Media.path = picked.getPath();
		shadowOf(release).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// a long paste is cut at 500 characters, the cursor after them
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 600; i++) {
			text.append(i % 10);
		}
		((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
		// 600 digits are pasted: only the first 500 remain, and the cursor rests at 500.
		content.onTextContextMenuItem(android.R.id.paste);
		assertEquals(text.substring(0, 500), content.getText().toString());
		assertEquals(500, content.getSelectionStart());

		content.setText("夜里的火车 & 远方 100%");
		release.findViewById(R.id.publish_anonymous).performClick();
		release.voices_menu.performClick();
		waitFor(() -> release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Id 15 follows the 14 thinks the store holds.
		Store.Think made = server.store().think(15);
		assertEquals("夜里的火车 & 远方 100%", made.cont);
		assertEquals(3, made.sceneId);
		assertEquals(1, made.anonymity);
		byte[] upload = server.store().files.get(made.imgUrl);
		// A width of 160 shows the album picture was uploaded rather than the camera's 300-wide
		// one.
		assertEquals(160, BitmapFactory.decodeByteArray(upload, 0, upload.length).getWidth());

		// the new think comes back on top of the list
		shadowOf(list).receiveResult(asked, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		// Position 1 of the list's own adapter, not a wrapped one, is where the new think is
		// expected.
		Map<?, ?> top = (Map<?, ?>) lv.getAdapter().getItem(1);
		assertEquals("15", String.valueOf(top.get("id")));
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("匿名"));
	}
}
