/*
 * About screen that hides the top menu icon and shows a marker image only while the application's
 * newApp flag is set. It wires three buttons: one sends a broadcast to receivers of
 * Constant.MAIN_SIMPLE_SIDE, one opens ServiceTerms, and one runs an update check on a worker
 * thread. The marker's visibility is set in initView and set again on every onResume.
 */
package com.dalrebex.sdd.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.UpdateManager;

public class TagAbout extends BaseActivity {
	private BaseApplication mApplication;
	private Button update_btn = null;
	private Button sevice_btn = null;
	private ImageView new_app_ioc = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set first because initView looks up its buttons and image with
		// findViewById, which needs the inflated layout.
		setContentView(R.layout.tag_about);
		mApplication=(BaseApplication) getApplication();
		findBaseTopViewById();
		initView();
		setViewListener();
	}

	private void initView() {
		voices_menu.setVisibility(View.GONE);
		update_btn = (Button) findViewById(R.id.update_btn);
		sevice_btn = (Button) findViewById(R.id.sevice_btn);
		new_app_ioc = (ImageView) findViewById(R.id.new_app_ioc);
		if (mApplication.newApp) {
			new_app_ioc.setVisibility(View.VISIBLE);
		}else {
			new_app_ioc.setVisibility(View.GONE);
		}

	}

	private void setViewListener() {
		voices_flip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Constant.MAIN_SIMPLE_SIDE);
				// The extra tells receivers of MAIN_SIMPLE_SIDE to act on "open_left"; the
				// broadcast carries no other data.
				intent.putExtra("receiver_return", "open_left");
				sendBroadcast(intent);
			}
		});
		sevice_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TagAbout.this, ServiceTerms.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_up_in, R.anim.no_anim);
				startActivity(intent);
			}
		});
		update_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// Looper.prepare gives this worker thread a message queue before
						// UpdateManager is built on it. Looper.loop then blocks the thread until
						// its looper is quit, so the quit call on the next lines runs only after
						// the loop has already ended.
						Looper.prepare();
						UpdateManager upData = new UpdateManager(TagAbout.this,
								TagAbout.this, update_btn, null,mApplication);
						upData.checkUpdate();
						Looper.loop();
						Looper.myLooper().quit();
					};
				}.start();
			}
		});
	}

	@Override
	protected void onResume() {
		// newApp is read again on each resume so the marker follows any change made while the
		// activity was in the background.
		if (mApplication.newApp) {
			new_app_ioc.setVisibility(View.VISIBLE);
		}else {
			new_app_ioc.setVisibility(View.GONE);
		}
		super.onResume();
	}
}
