/*
 * Shows two entries fetched at random from the server side by side, each with its text and an
 * optional image, and lets the user pick one and submit that pick before the next pair is fetched.
 * asynRandom and asynApprove send requests, and their listeners turn each outcome into a numeric
 * message for the handler, which updates the UI and can chain into the next fetch. The fields
 * agreeState and approveid are shared between the top-right button and the handler, and they
 * decide whether the next press fetches a pair or submits a choice. A launch bundle holding aid
 * adds it to the first fetch and turns the top-left button into a back button.
 */
package com.dalrebex.sdd.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.StringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 标签PK类
 */
public class TagAgree extends BaseActivity {

	/**
	 * Built once in initDisplayImageOptions and reused for both image views, so it must exist
	 * before setViewInfo runs.
	 */
	private DisplayImageOptions options;

	private BaseApplication mApplication;

	// 一杯茶
	private TextView think_one = null;
	private Button select_one = null;

	// 一支笔
	private TextView think_two = null;
	private Button select_two = null;

	private ImageView think_one_image = null;
	private ImageView think_two_image = null;
	private LinearLayout think_one_lay = null;
	private LinearLayout think_two_lay = null;

	// 查看选择
	private TextView select_text = null;
	/**
	 * The pair currently shown. setViewInfo and asynApprove act only when it holds exactly two
	 * entries; any other size leaves the screen and the server untouched.
	 */
	private List<Map<String, Object>> mMap = null;
	/**
	 * Id of the chosen entry as a string; null or empty means nothing has been picked yet, and the
	 * handler resets it to null after a submission succeeds.
	 */
	private String approveid = null;
	/**
	 * True before a pair is shown or after a submission succeeded; set false by case 4 (pair
	 * displayed) and by asynApprove's onStart.
	 */
	private boolean agreeState = true;

