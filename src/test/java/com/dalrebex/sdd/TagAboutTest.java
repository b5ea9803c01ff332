/*
 * Tests the About page's update check and terms link. The first check finds a newer version on the
 * stub server and offers it in a dialog. Accepting it downloads the package and starts an install
 * intent. After the store's version is changed, a second check only shows a toast and clears
 * `newApp`. Finally the terms page is opened from the intent the About page started.
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dalrebex.sdd.page.ServiceTerms;
import com.dalrebex.sdd.page.TagAbout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The update check offers and downloads a newer package, says when the app is current,
 * and the terms page shows res/raw/service.
 */
public class TagAboutTest extends AppTestBase {

	@Test
	public void updatesAndShowsTerms() throws Exception {
		final TagAbout page = start(TagAbout.class, null);
		page.findViewById(R.id.update_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offered version "1.1" comes from the stub server's version entry.
		assertEquals("最新版本 1.1，是否现在更新？", shadowOf(offer).getMessage().toString());
		// `newApp` is set once the server reports a newer package.
		assertTrue(app().newApp);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent install = next(page);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose path must end in
		// `/sdd/download/sdd.apk`.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().endsWith("/sdd/download/sdd.apk"));
		// The package is fetched again directly from the server and compared byte for byte, which
		// proves the download was complete.
		try (InputStream in = new URL(server.getBaseUrl() + "/sddimg/version/sdd.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}

		server.store().setVersion(1, "1.0");
		page.findViewById(R.id.update_btn).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// A check that finds no newer version sets `newApp` back to false.
		assertFalse(app().newApp);
		// The button is enabled again after the check, so it can be tapped once more.
		assertTrue(page.findViewById(R.id.update_btn).isEnabled());

		page.findViewById(R.id.sevice_btn).performClick();
		ServiceTerms terms = start(ServiceTerms.class, next(page));
		String text = ((TextView) terms.findViewById(R.id.serviceTextView)).getText().toString();
		// The raw resource is shown whole, so both its first and last lines appear.
		assertTrue(text, text.startsWith("神叨叨服务条款\n\n1. 使用本应用即表示你同意本条款。"));
		assertTrue(text, text.trim().endsWith("更新后继续使用即视为接受新的条款。"));
	}
}
