/*
 * Reads the device contacts on a worker thread and shows them in a list. Each contact becomes a
 * map with "phoneName" and, when it has a number, "phoneNumber" set to its first number. The
 * worker fills the contactInfo field and then posts message 0 (contacts found) or 1 (none). The
 * UI-thread handler hides the indicators and, only for 0, appends the field's list to the adapter,
 * which starts with no items.
 */
package com.dalrebex.sdd.page;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.page.adapter.InviteFriendsPhoneAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友 通讯录页面
 * */
public class InviteFriendsPhone extends BaseActivity {
	private BaseApplication mApplication;
	private ProgressBar comment_progressbar;
	private View loadMore;
	private ListView mList;
	/**
	 * Written by getContactInfo on the worker thread and read by the handler on the UI thread;
	 * stays null if no contact row is found.
	 */
	private List<Map<String, Object>> contactInfo = null;
	private InviteFriendsPhoneAdapter inviteFriendsPhoneAdapter = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.invite_friends_phone);
		mApplication = (BaseApplication) getApplication();
		findBaseTopViewById();
		initView();
		initList();
		getContactInfoThread();
	}

	/** 初始化 页面信息 */
	private void initView() {
		voices_flip.setImageResource(R.drawable.head_back);
		voices_menu.setVisibility(View.INVISIBLE);
		voices_topic_text.setText("邀请好友");
		voices_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadMore = LayoutInflater.from(this).inflate(R.layout.message_item_loadmore, null);
		comment_progressbar = (ProgressBar) loadMore.findViewById(R.id.comment_progressbar);
	}

	private void initList() {
		mList = (ListView) findViewById(R.id.list);
		// On older ListView versions a footer can only be added before setAdapter, so this order
		// matters.
		mList.addFooterView(loadMore);
		inviteFriendsPhoneAdapter = new InviteFriendsPhoneAdapter(mApplication, this, this, null, imageLoader);
		mList.setAdapter(inviteFriendsPhoneAdapter);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for both messages, so the refresh indicator and footer spinner are cleared even
			// when no contacts were found.
			delRefresh();
			comment_progressbar.setVisibility(View.GONE);
			if (msg.what == 0) {
				inviteFriendsPhoneAdapter.addItemList(contactInfo);
				inviteFriendsPhoneAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 获取手机联系人线程 */
	public void getContactInfoThread() {
		showRefresh();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local refers to the same list as the field, because getContactInfo returns
				// the field. With no contacts message 1 only clears the refresh indicator and the
				// footer spinner.
				List<Map<String, Object>> contactInfo = getContactInfo();
				if (contactInfo != null && contactInfo.size() > 0)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/** 获取手机联系人信息 */
	public List<Map<String, Object>> getContactInfo() {
		// The null projection returns all columns, and rows are ordered by display name with
		// locale-aware collation.
		Cursor cur = getContentResolver().query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		int phoneCount = 0; // 电话号码个数
		// If the cursor is null or empty the field is not reassigned, so the method returns
		// whatever it held before, null on the first call.
		if (cur != null && cur.moveToFirst()) {
			contactInfo = new ArrayList<Map<String, Object>>();
			int idColumn = cur.getColumnIndex(Contacts._ID);
			int displayNameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				// get the contact's information
				String contactId = cur.getString(idColumn);
				String disPlayName = cur.getString(displayNameColumn);
				map.put("phoneName", disPlayName);
				// get the user's phone number
				phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					// have phone number
					Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phones != null && phones.moveToFirst()) {
						int index = 0;
						// Keeps only the first row. With two numbers, pass one stores the first,
						// sets index to 1 and moves on; pass two sees index 1, closes and breaks.
						// With one number, moveToNext fails and the first pass closes and breaks.
						while (true) {
							String strPhoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							phones.getString(phones.getColumnIndex(Phone.TYPE)); // type of phone number
							if (index == 0) {
								// 只取第一个电话号码
								map.put("phoneNumber", strPhoneNumber);
								index++;
								if (phones.moveToNext()) {
									continue;
								}
							}
							phones.close();
							break;
						}
					} else if (phones != null) {
						phones.close();
					}
				}
				// Every contact is added, whether or not it has a number.
				contactInfo.add(map);
			} while (cur.moveToNext());
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		// Returns the field itself, so the caller's list and the one the handler hands to the
		// adapter are the same object.
		return contactInfo;
	}
}
