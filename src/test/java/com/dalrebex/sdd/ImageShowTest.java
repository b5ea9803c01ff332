package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrebex.sdd.page.ImageShow;
import com.dalrebex.sdd.ui.gestureimageview.GestureImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The picture of a think is shown, zoomed, dragged and flung, and saved under sdd/save/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShowTest extends AppTestBase {

	private long time = SystemClock.uptimeMillis();

	/** One touch event of one or two fingers at the given x, y pairs, 10 ms after the last. */
	private void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 10;
		view.dispatchTouchEvent(MotionEvent.obtain(time - 100, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Where the picture lies on the view. */
	private static RectF shown(GestureImageView image) {
		RectF rect = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
		image.getImageMatrix().mapRect(rect);
		return rect;
	}

	@Test
	public void showsMovesAndSavesThePicture() throws Exception {
		Map<String, Object> think = new HashMap<String, Object>();
		think.put("id", 3);
		think.put("imgUrl", "/sddimg/UserFiles/thinking/seed3.jpg");
		Bundle bundle = new Bundle();
		bundle.putSerializable("think_info", (Serializable) think);
		final ImageShow page = start(ImageShow.class, new Intent().putExtra("bundle", bundle));
		final GestureImageView image = (GestureImageView) page.findViewById(R.id.think_image);
		// universal-image-loader 1.8.6 holds loadImage's stand-in view weakly, so a GC during the
		// download cancels the load and the picture never comes; 1.8.5 holds it.
		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.GONE, page.findViewById(R.id.think_load_image).getVisibility());
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(120, shown.getWidth());
		assertEquals(160, shown.getHeight());

		// Fitted and centred.
		float w = image.getWidth(), h = image.getHeight();
		RectF fit = shown(image);
		assertEquals(Math.min(w / 120, h / 160) * 120, fit.width(), 0.5);
		assertEquals(w / 2, fit.centerX(), 0.5);
		assertEquals(h / 2, fit.centerY(), 0.5);

		// Two fingers spread from 100 to 200 px apart about the centre: twice the size.
		float cx = w / 2, cy = h / 2;
		touch(image, MotionEvent.ACTION_DOWN, cx - 50, cy);
		touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 50, cy, cx + 50, cy);
		touch(image, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
		RectF zoomed = shown(image);
		assertEquals(2 * fit.width(), zoomed.width(), 0.5);
		assertEquals(cx, zoomed.centerX(), 0.5);
		// Lifting one finger, the other drags the picture by (-30, -40).
		touch(image, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 100, cy, cx + 100, cy);
		touch(image, MotionEvent.ACTION_MOVE, cx - 130, cy - 40);
		RectF dragged = shown(image);
		assertEquals(zoomed.left - 30, dragged.left, 0.5);
		assertEquals(zoomed.top - 40, dragged.top, 0.5);
		time += 500;
		touch(image, MotionEvent.ACTION_UP, cx - 130, cy - 40);

		// A quick stroke down and right flings the picture on after the finger is lifted.
		touch(image, MotionEvent.ACTION_DOWN, cx, cy);
		touch(image, MotionEvent.ACTION_MOVE, cx + 10, cy + 10);
		touch(image, MotionEvent.ACTION_MOVE, cx + 20, cy + 20);
		touch(image, MotionEvent.ACTION_UP, cx + 30, cy + 30);
		RectF lifted = shown(image);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		RectF flung = shown(image);
		assertTrue(flung.left > lifted.left && flung.top > lifted.top);
		// Never beyond the picture's edges.
		assertTrue(flung.left <= 0 && flung.top <= 0 && flung.right >= w && flung.bottom >= h);
		assertNotEquals(dragged, flung);

		page.findViewById(R.id.save_image).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "sdd/save/seed3.jpg");
		assertEquals("图片已保存(" + saved.getParent() + "/)文件夹", ShadowToast.getTextOfLatestToast());
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		Bitmap file = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(120, file.getWidth());
		assertEquals(160, file.getHeight());
		int a = shown.getPixel(60, 80), b = file.getPixel(60, 80);
		assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 12);
	}

	@Test
	public void saveBeforeThePictureCameSavesNothing() throws Exception {
		Map<String, Object> think = new HashMap<String, Object>();
		think.put("imgUrl", "/sddimg/UserFiles/thinking/seed3.jpg");
		Bundle bundle = new Bundle();
		bundle.putSerializable("think_info", (Serializable) think);
		// a slow server: the picture is still on its way while save is tapped
		synchronized (server.store()) {
			ImageShow page = start(ImageShow.class, new Intent().putExtra("bundle", bundle));
			page.findViewById(R.id.save_image).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("图片保存失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "sdd/save/seed3.jpg").exists());
	}
}
