/*
 * Settings screen, built from the set_option preference XML, that shows three stores and lets the
 * user clear each one: the rows of the ThinkInfoDb table, the image loader's caches, and an mp3
 * cache folder on external storage. onCreate looks up the three preferences by key and sends their
 * clicks to this activity. It then fills their summaries with the row count and the two folder
 * sizes. A click opens a confirm dialog, and confirming shows a loading dialog and clears on a new
 * thread. The thread then returns to the UI thread to reset the summary and dismiss the loading
 * dialog.
 */
package com.dalrebex.sdd.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.form.ThinkInfoDb;
import com.dalrebex.sdd.util.DialogFactory;
import com.dalrebex.sdd.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SetOption extends PreferenceActivity  implements
		OnPreferenceClickListener {
	/**
	 * Cast of the application object; its imageLoader is what the image-cache clear acts on.
	 */
	private BaseApplication mApplication;
	private Preference clearHistoryPhoto, clearHistoryVoiceList,clearHistoryVoiceFile;
	/**
	 * Summary texts, kept in fields so the confirm dialogs can quote them; the defaults remain if
	 * reading fails, and each is reset after its clear succeeds.
	 */
	String historyVoiceList="0条",photoFileSize="0KB",voiceFileSize="0KB";
	/**
	 * Each confirmation replaces this, so the UI-thread callbacks dismiss whichever dialog the
	 * field refers to at that moment.
	 */
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_option);
		mApplication=(BaseApplication) getApplication();
		// The preferences must be found first, because the listener and summary steps call methods
		// on them and would throw on null.
		findViewByKey();
		setListener();
		setViewInfo();
	}
	private void findViewByKey(){
		clearHistoryVoiceList = findPreference("clear_history_voice_list");
		clearHistoryPhoto = findPreference("clear_history_photo");
		clearHistoryVoiceFile=findPreference("clear_history_voice_file");
	}
	private void showLoadingDialog(String message){
		loadingDialog= DialogFactory.createDialog(this, "", message, true);
		loadingDialog.show();
	}
	private void setViewInfo(){
		// The query and both folder walks run on the UI thread inside onCreate; for example, 3
		// stored rows give a summary of "3" followed by the unit suffix.
		List<ThinkInfoDb> listThinkInfoDb=new Select().from(ThinkInfoDb.class).execute();
		historyVoiceList=listThinkInfoDb.size()+"条";
		// Both size reads share one try, so if the photo read throws neither size changes, while
		// if only the voice read throws the photo size is updated and the voice size keeps its old
		// value.
		try {
			photoFileSize=FileUtil.formatFileSize(FileUtil.getFolderSize(new File(Environment.getExternalStorageDirectory().toString()+"/sdd/imageCach/")));
			voiceFileSize=FileUtil.formatFileSize(FileUtil.getFolderSize(new File(Environment.getExternalStorageDirectory().toString()+"/voicefrom/mp3Cach/")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearHistoryVoiceList.setSummary(historyVoiceList);
		clearHistoryPhoto.setSummary(photoFileSize);
		clearHistoryVoiceFile.setSummary(voiceFileSize);
	}

	private void setListener() {
		clearHistoryVoiceList.setOnPreferenceClickListener(this);
		clearHistoryPhoto.setOnPreferenceClickListener(this);
		clearHistoryVoiceFile.setOnPreferenceClickListener(this);
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == clearHistoryVoiceList) {
			clearHistoryVoiceListDialog();
		}else if (preference==clearHistoryPhoto) {
			clearHistoryPhotoDialog();
		}else if (preference==clearHistoryVoiceFile) {
			clearHistoryVoiceFileDialog();
		}
		// Returning false leaves the click unconsumed, so the preference's default click handling
		// still runs.
		return false;
	}

	private void clearHistoryVoiceListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SetOption.this);
		builder.setTitle("确定要清空历史播放列表？");
		builder.setMessage(historyVoiceList+ "历史播放列表");
		// The clearing action is attached to the negative button; the positive button has no
		// listener, so it only closes the dialog.
		builder.setPositiveButton("取消", null);
		builder.setNegativeButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog("正在清空历史播放列表");
				// The delete runs off the UI thread, and views are touched only inside
				// runOnUiThread, since Android views may only be changed on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new Delete().from(ThinkInfoDb.class).execute();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								historyVoiceList="0条";
								clearHistoryVoiceList.setSummary(historyVoiceList);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
					}
				}).start();
			}
		});
		builder.create().show();
	}

	private void clearHistoryPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SetOption.this);
		builder.setTitle("确定要清空图片缓存？");
		builder.setMessage("缓存大小"+photoFileSize);
		builder.setPositiveButton("取消", null);
		builder.setNegativeButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog("正在清理图片缓存");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Both the disc and memory caches are emptied; the summary is then reset
						// to "0KB" without checking the outcome.
						mApplication.imageLoader.clearDiscCache();
						mApplication.imageLoader.clearMemoryCache();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								photoFileSize="0KB";
								clearHistoryPhoto.setSummary(photoFileSize);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
					}
				}).start();
			}
		});
		builder.create().show();
	}
	private void clearHistoryVoiceFileDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(SetOption.this);
		builder.setTitle("确定要清空声音文件缓存？");
		builder.setMessage("缓存大小"+voiceFileSize);
		builder.setPositiveButton("取消", null);
		builder.setNegativeButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog("正在清理声音文件缓存");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							FileUtil.deleteFolderFile(Environment.getExternalStorageDirectory().toString()+"/voicefrom/mp3Cach/", true);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									voiceFileSize="0KB";
									clearHistoryVoiceFile.setSummary(voiceFileSize);
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
								}
							});
						}
					}
				}).start();
			}
		});
		builder.create().show();
	}
	
}
