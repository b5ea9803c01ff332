/*
 * Shows a paged list of posts over a blurred parallax header, filtered by a chosen scene and, when
 * type is nonzero, by a user id. getThinkList and getSenceList send requests through the
 * application's async handle, and their listeners only post numbered messages to handler. handler
 * updates the adapters and copies received rows into the ActiveAndroid tables ThinkInfoDb and
 * SceneInfo; think rows are copied only for type 0. In offline mode those tables are read back
 * instead of the network. The fields pageno, mIsHaveData and scene carry paging and filter state
 * between requests: pull-to-refresh or a scene change resets pageno to 1, and an idle scroll at
 * the list end asks for the next page only while mIsHaveData is set.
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
import com.dalrebex.sdd.form.ThinkInfoDb;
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
 * 全部圈子
 */
public class TagAllThink extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private AllThinkListAdapter allThinkListAdapter;
    private ListView mList;
    private View headerView;
    private float alpha;
    /**
     * Height of the list's spacer header and divisor for the blur fade; onCreate replaces the 500
     * default with half the screen height before the header is built.
     */
    private int TOP_HEIGHT = 500;
    private ImageView mBlurredImage;
    private ImageView mNormalImage;
    private PullToRefreshView mPullToRefreshView;
    private DisplayImageOptions optionsAvatar;
    private DisplayImageOptions optionsImage;
    /**
     * Scene list for the popup grid; null until the first scene load, after which showPop refills
     * the grid from it (message 7) instead of loading again.
     */
    private List<Map<String, Object>> sceneMap = null;
    private ProgressBar pop_scene_progressbar;

    /**
     * Next page to request, starting at 1; only message 4 advances it, and refresh or a scene
     * change sets it back to 1.
     */
    private int pageno = 1;
    private List<Map<String, Object>> mMap = null;
    /**
     * Current scene filter map; the entry whose id is 1 stands for all scenes and adds no filter
     * to requests.
     */
    private Map<String, Object> scene = null;
    /**
     * True when the last page came back full, so another page may exist; the scroll listener asks
     * for more only while it is set.
     */
    private boolean mIsHaveData = false;
    // 0 全部列表, 其他值时按 uid 查询
    private int type = 0;
    // 加载更多
    private View loadMore;
    private ProgressBar comment_progressbar;
    private BaseApplication mApplication;

    private int screenHeight;
    private int screenWidth;

    /**
     * Created during activity construction, so it handles messages on the main thread. Each
     * message first calls delRefresh and hides every progress indicator, then: 1 shows the
     * server's message, 2 and 3 show fixed error toasts, 4 shows a page of posts, 5 stores and
     * shows fetched scenes, 6 reports an empty result, 7 shows scenes already loaded.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            delRefresh();
            comment_progressbar.setVisibility(View.GONE);
            mPullToRefreshView.onHeaderRefreshComplete();
            if (pop_scene_progressbar != null) {
                pop_scene_progressbar.setVisibility(View.GONE);
            }

            switch (msg.what) {
            // 请求失败
            case 1:
                // msg.obj is the message text of a reply whose state was not "0".
                Toast.makeText(getApplication(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            // 网络请求失败
            case 2:
                Toast.makeText(getApplication(), "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
                break;
            // json转换失败
            case 3:
                Toast.makeText(getApplication(), "json数据转换异常,请重试", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // Page 1 replaces the list; later pages append to it. pageno advances only after a
                // page has been shown. arg1 is the page the reply is for: a reply for another page
                // than the one now expected (the same page asked twice, or a refresh meanwhile) is
                // dropped.
                if (msg.arg1 != pageno) {
                    break;
                }
                mMap = (List<Map<String, Object>>) msg.obj;
                if (pageno == 1) {
                    allThinkListAdapter.clearList();
                }
                // Only the unfiltered list (type 0) is copied into ThinkInfoDb, which
                // getDbThinkList reads offline. A row with a tid already stored first deletes that
                // stored row, so a repeated tid replaces rather than duplicates it.
                if (type == 0) {
                    for (int i = 0; i < mMap.size(); i++) {
                        ThinkInfoDb thinkInfo = DataBaseUtil.mapToThinkInfoDb(mMap.get(i));
                        List<ThinkInfoDb> listThinkInfoDb = new Select().from(ThinkInfoDb.class)
                                .where("tid = ?", thinkInfo.getTid()).execute();
                        if (listThinkInfoDb != null && listThinkInfoDb.size() > 0) {
                            ThinkInfoDb thinkInfoDbGet = listThinkInfoDb.get(0);
                            thinkInfoDbGet.delete();
                        }
                        thinkInfo.save();
                    }
                }

                allThinkListAdapter.addItemList(mMap);
                allThinkListAdapter.notifyDataSetInvalidated();
                pageno++;
                break;
            // Same replace-by-id pattern as posts, keyed on sid, before the grid is refilled; the
            // all-scenes entry added in getSenceList is stored along with the fetched scenes.
            case 5:
                for (int i = 0; i < sceneMap.size(); i++) {
                    SceneInfo sceneInfo = DataBaseUtil.mapToSceneInfo(sceneMap.get(i));
                    List<SceneInfo> listSceneInfo = new Select().from(SceneInfo.class)
                            .where("sid = ?", sceneInfo.getSid()).execute();
                    if (listSceneInfo != null && listSceneInfo.size() > 0) {
                        SceneInfo sceneInfoGet = listSceneInfo.get(0);
                        sceneInfoGet.delete();
                    }
                    sceneInfo.save();
                }

                popThinkSenceAdapter.clearList();
                popThinkSenceAdapter.addItemList(sceneMap);
                popThinkSenceAdapter.notifyDataSetInvalidated();
                break;
            // Empty reply: for page 1 the old rows are cleared so a switched scene doesn't keep
            // the previous scene's posts; for later pages the list is kept and pageno stays
            // unchanged.
            case 6:
                if (pageno == 1) {
                    allThinkListAdapter.clearList();
                    allThinkListAdapter.notifyDataSetInvalidated();
                }
                Toast.makeText(getApplication(), "无数据", Toast.LENGTH_SHORT).show();
                break;
            // Scenes already in memory: refill the grid without touching the database.
            case 7:
                popThinkSenceAdapter.clearList();
                popThinkSenceAdapter.addItemList(sceneMap);
                popThinkSenceAdapter.notifyDataSetInvalidated();
                break;
            }
        };
    };

    private ImageButton pop_down = null;
    private GridView pop_scene = null;
    private PopThinkSenceAdapter popThinkSenceAdapter = null;
    private ImageButton pop_up = null;
    private PopupWindow popupWindow = null;
    private View PopupView = null;

    /**
     * Order matters: screen size must be known before TOP_HEIGHT and the popup size, views must
     * exist before listeners and setAllThink use them, and setAllThink sets scene before
     * getThinkList reads it. Online with type 0, ThinkInfoDb is emptied so the table is rebuilt
     * from the pages fetched next.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_all_think);
        mApplication = (BaseApplication) getApplication();

        screenWidth = ImageUtils.getScreenWidth(this);
        screenHeight = ImageUtils.getScreenHeight(this);
        // For a 1920-pixel-high screen the header becomes 960 pixels tall.
        TOP_HEIGHT = screenHeight / 2;
        // A bundle with a nonzero type and a uid turns this into one user's list with a back
        // button.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            type = bundle.getInt("type");
            uid = bundle.getString("uid");
        }
        findBaseTopViewById();
        initDisplayImageOptions();
        initView();
        setViewListener();
        setAllThink();
        initListView();
        if (mApplication.offline) {
            getDbThinkList();
        } else {
            if (type == 0) {
                new Delete().from(ThinkInfoDb.class).execute();
            }
            getThinkList();
        }
    }

    /**
     * Sent as uid only when type is nonzero; stays empty when no bundle is given.
     */
    private String uid = "";

    private void initView() {
        mBlurredImage = (ImageView) findViewById(R.id.blurred_image);
        mNormalImage = (ImageView) findViewById(R.id.normal_image);
        mList = (ListView) findViewById(R.id.list);
        pop_up = (ImageButton) findViewById(R.id.pop_up);
        // The load-more footer is inflated without a parent; the scroll listener shows its
        // progress bar and every handler message hides it.
        loadMore = LayoutInflater.from(this).inflate(R.layout.message_item_loadmore, null);
        comment_progressbar = (ProgressBar) loadMore.findViewById(R.id.comment_progressbar);
        voices_topic_text.setText("全部场景");
    }

    /**
     * The left top button closes the page for a per-user list and otherwise broadcasts
     * MAIN_SIMPLE_SIDE with open_left. The right button opens ThinkRelease for a logged-in user,
     * passing the current scene unless it is the all-scenes entry, and sends anyone else to Login.
     */
    private void setViewListener() {
        pop_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        if (type != 0) {
            voices_flip.setImageResource(R.drawable.head_back);
            voices_flip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            voices_flip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Constant.MAIN_SIMPLE_SIDE);
                    intent.putExtra("receiver_return", "open_left");
                    sendBroadcast(intent);
                }
            });
        }

        voices_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApplication.sessionUser.getLoginState()) {
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), ThinkRelease.class);
                    Bundle bundle = new Bundle();
                    if (scene != null && !String.valueOf(scene.get("id")).equals("1")) {
                        bundle.putSerializable("scene", (Serializable) scene);
                    }
                    intent.putExtra("bundle", bundle);
                    ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in, R.anim.no_anim);
                    // Request code 1: onActivityResult puts the returned think_info at the top of
                    // the list.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
                }// 跳转到登录
                else {
                    Intent intent = new Intent();
                    intent.setClass(TagAllThink.this, Login.class);
                    ActivityAnimationUtil.setAnimation(R.anim.bg_slide_up_in, R.anim.no_anim);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);
                }
            }
        });

    }

    /**
     * Both option sets show a placeholder while loading and for empty URIs, cache in memory and on
     * disc, and decode as RGB_565, which takes 2 bytes per pixel instead of 4.
     */
    private void initDisplayImageOptions() {
        optionsAvatar = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_avatar)
                .showImageForEmptyUri(R.drawable.user_avatar).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        optionsImage = new DisplayImageOptions.Builder().showStubImage(R.drawable.def_picture)
                .showImageForEmptyUri(R.drawable.def_picture).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 获取广播列表
     */
    private void getThinkList() {
        // The page number is captured when the request is built and returned as arg1 of message 4,
        // so handler can drop a reply that arrives after pageno has moved on.
        final int reqPageno = pageno;
        RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

            @Override
            public void onStart() {
                showRefresh();
            }

            @Override
            public void onFailure(int failureState) {
                // Only these two failure states post a message; any other state posts nothing.
                if (RequestListener.asyncError == failureState) {
                    handler.sendEmptyMessage(2);
                } else if (RequestListener.jsonError == failureState) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onComplete(Resp<Map<String, Object>> bean) {
                // State "0" means success; any other state forwards the server message as message
                // 1, and a null response counts as a network error (message 2).
                if (bean != null) {
                    // 操作成功
                    if (bean.getState().equals("0")) {
                        Map<String, Object> body = bean.getBody();
                        if (body != null) {
                            Map<String, Object> page = (Map<String, Object>) body.get("page");
                            if (page != null) {
                                mMap = (List<Map<String, Object>>) page.get("data");
                                if (mMap != null) {
                                    if (mMap.size() > 0) {
                                        // A full page of 10, matching the pagesize sent below,
                                        // means more may follow. With 23 posts: page 1 gives 10,
                                        // page 2 gives 10, page 3 gives 3 and clears mIsHaveData,
                                        // so scrolling stops asking.
                                        if (mMap.size() == 10) {
                                            mIsHaveData = true;
                                        } else {
                                            mIsHaveData = false;
                                        }
                                        handler.sendMessage(handler.obtainMessage(4, reqPageno, 0, mMap));
                                    } else {
                                        mIsHaveData = false;
                                        handler.sendEmptyMessage(6);
                                    }
                                }

                            }
                        }
                    } else {
                        // 操作失败
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = bean.getMessage();
                        handler.sendMessage(msg);
                    }
                } else {
                    // 网络异常
                    handler.sendEmptyMessage(2);
                }
            }

        };
        // Values go as strings; sid, uid and loginuid are added only for a scene filter, a
        // per-user list or a logged-in user.
        RequestParams params = new RequestParams();
        params.put("pageno", String.valueOf(pageno));
        params.put("pagesize", "10");
        params.put("type", String.valueOf(type));
        // The all-scenes entry (id 1) sends no scene filter.
        if (scene != null && !String.valueOf(scene.get("id")).equals("1")) {
            params.put("sid", String.valueOf(scene.get("id")));
        }
        if (type != 0) {
            params.put("uid", uid);
        }
        if (mApplication.sessionUser.getLoginState()) {
            params.put("loginuid", mApplication.sessionUser.getCurrentLoginId());
        }
        mApplication.baseAsyncHandle.asyncGetThinkList(params, listener);
    }

    /**
     * Offline source: reads cached posts, filtered by sceneId unless the scene is the all-scenes
     * entry, ordered by heat descending, and posts them as one message 4 for the current pageno.
     * mIsHaveData is cleared because the whole table arrives at once, so scrolling never asks for
     * more. An empty result is reported like a network error (message 2).
     */
    private void getDbThinkList() {
        List<ThinkInfoDb> listThinkInfoDb = null;
        if (scene != null && !String.valueOf(scene.get("id")).equals("1")) {
            listThinkInfoDb = new Select().from(ThinkInfoDb.class)
                    .where("sceneId = ?", String.valueOf(scene.get("id"))).orderBy("heat desc").execute();
        } else {
            listThinkInfoDb = new Select().from(ThinkInfoDb.class).orderBy("heat desc").execute();
        }
        if (listThinkInfoDb != null && listThinkInfoDb.size() > 0) {
            List<Map<String, Object>> mMap = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < listThinkInfoDb.size(); i++) {
                mMap.add(DataBaseUtil.thinkInfoTOMap(listThinkInfoDb.get(i)));
            }
            this.mMap = mMap;
            mIsHaveData = false;
            handler.sendMessage(handler.obtainMessage(4, pageno, 0, mMap));
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 默认全场景配置
     */
    private void setAllThink() {
        // Builds the all-scenes entry (id 1) used as the default filter and shows the bundled
        // clear and blurred images. getSenceList puts an identical map at the head of the popup
        // list, so picking it there matches this entry by id.
        scene = new HashMap<String, Object>();
        scene.put("id", 1);
        scene.put("title", "所有叨叨");
        scene.put("imgUrl", "/sddimg/UserFiles/scene/all.jpg");
        scene.put("imgSmall", "/sddimg/UserFiles/scene/all_300.jpg");
        scene.put("imgGauss", "/sddimg/UserFiles/scene/all_hazy.jpg");
        scene.put("cont", "说点什么?");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap clearImage = BitmapFactory.decodeResource(getResources(), R.drawable.all, options);
        Bitmap blurredImage = BitmapFactory.decodeResource(getResources(), R.drawable.all_hazy, options);
        mNormalImage.setImageBitmap(clearImage);
        mBlurredImage.setImageBitmap(blurredImage);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Builds the list with the spacer header and load-more footer, attaches the adapter and
        // turns on header pull-to-refresh only, then adds the scroll and click listeners.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.my_pull_refresh_view);
        // 头部默认View
        headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
        // The transparent header spacer takes list position 0, so adapter indexes are position - 1
        // below. Passing false makes it, and the footer below, unselectable.
        mList.addHeaderView(headerView, null, false);
        mList.addFooterView(loadMore, null, false);
        allThinkListAdapter = new AllThinkListAdapter(mApplication, this, this, optionsAvatar, optionsImage,
                imageLoader, handler);
        mList.setAdapter(allThinkListAdapter);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mPullToRefreshView.setIsHeaderEnable(true);
        // Footer pulling is off; further pages come from the scroll listener instead, so
        // onFooterRefresh does nothing.
        mPullToRefreshView.setIsFooterEnable(false);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (mList.getLastVisiblePosition() == (mList.getCount() - 1)) {
                        if (mIsHaveData) {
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // headerView.getTop() goes negative as the list scrolls up, so alpha rises from 0
                // to 1 over half of TOP_HEIGHT. With TOP_HEIGHT 960, a top of -240 gives 240/960
                // times 2 = 0.5, and from -480 on it stays at 1.
                alpha = (float) -headerView.getTop() / TOP_HEIGHT;
                alpha *= 2;
                if (alpha > 1) {
                    alpha = 1;
                }
                mBlurredImage.setAlpha(alpha);
                // Both images move up by one sixth of the header's offset, slower than the list,
                // which gives the parallax.
                mBlurredImage.setTop(headerView.getTop() / 6);
                mNormalImage.setTop(headerView.getTop() / 6);
                // parallax background

            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getApplication(), ThinkInfo.class);
                ActivityAnimationUtil.setAnimation(R.anim.bg_slide_right_in, R.anim.no_anim);
                Bundle bundle = new Bundle();
                // position - 1 skips the spacer header; num sends the same adapter index back with
                // request code 2 so onActivityResult can remove that row.
                bundle.putSerializable("think_info", (Serializable) allThinkListAdapter.getItem(position - 1));
                bundle.putSerializable("scene_info", (Serializable) scene);
                bundle.putInt("num", position - 1);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.bg_slide_right_in, R.anim.no_anim);

            }
        });

    };

    /**
     * Built once, on the first showPop call. The scene picker is full width and two thirds of the
     * screen high; its background drawable lets outside touches dismiss it, and dismissal shows
     * the pull-up button again.
     */
    private void setPopupWindow() {

        PopupView = getLayoutInflater().inflate(R.layout.pop_think_scene, null, false);
        pop_scene_progressbar=(ProgressBar) PopupView.findViewById(R.id.pop_scene_progressbar);
        pop_down = (ImageButton) PopupView.findViewById(R.id.pop_down);
        pop_scene = (GridView) PopupView.findViewById(R.id.pop_scene);
        // For a 1920-pixel-high screen: 1920 / 3 = 640, times 2 = 1280; the integer division
        // happens first.
        popupWindow = new PopupWindow(PopupView, screenWidth, screenHeight / 3 * 2, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ModePopupdownAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                pop_up.setVisibility(View.VISIBLE);
            }
        });
        setPopView();
    }

    /**
     * Toggles the popup and hides the pull-up button while it shows. The scene load below runs on
     * every call, including one that dismisses the popup: from sceneMap if loaded (message 7),
     * else from SceneInfo offline, or online from the server after emptying SceneInfo so it then
     * holds the fresh list.
     */
    private void showPop() {
        if (popupWindow == null) {
            setPopupWindow();
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(mList, Gravity.BOTTOM, 0, 0);
            pop_up.setVisibility(View.INVISIBLE);

        }

        if (sceneMap != null && sceneMap.size() > 0) {
            handler.sendEmptyMessage(7);
        } else {
            if (mApplication.offline) {
                getDbSenceList();
            } else {
                new Delete().from(SceneInfo.class).execute();
                getSenceList();
            }
        }

    }

    /**
     * Picking a scene always closes the popup. An id other than the current scene's resets paging,
     * retitles the page, swaps the header images and reloads page 1; picking the current scene
     * does nothing more.
     */
    private void setPopView() {
        pop_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popThinkSenceAdapter = new PopThinkSenceAdapter(mApplication, this, this, optionsImage, imageLoader, handler,
                screenWidth);
        pop_scene.setAdapter(popThinkSenceAdapter);
        pop_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Map<String, Object> chickScene = popThinkSenceAdapter.getItem(position);
                // String.valueOf lets an Integer 1 and a text "1" compare equal.
                String cid = String.valueOf(chickScene.get("id"));
                String sid = String.valueOf(scene.get("id"));
                if (!cid.equals(sid)) {
                    scene = chickScene;
                    voices_topic_text.setText(String.valueOf(scene.get("title")));
                    // 记录选中标签
                    pageno = 1;
                    mIsHaveData = false;
                    // Header images come from the application's getScenepager by path; if either
                    // is null, the bundled all-scenes pair is shown instead.
                    Bitmap clearBitmap = mApplication.getScenepager((String) scene.get("imgUrl"));
                    Bitmap gaussBitmap = mApplication.getScenepager((String) scene.get("imgGauss"));
                    if (clearBitmap != null && gaussBitmap != null) {
                        mNormalImage.setImageBitmap(clearBitmap);
                        mBlurredImage.setImageBitmap(gaussBitmap);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap clearImage = BitmapFactory.decodeResource(getResources(), R.drawable.all, options);
                        Bitmap blurredImage = BitmapFactory.decodeResource(getResources(), R.drawable.all_hazy, options);
                        mNormalImage.setImageBitmap(clearImage);
                        mBlurredImage.setImageBitmap(blurredImage);
                    }
                    // The old rows stay until the reply arrives: message 4 or 6 for page 1 clears
                    // them.
                    if (mApplication.offline) {
                        getDbThinkList();
                    } else {
                        getThinkList();
                    }
                }
            }
        });
    }

    /**
     * 异步获取所有话题
     */
    private void getSenceList() {
        // Fetches up to 1000 scenes as one page, puts an all-scenes entry (id 1) at the head and
        // sends message 5, which stores them and fills the grid. sceneMap is written in the
        // callback and read by handler afterwards.
        RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

            @Override
            public void onStart() {
                showRefresh();
                pop_scene_progressbar.setVisibility(View.VISIBLE);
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
                    // 操作成功
                    if (bean.getState().equals("0")) {
                        Map<String, Object> body = bean.getBody();
                        if (body != null) {
                            sceneMap = (List<Map<String, Object>>) body.get("data");
                            Map<String, Object> scene = new HashMap<String, Object>();
                            scene.put("id", 1);
                            scene.put("title", "所有叨叨");
                            scene.put("imgUrl", "/sddimg/UserFiles/scene/all.jpg");
                            scene.put("imgSmall", "/sddimg/UserFiles/scene/all_300.jpg");
                            scene.put("imgGauss", "/sddimg/UserFiles/scene/all_hazy.jpg");
                            scene.put("cont", "说点什么?");
                            sceneMap.add(0, scene);
                            handler.sendEmptyMessage(5);
                        }
                    } else {
                        // 操作失败
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = bean.getMessage();
                        handler.sendMessage(msg);
                    }
                } else {
                    // 网络异常
                    handler.sendEmptyMessage(2);
                }
            }

        };
        RequestParams params = new RequestParams();
        params.put("pageno", "1");
        params.put("pagesize", "1000");
        mApplication.baseAsyncHandle.asyncGetSceneList(params, listener);

    }

    /**
     * Offline source for the popup: reads every cached SceneInfo row into sceneMap and sends
     * message 5. No all-scenes entry is added here; it shows only if an online load stored it.
     * With no rows, no message is sent.
     */
    private void getDbSenceList() {
        List<SceneInfo> listSceneInfo = new Select().from(SceneInfo.class).execute();
        if (listSceneInfo != null && listSceneInfo.size() > 0) {
            List<Map<String, Object>> sceneList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < listSceneInfo.size(); i++) {
                sceneList.add(DataBaseUtil.SceneInfoTOMap(listSceneInfo.get(i)));
            }
            this.sceneMap = sceneList;
            handler.sendEmptyMessage(5);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getBundleExtra("bundle");
            if (requestCode == 1) {
                if (bundle != null) {
                    Map<String, Object> map = (Map<String, Object>) bundle.getSerializable("think_info");
                    allThinkListAdapter.addTopItem(map);
                    allThinkListAdapter.notifyDataSetInvalidated();
                }
            } else if (requestCode == 2) {
                int num = bundle.getInt("num", -1);
                if (num != -1) {
                    allThinkListAdapter.remove(num);
                    allThinkListAdapter.notifyDataSetInvalidated();
                }
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.bg_slide_left_out);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageno = 1;
        mIsHaveData = false;
        if (mApplication.offline) {
            getDbThinkList();
        } else {
            new Delete().from(ThinkInfoDb.class).execute();
            getThinkList();
        }
    }

}
