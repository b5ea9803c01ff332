/*
 * Shows a single post with its comments, and lets the user favourite, share, comment on or, as its
 * author, delete it. onCreate takes the post id from the launching bundle and builds a ListView.
 * The list's header is the post and its footer is a loading spinner. onCreate then starts two
 * requests, one for the post detail and one for the first page of comments. Each network callback
 * reports only by posting a numbered message to the single handler, so every view change happens
 * there: 12 binds the header, 4 appends a comment page, and 6 to 10 apply favourite and delete
 * results. Sharing goes through a lazily built bottom popup that sends to WeChat, QQ, SMS or the
 * clipboard.
 */
package com.dalrebex.sdd.page;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.ThinkInfoDb;
import com.dalrebex.sdd.page.adapter.ThinkCommentAdapter;
import com.dalrebex.sdd.util.DateUtil;
import com.dalrebex.sdd.util.ImageUtil;
import com.dalrebex.sdd.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's view state is filled in two stages. The launching intent supplies the ids, and
 * the detail response later supplies mapInfo, scene and iscollect. Because of this, most click
 * listeners are attached only after message 12 arrives.
 */
public class ThinkInfo extends BaseActivity {

	/** 
	 * 页面布局
	 * 
	 */
	private LinearLayout comment_layout=null;
	
	/** 
	 * 用户信息
	 * 
	 */
	private RelativeLayout think_user_info=null;
	
	/** 
	 * 用户头像
	 * 
	 */
	private ImageView think_list_avatar=null;
	
	/** 
	 * 头像按钮
	 * 
	 */
	private Button think_list_avatar_btn=null;
	
	/** 
	 * 用户昵称 
	 * 
	 */
	private TextView think_list_name=null;
	
	/** 
	 * 发表时间
	 * 
	 */
	private TextView think_list_time=null;
	
	/** 
	 * 文字
	 * 
	 */
	private TextView think_list_content=null;
	
	/** 
	 * 图片
	 * 
	 */
	private ImageView think_list_image=null;
	
	/** 
	 * 收藏按钮
	 * 
	 */
	private ImageButton think_love=null;
	
	/** 
	 * 评论按钮
	 * 
	 */
	private ImageButton think_message=null;
	
	
	/** 
	 * 分享按钮
	 * 
	 */
	private ImageButton think_share=null;
	
	
	/** 
	 * 赞同按钮
	 * 
	 */
	private Button think_num=null;
	
	/** 
	 * 添加评论
	 * 
	 */
	private TextView add_commnet=null;
	
	/** 
	 * 已经删除
	 * 
	 */
	private RelativeLayout del_show=null;
	
	/** 
	 * 当前发表的单个思维
	 * 
	 */
	private Map<String, Object> mapInfo=null;
	
	
	/** 
	 * 思维接口ID
	 * 
	 */
	private String tid=null;
	
	/** 
	 * 场景信息
	 * 
	 */
	private Map<String, Object> scene=null;

	/** 
	 * 分页下标
	 * 
	 */
	private int pageno=1;
	
	
	/** 
	 * 保存评论信息
	 * 
	 */
	private List<Map<String, Object>> mMap=null;
	
	/** 
	 * 底部加载更多
	 * 
	 */
	private View loadMore;
	
	/** 
	 * 插入到listview的view
	 * 
	 */
	private View thinkHead;
	
	/** 
	 * 列表
	 * 
	 */
	private ListView  mList;
	
	
	/** 
	 * 底部加载更多
	 * 
	 */
	private ProgressBar comment_progressbar;
	
	
	/** 
	 * 是否有数据
	 * 
	 */
	private boolean mIsHaveData=false;
	
	/** 
	 * 适配器
	 * 
	 */
	private ThinkCommentAdapter thinkCommentAdapter;
	
	/** 
	 * 应用程序类
	 * 
	 */
	private BaseApplication mApplication;
	
	/** 
	 * 收藏状态
	 * 
	 */
	private int iscollect=0;
	
	/** 
	 * 提示对话框
	 * 
	 */
	private Dialog noticeDialog;
	
	/** 
	 * QQ接口
	 * 
	 */
	private Tencent mTencent;
	
	/** 
	 * 发表位置
	 * 
	 */
	private int num=-1;
	
	/** 
	 * 头像显示配置
	 * 
	 */
	private DisplayImageOptions optionsAvatar;
	
	/** 
	 * 图片显示配置
	 * 
	 */
	private DisplayImageOptions optionsImage;
	