	// 从标签进入时传入的id, 为空表示不是从标签进入
	private String aid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_agree);

		mApplication = (BaseApplication) this.getApplication();

		// The bundle is optional; without it aid stays null and the screen behaves as a plain
		// random PK.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			aid = bundle.getString("aid");
		}

		// Order matters: aid is read above before setViewListener checks it, the header and body
		// views are found before listeners use them, and the image options exist before any load.
		initDisplayImageOptions();
		findBaseTopViewById();
		initView();
		setViewListener();
		asynRandom();
	}

	private void initDisplayImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.def_picture)
				.showImageForEmptyUri(R.drawable.def_picture).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565);
		options = builder.build();
	}

	private void initView() {

		// 一杯茶
		think_one = (TextView) findViewById(R.id.think_one);
		select_one = (Button) findViewById(R.id.select_one);

		// 一支笔
		think_two = (TextView) findViewById(R.id.think_two);
		select_two = (Button) findViewById(R.id.select_two);

		// 查看选择
		select_text = (TextView) findViewById(R.id.select_text);

		think_one_image = (ImageView) findViewById(R.id.think_one_image);
		think_two_image = (ImageView) findViewById(R.id.think_two_image);

		think_one_lay = (LinearLayout) findViewById(R.id.think_one_lay);
		think_two_lay = (LinearLayout) findViewById(R.id.think_two_lay);

		// Uses the header views looked up by findBaseTopViewById just before.
		voices_topic_text.setText("选出最叨叨");
		voices_menu.setImageResource(R.drawable.head_next);

	}

	private void setViewListener() {
		voices_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every press drops aid, so only the very first fetch after launch is limited to
				// it.
				aid = null;
				// Example: a pair is shown (agreeState false) and the user tapped the first
				// button, so approveid holds its id and the choice is submitted; with nothing
				// picked a fresh pair is fetched instead, skipping this pair.
				if (agreeState) {
					asynRandom();
				} else {
					if (approveid == null || approveid.equals("")) {
						asynRandom();
					} else {
						asynApprove();
					}
				}
			}
		});

		// Checked once at setup, so clearing aid later does not change what this button does.
		if (StringUtil.isEmpty(aid)) {
			voices_flip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Asks a receiver registered for this action to open its left side panel;
					// nothing here waits for a reply.
					intent.setAction(Constant.MAIN_SIMPLE_SIDE);
					intent.putExtra("receiver_return", "open_left");
					sendBroadcast(intent);
				}
			});
		} else {
			voices_flip.setImageResource(R.drawable.head_back);
			voices_flip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// 查看选择
		select_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), AgreeShow.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_up_in, R.anim.no_anim);
				startActivity(intent);
			}
		});
	}

	private void setViewInfo() {
		// Listeners below are re-registered on every call and capture map01 and map02, so taps
		// always refer to the pair on screen.
		if (mMap != null && mMap.size() == 2) {
			Map<String, Object> map01 = mMap.get(0);
			Map<String, Object> map02 = mMap.get(1);

			// 一杯茶
			think_one.setText(String.valueOf(map01.get("cont")));
			// 一支笔
			think_two.setText(String.valueOf(map02.get("cont")));

			// Both buttons start unselected for a new pair.
			select_one.setBackgroundResource(R.drawable.approval_botton);
			select_two.setBackgroundResource(R.drawable.approval_botton);

			String imgUrl01 = String.valueOf(map01.get("imgUrl"));
			if (!StringUtil.isEmpty(imgUrl01)) {
				think_one_image.setVisibility(View.VISIBLE);
				// Relative image paths are turned into absolute URLs before loading; the stub
				// image shows while loading.
				imageLoader.displayImage(BaseClient.getAbsoluteImageUrl(imgUrl01),
						think_one_image, options);
				
				/**
				 * 进入图片显示
				 */
				think_one_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(TagAgree.this, ImageShow.class);
						Bundle bundle = new Bundle();
						// The whole entry map is handed over; the cast assumes the map the
						// response produced is Serializable.
						bundle.putSerializable("think_info",
								(Serializable) map01);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
			} else {
				think_one_image.setVisibility(View.GONE);
			}

			String imgUrl02 = String.valueOf(map02.get("imgUrl"));
			if (!StringUtil.isEmpty(imgUrl02)) {
				think_two_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(BaseClient.getAbsoluteImageUrl(imgUrl02),
						think_two_image, options);
				think_two_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(TagAgree.this, ImageShow.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("think_info",
								(Serializable) map02);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
			} else {
				think_two_image.setVisibility(View.GONE);
			}

			// Picking only highlights this button, un-highlights the other and records the id;
			// nothing is sent until the top-right button is pressed.
			select_one.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					select_two
							.setBackgroundResource(R.drawable.approval_botton);
					select_one
							.setBackgroundResource(R.drawable.approval_botton_select);
					approveid = String.valueOf(map01.get("id"));
				}
			});

			select_two.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					select_one
							.setBackgroundResource(R.drawable.approval_botton);
					select_two
							.setBackgroundResource(R.drawable.approval_botton_select);
					approveid = String.valueOf(map02.get("id"));
				}
			});

			// 一杯茶
			think_one_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the row opens the detail screen for this entry, passing its id as
					// tid.
					Intent intent = new Intent();
					intent.setClass(TagAgree.this.getApplication(),
							ThinkInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("tid", String.valueOf(map01.get("id")));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
			// 一支笔
			think_two_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TagAgree.this.getApplication(),
							ThinkInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("tid", String.valueOf(map02.get("id")));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Requests a pair for the logged-in user, adding aid when set. State "0" stores the body and
	 * posts 4, "112" posts 6, another state posts 1 with the server text, a null response posts 2;
	 * failures post 2 or 3 by type.
	 */
	private void asynRandom() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {
				showRefresh();
			}

			@Override
			public void onFailure(int failureState) {
				if (RequestListener.asyncError == failureState) {
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						// The body is used as a list of entry maps even though the response type
						// names a single map.
						mMap = (List<Map<String, Object>>) bean.getBody();
						handler.sendEmptyMessage(4);
					} else if (bean.getState().equals("112")) {
						handler.sendEmptyMessage(6);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		if (!StringUtil.isEmpty(aid)) {
			params.put("aid", aid);
		}
		mApplication.baseAsyncHandle.asynRandom(params, listener);
	}

	private void asynApprove() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {
				// Cleared as soon as submission starts, so a repeated press while waiting resends
				// rather than fetches.
				agreeState = false;
				showRefresh();
			}

			@Override
			public void onFailure(int failureState) {
				if (RequestListener.asyncError == failureState) {
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						handler.sendEmptyMessage(5);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};

		// Sends both shown ids as aid and bid plus the chosen id; without exactly two entries no
		// request is made and the listener is never used.
		if (mMap != null && mMap.size() == 2) {

			RequestParams params = new RequestParams();
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
			params.put("aid", String.valueOf(mMap.get(0).get("id")));
			params.put("bid", String.valueOf(mMap.get(1).get("id")));
			params.put("approveid", approveid);

			mApplication.baseAsyncHandle.asynApprove(params, listener);
		}
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main thread's looper
	 * and every UI update below runs there. Each message first hides the refresh indicator that
	 * the listeners' onStart showed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			delRefresh();
			switch (msg.what) {
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(getApplication(), "网络请求异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplication(), "json数据转换异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				/**
				 * 加载随机PK的标签信息
				 */
				agreeState = false;
				setViewInfo();
				break;
			case 5:
				/**
				 * 随机PK加载下一组标签信息
				 */
				agreeState = true;
				Toast.makeText(getApplication(), "PK完成,正在随机抽选下一组叨叨进行PK",
						Toast.LENGTH_SHORT).show();
				approveid = null;

				select_two
						.setBackgroundResource(R.drawable.approval_botton);
				select_one
						.setBackgroundResource(R.drawable.approval_botton);
				asynRandom();
				break;
			case 6:
				/**
				 * 没有标签可以参加
				 */
				think_one.setText("");
				think_two.setText("");
				select_one.setBackgroundResource(R.drawable.approval_botton);
				select_two.setBackgroundResource(R.drawable.approval_botton);
				select_one.setOnClickListener(null);
				select_two.setOnClickListener(null);
				think_one_image.setVisibility(View.GONE);
				think_two_image.setVisibility(View.GONE);
				think_one_lay.setOnClickListener(null);
				think_two_lay.setOnClickListener(null);
				Toast.makeText(getApplication(),
						"喝杯茶休息一下，已经没有可以参加PK的叨叨了", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Applies the slide-out animation on every close, including the back button and the header
		// back action.
		super.finish();
		// 关闭窗体动画显示
		this.overridePendingTransition(0, R.anim.bg_slide_left_out);
	}
}
