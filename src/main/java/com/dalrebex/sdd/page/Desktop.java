package com.dalrebex.sdd.page;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.page.adapter.DeskLeftMessageAdapter;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.DateUtil;
import com.dalrebex.sdd.util.ProgramSetting;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Desktop extends TabActivity implements SlidingMenu.OnOpenedListener{
	
	private View left = null;
	private View leftHead = null;
	private SlidingMenu menu;//左侧菜单
	private ListView desktop_left_listview = null;
	private DeskLeftMessageAdapter deskLeftMessageAdapter = null;
	private TextView click_more;
	private ProgressBar comment_progressbar;
	private int  pageno = 1;
	private List<Map<String,Object>> mMap = null;
	private View loadMore;
	private boolean mIsHaveData = false;
	private int mChooesId = 2;
	private Dialog noticeDialog;
	private BaseApplication mApplication;
	private DisplayImageOptions options;
	
	
	private Button menu_search = null;
	private Button menu_avatar_btn = null;
	private ImageButton menu_avatar_quit_btn = null;
	private TextView menu_avatar_name = null;
	private ImageView menu_avatar_img = null;
	private LinearLayout menu_refresh_lay = null;
	private Button menu_atten_btn = null;
	private ImageView menu_atten_new_ioc = null;
	private Button menu_all_btn = null;
	private Button menu_agree_btn = null;
	private Button menu_rank_btn = null;
	private Button menu_invite_btn = null;
	private ImageView menu_activity_new_ioc = null;
	private Button menu_about_btn = null;
	private ImageView menu_about_btn_ioc = null;
	private ImageView menu_refresh_btn = null;
	private TextView menu_no_message = null;
	
	/**
	 * Static and assigned in setupTab, so it refers to the TabHost of the most recently created
	 * Desktop.
	 */
	public static TabHost mTabHost;//TabHost
	public static String TAB_MENU_USER="menu_user";
	public static String TAB_MENU_ATTEN="menu_atten";
	public static String TAB_MENU_ALL="menu_all";
	public static String TAB_MENU_AGREE="menu_agree";
	public static String TAB_MENU_RANK="menu_rank";
	public static String TAB_MENU_INVITE="menu_invite";
	public static String TAB_MENU_ABOUT="menu_about";
	/**
	 * Static, so the armed state is shared by every Desktop instance and outlives any single one.
	 */
	private static Boolean isExit = false;//记录是否按下了退出键，false代表初始状态
	
	private View PopupView = null;
	private PopupWindow popupWindow = null;
	private Button but_ok = null;
	private Button but_cancel = null;
	private TextView txt_message = null;
	
	private IntentFilter filter = null;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop);
		
		// The steps below run in this order for a reason. initLeftMenu reads left, which
		// initSlidingMenu sets. It also ends in onclickState, which needs mTabHost from setupTab.
		mApplication = (BaseApplication) getApplication();
		initDisplayImageOptions();
		// 实例化菜单
		initSlidingMenu();
		// 添加 tab
		setupTab();
		// 添加左导航
		initLeftMenu();
	}
	/**
	 * 设置图片显示参数
	 */
	private void initDisplayImageOptions(){
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.desktop_list_user)
		.showImageForEmptyUri(R.drawable.desktop_list_user).cacheInMemory()
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		// 设置图片的解码类型
		.build();
	}
	
	private void setUserInfo(){
		if(mApplication.sessionUser.getLoginState()){
			int experience = mApplication.sessionUser.getSessionUser().getExperience();
			menu_avatar_name.setText(mApplication.sessionUser.getSessionUser().getNickName());
			// Users at or above the application's EXPERIENCE threshold get the avatar_name color;
			// everyone else gets avatar_name_old.
			if(experience>=mApplication.EXPERIENCE){
				menu_avatar_name.setTextColor(getResources().getColor(R.color.avatar_name));
			}else{
				menu_avatar_name.setTextColor(getResources().getColor(R.color.avatar_name_old));
			}
			String imageUrl = mApplication.sessionUser.getSessionUser().getHeadImg();
			mApplication.imageLoader.displayImage(imageUrl,menu_avatar_img,options);
		}	
	}
	
	private void quit(){
		// Logout clears the session, the stored QQ login values and the message list paging state.
		// It then returns to the "all" tab, which does not require login.
		if(mApplication.sessionUser.getLoginState()){
			mApplication.sessionUser.clearSessionUser();
			menu_avatar_name.setText("一键登录");
			menu_avatar_img.setImageResource(R.drawable.desktop_list_user);
			ProgramSetting.removeStringData(Constant.QQ_ACCESS_TOKEN);
			ProgramSetting.removeStringData(Constant.QQ_OPENID);
			ProgramSetting.removeStringData(Constant.QQ_NICK_NAME);
			ProgramSetting.removeStringData(Constant.QQ_HEADING);
			ProgramSetting.removeStringData(Constant.QQ_EXP_TIME);
			menu_avatar_name.setTextColor(getResources().getColor(R.color.avatar_name_old));
			mMap = null;
			pageno = 1;
			deskLeftMessageAdapter.clearList();
			deskLeftMessageAdapter.notifyDataSetInvalidated();
			click_more.setVisibility(View.INVISIBLE);
			comment_progressbar.setVisibility(View.GONE);
			menu_no_message.setVisibility(View.VISIBLE);
			// Index 2 does not require login, so this switch works after the session is cleared.
			onclickState(2,false);
		}
	}
	
	/**
	 * Created with the activity, so handleMessage runs on the thread that built the views. Request
	 * callbacks reach the views only through these messages.
	 */
	Handler handler = new Handler() {
	    @Override 
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);   	
	    	// Every message first stops the refresh spinner. Message 0 (a later page came back
	    	// empty) has no case, so stopping the spinner is all it does.
	    	stopMessageRefresh();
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
	        	// A request for page 1 replaces the list; later pages are appended. pageno
	        	// advances only here, after a non-empty page arrives, so a failed or empty request
	        	// retries the same page. arg1 is the page the reply is for: a reply for another page
	        	// than the one now expected (two loads at once, or a refresh or logout meanwhile)
	        	// is dropped.
	        	if(msg.arg1 != pageno){
	        		break;
	        	}
	        	if(pageno==1){
	        		deskLeftMessageAdapter.clearList();
	        	}
	        	menu_no_message.setVisibility(View.GONE);
            	deskLeftMessageAdapter.addItemList((List<Map<String, Object>>) msg.obj);
            	deskLeftMessageAdapter.notifyDataSetInvalidated(); 
            	pageno++;
	        	break;
	        case 5: 
	        	menu_no_message.setVisibility(View.VISIBLE);
	        	deskLeftMessageAdapter.clearList();
            	deskLeftMessageAdapter.notifyDataSetInvalidated(); 
	        	break;
	        case 6: 
	        	menu_atten_new_ioc.setVisibility(View.VISIBLE);
	        	mApplication.haveNewThink = true;
	        	break;
	        case 7: 
	        	menu_activity_new_ioc.setVisibility(View.VISIBLE);
	        	break;
	        case 8: 
	        	menu_activity_new_ioc.setVisibility(View.GONE);
	        	break;
	        }
	    }
	};
	
	/**
	 * SlidingMenu初始化
	 */
	private void initSlidingMenu(){
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.desktop_menu_left);
		menu.setOnOpenedListener(this);
		left=menu.getMenu();
	}
	
	private IntentFilter getIntentFilter(){
		// Built once and reused on every onResume registration.
		if(filter == null){
			filter = new IntentFilter();
			filter.addAction(Constant.MAIN_SIMPLE_SIDE);
		}
		return filter;
	}
	
    @Override  
    protected void onResume() {  
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is only active while this
        // screen is in the foreground.
        registerReceiver(simplesideReceiver, getIntentFilter());
        setUserInfo();
        // A null mMap means the list has not loaded since creation, logout or manual refresh. It
        // triggers one load when the user is logged in.
        if(mMap == null){
        	if(mApplication.sessionUser.getLoginState()){
        		asynNotReadMessageList();
        	}
        }
    }
    
    private BroadcastReceiver simplesideReceiver = new BroadcastReceiver() {  
    	@Override  
    	public void onReceive(Context context, Intent intent) { 
	    	String receiverReturn = intent.getStringExtra("receiver_return");   
	    	// Only "open_left" is acted on, and only when the menu is closed.
	    	if("open_left".equals(receiverReturn)){
	    		if (!menu.isMenuShowing()) {  
	                menu.showMenu();     
	            }
	    	}
    	} 
    };
    
	private void setupTab() {
		prepareIntent();
		mTabHost = getTabHost();
		// Tabs are selected by tag in onclickState, so the order of adding does not affect
		// selection. The tag constants must stay unique.
		mTabHost.addTab(buildTabSpec(TAB_MENU_ALL, R.string.menu_all, R.drawable.ic_launcher, tab2));
		mTabHost.addTab(buildTabSpec(TAB_MENU_ATTEN, R.string.menu_atten, R.drawable.ic_launcher, tab3));
		mTabHost.addTab(buildTabSpec(TAB_MENU_USER, R.string.menu_user, R.drawable.ic_launcher, tab1));
		mTabHost.addTab(buildTabSpec(TAB_MENU_AGREE, R.string.menu_agree, R.drawable.ic_launcher, tab4));
		mTabHost.addTab(buildTabSpec(TAB_MENU_RANK, R.string.menu_rank, R.drawable.ic_launcher, tab5));
		mTabHost.addTab(buildTabSpec(TAB_MENU_INVITE, R.string.menu_invite, R.drawable.ic_launcher, tab6));
		mTabHost.addTab(buildTabSpec(TAB_MENU_ABOUT, R.string.menu_about, R.drawable.ic_launcher, tab7));
	}

	Intent tab1;
	Intent tab2;
	Intent tab3;
	Intent tab4;
	Intent tab5;
	Intent tab6;
	Intent tab7;	
	private void prepareIntent() {
		tab1 = new Intent(this, TagUserInfo.class);

		tab2 = new Intent(this, TagAllThink.class);

		tab3 = new Intent(this, TagAttenThink.class);

		tab4 = new Intent(this, TagAgree.class);

		tab5 = new Intent(this, TagSuperMan.class);

		tab6 = new Intent(this, TagActivity.class);

		tab7 = new Intent(this, TagAbout.class);
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}
	
	/**
	 * 初始化左菜单
	 */
	private void initLeftMenu(){
		loadMore = LayoutInflater.from(this).inflate(
				R.layout.message_item_loadmore_click, null);
		comment_progressbar = (ProgressBar) loadMore.findViewById(R.id.comment_progressbar);
		click_more = (TextView) loadMore.findViewById(R.id.click_more);
		comment_progressbar.setVisibility(View.GONE);
		leftHead = LayoutInflater.from(this).inflate(
				R.layout.desktop_menu_left_head, null);
		desktop_left_listview = (ListView)left.findViewById(R.id.desktop_left_listview);
		// Header and footer are not selectable, so a tap on them is no message click.
		desktop_left_listview.addHeaderView(leftHead, null, false);
		desktop_left_listview.addFooterView(loadMore, null, false);
		deskLeftMessageAdapter = new DeskLeftMessageAdapter(getApplication());
		desktop_left_listview.setAdapter(deskLeftMessageAdapter);
		desktop_left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 is the header view added in initLeftMenu, so adapter index is position -
				// 1. The footer sits after the last item.
				Map<String,Object> mapInfo = deskLeftMessageAdapter.getItem(position - 1);
				asynUpdateMessageLookTime(String.valueOf(mapInfo.get("id")));
				// The item is removed locally right after the read-marking request is sent,
				// without waiting for its result. The list shrinks even if the server call fails.
				deskLeftMessageAdapter.remove(position - 1);
				deskLeftMessageAdapter.notifyDataSetInvalidated(); 
				//1:评论单篇动态,4:赞--单篇动态 跳到指定id的ThinkInfo;5:超人 跳到uid为当前登陆用户的超人状态页
				Integer type = (Integer) mapInfo.get("type");
				// Types 1 and 4 open ThinkInfo with objid as tid. Type 5 opens TagSuperMan for the
				// logged-in user. Any other type is only marked read and removed.
				if(type == 1 || type ==4){
					Intent intent = new Intent(); 
					intent.setClass(getApplication(), ThinkInfo.class); 
					Bundle bundle = new Bundle();
					bundle.putString("tid", String.valueOf(mapInfo.get("objid")));
					intent.putExtra("bundle", bundle); 
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
				}else if(type == 5){
					Intent intent = new Intent(); 
					intent.setClass(getApplication(), TagSuperMan.class); 
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putString("lookuid", mApplication.sessionUser.getCurrentLoginId());
					intent.putExtra("bundle", bundle); 
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
				}
			}
		});
		
		desktop_left_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// getCount includes the header and the footer. This is true once the
						// footer row is the last visible one.
						if (desktop_left_listview.
								getLastVisiblePosition() == (desktop_left_listview.getCount() - 1)) {
							if(mIsHaveData){
								// Scrolls fully onto the footer so the "load more" text is in
								// view.
								desktop_left_listview.setSelection(desktop_left_listview.getCount());
								if(mApplication.sessionUser.getLoginState()){
									click_more.setVisibility(View.VISIBLE);
								}
							}
						}
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		initLeftMenuView();
		setLeftMenuListener();
		// mChooesId starts at 2, but the menu is not showing here, so this still highlights and
		// selects the "all" tab.
		onclickState(2,false);
	}
	
	/**
	 * 左侧菜单组件初始化
	 */
	private void initLeftMenuView(){
		// These four are looked up from the activity, not from leftHead. Their IDs must be
		// reachable from the activity's view hierarchy, which includes the attached menu.
		menu_avatar_btn = (Button)findViewById(R.id.menu_avatar_btn);
		menu_avatar_quit_btn = (ImageButton)findViewById(R.id.menu_avatar_quit_btn);
		menu_avatar_name = (TextView)findViewById(R.id.menu_avatar_name);
		menu_avatar_img = (ImageView)findViewById(R.id.menu_avatar_img);
		
		menu_refresh_lay = (LinearLayout)leftHead.findViewById(R.id.menu_refresh_lay);
		menu_atten_btn = (Button)leftHead.findViewById(R.id.menu_atten_btn);
		menu_atten_new_ioc = (ImageView)leftHead.findViewById(R.id.menu_atten_new_ioc);
		menu_all_btn = (Button)leftHead.findViewById(R.id.menu_all_btn);
		menu_agree_btn = (Button)leftHead.findViewById(R.id.menu_agree_btn);
		menu_rank_btn = (Button)leftHead.findViewById(R.id.menu_rank_btn);
		menu_invite_btn = (Button)leftHead.findViewById(R.id.menu_invite_btn);
		menu_activity_new_ioc = (ImageView)leftHead.findViewById(R.id.menu_activity_new_ioc);
		
		menu_about_btn = (Button)leftHead.findViewById(R.id.menu_about_btn);
		menu_about_btn_ioc = (ImageView)leftHead.findViewById(R.id.menu_about_btn_ioc);
		menu_refresh_btn = (ImageView)leftHead.findViewById(R.id.menu_refresh_btn);
		menu_no_message = (TextView)leftHead.findViewById(R.id.menu_no_message);
		
		if(mApplication.newApp){
			menu_about_btn_ioc.setVisibility(View.VISIBLE);
		}else{
			menu_about_btn_ioc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 左侧菜单事件监听
	 */
	private void setLeftMenuListener(){
		click_more.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				asynNotReadMessageList();
            }
        });
		menu_avatar_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(0,true);			
            }
        });
		menu_avatar_quit_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				if(mApplication.sessionUser.getLoginState()){
					showPop();
				}else{
					Intent intent = new Intent();
					intent.setClass(Desktop.this, Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
				}	
            }
        });
		menu_atten_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(1,true);
            }
        });
		menu_all_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(2,false);
            }
        });
		menu_agree_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(3,true);
            }
        });
		menu_rank_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(4,false);
            }
        });
		menu_invite_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(5,false);
            }
        });
		
		menu_about_btn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				onclickState(6,false);
            }
        });
		
		menu_refresh_lay.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				if(mApplication.sessionUser.getLoginState()){
					// Manual refresh restarts paging from page 1. The first reply then replaces
					// the whole list.
					pageno = 1;
					mIsHaveData = false;
					mMap = null;
					asynNotReadMessageList();
				}else{
					Intent intent = new Intent();
					intent.setClass(Desktop.this, Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
				}	
            }
        });
	}
	

	
	private void onclickState(int index,boolean toTogin){
		// Tapping the entry that is already selected while the menu is open just closes the menu.
		if((mChooesId == index) && menu.isMenuShowing()) {
			menu.showContent();
		}else if(toTogin && !mApplication.sessionUser.getLoginState()){
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
		}
		else{
			// All entries are reset to the normal background before the chosen one is highlighted.
			// This keeps exactly one entry highlighted.
			menu_avatar_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_avatar_quit_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_atten_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_all_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_agree_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_rank_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_invite_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			menu_about_btn.setBackgroundResource(R.drawable.desktop_list_item_bg);
			switch(index){
				case 0:
					menu_avatar_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					menu_avatar_quit_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_USER);
					break;
				case 1:
					menu_atten_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_ATTEN);
					//上次获取最新关注动态的时间，下次不再提示有新关注的动态
					ProgramSetting.saveStringData(Constant.GET_NEW_THINK_TIME, DateUtil.getSysDateTime());
					menu_atten_new_ioc.setVisibility(View.GONE);
					break;
				case 2:
					menu_all_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_ALL);
					break;
				case 3:
					menu_agree_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_AGREE);
					break;
				case 4:
					menu_rank_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_RANK);
					break;
				case 5:
					menu_invite_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_INVITE);
					break;
				case 6:
					menu_about_btn.setBackgroundResource(R.drawable.desktop_list_item_pressed);
					/* 设置选中的Tab */
					mTabHost.setCurrentTabByTag(TAB_MENU_ABOUT);
					break;
			}
			// Updated only after a successful switch, so the comparison above always refers to the
			// tab actually shown.
			mChooesId = index;
			if (menu.isMenuShowing()) {
				menu.showContent();
			}
		}
	}
	
	/**
	 * 左侧展开是初始化用户登录信息
	 */
	@Override
	public void onOpened() {
		// Runs on every menu opening. It refreshes the header and loads the list only if not
		// loaded yet. It also rechecks followed posts (logged in only) and activities.
		setUserInfo();
		if(mMap == null){
			if(mApplication.sessionUser.getLoginState()){
				asynNotReadMessageList();
			}
		}
		if(mApplication.sessionUser.getLoginState()){
			asynGetIsNewThinking();
		}
		asynRefreshActivity();
	}
	
	/**
	 * 刷新图标开始旋转
	 */
	private void showMessageRefresh(){
		menu_refresh_btn.startAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate));
		comment_progressbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 刷新图标停止旋转
	 */
	private void stopMessageRefresh(){
		menu_refresh_btn.clearAnimation();
		comment_progressbar.setVisibility(View.GONE);
		// "Load more" is offered only to a logged-in user whose last page was full. Otherwise it
		// stays INVISIBLE, keeping its space in the footer.
		if(mApplication.sessionUser.getLoginState() && mIsHaveData){
			click_more.setVisibility(View.VISIBLE);
		}else{
			click_more.setVisibility(View.INVISIBLE);
		}	
	}
	
	/**
	 * 获取消息列表
	 */
	private void asynNotReadMessageList() {
		final int reqPageno = pageno;
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {
			@Override
			public void onStart() {
				comment_progressbar.setVisibility(View.VISIBLE);
				click_more.setVisibility(View.INVISIBLE);
				showMessageRefresh();
			}
			@Override
			public void onFailure(int failureState) {
				// failureState 2 shows the network error toast (message 2), and 1 shows the JSON
				// error toast (message 3). Other values show nothing.
				if (RequestListener.asyncError == failureState) {
					handler.sendEmptyMessage(2);
				}else if(RequestListener.jsonError == failureState){
					handler.sendEmptyMessage(3);
				}
			}
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					// State "0" is success. Any other state shows the server's message through
					// message 1.
					if (bean.getState().equals("0")) {
						mMap = (List<Map<String, Object>>) bean.getBody().get("data");
						if (mMap != null) {
							if (mMap.size() > 0) {
								// A full page of 5 (the pagesize sent in the request) means more
								// may follow, so "load more" stays offered. A shorter page is
								// taken as the last one.
								if(mMap.size()==5){
									mIsHaveData = true;
								}else{
									mIsHaveData = false;
								}
								handler.sendMessage(handler.obtainMessage(4, reqPageno, 0, mMap));
							} else {
								mIsHaveData = false;
								// An empty first page clears the list and shows the "no message"
								// text.
								if(reqPageno==1){
									handler.sendEmptyMessage(5);
								}else{
									// An empty later page keeps the items already shown and only
									// stops the loading indicators.
									handler.sendEmptyMessage(0);
								}
							}
						}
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
		// When logged out, no request is made, so onStart never runs. Only the progress bar is
		// hidden.
		if(mApplication.sessionUser.getLoginState()){
			RequestParams params = new RequestParams();
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
			// pageno is the page to fetch next. It starts at 1 and is reset to 1 by logout and
			// manual refresh.
			params.put("pageno", String.valueOf(pageno));
			params.put("pagesize", "5");
			mApplication.baseAsyncHandle.asynNotReadMessageList(params,listener);
		}else{
			comment_progressbar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 是否有新关注的动态
	 */
	private void asynGetIsNewThinking() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFailure(int failureState) {}
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						Map<String, Object> stateBody = bean.getBody();
						if(stateBody != null){
						  int state = (Integer)stateBody.get("state");
						  // A positive state shows the new-followed indicator and sets
						  // haveNewThink on the application.
						  if(state>0){
							  handler.sendEmptyMessage(6);
						  }
						}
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
		if(mApplication.sessionUser.getLoginState()){
			RequestParams params = new RequestParams();
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
			// If the followed tab was never opened, clicktime defaults to the current time. The
			// first check then counts only posts from now on.
			params.put("clicktime", ProgramSetting.getPreference(getApplication()).getString(Constant.GET_NEW_THINK_TIME, DateUtil.getSysDateTime()));
			mApplication.baseAsyncHandle.asynGetIsNewThinking(params,listener);
		}	
	}
	
	/**
	 * 最新活动
	 */
	private void asynRefreshActivity() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFailure(int failureState) {}
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						Map<String, Object> body = bean.getBody();
						// A body means a newer activity exists, so the indicator is shown (message
						// 7). A null body hides it (message 8).
						if(body != null){
							ProgramSetting.saveStringData(Constant.GET_NEW_ACTIVITY, String.valueOf(body.get("version")));
							ProgramSetting.saveStringData(Constant.GET_NEW_ACTIVITY_URL, String.valueOf(body.get("url")));
							handler.sendEmptyMessage(7);
						}else{
							handler.sendEmptyMessage(8);
						}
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
		// Sends the last stored activity version, "0" if none. The reply saves the new version and
		// url, so each one is reported against the saved one.
		params.put("version", ProgramSetting.getPreference(getApplication()).getString(Constant.GET_NEW_ACTIVITY, "0"));
		mApplication.baseAsyncHandle.asynRefreshActivity(params,listener);
	}
	
	
	/**
	 * 更改用户的消息状态 ids用逗号隔开
	 */
	private void asynUpdateMessageLookTime(String ids) {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {
			@Override
			public void onStart() {
			
			}
			@Override
			public void onFailure(int failureState) {
				
			}
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					// The result is not used; the item was already removed from the list.
					bean.getState().equals("0");
				}
			}
		};
		RequestParams params = new RequestParams();
		params.put("ids", ids);
		mApplication.baseAsyncHandle.asynUpdateMessageLookTime(params,listener);
	}
	
	
	
	/**
	 * 初始化popWindows
	 */
	private void setPopupWindow() {
		PopupView = getLayoutInflater().inflate(R.layout.pop_del_think, null,false);
		popupWindow = new PopupWindow(PopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
		popupWindow.setAnimationStyle(R.style.ModePopupdownAnimation);
		setPopListener();
	}
	
	/**
	 * 显示popwindow
	 */
	private void showPop(){
		// The popup is built once on first use and reused; a second call while it shows dismisses
		// it.
		if(popupWindow == null){
			setPopupWindow();
		}
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			// Anchored to the sliding menu so it appears at the bottom over the whole screen.
			popupWindow.showAtLocation(menu, Gravity.BOTTOM, 0, 0);
		}	
	}
	
	/**
	 * popWindow组件监听
	 */
	private void setPopListener(){
		but_ok = (Button)PopupView.findViewById(R.id.but_ok);
		but_cancel = (Button)PopupView.findViewById(R.id.but_cancel);
		txt_message = (TextView)PopupView.findViewById(R.id.txt_message); 
		txt_message.setText("注销该用户");
		but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// The popup is dismissed before logout so it does not stay over the reset menu.
				quit();
			}
		});
		but_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only non-UP events (down and repeats) are handled and consumed here. Key-up events and
		// other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			// Back first opens the menu. Only when the menu is already open does it count toward
			// exiting.
			if (!menu.isMenuShowing()) {
				menu.showMenu();
			}else{
				closeApp();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() != KeyEvent.ACTION_UP) {
			if (!menu.isMenuShowing()) {
				menu.showMenu();
			} else {
				menu.showContent();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	/**
	 * 退出程序
	 */
	private void closeApp(){
		// The first press arms a 2000 ms window. A second press inside it exits; otherwise the
		// Timer thread disarms it.
		if(!isExit){
			isExit = true;
			Toast.makeText(this, "再按一次返回键退出神叨叨", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); 
		}else{
			// Exiting cancels all of this app's notifications, finishes the activity and ends the
			// process.
			NotificationManager notificationManager = (NotificationManager) Desktop.this.getSystemService(Context.NOTIFICATION_SERVICE);  
			notificationManager.cancelAll();
			Desktop.this.finish();			
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}


	@Override
	protected void onPause() {
		unregisterReceiver(simplesideReceiver);  
		// 如果设置了退出动画则执行
		if (ActivityAnimationUtil.ANIM_IN != 0 && ActivityAnimationUtil.ANIM_OUT != 0) {
			super.overridePendingTransition(ActivityAnimationUtil.ANIM_IN,ActivityAnimationUtil.ANIM_OUT);
			ActivityAnimationUtil.clear();// 执行过动画一次之后要把整个值为0
		}
		// Re-evaluated on pause so the about indicator reflects any change to newApp made by other
		// screens.
		if(mApplication.newApp){
			menu_about_btn_ioc.setVisibility(View.VISIBLE);
		}else{
			menu_about_btn_ioc.setVisibility(View.GONE);
		}
		super.onPause();  
	}
	
}
