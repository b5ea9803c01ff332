/*
 * Shows a user's profile page: either the signed-in user's own profile, or another user's when a
 * "bundle" extra carries a "lookuid". onCreate decides whose profile it is, sets up the header
 * back button, binds the views, and then loads the profile. Offline, it reads the UserShowInfo row
 * from the local ActiveAndroid table; online, it sends a network request. Each result reaches the
 * UI as a message to the handler: message 4 caches the map as a row and calls setUserInfo, which
 * fills the views and attaches the click listeners. The follow and unfollow requests report back
 * through messages 5 and 6, which rebuild the follow button through setGuanzhu.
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

import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.UserShowInfo;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.DataBaseUtil;
import com.dalrebex.sdd.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 用户中心
 */
public class TagUserInfo extends BaseActivity {

	private BaseApplication mApplication;
	/**
	 * Id of the profile being shown; sent as "lookuid", "auid" or "uid" depending on the request
	 * or target page.
	 */
	private String lookuid = null;// 查看人ID

	/**
	 * True only when no "lookuid" was passed in; onResume reloads the profile only in that case.
	 */
	private boolean isLoginUse = false;// 是否查看登录用户自己的中心

	/**
	 * Profile fields keyed by server names; filled by getDbUserinfo or by a successful network
	 * response before message 4 is posted.
	 */
	private Map<String, Object> mapInfo = null;// 用户信息

	private ImageView user_info_avatar = null;// 用户头像
	private Button user_info_avatar_btn = null;// 用户头像点击按钮
	private TextView user_info_name = null;// 用户名
	private TextView user_info_time = null;// 加入时间
	private Button user_info_atten = null;// 添加关注或者取消关注

	private TextView user_info_atten_txt = null;// 关注人数
	private TextView user_info_listener_txt = null;// 粉丝人数
	private TextView user_info_exp_txt = null;// 经验值

	private LinearLayout user_info_atten_lay = null;// 用户关注布局
	private LinearLayout user_info_listener_lay = null;//粉丝布局
	private LinearLayout user_info_exp_lay = null;// 经验值布局

	private Button user_info_public_btn = null;// 发表按钮
	private TextView user_info_public_num = null;// 发表数量
	private TextView user_info_public_txt = null;// 发表语意

	private Button user_info_agree_btn = null;// 认同按钮
	private TextView user_info_agree_num = null;// 认同数量
	private TextView user_info_agree_txt = null;// 认同语意

	private Button user_info_coll_btn = null;// 收藏按钮
	private TextView user_info_coll_num = null;// 收藏数量
	private TextView user_info_coll_txt = null;// 收藏语意

	private Button user_info_comm_btn = null;// 评论按钮
	private TextView user_info_comm_num = null;// 评论数量
	private TextView user_info_comm_txt = null;// 评论语意

	/**
	 * Built once in initDisplayImageOptions and reused for every avatar load.
	 */
	private DisplayImageOptions options;// 异步图片设置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_user_info);

		mApplication = (BaseApplication) getApplication();

		findBaseTopViewById();

		// Other pages pass the target id inside a Bundle stored under the extra "bundle", not as a
		// direct extra.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (null != bundle) {// 如果是从其他页面传入lookuid参数
			lookuid = bundle.getString("lookuid");

			isLoginUse = false;// 点击其他人头像进来了

