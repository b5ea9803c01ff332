/*
 * A screen that shows a paged feed of "think" items for one chosen scene, laid over a clear image
 * and a blurred copy of it that respond to scrolling. getThinkList sends the request, using
 * pageno, type and the current scene. Its listener turns each reply into a handler message code,
 * and handleMessage updates the list adapter and advances pageno. A scene picker popup is built on
 * first use. Its grid fills from a server request, or from the local SceneInfo table when offline.
 * Picking a different scene resets paging and reloads.
 */
package com.dalrebex.sdd.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.SceneInfo;
import com.dalrebex.sdd.page.adapter.AllThinkListAdapter;
import com.dalrebex.sdd.page.adapter.PopThinkSenceAdapter;
import com.dalrebex.sdd.ui.blureffect.ImageUtils;
import com.dalrebex.sdd.ui.gridview.PullToRefreshView;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.DataBaseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注
 */
public class TagAttenThink extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private ListView mList;
	private PullToRefreshView mPullToRefreshView;
	private View headerView;
	private View loadMore;
	private ImageView mBlurredImage;
	private ImageView mNormalImage;
	/**
	 * Replaced in onCreate by half the screen height. It is both the height of the list's blank
	 * header and the scroll distance that sets the blur.
	 */
	private int TOP_HEIGHT = 500;
	
	private AllThinkListAdapter allThinkListAdapter;
	private BaseApplication mApplication;
	/**
	 * Opacity of the blurred image, recomputed on every scroll event and capped at 1.
	 */
	private float alpha;
	private ProgressBar comment_progressbar;
	private DisplayImageOptions optionsAvatar;
	private DisplayImageOptions optionsImage;
	private ImageButton pop_up = null;
	private PopupWindow popupWindow = null;
	private View PopupView = null;
	private List<Map<String,Object>> sceneMap = null;
	private ImageButton pop_down = null;
	private GridView pop_scene = null;
	private PopThinkSenceAdapter popThinkSenceAdapter = null;
	/**
	 * Next page to request, starting at 1. Only handler case 4 advances it. A header refresh,
	 * onResume with new thinks, and a scene change each set it back to 1.
	 */
	private int pageno = 1;
	private List<Map<String,Object>> mMap = null;
	/**
	 * The scene the list is filtered by. Ids are compared through String.valueOf, so the Integer 1
	 * stored by setAllThink matches the string "1".
	 */
	private Map<String,Object> scene = null;
	/**
	 * True when the last page came back full (10 items), so another page may exist. The scroll
	 * listener loads more only while it is true.
	 */
	private boolean mIsHaveData = false;
	/**
	 * Never reassigned in this class, so getThinkList always adds uid to the request.
	 */
	private int type = 1;
	private int screenWidth;
	private int screenHeight;
	private String uid="";
	/**
	 * 初始化view
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_all_think);
		mApplication = (BaseApplication) this.getApplication();
		this.screenWidth = ImageUtils.getScreenWidth(this);
		this.screenHeight = ImageUtils.getScreenHeight(this);
		// Must be set before initListView, which sizes the header view from it.
		TOP_HEIGHT = screenHeight/2;
		uid = mApplication.sessionUser.getCurrentLoginId();
		findBaseTopViewById();
		initDisplayImageOptions();
		initView();
		setViewListener();
		// Needs the image views from initView. It sets scene before the first request, so that
		// request carries no sid.
		setAllThink();
		initListView();
		// When the flag is set, the fetch is left to onResume, which runs right after onCreate.
		// This keeps page 1 from being requested twice.
		if(!mApplication.haveNewThink){
			getThinkList();
		}
	}

	private void initView(){
		mBlurredImage = (ImageView) findViewById(R.id.blurred_image);
		mNormalImage = (ImageView) findViewById(R.id.normal_image);
		mList = (ListView) findViewById(R.id.list);
		pop_up = (ImageButton) findViewById(R.id.pop_up);
		loadMore = LayoutInflater.from(this).inflate(R.layout.message_item_loadmore, null);
		comment_progressbar = (ProgressBar) loadMore.findViewById(R.id.comment_progressbar);
		
		voices_topic_text.setText("全部场景");
		
	}
	
	/**
	 * 为控件添加事件动作
	 */
	private void setViewListener() {
		pop_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		// Asks a broadcast receiver to open the left side menu.
		voices_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Constant.MAIN_SIMPLE_SIDE);
				i.putExtra("receiver_return", "open_left");
				sendBroadcast(i);
			}
		});
		voices_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users open ThinkRelease with request code 1 and the current scene
				// (unless it is the all-scenes entry). Everyone else is sent to Login.
				if(mApplication.sessionUser.getLoginState()){
					Intent intent = new Intent();
					intent.setClass(TagAttenThink.this.getApplication(), ThinkRelease.class);
					Bundle bundle = new Bundle();
					if(TagAttenThink.this.scene != null){
						if(!String.valueOf(TagAttenThink.this.scene.get("id")).equals("1")){
							bundle.putSerializable("scene", (Serializable)TagAttenThink.this.scene);
						}
					}
					intent.putExtra("bundle", bundle);
					ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in, R.anim.no_anim);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
				}else{
					Intent intent = new Intent();
					intent.setClass(TagAttenThink.this, Login.class);
					ActivityAnimationUtil.setAnimation(R.anim.bg_slide_up_in, R.anim.no_anim);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
				}
			}
		});
		
	}
	
	/**
	 * The two option sets differ only in their placeholder drawable. RGB_565 stores 2 bytes per
	 * pixel instead of ARGB_8888's 4.
	 */
	private void initDisplayImageOptions() {
		optionsAvatar = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_avatar)
				.showImageForEmptyUri(R.drawable.user_avatar)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.def_picture)
				.showImageForEmptyUri(R.drawable.def_picture)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	private void getThinkList(){
		// The page number is captured at send time and returned as arg1, so the handler can tell
		// which page a reply belongs to.
		final int reqPageno = pageno;
		RequestListener<Resp<Map<String,Object>>> listener = new RequestListener<Resp<Map<String,Object>>>() {
			@Override
			public void onStart() {
				showRefresh();
			}
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError == failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError == failureState){
					handler.sendEmptyMessage(3);
				}
			}
			@Override
			public void onComplete(Resp<Map<String,Object>> bean) {
				if(bean != null){
					if(bean.getState().equals("0")){
						Map<String, Object> body = bean.getBody();
						if(body != null){
							Map<String, Object> page = (Map<String, Object>)body.get("page");
							if(page != null){
								mMap = (List<Map<String,Object>>)page.get("data");
								if(mMap!=null){
									if(mMap.size()>0){
										// A page exactly as long as the pagesize sent (10)
										// suggests more may follow. For example, 10 items sets the
										// flag and 7 clears it.
										if(mMap.size() == 10){
											mIsHaveData = true;
										}else{
											mIsHaveData = false;
										}
										handler.sendMessage(handler.obtainMessage(4, reqPageno, 0, mMap));
									}else{
										mIsHaveData = false;
										handler.sendEmptyMessage(6);
									}
								}
							}
						}
					}else{
						// Any state other than "0" shows the server's own message as a toast
						// through case 1.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					// A null response is reported the same way as a network error.
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params = new RequestParams();
		params.put("pageno", String.valueOf(pageno));
		params.put("pagesize", "10");
		params.put("type", String.valueOf(type));
		if(scene != null){
			// sid is left out for the all-scenes entry, id 1.
			if(!String.valueOf(scene.get("id")).equals("1")){
				params.put("sid", String.valueOf(scene.get("id")));
			}
		}
		// loginuid is added only for a logged-in session, separately from uid.
		if(type!=0){
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		}
		if(mApplication.sessionUser.getLoginState()){
			params.put("loginuid", mApplication.sessionUser.getCurrentLoginId());
		}
		mApplication.baseAsyncHandle.asyncGetThinkList(params, listener);
	}
	
	/**
	 * Builds the all-scenes entry (id 1) and shows its bundled clear and hazy drawables.
	 * inSampleSize 2 decodes them at half width and half height, a quarter of the pixels.
	 */
	private void setAllThink(){
		scene = new HashMap<String,Object>();
		scene.put("id", 1);
		scene.put("title", "所有叨叨");
		scene.put("imgUrl", "/sddimg/UserFiles/scene/all.jpg");
		scene.put("imgSmall", "/sddimg/UserFiles/scene/all_300.jpg");
		scene.put("imgGauss", "/sddimg/UserFiles/scene/all_hazy.jpg");
		BitmapFactory.Options options = new BitmapFactory.Options();   
		options.inSampleSize = 2; 
		Bitmap clearImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.all, options);
		Bitmap blurredImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.all_hazy, options);
		this.mNormalImage.setImageBitmap(clearImage);
		this.mBlurredImage.setImageBitmap(blurredImage);
	}
	
	private void initListView(){
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.my_pull_refresh_view);
		headerView = new View(this);
		// The header spans the full width and is TOP_HEIGHT tall, for example 960 px on a 1920 px
		// high screen.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
		// A blank, non-selectable spacer the height of TOP_HEIGHT lets the images behind the list
		// show through at the top. The footer is not selectable either.
		this.mList.addHeaderView(headerView, null, false);
		this.mList.addFooterView(loadMore, null, false);
		allThinkListAdapter = new AllThinkListAdapter(
				mApplication,
				this,
				this,
				optionsAvatar,
				optionsImage,
				imageLoader,
				handler);
		mList.setAdapter(allThinkListAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setIsHeaderEnable(true);
		// The footer pull is disabled. More pages load through the scroll listener instead, and
		// onFooterRefresh stays empty.
		mPullToRefreshView.setIsFooterEnable(false);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						//list已经拉到最底继续下拉
						if (mList.getLastVisiblePosition() == (mList.getCount() - 1)) {
							if(mIsHaveData){
								// Scrolls to the end so the spinner in the footer is in view.
								// mIsHaveData stays true until the reply, so a second stop can
								// send the same page again.
								mList.setSelection(mList.getCount());
								comment_progressbar.setVisibility(View.VISIBLE);
								getThinkList();
							}
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
				// headerView.getTop() is 0 at rest and goes negative as the list scrolls up. With
				// TOP_HEIGHT 960, a top of -240 gives 0.25, doubled to 0.5. A top of -480 reaches
				// 1.0, and anything past that is clamped.
				alpha = (float) -headerView.getTop() / TOP_HEIGHT;

				alpha *= 2.0f;

				if (alpha > 1.0f) {
					alpha = 1.0f;
				}

				mBlurredImage.setAlpha(alpha);
				// Both images move up at one sixth of the list's scroll, for example -100 px when
				// the header is at -600 px, which gives a parallax effect.
				mBlurredImage.setTop(headerView.getTop()/6);
				mNormalImage.setTop(headerView.getTop()/6);
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(TagAttenThink.this.getApplication(), ThinkInfo.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in, R.anim.no_anim);
				Bundle bundle = new Bundle();
				// position counts the header at 0, so the adapter index is one less.
				bundle.putSerializable("think_info", (Serializable)TagAttenThink.this.allThinkListAdapter.getItem(position-1));
				bundle.putSerializable("scene_info", (Serializable)TagAttenThink.this.scene);
				intent.putExtra("bundle", bundle);
				TagAttenThink.this.startActivity(intent);
				TagAttenThink.this.overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
			}
		});
	}
	private void setPopupWindow(){
		this.PopupView = this.getLayoutInflater().inflate(R.layout.pop_think_scene, null, false);
		this.pop_down = (ImageButton) PopupView.findViewById(R.id.pop_down);
		this.pop_scene = (GridView) PopupView.findViewById(R.id.pop_scene);
		// A full-width popup two thirds of the screen high. The background drawable set below lets
		// outside touches dismiss it.
		this.popupWindow = new PopupWindow(PopupView, this.screenWidth, (this.screenHeight/3)*2, true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.update();
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setAnimationStyle(R.style.ModePopupdownAnimation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Brings back the button that showPop hid while the popup was open.
				pop_up.setVisibility(View.VISIBLE);
			}
		});
		setPopView();
	}
	
	private void showPop(){
		// The popup and its grid are built once, on the first tap. Later taps toggle it.
		if(this.popupWindow == null){
			setPopupWindow();
		}
		if(this.popupWindow.isShowing()){
			this.popupWindow.dismiss();
		}else{
			this.popupWindow.showAtLocation(this.mList, Gravity.BOTTOM, 0, 0);
			this.pop_up.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setPopView(){
		this.pop_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
		this.popThinkSenceAdapter = new PopThinkSenceAdapter(
				mApplication,
				this,
				this,
				optionsImage,
				imageLoader,
				handler,
				screenWidth);   
		this.pop_scene.setAdapter(popThinkSenceAdapter);
		this.pop_scene.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				// Picking the scene already shown only closes the popup.
				Map<String, Object> chickScene = popThinkSenceAdapter.getItem(position);
				String cid = String.valueOf(chickScene.get("id"));
				String sid = String.valueOf(scene.get("id"));
				if(!cid.equals(sid)){
					scene = chickScene;
					voices_topic_text.setText(String.valueOf(scene.get("title")));
					// Paging is reset before the fetch, so the reply goes to case 4 as page 1 and
					// replaces the list.
					pageno = 1;
					mIsHaveData = false;
					// The cached pair is used only if both bitmaps are present. Otherwise the
					// bundled all-scenes drawables are shown.
					Bitmap clearBitmap = mApplication.getScenepager((String)scene.get("imgUrl"));
					Bitmap gaussBitmap = mApplication.getScenepager((String)scene.get("imgGauss"));
					if(clearBitmap != null && gaussBitmap != null){
						mNormalImage.setImageBitmap(clearBitmap);
						mBlurredImage.setImageBitmap(gaussBitmap);
					}else{
						BitmapFactory.Options options = new BitmapFactory.Options();   
						options.inSampleSize = 2; 
						Bitmap clearImage = BitmapFactory.decodeResource(TagAttenThink.this.getResources(), R.drawable.all, options);
						Bitmap blurredImage = BitmapFactory.decodeResource(TagAttenThink.this.getResources(), R.drawable.all_hazy, options);
						mNormalImage.setImageBitmap(clearImage);
						mBlurredImage.setImageBitmap(blurredImage);
					}
					getThinkList();
				}
			}
		});
		// Offline, scenes come from the local table. Online, that table is emptied before the
		// server request.
		if(this.sceneMap != null && this.sceneMap.size() > 0){
			handler.sendEmptyMessage(5);
		}else{
			if(mApplication.offline){
				getDbSenceList();
			}else{
			   new Delete().from(SceneInfo.class).execute();
			   getSenceList();
			}
		}
		
	}
	
	private void getSenceList(){
		RequestListener<Resp<Map<String,Object>>> listener = new RequestListener<Resp<Map<String,Object>>>() {
			@Override
			public void onStart() {
				showRefresh();
			}
			@Override
			public void onFailure(int failureState) {
				if(RequestListener.asyncError == failureState){
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError == failureState){
					handler.sendEmptyMessage(3);
				}
			}
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if(bean != null){
					if(bean.getState().equals("0")){
						Map<String, Object> body = bean.getBody();
						if(body != null){
							// Puts a synthetic all-scenes entry at index 0, so it becomes the
							// first cell of the grid.
							sceneMap = (List<Map<String,Object>>)body.get("data");
							Map<String, Object> scene = new HashMap<String, Object>();
							scene.put("id", 1);
							scene.put("title", "所有叨叨");
							scene.put("imgUrl", "/sddimg/UserFiles/scene/all.jpg");
							scene.put("imgSmall", "/sddimg/UserFiles/scene/all_300.jpg");
							scene.put("imgGauss", "/sddimg/UserFiles/scene/all_hazy.jpg");
							scene.put("cont", "说点什么?");
							sceneMap.add(0,scene);
							handler.sendEmptyMessage(5);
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
		RequestParams params = new RequestParams();
		params.put("pageno", "1");
		// A pagesize of 1000 fetches the scene list in a single request.
		params.put("pagesize", "1000");
		mApplication.baseAsyncHandle.asyncGetSceneList(params, listener);
	}
	
	//得到本地场景
	private void getDbSenceList(){
		// An empty table sends no message, so the grid stays empty. Unlike getSenceList, no
		// all-scenes entry is added here.
		List<SceneInfo> listSceneInfo = new Select().from(SceneInfo.class).execute();
		if(listSceneInfo!=null&&listSceneInfo.size()>0){
			List<Map<String,Object>> sceneList=new ArrayList<Map<String,Object>>();
			for(int i=0;i<listSceneInfo.size();i++){
				sceneList.add(DataBaseUtil.SceneInfoTOMap(listSceneInfo.get(i)));
			}
			this.sceneMap = sceneList;
			handler.sendEmptyMessage(5);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the ThinkRelease launch. The new item is put at the top without a
		// refetch.
		if (resultCode == RESULT_OK){
			if(requestCode == 1){
				Bundle bundle = data.getBundleExtra("bundle");
				if(bundle != null){
					Map<String,Object> map = (Map<String, Object>)bundle.getSerializable("think_info");
					// Assumes the returned bundle holds the published item under "think_info".
					this.allThinkListAdapter.addTopItem(map);
					this.allThinkListAdapter.notifyDataSetInvalidated();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// haveNewThink is cleared only by handler case 5, when a scene list is loaded.
		if(mApplication.haveNewThink){
			pageno = 1;
			getThinkList();
		}
		super.onResume();
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageno = 1;
		getThinkList();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
	}
	
	/**
	 * 处理信息的handler
	 */
	Handler handler = new Handler() {
		// Before acting on the code, every message clears the refresh indicator, hides the footer
		// spinner and ends the header refresh. Codes: 1 server message, 2 network error, 3 JSON
		// error, 4 page data, 5 scene list, 6 empty page.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			delRefresh();
			comment_progressbar.setVisibility(View.GONE);
			TagAttenThink.this.mPullToRefreshView.onHeaderRefreshComplete();
			switch (msg.what) {
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplication(), "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplication(), "json数据转换异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Page 1 replaces the list and later pages append to it. pageno only advances when
				// data arrives, so a failed or empty load asks for the same page again. arg1 is the
				// page the reply is for: a reply for another page than the one now expected (the
				// same page asked twice, or a refresh meanwhile) is dropped.
				if(msg.arg1 != pageno){
					break;
				}
				if(pageno==1){
					allThinkListAdapter.clearList();
				}
				allThinkListAdapter.addItemList((List<Map<String,Object>>) msg.obj);
				allThinkListAdapter.notifyDataSetInvalidated();
				pageno++;
				break;
			case 5:
				// Fills the popup grid from sceneMap, however it was loaded, and clears the
				// new-think flag.
				popThinkSenceAdapter.addItemList(sceneMap);
				popThinkSenceAdapter.notifyDataSetInvalidated();
				mApplication.haveNewThink = false;
				break;
			case 6:
				// An empty page 1 empties the list. An empty later page keeps what is shown. In
				// both cases the toast appears.
				if(pageno==1){
					allThinkListAdapter.clearList();
					allThinkListAdapter.notifyDataSetInvalidated();
				}
				Toast.makeText(getApplication(), "无数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
}
