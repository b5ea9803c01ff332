package com.dalrebex.sdd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dalrebex.sdd.page.Desktop;
import com.dalrebex.sdd.page.Welcome;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. Runs the app from its launcher on a Wi-Fi device
 * against the stub server, through the splash into Desktop and its first tab, printing what each
 * screen shows and saving a PNG of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		final Welcome welcome = start(Welcome.class, null);
		waitFor(() -> texts(welcome.getWindow().getDecorView()).trim().length() > 0);
		show("Welcome", welcome);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent intent = next(welcome);
		Desktop desktop = start(Desktop.class, intent);
		final Activity tab = desktop.getLocalActivityManager().getActivity(Desktop.TAB_MENU_ALL);
		waitFor(() -> ((ListView) tab.findViewById(R.id.list)).getCount() > 2);
		show("Desktop", desktop);
	}

	private void show(String name, Activity activity) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
