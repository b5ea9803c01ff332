/*
 * Shows a paged list of users fetched from the server in one of three modes read from the
 * launching intent's bundle: mode 0 lists users for the logged-in user, while modes 1 and 2 list
 * the users tied to the user named by lookuid. onCreate reads the mode, builds the views and
 * adapter, then asks for page 1. asynGetIntelligentList sends pageno and a page size of 10, and
 * its callback posts the outcome to handler, which updates the adapter and advances pageno. A
 * pull-down refresh restarts at page 1, and scrolling to the bottom fetches the next page while
 * the last page was full. In mode 0 every received row is also stored in the local SuperManInfo
 * table.
 */
package com.dalrebex.sdd.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.SuperManInfo;
import com.dalrebex.sdd.page.adapter.SuperManListAdapter;
import com.dalrebex.sdd.ui.gridview.PullToRefreshView;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.DataBaseUtil;

import java.util.List;
import java.util.Map;

/**
 * 达人列表页面
 */
public class TagSuperMan extends BaseActivity implements  PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private BaseApplication mApplication;
	private PullToRefreshView mPullToRefreshView;
	private ListView mList;
	/**
	 * Next page to request; starts at 1, is reset to 1 by a pull-down refresh and is advanced only
	 * after a page has been shown.
	 */
	private int pageno = 1;
	private SuperManListAdapter superManListAdapter;
	private ProgressBar comment_progressbar;
	private View loadMore;
	private List<Map<String, Object>> mMap = null;
	/**
	 * True only when the last page returned exactly 10 rows; it gates loading more on scroll.
	 */
	private boolean mIsHaveData = false;		//是否有数据的标识
	private DisplayImageOptions options;
	private TextView select_text = null;
	
	private int type = 0; // 0为正常模式,1为关注页面进入,2为听友页面进入
	private String lookuid = "";// 关注和听友页面为被查看用户的id
	/**
	 * Passed to the adapter once when it is built; true in mode 0, or when lookuid is the current
	 * login id.
	 */
	private boolean show = false;
	/**
	 * Every message first stops all refresh indicators. Message codes are 1 for a server message,
	 * 2 for a network error, 3 for a JSON error, 4 for page data with its page number in arg1, and
	 * 5 to show the refresh indicator; 0, sent on an empty page, only stops the indicators.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			delRefresh();
			comment_progressbar.setVisibility(View.GONE);
			mPullToRefreshView.onHeaderRefreshComplete();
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
				// arg1 is the page the reply is for: a reply for another page than the one now
				// expected (the same page asked twice, or a refresh meanwhile) is dropped.
				if (msg.arg1 != pageno) {
					break;
				}
				mMap = (List<Map<String, Object>>) msg.obj;
				// Each row replaces an earlier stored row with the same userid: the first match is
				// deleted before the new row is saved.
				if (type==0) { //只在正常模式下保存推荐人
					for (int i = 0; i < mMap.size(); i++) {
						SuperManInfo superManInfo = DataBaseUtil.mapToSuperManInfo(mMap.get(i));
						List<SuperManInfo>  listSuperManInfo= new Select().from(SuperManInfo.class).where("userid = ?", superManInfo.getUserId())
									  .execute();									
						if(listSuperManInfo!=null &&listSuperManInfo.size()>0){
							SuperManInfo superManInfoGet = listSuperManInfo.get(0);
							superManInfoGet.delete();
						}
						superManInfo.save();
					}
				}
				// On page 1 the old rows are dropped, so a pull-down refresh replaces the list
				// instead of appending to it.
				if (pageno == 1) {
					superManListAdapter.clearList();
				}
				superManListAdapter.addItemList(mMap);
				superManListAdapter.notifyDataSetInvalidated();
				// Advanced only here, so a failed or empty request leaves pageno unchanged and the
				// next request asks for the same page.
				pageno++;
				break;
			case 5:
				showRefresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_super_man);
		mApplication = (BaseApplication) getApplication();
		findBaseTopViewById();
		
		// Without a bundle the screen stays in mode 0 with an empty lookuid.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			type = bundle.getInt("type");
			lookuid = bundle.getString("lookuid");
		}
		
		initDisplayImageOptions();
		initView();
		setViewListener();
		initList();
		// In modes 1 and 2 the table is emptied before the first request; in mode 0 it is kept and
		// updated row by row in the handler.
		if (type!=0) { //关注和听友时也要清掉数据库
			new Delete().from(SuperManInfo.class).execute();
			
		}
		asynGetIntelligentList();
		
	}
	
	private void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_avatar)
                .showImageForEmptyUri(R.drawable.user_avatar)
                .cacheInMemory()
                .cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
		
	private void initView() {
		select_text = (TextView) findViewById(R.id.select_text);
		voices_menu.setImageResource(R.drawable.head_invite);
		if (type == 1) {//关注页面
			if (lookuid.equals(mApplication.sessionUser.getCurrentLoginId())) {
				show = true; //如果是自己的关注页面，则显示
			}
			else {
				show = false;
			}
			voices_topic_text.setText("关注");
			setBackBtn();
		} else if (type == 2) {//听友页面
			if (lookuid.equals(mApplication.sessionUser.getCurrentLoginId())) {
				show = true;
			}
			else {
				show = false;
			}
			voices_topic_text.setText("听众");
			setBackBtn();
		} else{
			// Only mode 0 opens the side menu by broadcast and shows select_text; the other modes
			// turn the flip button into a back button.
			show = true; //默认都为自己的页面
			voices_topic_text.setText("达人");
			voices_flip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent();
					intent.setAction(Constant.MAIN_SIMPLE_SIDE);
					intent.putExtra("receiver_return","open_left");
					sendBroadcast(intent);
				}
			});
			select_text.setVisibility(View.VISIBLE);
		}
		// The footer and its progress bar are created here but added to the list in initList, so
		// initView must run first.
		loadMore = LayoutInflater.from(TagSuperMan.this).inflate(R.layout.message_item_loadmore, null);
		comment_progressbar = (ProgressBar) loadMore.findViewById(R.id.comment_progressbar);
	}

	private void setBackBtn() {
		voices_flip.setImageResource(R.drawable.head_back);
		voices_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void setViewListener() {
		voices_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Opens the invite screen when logged in; otherwise it opens the login screen.
				if (mApplication.sessionUser.getLoginState()) {
					Intent intent = new Intent();
					intent.setClass(getApplication(), InviteFriends.class);
					ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,R.anim.no_anim);
					startActivity(intent);
					
				}  else {
					Intent intent = new Intent();
					intent.setClass(TagSuperMan.this, Login.class);
					ActivityAnimationUtil.setAnimation(R.anim.bg_slide_up_in, R.anim.no_anim);
					startActivity(intent);
					
				} 
			}
		});
		select_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), ExpShow.class);
				ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in,R.anim.no_anim);
				startActivity(intent);
				TagSuperMan.this.overridePendingTransition(R.anim.bg_slide_right_in,R.anim.no_anim);
			}
		});
	}

	private void initList() {
		 mPullToRefreshView=(PullToRefreshView)findViewById(R.id.my_pull_refresh_view);
		 mList = (ListView)findViewById(R.id.list);	
		 // Not selectable, so a tap on the footer is no row click.
		 mList.addFooterView(loadMore, null, false);
		 // show is read here, so initView, which sets it, must run before initList.
		 superManListAdapter = new SuperManListAdapter(mApplication, this, this, options,imageLoader, handler,show);
		 mList.setAdapter(superManListAdapter);
		 mPullToRefreshView.setOnHeaderRefreshListener(this);
		 mPullToRefreshView.setOnFooterRefreshListener(this);
		 mPullToRefreshView.setIsHeaderEnable(true);
		 // Footer pulling is off and onFooterRefresh is empty; the next page is loaded by the
		 // scroll listener below.
		 mPullToRefreshView.setIsFooterEnable(false);
		 mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断滚动到底部
						if (mList.getLastVisiblePosition() == (mList.getCount() - 1)) {
							if (mIsHaveData) { //上拉加载更多
								// Scrolls to the footer so its progress bar is seen while the next
								// page loads.
								mList.setSelection(mList.getCount());
								comment_progressbar.setVisibility(View.VISIBLE);
								asynGetIntelligentList();
							}
						}
						break;
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				}
			});
		 
		 mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list has no header views, so position is the adapter index. The row's
					// "id" value becomes the lookuid of the user page that is opened.
					Map<String, Object> mapInfo = superManListAdapter.getItem(position);
					Intent intent = new Intent();
					intent.setClass(getApplication(), TagUserInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("lookuid", String.valueOf(mapInfo.get("id")));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
	}
	
	private void asynGetIntelligentList() {
		// Captured at send time, so the reply carries the page it was asked for and the handler
		// can check it against pageno.
		final int reqPageno = pageno;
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

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {

				if (bean != null) {
					if (bean.getState().equals("0")) {
						mMap = (List<Map<String, Object>>) bean.getBody().get("data");

						if (mMap != null) {
							if (mMap.size() > 0) {
								if (mMap.size() == 10) {
									mIsHaveData = true;
								} else {
									mIsHaveData = false;

								}
								handler.sendMessage(handler.obtainMessage(4, reqPageno, 0, mMap));
							} else {
								mIsHaveData = false;
								// An empty page only stops the indicators and blocks further
								// scroll loading.
								handler.sendEmptyMessage(0);

							}
						}
					}else {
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
		// uid is sent only for a logged-in user.
		if (mApplication.sessionUser.getLoginState()) {
			params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		}
		params.put("type", String.valueOf(type));     // 类型，0为智能推荐，1为关注，2为听友
		params.put("pageno", String.valueOf(pageno)); //页数
		params.put("pagesize", "10");                 //每页大小
		
		if (type!=0) {
			params.put("lookuid", lookuid);
		}
		mApplication.baseAsyncHandle.asynGetIntelligentList(params,listener);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting mIsHaveData stops scroll loading until page 1 has returned a full page again.
		pageno=1;
		mIsHaveData = false;
		asynGetIntelligentList();
		
	}

	@Override
	public void finish() {
		// Plays the slide-left exit animation whenever the activity closes, including through the
		// back button set by setBackBtn.
		super.finish();
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}
}