	/** 
	 * 从网络获取的图片
	 * 
	 */
	private Bitmap loadImage=null;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	
	/**
	 * The setup order matters. findBaseTopViewById must run before initView, which uses the
	 * inherited title bar views. The image options must exist before initList hands optionsAvatar
	 * to the adapter. initView must run before initList, which attaches the header and footer it
	 * inflates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.think_info);
		mApplication = (BaseApplication) getApplication();
		mTencent=getTencent();
		//微信接口
		api=getIWXAPI();
		// Without a bundle, tid stays null and both requests are sent with a null tid.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// A post passed in by the caller is used here only to get its id. mapInfo is replaced
			// by the server's copy when the detail request succeeds, and the header is drawn only
			// from that copy.
			mapInfo = (Map<String, Object>) bundle.getSerializable("think_info");
			if (mapInfo != null) {
				//得到思维ID
				tid=String.valueOf(mapInfo.get("id"));
			} else {
				//得到思维ID
				tid = bundle.getString("tid");
			}
			scene = (Map<String, Object>) bundle.getSerializable("scene_info");
			// num is not used on this screen except to be returned unchanged in the result when
			// the post is deleted (message 10).
			num = bundle.getInt("num",-1);

		}
		
		//初始化指定的标题栏，实现对Home、Back、Voice的管理和点击事件的监听
		findBaseTopViewById();
		initDisplayImageOptions();
		initView();
		initList();

		//获取思维详情和评论列表
		asyncGetThinkingInfo();
		// The detail and comment requests run at the same time, each showing the refresh indicator
		// on start. Their results can arrive in either order because they are handled by separate
		// message codes.
		getThinkingInfoList();
	}
	/**
	 * Both option sets show a placeholder drawable while loading and for an empty URI, cache in
	 * memory and on disc, and decode as RGB_565. RGB_565 uses two bytes per pixel instead of the
	 * four of ARGB_8888.
	 */
	private void initDisplayImageOptions(){
		//头像
		optionsAvatar = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_avatar)
				.showImageForEmptyUri(R.drawable.user_avatar)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		//图片
		optionsImage = new DisplayImageOptions.Builder().showStubImage(R.drawable.def_picture)
				.showImageForEmptyUri(R.drawable.def_picture)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 
	 * 初始化界面
	 * 
	 */
	private void initView(){
		comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
		// The header is inflated without a parent so initList can add it to the ListView as a
		// header view. Its child views are therefore looked up on thinkHead, not on the activity.
		thinkHead=LayoutInflater.from(this).inflate(R.layout.think_info_head, null);
		
		think_user_info = (RelativeLayout)thinkHead.findViewById(R.id.think_user_info);
		//头像
		think_list_avatar = (ImageView)thinkHead.findViewById(R.id.think_list_avatar);
		//头像按钮
		think_list_avatar_btn = (Button) thinkHead.findViewById(R.id.think_list_avatar_btn);
		//昵称
		think_list_name = (TextView) thinkHead.findViewById(R.id.think_list_name);
		//内容
		think_list_content = (TextView) thinkHead.findViewById(R.id.think_list_content);
		//时间
		think_list_time=(TextView) thinkHead.findViewById(R.id.think_list_time);
		//图片
		think_list_image = (ImageView) thinkHead.findViewById(R.id.think_list_image);
		//收藏
		think_love  = (ImageButton) thinkHead.findViewById(R.id.think_love);
		//评论
		think_message = (ImageButton) thinkHead.findViewById(R.id.think_message);
		//分享
		think_share = (ImageButton) thinkHead.findViewById(R.id.think_share);
		//赞同数
		think_num = (Button) thinkHead.findViewById(R.id.think_num);
		
		// The footer holds the progress bar that doubles as the paging flag. While it is visible,
		// the scroll listener will not request another page.
		loadMore=LayoutInflater.from(this).inflate(R.layout.message_item_loadmore, null);
		//滚动条
		comment_progressbar = (ProgressBar) loadMore.findViewById(R.id.comment_progressbar);
		//发表评论
		add_commnet = (TextView) findViewById(R.id.add_commnet);
		//帖子已删除
		del_show = (RelativeLayout) findViewById(R.id.del_show);
		//导航栏
		super.voices_menu.setImageResource(R.drawable.head_delete);
		// The back arrow calls finish, which runs the overridden finish below with its slide-out
		// animation.
		super.voices_flip.setImageResource(R.drawable.head_back);
		super.voices_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 
	 * 设置详情按钮事件
	 * 
	 */
	private void setViewListener(){
		//评论事件
		think_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both comment entry points open CommentPublish with request code 1.
				// onActivityResult matches that code to insert the new comment at the top of the
				// list.
				Intent intent =new Intent();
				intent.setClass(getApplication(), CommentPublish.class);
				
				Bundle bundle =new Bundle();
				bundle.putSerializable("think_info", (Serializable)mapInfo);
				
				bundle.putSerializable("scene_info", (Serializable)scene);
				intent.putExtra("bundle", bundle);
				//打开评论发表界面
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
			}
		});
		//底部评论
		add_commnet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(getApplication(), CommentPublish.class);
				
				Bundle bundle =new Bundle();
				bundle.putSerializable("think_info", (Serializable)mapInfo);
				
				bundle.putSerializable("scene_info", (Serializable)scene);
				intent.putExtra("bundle", bundle);
				//打开评论发表界面
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
			}
		});
		
		//分享
		think_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		
		//赞同
		think_num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user who is not the author opens TagAgree with the post id as aid.
				// The author, or anyone not logged in, opens AgreeShow instead.
				if(mApplication.sessionUser.getLoginState()){
					String uid=String.valueOf(mapInfo.get("userId"));
					String loginid=mApplication.sessionUser.getCurrentLoginId();
					if(!uid.equals(loginid)){
						Intent intent =new Intent();
						intent.setClass(getApplication(), TagAgree.class);
						Bundle bundle =new Bundle();
						bundle.putString("aid", String.valueOf(mapInfo.get("id")));
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
					}else{
						Intent intent =new Intent();
						intent.setClass(getApplication(), AgreeShow.class);
						startActivity(intent);
						overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
					}
				}else{
					Intent intent =new Intent();
					intent.setClass(getApplication(), AgreeShow.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
				}
			}
		});
	}


	/**
	 * This runs only from message 12, after the detail response has set mapInfo. It attaches the
	 * header listeners, shows the delete menu only to the author, and fills in author, time, text,
	 * agree count and image. If mapInfo is still null, it requests the detail again instead of
	 * binding.
	 */
	private void setUserInfo(){
		if(mapInfo!=null){
			setViewListener();
			// The delete menu appears only when the viewer is logged in and the logged-in id
			// equals the post's userId as text. Otherwise it is hidden, so the delete popup cannot
			// be reached.
			if(mApplication.sessionUser.getLoginState() && mApplication.sessionUser.getCurrentLoginId().equals(String.valueOf(mapInfo.get("userId")))){
				voices_menu.setVisibility(View.VISIBLE);
				voices_menu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDelPop();
					}
				});
			}else{
				voices_menu.setVisibility(View.GONE);
			}
			// When anonymity is 1, the avatar shows a fixed anonymous picture and is disabled, so
			// the profile link attached in the other branch is never set up.
			Integer anonymity=(Integer) mapInfo.get("anonymity");
			if(anonymity!=1){
				think_user_info.setVisibility(View.VISIBLE);

				String imageUrl = String.valueOf(mapInfo.get("headimg"));
				imageLoader.displayImage(imageUrl, think_list_avatar, optionsAvatar);

				think_list_avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//查看用户信息
						Intent intent =new Intent();
						intent.setClass(ThinkInfo.this, TagUserInfo.class);
						Bundle bundle =new Bundle();
						bundle.putString("lookuid", String.valueOf(mapInfo.get("userId")));

						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
				//用户昵称
				think_list_name.setText(String.valueOf(mapInfo.get("username")));

				Integer experience=(Integer)mapInfo.get("experience");
				// A name turns the highlight colour only when experience is present and at least
				// the application's EXPERIENCE threshold. A missing value uses the other colour.
				if(experience!=null && experience>=mApplication.EXPERIENCE){
					//经验达标
					think_list_name.setTextColor(getResources().getColor(R.color.avatar_name));
				}else{
					//经验未达标
					think_list_name.setTextColor(getResources().getColor(R.color.avatar_name_old));
				}
			}else{
				think_list_name.setText("匿名");
				think_list_avatar.setImageResource(R.drawable.anonymous_avatar);
				think_list_avatar.setEnabled(false);
			}

			//发表时间
			String time=DateUtil.getDistanceTime(String.valueOf(mapInfo.get("publishTime")), DateUtil.getSysDateTime());
			// The text comes from DateUtil, comparing the post's publishTime string with the
			// current system time.
			think_list_time.setText(time+"");;


			//内容
			think_list_content.setText(String.valueOf(mapInfo.get("cont")));
			//说说的点赞数
			String num = String.valueOf(mapInfo.get("eloNum"));
			// String.valueOf on a missing eloNum gives the four-letter text "null", which is
			// replaced by "0". A post without the key therefore shows 0 agrees.
			if(num==null || num.equals("null")){
				num="0";
			}
			think_num.setText(num);
			String imgUrl =  String.valueOf(mapInfo.get("imgUrl"));
			// Only a non-empty imgUrl shows the image view and loads the picture through the image
			// loader, using the absolute URL built by BaseClient.
			if(!StringUtil.isEmpty(imgUrl)){
				think_list_image.setVisibility(View.VISIBLE);
				imageLoader.loadImage(BaseClient.getAbsoluteImageUrl(imgUrl), optionsImage,
						new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The decoded bitmap is also kept in loadImage so a WeChat share
								// can use it as the thumbnail.
								loadImage=loadedImage;
								//设置图片
								think_list_image.setImageBitmap(loadedImage);
							}
						});

				//查看图片信息
				think_list_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//查看大图
						Intent intent =new Intent();
						intent.setClass(ThinkInfo.this, ImageShow.class);
						Bundle bundle =new Bundle();
						bundle.putSerializable("think_info", (Serializable)mapInfo);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						//动画
						overridePendingTransition(R.anim.fade_in, R.anim.no_anim);
					}
				});

			}
		}else {
			//发生了异常，或者非法进入页面，重新加载数据
			asyncGetThinkingInfo();
		}

	}


	/**
	 * Without a scene, the title reads "所有思维" and the background is left alone. With a scene, the
	 * title is the scene's title, and the bitmap the application returns for its imgGauss value
	 * becomes the comment layout's background.
	 */
	private void setScene(){
		if(scene==null){
			voices_topic_text.setText("所有思维");
		}else{
			voices_topic_text.setText(String.valueOf(scene.get("title")));
			Bitmap gaussBitmap = mApplication.getScenepager((String)scene.get("imgGauss")) ;
			Drawable blurredDrawable = new BitmapDrawable(gaussBitmap);	 
			comment_layout.setBackgroundDrawable(blurredDrawable);
		}
	}

	/**
	 * 设置收藏状态
	 * @param num 0未收藏 1 已收藏
	 */

	private void setIscollect(int num){
		// Each call replaces the heart's click listener, so the button toggles. State 0 shows the
		// plain heart, and a click adds a favourite. Any other value shows the red heart, and a
		// click removes the favourite. Both paths send a logged-out user to Login instead.
		if(num==0){
			think_love.setImageResource(R.drawable.ico_love);
			think_love.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断登陆状态，如果已经登录则收藏这条记录
					if(!mApplication.sessionUser.getLoginState()){
						Intent intent =new Intent();
						intent.setClass(ThinkInfo.this, Login.class);
						startActivity(intent);
						overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
					}else{
						//异步请求收藏
						asyncAddCollent();
					}
				}
			});
		}else{
			think_love.setImageResource(R.drawable.ico_love_red);
			//点击取消收藏
			think_love.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!mApplication.sessionUser.getLoginState()){
						Intent intent =new Intent();
						intent.setClass(ThinkInfo.this, Login.class);
						startActivity(intent);
						overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
					}else{
						asynDelCollent();
					}
				}
			});

		}
		// iscollect is updated last so it matches the icon and listener just installed. Messages 7
		// and 8 flip it to 1 and 0.
		iscollect=num;
	}

	/** 
	 * 初始化listVIew
	 * 
	 */
	private void initList(){
		// The header is added before setAdapter. getCount, used by the scroll listener, includes
		// the header and footer. For example, with 10 comments the count is 12 and the footer sits
		// at index 11.
		mList = (ListView) findViewById(R.id.comment_display);
		//详情头部
		mList.addHeaderView(thinkHead);
		//加载更多
		mList.addFooterView(loadMore);

		// The adapter receives this activity's handler, which lets it post messages such as 15
		// back to this screen.
		thinkCommentAdapter=new ThinkCommentAdapter(mApplication,this,this,optionsAvatar,imageLoader,handler);

		mList.setAdapter(thinkCommentAdapter);

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

				switch (scrollState) {
					// Paging is checked only when scrolling stops. A request goes out when the
					// last visible row is the footer, the last page was full, and no page is
					// already loading.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						//到底加载更多
						if(mList.getLastVisiblePosition()==(mList.getCount()-1)){
							// While the footer's progress bar shows, a page is still on its way.
							if(mIsHaveData && comment_progressbar.getVisibility()!=View.VISIBLE){
								// Selecting past the end keeps the footer in view so the newly
								// shown spinner can be seen. The spinner stays visible until the
								// handler hides it on the next message.
								mList.setSelection(mList.getCount());
								comment_progressbar.setVisibility(View.VISIBLE);
								//加载下一页评论
								getThinkingInfoList();
							}
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	
	/** 
	 * 获取思维详情
	 * 
	 */
	private void asyncGetThinkingInfo(){
		// This fetches the post detail. Its body supplies scene, iscollect and the post map, which
		// are then bound together through message 12. State "0" means success, "109" means the
		// post is gone (message 14), and any other state toasts the server's message.
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				showRefresh();
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						Map<String, Object> map= bean.getBody();
						if(map!=null){
							//请求成功
							scene=(Map<String, Object>) map.get("scene");
							// iscollect is cast to Integer and unboxed, so the response must carry
							// it as an integer.
							iscollect=(Integer)map.get("iscollect");
							mapInfo=(Map<String, Object>) map.get("thinking");
							
							handler.sendEmptyMessage(12);
						}
					}else if(bean.getState().equals("109")){
						handler.sendEmptyMessage(14);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		// uid is sent only for a logged-in user, so the favourite state in the reply depends on
		// who asks.
		RequestParams params= new RequestParams();
		params.put("tid", tid);
		if (mApplication.sessionUser.getLoginState()) {
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		}
		mApplication.baseAsyncHandle.asyncGetThinkingInfo(params, requestListener);
	}




	/** 
	 * 分页获取评论列表
	 * 
	 */
	private void getThinkingInfoList(){
		// This fetches one page of comments for pageno, 10 per page. A non-empty page is sent as
		// message 4, and an empty one as message 13.
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				showRefresh();
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						Map<String, Object> map= bean.getBody();
						if(map!=null){
							//请求成功
							Map<String, Object> page=(Map<String, Object>) map.get("page");
							if(page!=null){
								// mMap holds only the latest page, not the whole list. Message 4
								// copies it into the adapter, so it must be consumed before the
								// next page arrives.
								mMap=(List<Map<String, Object>>) page.get("data");
								if(mMap!=null){
									if(mMap.size()>0){
										
										// A full page of exactly 10 suggests more may follow. For
										// example, 10 rows set mIsHaveData to true and allow
										// another load, while 7 rows set it to false and stop
										// paging.
										if(mMap.size()==10){
											mIsHaveData=true;
										}else{
											mIsHaveData=false;
										}
										
										handler.sendEmptyMessage(4);
									}else{
										mIsHaveData=false;
										handler.sendEmptyMessage(13);
									}
								}
							}
						}
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params= new RequestParams();
		params.put("tid", tid);
		// pageno starts at 1 and rises only in message 4. Failed or empty loads therefore retry
		// the same page.
		params.put("pageno", String.valueOf(pageno));
		params.put("pagesize", String.valueOf(10));
		if(mApplication.sessionUser.getLoginState()){
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		}
		mApplication.baseAsyncHandle.asyncGetThinkingInfoList(params, requestListener);
	}


	/**
	 * This adds the post to the user's favourites. onStart posts message 5 rather than showing the
	 * indicator directly, and success is message 7, which switches the heart to its favourited
	 * state.
	 */
	private void asyncAddCollent(){
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				handler.sendEmptyMessage(5);
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						handler.sendEmptyMessage(7);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params= new RequestParams();
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		// The post id is read from mapInfo, so this must not run before the detail has been bound.
		// The heart listener is installed only by message 12 or later.
		params.put("tid", String.valueOf(mapInfo.get("id")));
		mApplication.baseAsyncHandle.asyncAddCollent(params, requestListener);
	}


	/**
	 * This is the mirror of asyncAddCollent, calling the remove endpoint. Success is message 8,
	 * which resets the heart to state 0.
	 */
	private void asynDelCollent(){
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				handler.sendEmptyMessage(5);
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						handler.sendEmptyMessage(8);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params= new RequestParams();
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		params.put("tid", String.valueOf(mapInfo.get("id")));
		mApplication.baseAsyncHandle.asynDelCollent(params, requestListener);
	}


	/**
	 * This deletes the whole post. Success is message 10, which clears the local ThinkInfoDb cache
	 * for tid and closes the screen with RESULT_OK.
	 */
	private void asynDelThinking(){
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				handler.sendEmptyMessage(5);
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						handler.sendEmptyMessage(10);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params= new RequestParams();
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		params.put("tid", String.valueOf(mapInfo.get("id")));
		mApplication.baseAsyncHandle.asynDelThinking(params, requestListener);
	}

	/** 
	 * 分享成功
	 * 
	 */
	private void asynShare(){
		// This tells the server a share happened. It sends nothing when logged out. On success it
		// toasts "分享成功" through message 1.
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				handler.sendEmptyMessage(5);
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = "分享成功";
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		if(mApplication.sessionUser.getLoginState()){
			RequestParams params= new RequestParams();
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
			params.put("tid", String.valueOf(mapInfo.get("id")));
			mApplication.baseAsyncHandle.asynShare(params, requestListener);
		}

	}


	/** 
	 * 删除评论
	 * 
	 */
	private void delCommentInfo(String cid,final int position){
		// This deletes one comment by id. position is final so the callback can return it in
		// message 6, which removes the same row from the adapter.
		RequestListener<Resp<Map<String, Object>>> requestListener =new RequestListener<Resp<Map<String, Object>>>(){
			@Override
			public void onStart() {
				handler.sendEmptyMessage(5);
			}
			
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError==failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError==failureState){
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean!=null){
					if(bean.getState().equals("0")){
						Message msg = handler.obtainMessage();
						msg.what = 6;
						msg.obj = position;
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params= new RequestParams();
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		params.put("cid", cid);
		mApplication.baseAsyncHandle.asyncDelComment(params, requestListener);
	}
	
	/** 
	 * 监听
	 * 
	 */
	Handler handler = new Handler(){
        // The handler is created along with the activity, so it runs on the main thread. Network
        // and SDK callbacks post here instead of touching views themselves. Unknown codes such as
        // 0 still reach the shared steps at the top.
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Every message, including errors and the unmatched code 0, clears the refresh
            // indicator and hides the footer spinner. Hiding the spinner is what lets the scroll
            // listener request the next page again.
            delRefresh();
            comment_progressbar.setVisibility(View.GONE);
            switch (msg.what) {
			case 1:
				String message=(String) msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(getApplication(), "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				//异常消息
				Toast.makeText(getApplication(), "json数据转换异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			// The page is appended and then pageno advances. The next scroll load asks for the
			// following page, and the empty-comment prompt stays hidden once any comment is shown.
			case 4:
				//请求成功
				//评论列表
			    thinkCommentAdapter.addItemList(mMap);
				//刷新适配器
			    thinkCommentAdapter.notifyDataSetInvalidated();
			    //隐藏发表评论按钮
			    add_commnet.setVisibility(View.GONE);
				//页码自动加1
				pageno++;
				break;
			case 5:
				showRefresh();
				break;
			// obj is the adapter position passed through delCommentInfo. It is removed from the
			// adapter only after the server confirms.
			case 6:
				//删除评论成功
				final Integer position= (Integer) msg.obj;
				thinkCommentAdapter.remove(position);
				thinkCommentAdapter.notifyDataSetInvalidated();
				Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				//收藏
				Toast.makeText(getApplication(), "收藏成功", Toast.LENGTH_SHORT).show();
				setIscollect(1);
				break;
			case 8:
				//删除收藏
				Toast.makeText(getApplication(), "删除收藏成功", Toast.LENGTH_SHORT).show();
				setIscollect(0);
				break;
			// After the local rows for tid are deleted, the caller receives num in a bundle so it
			// can update its own list.
			case 10:
				//删除思维
				Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
				//删除本地缓存
				new Delete().from(ThinkInfoDb.class).where("tid = ?",tid).execute();
				Intent intent =new Intent();
				Bundle bundle =new Bundle();
				bundle.putInt("num", num);
				intent.putExtra("bundle", bundle);
				// num is handed back as it came in, or -1 if it was not passed.
				setResult(RESULT_OK, intent);
				finish();
				break;
			// This arrives after a successful QQ share. showPop toggles, so it closes the share
			// panel if it is still open.
			case 11:
				//分享成功，切换分享框
				showPop();
				break;
			// The favourite state is applied before the header, which is bound before the scene,
			// all from values the detail response stored just before posting 12.
			case 12:
				setIscollect(iscollect);
				setUserInfo();
				setScene();
				break;
			// The "add comment" prompt appears only when the first page is empty. An empty later
			// page just ends paging.
			case 13:
				//没有数据
				if(pageno==1){
					//如果刚好没有评论
					add_commnet.setVisibility(View.VISIBLE);
				}
				break;
			// State 109 replaces the list and the comment prompt with the deleted notice.
			case 14:
				//已经删除
				mList.setVisibility(View.GONE);
				add_commnet.setVisibility(View.GONE);
				del_show.setVisibility(View.VISIBLE);
				break;
			// obj is an adapter position. The comment's id is looked up at that position and a
			// delete request is started, whose success returns as message 6 with the same
			// position.
			case 15:
				//删除指定位置的评论
				Integer index = (Integer) msg.obj;
				Map<String, Object> map = thinkCommentAdapter.getItem(index);
				delCommentInfo(String.valueOf(map.get("id")), index);
				break;
            }
        }
    };
    
    
    /**
     * Request code 1 with RESULT_OK is a comment that was just published. The code reads it from
     * comment_info in the returned bundle and places it first in the list.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK && requestCode == 1) {
            //评论发表界面返回
		   Bundle bundle =data.getBundleExtra("bundle");
		   if(bundle!=null){
			   Map<String, Object> map=(Map<String, Object>) bundle.getSerializable("comment_info");
			   thinkCommentAdapter.addTopItem(map);
			   //刷新适配器
  			   thinkCommentAdapter.notifyDataSetInvalidated();
  			   add_commnet.setVisibility(View.GONE);
		   }
    	}
    	// Every result is also passed to the Tencent SDK so its own login and share callbacks can
    	// finish.
    	if(mTencent !=null){
    		mTencent.onActivityResult(requestCode, resultCode, data) ;
    	}
    }
     
    
    /** 
	 * 删除弹窗
	 * 
	 */
	private View PopupViewDel = null ;
	/**
	 * The delete popup and its views are created once on first use and reused afterwards.
	 */
	private PopupWindow popupWindowDel = null ;
	private Button but_ok=null;
	private Button but_cancel=null;
	private TextView txt_message=null;
    
	private void setPopupDelWindow(){
		PopupViewDel = getLayoutInflater().inflate(R.layout.pop_del_think, null, false);
		popupWindowDel = new PopupWindow(PopupViewDel, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		popupWindowDel.setFocusable(true) ;//解决popwindow获取不了焦点
        popupWindowDel.setOutsideTouchable(true) ;//点击外部关闭
		// The empty BitmapDrawable background is what lets an outside touch dismiss the window on
		// older platform versions. setOutsideTouchable alone does not do this there.
		popupWindowDel.update();
		//点击空白处时，隐藏掉pop窗口
		popupWindowDel.setBackgroundDrawable(new BitmapDrawable());
		//弹出动画
		popupWindowDel.setAnimationStyle(R.style.ModePopupdownAnimation);		
		setDelPopListener();
	}
	/**
	 * Each call toggles, dismissing the popup when it is showing and otherwise showing it at the
	 * bottom of the window, anchored to the list.
	 */
	private void showDelPop(){
		if(popupWindowDel == null){
			setPopupDelWindow();
		}		
		if( popupWindowDel.isShowing() ){
			popupWindowDel.dismiss();
		}else{
			popupWindowDel.showAtLocation(mList, Gravity.BOTTOM, 0, 0) ;//需要指定Gravity，默认情况是center.
		}
	}
	
	
	
	/**
	 * OK closes the popup before starting the delete request, so it cannot be tapped twice while
	 * the popup stays open. Cancel only closes it.
	 */
	private void setDelPopListener(){
		but_ok=(Button) PopupViewDel.findViewById(R.id.but_ok);
		but_cancel=(Button) PopupViewDel.findViewById(R.id.but_cancel);
		txt_message=(TextView) PopupViewDel.findViewById(R.id.txt_message);
		txt_message.setText("删除当前叨叨");
		but_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindowDel.isShowing()){
					popupWindowDel.dismiss();
		   	 	}
				asynDelThinking();
			}
		});
		
		
		but_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindowDel.isShowing()){
					popupWindowDel.dismiss();
		   	 	}
			}
		});
	}
	
	
	/**
	 * 分享PopupWindow设置
	 * 
	 */
	private View PopupView = null ;
	/**
	 * The share popup follows the same lazy, build-once pattern as the delete popup.
	 */
	private PopupWindow popupWindow = null ;
	
	private Button share_wein=null;
	private Button share_wein_py=null;
	private Button share_qq=null;
	private Button share_message=null;
	private Button share_copy=null;
	private Button share_cancel=null;
	
	private void setPopupWindow(){
		PopupView = getLayoutInflater().inflate(R.layout.pop_share_think, null, false);
		popupWindow = new PopupWindow(PopupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true) ;//解决popwindow获取不了焦点
        popupWindow.setOutsideTouchable(true) ;//点击外部关闭
		popupWindow.update();
		//点击空白处时，隐藏掉pop窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//弹出动画
		popupWindow.setAnimationStyle(R.style.ModePopupdownAnimation);		
		setPopListener();
	}
	/**
	 * Share actions call showPop again when done, which closes the panel because it is showing.
	 */
	private void showPop(){
		if(popupWindow == null){
			setPopupWindow();
		}		
		if( popupWindow.isShowing() ){
			popupWindow.dismiss();
		}else{
			popupWindow.showAtLocation(mList, Gravity.BOTTOM, 0, 0) ;//需要指定Gravity，默认情况是center.
		}
	}
	
	
	private void setPopListener(){
		share_wein=(Button) PopupView.findViewById(R.id.share_wein);
		share_wein_py=(Button) PopupView.findViewById(R.id.share_wein_py);
		share_qq=(Button) PopupView.findViewById(R.id.share_qq);
		share_message=(Button) PopupView.findViewById(R.id.share_message);
		share_copy=(Button) PopupView.findViewById(R.id.share_copy);
		share_cancel=(Button) PopupView.findViewById(R.id.share_cancel);
		share_wein.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShareToWeixin(1);
			}
		});
		
		share_wein_py.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShareToWeixin(2);
			}
		});
		
		share_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShareToQQ02();
			}
		});
		share_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String cont = String.valueOf(mapInfo.get("cont"));
				// SMS text is capped at 50 characters of content. For example, 120 characters
				// become the first 50 plus "..." and the app link, while 30 characters get a space
				// and the link appended in full.
				if(cont.length()>50){
					cont=String.valueOf(mapInfo.get("cont")).substring(0,50);
					cont=cont+"... http://m.shareapp.example/app";
				}else{
					cont=cont+" http://m.shareapp.example/app";
				}


				// ACTION_SENDTO with an empty smsto: URI opens a messaging app with no recipient,
				// prefilled through the sms_body extra.
				Uri smsToUri = Uri.parse("smsto:"); 

				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

				mIntent.putExtra("sms_body", cont);
				startActivity(mIntent);
				showPop();

			}
		});
		
		share_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cont = String.valueOf(mapInfo.get("cont"));
				// The clipboard text is the post content with a fixed suffix, set through the
				// platform's ClipboardManager.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(cont+" @神叨叨"); 
				
				Toast.makeText(getApplication(), "叨叨已复制", Toast.LENGTH_SHORT).show();
				showPop();
			}
		});
		
		
		share_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
	}


	//分享到微信
	private void doShareToWeixin(int shareType){
		// This shares a webpage object titled with the app name and described by the post text.
		// Nothing happens if the WeChat API was not obtained.
		if (api != null) {
			//初始化一个WXWebpageObject，填写url
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl="http://www.baidu.com";
			//用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "神叨叨";
			msg.description=String.valueOf(mapInfo.get("cont"));

			//缩略图：没有加载到图片时使用应用图标
			if (loadImage==null) {
				// Without a loaded post image, the launcher icon becomes the thumbnail. Otherwise
				// the bitmap saved by the image loader callback is used.
				Bitmap thumb = BitmapFactory.decodeResource( getResources(),R.drawable.ic_launcher);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			}else{
				msg.thumbData = ImageUtil.bmpToByteArray(loadImage, true);
			}


			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// shareType 1 sends to a chat and 2 to the timeline. Any other value leaves req.scene
			// at its default.
			if (shareType == 1) {
				//会话
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}else if(shareType == 2){
				//朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
			//分享结束，关闭下面的弹出
			showPop();
		}


	}
	
	/**
	 * The transaction id is the type followed by the current time in milliseconds. A null type
	 * gives the millisecond count alone.
	 */
	private String buildTransaction(String type){
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}


	/**
	 * This shares through the QQ share screen. Only a cancel clears the indicator, toggles the
	 * panel and reports the share. Complete and error only print.
	 */
	private void doShareToQQ(){
		if(mTencent !=null){
			Bundle bundle = new Bundle();
			bundle.putString("title", "神叨叨");

			String imgUrl =  String.valueOf(mapInfo.get("imgUrl"));
			if(!StringUtil.isEmpty(imgUrl)){
				//存在图片
				bundle.putString("imageUrl", BaseClient.getAbsoluteImageUrl(imgUrl));
			}
			bundle .putString("targetUrl", "http://3g.baidu.com/");
			bundle .putString("summary", String.valueOf(mapInfo.get("cont")));
			bundle.putString("appName", "神叨叨");
			bundle .putString("site", "神叨叨");
			bundle .putString("nswb", "1");
			showRefresh();
			mTencent.shareToQQ(this, bundle , new BaseUiListener(){

				@Override
				public void onComplete(JSONObject response) {
					System.out.println("onComplete: " + response.toString());
				}

				@Override
				public void onError(UiError e) {
					System.out.println("shareToQQ: " + "onError code:" + e.errorCode
							+ ", msg:" + e.errorMessage + ", detail:"
							+ e.errorDetail);
				}

				@Override
				public void onCancel() {
					System.out.println("shareToQQ: " + "onCancel");
					delRefresh();
					showPop();
					asynShare();
				}
				
			});
		}else{
			Toast.makeText(getApplication(), "请登录后再继续操作", Toast.LENGTH_SHORT).show();
		}
	}

	
	
	
	//分享到QQ(对应REST API分享)
	private void doShareToQQ02(){

		// This posts through the QQ REST share endpoint asynchronously. The result comes back in
		// BaseApiListener, which closes the indicator and panel. A null Tencent instance instead
		// asks the user to log in.
		if(mTencent !=null){
			showRefresh();
			final Bundle bundle = new Bundle();
			bundle .putString("title", "神叨叨");
			String imgUrl =  String.valueOf(mapInfo.get("imgUrl"));
			if(!StringUtil.isEmpty(imgUrl)){
				//存在图片
				bundle.putString("images", BaseClient.getAbsoluteImageUrl(imgUrl));
			}
			bundle .putString("url", "http://shareapp.example");
			String cont = String.valueOf(mapInfo.get("cont"));
			// The summary is capped at 75 characters. For example, 100 characters become the first
			// 75 plus "...", and shorter text is sent whole.
			if(cont.length()>75){
				cont=String.valueOf(mapInfo.get("cont")).substring(0,75);
				cont=cont+"...";
			}
			bundle.putString("summary", cont);
			bundle.putString("site", "神叨叨");
			bundle.putString("appName", "神叨叨");
			bundle.putString("fromurl", "http://shareapp.example");
			bundle.putString("nswb", "1");
			mTencent.requestAsync("share/add_share", bundle, "POST", new BaseApiListener("add_share", false),
					null);
		}else{
			Toast.makeText(getApplication(), "请登录后再继续操作", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	// 用于登录时 做的监听
	private class BaseUiListener implements IUiListener {

		/**
		 * These callbacks only print. They give no user feedback and post nothing to the handler.
		 */
		@Override
		public void onComplete(JSONObject response) {
			System.out.println("onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			System.out.println("onError: " + "code:" + e.errorCode
					+ ", msg:" + e.errorMessage + ", detail:"
					+ e.errorDetail);
		}

		@Override
		public void onCancel() {
			System.out.println("onCancel");
		}
	}
	
	
	
	
	
	/**
	 * This handles replies from Tencent requestAsync. A successful reply triggers the share
	 * bookkeeping. Most failures only print, and only a missing network is reported to the user.
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		/**
		 * scope is passed to reAuth, and needReAuth decides whether error 100030 triggers it. The
		 * share call passes false, so it never re-authenticates.
		 */
		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		/**
		 * doComplete runs first to check for the re-auth code. Then ret 0 posts 0 to clear the
		 * indicator, posts 11 to close the panel and reports the share to the server. Any other
		 * ret only clears the indicator.
		 */
		@Override
		public void onComplete(final JSONObject response, Object state) {
			doComplete(response, state);
			try {
				if(response.getInt("ret")==0) {
					handler.sendEmptyMessage(0);
					//显示分享框
					handler.sendEmptyMessage(11);
					asynShare();
				}else{
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) { 
				e.printStackTrace();

			}
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				// Code 100030 starts re-authorisation, but only when mNeedReAuth is set.
				if (response.getInt("ret") == 100030) {
					if (mNeedReAuth) {
						Runnable r = new Runnable() {
							public void run() {
								mTencent.reAuth(ThinkInfo.this, mScope, new BaseUiListener());
							}
						}; 
						// reAuth goes through runOnUiThread so it starts from the main thread,
						// whichever thread delivered this callback.
						runOnUiThread(r);
					}
				}
			} catch (JSONException e) { 
				e.printStackTrace();
				Log.e("toddtest", response.toString());
			}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			System.out.println("IRequestListener.onIOException:" + e.getMessage());
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				Object state) {
			System.out.println("IRequestListener.onMalformedURLException " + e.toString());
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			System.out.println("IRequestListener.onJSONException:" + e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			System.out.println("IRequestListener.onConnectTimeoutException:" + e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			System.out.println("IRequestListener.SocketTimeoutException:" + e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			System.out.println("IRequestListener.onUnknowException:" + e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			System.out.println("IRequestListener.HttpStatusException:" + e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			System.out.println("IRequestListener.onNetworkUnavailableException:" + e.getMessage());
			//请求失败
			handler.sendEmptyMessage(2);
		}
	}
	
	
	/**
	 * Every close of this screen, from the back arrow or after a deletion, plays the slide-left
	 * exit animation because the transition is set right after super.finish.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}
}
