package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalrebex.sdd.page.TagActivity;
import com.dalrebex.sdd.util.ProgramSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The activity tab shows the latest activity picture. */
public class TagActivityTest extends AppTestBase {

	@Test
	public void latestActivityImage() throws Exception {
		// Nothing stored yet: the page asks for picture "1", which the server lacks.
		start(TagActivity.class, new Intent(app(), TagActivity.class));
		waitFor(() -> "活动信息加载失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));

		// As Desktop stores the answer of refreshActivity.htm.
		ProgramSetting.saveStringData("Get_New_Activity_url", server.store().activity.url);
		TagActivity page = start(TagActivity.class, new Intent(app(), TagActivity.class));
		ImageView image = page.findViewById(R.id.activity_image);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
