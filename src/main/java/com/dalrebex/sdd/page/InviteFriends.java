/*
 * Hosts two invite tabs, one running InviteFriendsQQ and one running InviteFriendsPhone, and
 * drives them from two custom buttons instead of the tab indicators. onCreate finds the buttons,
 * builds the tabs and then wires the listeners. Each button click resets both backgrounds,
 * highlights the clicked one and switches the host to the matching tag, so button look and visible
 * tab stay in step.
 */
package com.dalrebex.sdd.page;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;

/**
 * 邀请好友页面
 * */
public class InviteFriends extends TabActivity {

	/**
	 * Public and static, so it holds the host of the most recently created instance and can be
	 * reached without a reference to the activity.
	 */
	public static TabHost mTabHost;
	public static String TAB_INVITE_QQ = "invite_qq"; // QQ好友
	public static String TAB_INVITE_PHONE = "invite_phone"; // 手机好友

	private BaseApplication mApplication;
	private Button invite_qq = null;
	private Button invite_phone = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite_friends);
		mApplication = (BaseApplication) getApplication();
		initView();
		// Must follow initView, because setupTab sets the background of invite_qq, which is null
		// until then.
		setupTab();
		setListener();
	}

	/** 初始化本页组件 */
	private void initView() {
		invite_qq = (Button) findViewById(R.id.invite_qq);
		invite_phone = (Button) findViewById(R.id.invite_phone);
	}

	/** 设置本页组件监听 */
	private void setListener() {
		invite_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickState(0);
			}

		});
		invite_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickState(1);
			}
		});

	}

	Intent tab1;
	Intent tab2;

	// config tab content
	private void prepareIntent() {
		tab1 = new Intent(this, InviteFriendsQQ.class);
		tab2 = new Intent(this, InviteFriendsPhone.class);
	}

	// design tab
	private void setupTab() {
		// The intents must exist before addTab uses them, and mTabHost must be assigned before
		// buildTabSpec reads it.
		prepareIntent();
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec(TAB_INVITE_QQ, R.string.menu_all, R.drawable.ic_launcher, tab1));
		mTabHost.addTab(buildTabSpec(TAB_INVITE_PHONE, R.string.menu_atten, R.drawable.ic_launcher, tab2));
		invite_qq.setBackgroundResource(R.drawable.desktop_list_item_pressed);
		// Starts on the QQ tab, matching the highlight set just above, as onclickState(0) would.
		mTabHost.setCurrentTabByTag(TAB_INVITE_QQ);
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * <pre>
	 *  Button切换显示相应的页面
	 *  </pre>
	 */
	private void onclickState(int position) {
		// Both buttons are reset first so only one stays highlighted; a position other than 0 or 1
		// leaves both plain and the tab unchanged.
		invite_qq.setBackgroundResource(R.drawable.desktop_list_item_bg);
		invite_phone.setBackgroundResource(R.drawable.desktop_list_item_bg);
		switch (position) {
		case 0:
			invite_qq.setBackgroundResource(R.drawable.desktop_list_item_pressed);
			mTabHost.setCurrentTabByTag(TAB_INVITE_QQ);
			break;
		case 1:
			invite_phone.setBackgroundResource(R.drawable.desktop_list_item_pressed);
			mTabHost.setCurrentTabByTag(TAB_INVITE_PHONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}

}
