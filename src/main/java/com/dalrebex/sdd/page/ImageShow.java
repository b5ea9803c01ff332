package com.dalrebex.sdd.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.ui.blureffect.ImageUtils;
import com.dalrebex.sdd.ui.gestureimageview.GestureImageView;
import com.dalrebex.sdd.util.FileUtil;

import java.io.File;
import java.util.Map;

/**
 * 图片展示页面
 * */
public class ImageShow extends BaseActivity {
	/* image */
	private GestureImageView think_image = null;
	private ProgressBar think_load_image = null;
	private Button save_image = null;
	private Map<String, Object> mapInfo = null;
	private DisplayImageOptions options;
	private BaseApplication mApplication;
	private Bitmap showBitmap = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.image_show);
		mApplication = (BaseApplication) getApplication();
		initDisplayImageOptions();
		// Data arrives in an extra named "bundle", which may hold a bitmap, a map with "imgUrl",
		// or both. With no bundle the page shows nothing and the save button gets no listener.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			mapInfo = (Map<String, Object>) bundle.getSerializable("think_info");
			showBitmap = bundle.getParcelable("image_bitmap");
		}
		initView();
		setView();
	}

	/** 初始化图片 options */
	private void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.def_picture)
				.showImageForEmptyUri(R.drawable.def_picture).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	/** 初始化页面信息 */
	private void initView() {
		think_image = (GestureImageView) findViewById(R.id.think_image);
		save_image = (Button) findViewById(R.id.save_image);
		think_load_image = (ProgressBar) findViewById(R.id.think_load_image);
		if (showBitmap != null) {
			think_image.setImageBitmap(showBitmap);
		}
	}

	/** 给页面各组件赋值 */
	private void setView() {
		// The loader and the save button are wired only when the map is present. A page opened
		// with just a bitmap shows it but offers no save action.
		if (mapInfo != null) {// 从想法来的
			// 设置背景图
			String imgUrl = String.valueOf(mapInfo.get("imgUrl"));
			think_load_image.setVisibility(View.VISIBLE);
			imageLoader.loadImage(BaseClient.getAbsoluteImageUrl(imgUrl), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Keep the loaded bitmap so the save thread writes what is on screen. It
					// replaces any bitmap passed in.
					showBitmap = loadedImage;
					think_image.setImageBitmap(loadedImage);
					think_load_image.setVisibility(View.GONE);
				}
			});

			// save image
			save_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					think_load_image.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String imageUrl = (String) mapInfo.get("imgUrl");
							// The file name is the URL tail after the last slash, so ".../a/b.jpg"
							// gives "b.jpg". An existing file of that name is kept, and the saved
							// message is still sent. Before the picture has loaded there is no
							// bitmap, so nothing is written and the failure is reported.
							String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
							File imageFile = new File(FileUtil.getDirectory("/sdd/save/") + imageName); // 要保存图片的图片名字
							boolean saved = imageFile.exists();
							if (imageFile.exists() == false) {
								saved = ImageUtils.storeImage(showBitmap, imageFile);
							}
							// The toast and view changes must run on the UI thread, so the worker
							// reports through the handler with what = 1 (saved) or 2 (failed) and the
							// text in obj.
							Message msg = handler.obtainMessage();
							msg.what = saved ? 1 : 2;
							msg.obj = saved ? "图片已保存(" + FileUtil.getDirectory("sdd/save/") + ")文件夹" : "图片保存失败,请稍后重试";
							handler.sendMessage(msg);
						}
					}).start();
				}
			});
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
				save_image.setBackgroundResource(R.drawable.icon_save_active);
				think_load_image.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(getApplication(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				// A picture still loading keeps the bar until its listener hides it.
				if (showBitmap != null) {
					think_load_image.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so this page fades out instead of using the default
		// transition.
		overridePendingTransition(0, R.anim.fade_out);
	}
}
