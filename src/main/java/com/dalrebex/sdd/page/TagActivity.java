/*
 * Shows a single activity image whose URL comes from a stored preference and loads it through the
 * image loader on every resume. The top bar's menu icon becomes an entry point that opens
 * UpdateEmail for a logged-in user or Login otherwise. The flip control broadcasts the same
 * open_left request to receivers of Constant.MAIN_SIMPLE_SIDE. The display options are built once
 * in onCreate and reused by each load.
 */
package com.dalrebex.sdd.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.ProgramSetting;

/**
 * 活动信息
 */
public class TagActivity extends BaseActivity {
	private ImageView activity_image;
	private DisplayImageOptions options;
	private BaseApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_activity);
		mApplication=(BaseApplication) getApplication();
		findBaseTopViewById();
		initDisplayImageOptions();
		initView();
	}
	private void initDisplayImageOptions() {
		// The def_picture drawable is shown while loading and when the URI is empty; results are
		// cached in memory and on disc. RGB_565 stores 2 bytes per pixel instead of 4, at the cost
		// of alpha.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.def_picture)
				.showImageForEmptyUri(R.drawable.def_picture)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	private void initView() {
		// The shared top-bar menu button is made visible here and given this screen's icon.
		voices_menu.setVisibility(View.VISIBLE);
		voices_menu.setImageResource(R.drawable.ico_at);
		activity_image = (ImageView) findViewById(R.id.activity_image);
		voices_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login state chooses the target screen, and each branch sets its own slide-in
				// animation before starting it.
				if (mApplication.sessionUser.getLoginState()) {
					Intent intent = new Intent();
					intent.setClass(getApplication(), UpdateEmail.class);
					ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in, R.anim.no_anim);
					startActivity(intent);
				}else {
					Intent intent = new Intent();
					intent.setClass(getApplication(), Login.class);
					ActivityAnimationUtil.setAnimation(R.anim.bg_slide_up_in, R.anim.no_anim);
					startActivity(intent);
					// Only the Login branch also overrides the pending transition right after
					// startActivity.
					overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
				}
			}
		});
		voices_flip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Constant.MAIN_SIMPLE_SIDE);
				intent.putExtra("receiver_return", "open_left");
				sendBroadcast(intent);
			}
		});
	}
	private void loadImage() {
		// A missing key yields the default "1", which is still resolved through
		// getAbsoluteImageUrl like any stored path.
		String url=ProgramSetting.getPreference(getApplication()).getString(Constant.GET_NEW_ACTIVITY_URL, "1");
		if (url!=null) {
			// The refresh indicator is shown when loading starts and removed on both completion
			// and failure; a successful bitmap is set directly on activity_image.
			imageLoader.loadImage(BaseClient.getAbsoluteImageUrl(url), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					showRefresh();
					super.onLoadingStarted(imageUri, view);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					activity_image.setImageBitmap(loadedImage);
					delRefresh();
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					// On failure the user gets a network hint toast and any previously shown image
					// stays in place.
					Toast.makeText(getApplication(), "活动信息加载失败,请检查网络连接", Toast.LENGTH_SHORT).show();
					delRefresh();
					super.onLoadingFailed(imageUri, view, failReason);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
				}
			});
		}
	
	}
	@Override
	protected void onResume() {
		// Loading on every resume lets a changed URL preference take effect when the screen
		// returns, and the memory and disc caching avoids refetching an unchanged image.
		loadImage();
		super.onResume();
	}
}
