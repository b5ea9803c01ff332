/*
 * Opens each info screen in turn with start() and checks the visible texts under its content view,
 * then closes it through its back button or, for the last three, onBackPressed, asserting that it
 * finishes. PublishImage gets a picture path in its intent and shows only its three buttons.
 * SetAbout and AgreeThink show just the app name, while SearchDaodao shows no text at all.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalrebex.sdd.page.AgreeShow;
import com.dalrebex.sdd.page.AgreeThink;
import com.dalrebex.sdd.page.ExpShow;
import com.dalrebex.sdd.page.PublishImage;
import com.dalrebex.sdd.page.SearchDaodao;
import com.dalrebex.sdd.page.SetAbout;

import org.junit.Test;

/**
 * Each info screen opens with its layout, and its back button (or the back key) closes it.
 */
public class InfoScreensTest extends AppTestBase {

	/**
	 * Visible TextView texts of the whole screen, each ending in a newline.
	 */
	private static String shown(Activity page) {
		return texts(page.findViewById(android.R.id.content));
	}

	@Test
	public void openAndClose() {
		AgreeShow agree = start(AgreeShow.class, null);
		assertTrue(shown(agree).startsWith("认同度说明\n在“选出最叨叨”中"));
		agree.findViewById(R.id.voices_flip).performClick();
		assertTrue(agree.isFinishing());

		ExpShow exp = start(ExpShow.class, null);
		assertTrue(shown(exp).startsWith("经验值说明\n经验值反映你"));
		exp.findViewById(R.id.voices_flip).performClick();
		assertTrue(exp.isFinishing());

		PublishImage publish = start(PublishImage.class, new Intent().putExtra("picpath", "/sdcard/DCIM/a.jpg"));
		assertEquals("返回\n旋转\n完成\n", shown(publish));
		publish.findViewById(R.id.leftBtn).performClick();
		assertTrue(publish.isFinishing());

		// Expected text of SetAbout and AgreeThink, built from the app's own name resource.
		String name = app().getString(R.string.app_name) + "\n";
		for (Class<? extends Activity> page : new Class[] { SetAbout.class, AgreeThink.class, SearchDaodao.class }) {
			Activity about = start(page, null);
			assertEquals(page == SearchDaodao.class ? "" : name, shown(about));
			about.onBackPressed();
			assertTrue(about.isFinishing());
		}
	}
}
