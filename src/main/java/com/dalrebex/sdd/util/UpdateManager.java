/*
 * checkUpdate fetches a one-line JSON version file, compares its verCode with the installed
 * versionCode, records the result in mApplication.newApp and the marker, and offers a dialog when
 * the server is newer. Accepting runs downloadApk, which streams the package to external storage
 * on its own thread under a progress dialog, then hands the file to the installer. View, dialog
 * and toast work is posted to the activity's UI thread.
 */
package com.dalrebex.sdd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks the server's version file against the installed versionCode, offers a newer package
 * and downloads it for the installer. checkUpdate runs on a worker thread; all view work is
 * handed to the activity's UI thread.
 */
public class UpdateManager {

	private Context mContext;
	private Activity mActivity;
	private Button mUpdateButton;
	/** The new-version marker, shown while a newer package exists; may be null. */
	private View mNewMark;
	private BaseApplication mApplication;
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context, Activity activity, Button updateButton, View newMark,
			BaseApplication application) {
		mContext = context;
		mActivity = activity;
		mUpdateButton = updateButton;
		mNewMark = newMark;
		mApplication = application;
	}

	/**
	 * Reads the first line of the version file, e.g.
	 * {"verCode":"2","verName":"1.1","apkUrl":"/sddimg/version/sdd.apk"}, and keeps
	 * mApplication.newApp in step with the result.
	 */
	public void checkUpdate() {
		// Disabled for the whole check and re-enabled on both the success and failure paths, so
		// the button cannot start a second check meanwhile.
		setButtonEnabled(false);
		try {
			URL url = new URL(BaseClient.getAbsoluteImageUrl("/sddimg/version/version.js"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Only the first line is parsed, so the whole JSON object must sit on one line.
			JSONObject json = new JSONObject(reader.readLine());
			reader.close();
			// A verCode that is not a number throws into the catch below. If the installed version
			// cannot be read, getVerCode gives -1, so any verCode of 0 or more counts as newer.
			final boolean newer = Integer.parseInt(json.getString("verCode")) > getVerCode();
			final String verName = json.optString("verName");
			final String apkUrl = json.optString("apkUrl");
			mApplication.newApp = newer;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setButtonEnabled(true);
					if (mNewMark != null) {
						mNewMark.setVisibility(newer ? View.VISIBLE : View.GONE);
					}
					if (newer) {
						showUpdateDialog(verName, apkUrl);
					} else {
						Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Network, JSON and number errors all end here: the button comes back, but newApp and
			// the marker keep their earlier state.
			showToast("检查更新失败,请重试");
			setButtonEnabled(true);
		}
	}

	private int getVerCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	private void showUpdateDialog(String verName, final String apkUrl) {
		new AlertDialog.Builder(mActivity).setTitle("发现新版本")
				.setMessage("最新版本 " + verName + "，是否现在更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(apkUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Downloads the package into sdd/download/ with a progress dialog, then opens it with the
	 * package installer.
	 */
	private void downloadApk(final String apkUrl) {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版本...");
		mProgressDialog.setMax(100);
		// Not cancelable, so it stays until the download thread dismisses it on success or
		// failure.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread() {
			public void run() {
				// The file keeps the last segment of apkUrl, e.g. /sddimg/version/sdd.apk becomes
				// sdd/download/sdd.apk under external storage.
				final File apk = new File(FileUtil.getDirectory("/sdd/download/")
						+ apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							BaseClient.getAbsoluteImageUrl(apkUrl)).openConnection();
					// -1 when the server sends no length, in which case no progress is shown.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int count = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Computed in long because at 30,000,000 bytes count * 100 would pass
							// the int limit. E.g. 5,000,000 of 20,000,000 bytes gives 25.
							final int progress = (int) (count * 100L / length);
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.setProgress(progress);
								}
							});
						}
					}
					// Closed before the install is posted, so the installer gets the fully written
					// package.
					out.close();
					in.close();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							installApk(apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
						}
					});
					showToast("下载失败,请重试");
				}
			}
		}.start();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because mContext may not be an activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void showToast(final String text) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setButtonEnabled(final boolean enabled) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUpdateButton.setEnabled(enabled);
			}
		});
	}
}
