/*
 * Tests the settings page's three clear actions. The database is seeded with think rows and files
 * of known size are written under external storage; the page's summaries must report the resulting
 * counts and sizes. Each clear is driven by tapping a list position and pressing a dialog button
 * through `clear`. The test then waits for the summary to drop to zero and checks that the rows or
 * files are gone.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.dalrebex.sdd.form.ThinkInfoDb;
import com.dalrebex.sdd.page.SetOption;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings show the cached thinks and both cache sizes, and each clear empties its
 * store once confirmed.
 */
public class SetOptionTest extends AppTestBase {

	/**
	 * Writes a file of zero bytes of the given size, making any missing parent folders first. Only
	 * the size matters to the page.
	 */
	private static File fill(String dir, String name, int bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), dir + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	/** Taps the setting in the list and answers its dialog with the given button. */
	private static void clear(SetOption page, int position, int button) {
		ListView list = page.getListView();
		// The position doubles as the item id, and the child at that position is the one passed as
		// the tapped view.
		list.performItemClick(list.getChildAt(position), position, position);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is the latest one shown, so this must run right after the tap that opens it.
		confirm.getButton(button).performClick();
	}

	private static String summary(SetOption page, String key) {
		return String.valueOf(page.findPreference(key).getSummary());
	}

	@Test
	public void showsAndClearsEachStore() throws Exception {
		// The loader as this process set it up and Welcome handed it to the application.
		ImageLoader.getInstance().destroy();
		// The loader is destroyed and set up again and handed to the application, so the page sees
		// it as after the app's own start.
		BaseApplication.initImageLoader(app());
		app().imageLoader = ImageLoader.getInstance();
		for (int i = 1; i <= 3; i++) {
			ThinkInfoDb row = new ThinkInfoDb();
			row.setTid(String.valueOf(i));
			row.save();
		}
		// 3072 bytes is shown as "3KB".
		File picture = fill("sdd/imageCach/", "1234567", 3072);
		fill("voicefrom/mp3Cach/", "a.mp3", 1024 * 1024);
		// 1048576 plus 524288 bytes is 1572864, which is 1.5 × 1048576 and is shown as "1.5MB".
		File voice = fill("voicefrom/mp3Cach/", "b.mp3", 512 * 1024);

		final SetOption page = start(SetOption.class, null);
		assertEquals("3条", summary(page, "clear_history_voice_list"));
		assertEquals("3KB", summary(page, "clear_history_photo"));
		assertEquals("1.5MB", summary(page, "clear_history_voice_file"));

		clear(page, 0, DialogInterface.BUTTON_POSITIVE); // 取消
		// The positive button leaves the table untouched, so all three rows remain.
		assertEquals(3, new Select().from(ThinkInfoDb.class).execute().size());
		clear(page, 0, DialogInterface.BUTTON_NEGATIVE); // 确定
		waitFor(() -> summary(page, "clear_history_voice_list").equals("0条"));
		assertEquals(0, new Select().from(ThinkInfoDb.class).execute().size());

		clear(page, 1, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> summary(page, "clear_history_photo").equals("0KB"));
		assertFalse(picture.exists());

		clear(page, 2, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> summary(page, "clear_history_voice_file").equals("0KB"));
		// The whole mp3 cache folder is removed, not just its files.
		assertFalse(voice.getParentFile().exists());
		// The dialog is dismissed once the clear is confirmed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