			// 设置其他人传入用户信息
			voices_flip.setImageResource(R.drawable.head_back);
			voices_flip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Also reached when a bundle arrived without a "lookuid" string; the listener set here
		// then replaces the finish() listener set above.
		if (lookuid == null) {// 查看自己中心
			isLoginUse = true;
			lookuid = mApplication.sessionUser.getCurrentLoginId();
			
			voices_flip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The back button on the user's own profile does not close the page; it
					// broadcasts a request to open the left side menu.
					intent.setAction(Constant.MAIN_SIMPLE_SIDE);
					intent.putExtra("receiver_return", "open_left");
					
					sendBroadcast(intent);
				}
			});
		}

		// The views must be bound before loading starts, because message 4 ends in setUserInfo,
		// which writes to these view fields.
		initDisplayImageOptions();
		initView();// 初始化列表

		if (mApplication.offline) {// 如果无网络
			getDbUserinfo();
		} else {
			asynUserinfo();
		}
	}

	/**
	 * 初始化异步默认选项
	 */
	private void initDisplayImageOptions() {
		// Both the placeholder and the empty-URI case show the default avatar; RGB_565 uses 2
		// bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_avatar)
				.showImageForEmptyUri(R.drawable.user_avatar).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 初始化列表
	 */
	private void initView() {

		user_info_avatar = (ImageView) findViewById(R.id.user_info_avatar);
		user_info_avatar_btn = (Button) findViewById(R.id.user_info_avatar_btn);
		user_info_name = (TextView) findViewById(R.id.user_info_name);
		user_info_time = (TextView) findViewById(R.id.user_info_time);
		user_info_atten = (Button) findViewById(R.id.user_info_atten);

		user_info_atten_txt = (TextView) findViewById(R.id.user_info_atten_txt);
		user_info_listener_txt = (TextView) findViewById(R.id.user_info_listener_txt);
		user_info_exp_txt = (TextView) findViewById(R.id.user_info_exp_txt);
		
		user_info_atten_lay = (LinearLayout) findViewById(R.id.user_info_atten_lay);
		user_info_listener_lay = (LinearLayout) findViewById(R.id.user_info_listener_lay);
		user_info_exp_lay = (LinearLayout) findViewById(R.id.user_info_exp_lay);

		user_info_public_btn = (Button) findViewById(R.id.user_info_public_btn);
		user_info_public_num = (TextView) findViewById(R.id.user_info_public_num);
		user_info_public_txt = (TextView) findViewById(R.id.user_info_public_txt);

		user_info_agree_btn = (Button) findViewById(R.id.user_info_agree_btn);
		user_info_agree_num = (TextView) findViewById(R.id.user_info_agree_num);
		user_info_agree_txt = (TextView) findViewById(R.id.user_info_agree_txt);

		user_info_coll_btn = (Button) findViewById(R.id.user_info_coll_btn);
		user_info_coll_num = (TextView) findViewById(R.id.user_info_coll_num);
		user_info_coll_txt = (TextView) findViewById(R.id.user_info_coll_txt);

		user_info_comm_btn = (Button) findViewById(R.id.user_info_comm_btn);
		user_info_comm_num = (TextView) findViewById(R.id.user_info_comm_num);
		user_info_comm_txt = (TextView) findViewById(R.id.user_info_comm_txt);

		// 如果是本人查看
		if (mApplication.sessionUser.getLoginState()
				&& lookuid.equals(mApplication.sessionUser.getCurrentLoginId())) {
			// Own-profile mode needs an active login and a matching id; otherwise the labels
			// switch to third person and the menu is hidden with INVISIBLE, so it still keeps its
			// layout space.
			voices_menu.setImageResource(R.drawable.ico_at);// 设置编辑图标

			user_info_public_txt.setText("我发表的");
			user_info_agree_txt.setText("我认同的");
			user_info_coll_txt.setText("我收藏的");
			user_info_comm_txt.setText("我评论的");
		} else {
			user_info_public_txt.setText("他发表的");
			user_info_agree_txt.setText("他认同的");
			user_info_coll_txt.setText("他收藏的");
			user_info_comm_txt.setText("他评论的");
			// 屏蔽菜单按钮
			voices_menu.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 设置数据
	 */
	private void setUserInfo() {

		// Nothing is drawn or wired until mapInfo has been set.
		if (null != mapInfo) {
			// 头像
			String imageUrl = String.valueOf(mapInfo.get("headImg"));
			// String.valueOf turns a missing key into the text "null", so absent fields appear as
			// that literal here and in the labels below.
			imageLoader.displayImage(imageUrl, user_info_avatar, options);

			voices_topic_text.setText(String.valueOf(mapInfo.get("nickName")));// 设置用户名

			user_info_name.setText(String.valueOf(mapInfo.get("nickName")));// 设置用户名

			// Expects "experience" to hold an Integer; at or above the application's EXPERIENCE
			// threshold, the name uses the avatar_name colour, otherwise avatar_name_old.
			int experience = (Integer) mapInfo.get("experience");
			// 按经验值设置用户名颜色
			if (experience >= mApplication.EXPERIENCE) {
				user_info_name.setTextColor(getResources().getColor(
						R.color.avatar_name));
			} else {
				user_info_name.setTextColor(getResources().getColor(
						R.color.avatar_name_old));
			}

			// Keeps only the part before the first space, then appends "加入"; for example, "d1 t1"
			// shows "d1加入". The value must contain a space, because indexOf returning -1 would
			// make subSequence throw.
			user_info_time.setText(""
					+ String.valueOf(mapInfo.get("regTime")).subSequence(0,
							String.valueOf(mapInfo.get("regTime")).trim()
									.indexOf(" ")) + "加入");

			// Counts are shown exactly as the server or the cache supplied them, with no
			// formatting.
			user_info_atten_txt.setText(String.valueOf(mapInfo
					.get("attentioncount")));
			user_info_listener_txt.setText(String.valueOf(mapInfo
					.get("fanscount")));
			user_info_exp_txt.setText(String
					.valueOf(mapInfo.get("experience")));

			user_info_public_num.setText(String.valueOf(mapInfo
					.get("tinkingcount")));
			user_info_agree_num.setText(String.valueOf(mapInfo
					.get("selfiidentitycount")));
			user_info_coll_num.setText(String.valueOf(mapInfo
					.get("collectcount")));
			user_info_comm_num.setText(String.valueOf(mapInfo
					.get("commentcount")));

			// A value of 0 means the viewer does not follow this user; setGuanzhu treats any other
			// value as already following.
			int attention = (Integer) mapInfo.get("attention");

			// No follow button is shown on the user's own profile.
			if (lookuid == null || lookuid.equals(mApplication.sessionUser.getCurrentLoginId())) {
				user_info_atten.setVisibility(View.GONE);
			}else{
				user_info_atten.setVisibility(View.VISIBLE);
				
				setGuanzhu(attention);
			}

			// Runs on every message 4, so each reload replaces the listeners rather than adding
			// more.
			setViewListener();

		}

	}

	/**
	 * Resets all four tab buttons to the normal background, then highlights one: 0 is posts, 1
	 * agrees, 2 collections, 3 comments. Any other index leaves all four normal.
	 */
	private void onclickState(int index) {
		user_info_public_btn
				.setBackgroundResource(R.drawable.button_user_fl);
		user_info_agree_btn
				.setBackgroundResource(R.drawable.button_user_fl);
		user_info_coll_btn.setBackgroundResource(R.drawable.button_user_fl);
		user_info_comm_btn.setBackgroundResource(R.drawable.button_user_fl);

		switch (index) {
		case 0:// 发表
			user_info_public_btn
					.setBackgroundResource(R.drawable.text_background_pressed);
			break;
		case 1:// 认同
			user_info_agree_btn
					.setBackgroundResource(R.drawable.text_background_pressed);
			break;
		case 2:// 收藏
			user_info_coll_btn
					.setBackgroundResource(R.drawable.text_background_pressed);
			break;
		case 3:// 评论
			user_info_comm_btn
					.setBackgroundResource(R.drawable.text_background_pressed);
			break;
		}

	}

	/**
	 * 设置监听事件
	 */
	private void setViewListener() {

		// 编辑用户信息
		voices_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Opens the UpdateEmail page from the header menu; the menu is visible only on the
				// user's own profile.
				intent.setClass(getApplication(), UpdateEmail.class);

				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});

		// 设置关注用户信息
		user_info_atten_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getApplication(), TagSuperMan.class);
				
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				Bundle bundle = new Bundle();
				// TagSuperMan reads "type" 1 as the following list and 2 as the fans list, for the
				// user in "lookuid".
				bundle.putInt("type", 1);
				bundle.putString("lookuid", lookuid);
				intent.putExtra("bundle", bundle);
				
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});
		
		// 设置粉丝用户信息
		user_info_listener_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getApplication(), TagSuperMan.class);
				
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				bundle.putString("lookuid", lookuid);
				intent.putExtra("bundle", bundle);
				
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});
		
		// 设置经验用户信息
		user_info_exp_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// ExpShow receives no user id, unlike the other targets.
				intent.setClass(getApplication(), ExpShow.class);
				
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});

		// 发表按钮
		user_info_public_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onclickState(0);
				Intent intent = new Intent();
				intent.setClass(getApplication(), TagAllThink.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				Bundle bundle = new Bundle();
				// TagAllThink takes types 3 to 6 for posts, agrees, collections and comments, with
				// the id under "uid" rather than "lookuid".
				bundle.putInt("type", 3);
				bundle.putString("uid", lookuid);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);

			}
		});

		// 认同按钮
		user_info_agree_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickState(1);
				Intent intent = new Intent();
				intent.setClass(getApplication(), TagAllThink.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				Bundle bundle = new Bundle();
				bundle.putInt("type", 4);
				bundle.putString("uid", lookuid);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});

		// 收藏按钮
		user_info_coll_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickState(2);
				Intent intent = new Intent();
				intent.setClass(getApplication(), TagAllThink.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				Bundle bundle = new Bundle();
				bundle.putInt("type", 5);
				bundle.putString("uid", lookuid);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});

		// 评论按钮
		user_info_comm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickState(3);
				Intent intent = new Intent();
				intent.setClass(getApplication(), TagAllThink.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,
						R.anim.no_anim);

				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				bundle.putString("uid", lookuid);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_slide_right_in,
						R.anim.no_anim);
			}
		});

	}
	
	/**
	 * The attention value is captured by the listener, so each state change must call this again
	 * to swap both the button's style and its action. For example, after a successful follow,
	 * message 5 calls setGuanzhu(1), and the next click unfollows.
	 */
	private void setGuanzhu(final int attention) {
		// 设置关注按钮的样式（已经关注，未关注）
		if(attention==0){
	    	 user_info_atten.setBackgroundResource(R.drawable.button_follow_background);
        	 user_info_atten.setText("添加关注");
	    }else{
	    	 user_info_atten.setBackgroundResource(R.drawable.button_unfollow_background);
        	 user_info_atten.setText("取消关注");
	    }
		
		
		
		// 设置关注按钮
		user_info_atten.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				
				// A user who is not signed in is sent to Login with a slide-up animation instead
				// of a request.
				if (!mApplication.sessionUser.getLoginState()) {//如果没有登录 登录
					Intent intent = new Intent();
					intent.setClass(TagUserInfo.this, Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_up_in,R.anim.no_anim);
				}else{
					
					if(attention==0){//如果没有关注，关注
						asynAddFans();
					}else{//如果已经关注，点击取消关注
						asynDelFans();
					}
				}

			}
		});

	}

	/**
	 * 本地读取用户信息
	 */
	private void getDbUserinfo() {

		// Looks up the cached profile by userid; only the first matching row is used.
		List<UserShowInfo> listUserShowInfo = new Select()
				.from(UserShowInfo.class).where("userid = ?", lookuid).execute();
		if (null != listUserShowInfo && listUserShowInfo.size() > 0) {
			// 如果本地存在

			mapInfo = DataBaseUtil.UserShowInfoTOMap(listUserShowInfo.get(0));

			// A cache hit goes through the same message 4 path as network data, which deletes the
			// row and saves it again.
			handler.sendEmptyMessage(4);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			// With no network and no cached row, the user gets a toast and the views keep their
			// layout defaults.
			msg.obj = "请链接网络获取用户数据";
			handler.sendMessage(msg);
		}

	}

	/**
	 * 网络读取用户信息
	 */
	private void asynUserinfo() {

		// onStart shows the refresh indicator; every message the handler receives hides it again.
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {

				showRefresh();
			}

			@Override
			public void onFailure(int failureState) {

				// Only these two failure codes post a message; any other code posts nothing, so
				// the indicator stays visible.
				if (RequestListener.asyncError == failureState) {
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (null != bean) {
					// Server state "0" means success; any other state shows the server's message
					// in a toast through message 1.
					if (bean.getState().equals("0")) {// 成功返回内容

						mapInfo = bean.getBody();

						handler.sendEmptyMessage(4);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					// A null response is handled like a network error.
					handler.sendEmptyMessage(2);
				}
			}

		};

		// With an empty id, no request is sent.
		if (!StringUtil.isEmpty(lookuid)) {

			RequestParams params = new RequestParams();
			
			// 查看人ID
            if (mApplication.sessionUser.getLoginState()) {
            	// The viewer's id is sent only when signed in; "lookuid" is always sent.
            	params.put("uid", mApplication.sessionUser.getCurrentLoginId()); // 备注：可选参数
            }
			
			params.put("lookuid", lookuid); // 用户id（被访问者）

			mApplication.baseAsyncHandle.asynUserinfo(params, listener);

		}

	}
	
	/**
	 * 网络添加粉丝数据
	 */
	private void asynAddFans() {

		// On success, posts message 5, which shows a toast and switches the button to its unfollow
		// state.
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
				if (null != bean) {
					if (bean.getState().equals("0")) {// 成功返回内容

						Message msg = handler.obtainMessage();
						msg.what = 5;
						msg.obj = "关注成功";
						handler.sendMessage(msg);
						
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

		if (!StringUtil.isEmpty(lookuid)) {

			RequestParams params = new RequestParams();
			
			// 查看人ID
			params.put("luid", mApplication.sessionUser.getCurrentLoginId());
			
			params.put("auid", lookuid); // 用户id（被访问者）

			mApplication.baseAsyncHandle.asynAddFans(params, listener);

		}

	}
	
	/**
	 * 网络删除粉丝数据
	 */
	private void asynDelFans() {

		// On success, posts message 6, which shows a toast and switches the button back to its
		// follow state.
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
				if (null != bean) {
					if (bean.getState().equals("0")) {// 成功返回内容
						
						Message msg = handler.obtainMessage();
						msg.what = 6;
						msg.obj = "删除成功";
						handler.sendMessage(msg);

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

		if (!StringUtil.isEmpty(lookuid)) {

			RequestParams params = new RequestParams();
			
			// 查看人ID
			params.put("luid", mApplication.sessionUser.getCurrentLoginId());
			
			params.put("auid", lookuid); // 用户id（被访问者）

			mApplication.baseAsyncHandle.asynDelFans(params, listener);

		}

	}

	/**
	 * 处理器
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs before every case, so any message hides the refresh indicator. Codes: 1 is a
			// toast with text, 2 a network error, 3 a JSON error, 4 new profile data, 5 followed,
			// 6 unfollowed.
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
				// 保存到数据库

				if (mapInfo != null) {
					// Deletes any existing row with the same userid before saving, so the table
					// keeps at most one cached row per user.
					UserShowInfo userShowInfo = DataBaseUtil
							.mapToUserShowInfo(mapInfo);

					List<UserShowInfo> listUserShowInfo = new Select()
							.from(UserShowInfo.class)
							.where("userid = ?", userShowInfo.getUserId())
							.execute();
					if (null != listUserShowInfo && listUserShowInfo.size() > 0) {
						// 如果本地存在
						UserShowInfo userShowInfoGet = listUserShowInfo.get(0);
						userShowInfoGet.delete();
					}
					userShowInfo.save();
				}
				// 设置数据
				setUserInfo();

				break;
			case 5:
				
				Toast.makeText(getApplication(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				
				// The local button state flips without reloading the profile, so the follower
				// counts shown are not updated.
				setGuanzhu(1);// 刷新关注状态
				
				break;
			case 6:
				
				Toast.makeText(getApplication(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				
				// Restores the follow style and action after a successful unfollow.
				setGuanzhu(0);// 刷新关注状态
				
				break;
				
			}

		}
	};


	@Override
	protected void onResume() {

		// 根据用户登录状态决定查看中心标志
		if (mApplication.sessionUser.getLoginState() && isLoginUse) {
			// Reloads the user's own profile each time the page resumes while signed in, for
			// example after returning from Login or UpdateEmail. On first start this follows the
			// load in onCreate, so the profile is fetched twice.
			lookuid = mApplication.sessionUser.getCurrentLoginId();

			if (mApplication.offline) {// 如果无网络
				getDbUserinfo();
			} else {
				asynUserinfo();
			}
		}

		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-left exit animation on every close, including the one from the back
		// button.
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}

}
