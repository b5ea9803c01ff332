/*
 * Downloads missing scene images while the application reports Wi-Fi. onStartCommand runs
 * compareSceneList, which queues in mMap each scene whose clear or blurred file is absent and then
 * posts message 6. The handler moves up to three queued scenes into downMap and calls loadImage,
 * which starts one download thread per missing image. chickImage then polls that batch until every
 * state flag is true and posts 6 again, or 7 when the queue is empty. The queued maps are the same
 * objects held in the application's sceneList, so their state and name entries change there too.
 */
package com.dalrebex.sdd.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.ui.blureffect.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneService extends Service {

	/**
	 * Assigned on each start command with a non-null intent; compareSceneList, loadImage and
	 * chickImage read sceneList, scenePath and netTpye through it, so none of them may run before
	 * that.
	 */
	private BaseApplication mApplication;
	// 需要下载的列表
	private List<Map<String, Object>> mMap = new ArrayList<Map<String, Object>>();
	// 真正的下载列表
	private List<Map<String, Object>> downMap = new ArrayList<Map<String, Object>>();
	/**
	 * Loop flag for the poller in chickImage, set back to true each time polling starts; being
	 * volatile, a write from another thread is seen by the loop.
	 */
	public volatile boolean countDownFlag = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mApplication = (BaseApplication) getApplication();
			// 仅在WIFI（网络类型为1）下下载
			if (mApplication.netTpye != ConnectivityManager.TYPE_WIFI) {
				// Without Wi-Fi nothing is compared or queued; netTpye is checked again only once
				// per batch in chickImage, so threads already started keep running.
				return super.onStartCommand(intent, flags, startId);
			}
			if (mApplication.sceneList != null
					&& mApplication.sceneList.size() > 0) {
				compareSceneList();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 开始循环对比场景图片数组
	private void compareSceneList() {
		// Each file name is the text after the last slash, e.g. img/scene/a.jpg gives a.jpg; a
		// value with no slash is used whole, and a null URL throws.
		for (int i = 0; i < mApplication.sceneList.size(); i++) {
			Map<String, Object> sence = mApplication.sceneList.get(i);
			String imgUrl = (String) sence.get("imgUrl");
			String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1,
					imgUrl.length());
			String imgGauss = (String) sence.get("imgGauss");
			String fileNameimgGauss = imgGauss.substring(
					imgGauss.lastIndexOf("/") + 1, imgGauss.length());
			// Only the clear image's name is looked up in assets/cache; when it opens, the whole
			// scene is skipped even if its blurred file is absent.
			try {
				// assets中已有的图片无需下载
				getAssets().open("cache/" + fileName).close();
			} catch (IOException e) {
				File file = new File(mApplication.scenePath + fileName);
				File fileGauss = new File(mApplication.scenePath
						+ fileNameimgGauss);
				if (String.valueOf(sence.get("title")).equals("所有叨叨")) {
					System.out.print(fileGauss.exists());
				}
				// A scene is queued once if either file is missing; only the missing images get a
				// false state and a target name, which is what loadImage acts on.
				if (!file.exists() || !fileGauss.exists()) {
					if (!file.exists()) {
						sence.put("clearState", false);
						sence.put("clearName", fileName);
					}
					if (!fileGauss.exists()) {
						sence.put("blurredState", false);
						sence.put("blurredName", fileNameimgGauss);
					}
					mMap.add(sence);
				}
			}
		}
		// Sent even when nothing was queued; the handler then sends 7 and the chain ends.
		handler.sendEmptyMessage(6);
	}

	// 加载图片------------------
	private void loadImage() {
		// An empty batch returns before chickImage, so no further message 6 or 7 follows.
		if (downMap == null || downMap.size() <= 0) {
			return;
		}
		for (int i = 0; i < downMap.size(); i++) {
			// Each thread writes back through this index, which stays valid because downMap is
			// cleared only after the poller sees every flag true.
			final int index = i;
			final Map<String, Object> sence = downMap.get(i);
			// A null state means the image existed at comparison time; false means it still needs
			// downloading.
			if (sence.get("clearState") != null
					&& !(Boolean) sence.get("clearState")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
							URL url = new URL(BaseClient
									.getAbsoluteImageUrl(String.valueOf(sence
											.get("imgUrl"))));
							conn = (HttpURLConnection) url
									.openConnection();
							// The response stream is decoded straight into a Bitmap and written by
							// ImageUtils.storeImage to scenePath plus the stored clearName.
							InputStream bitmapIs = conn.getInputStream();
							Bitmap bitmap = BitmapFactory
									.decodeStream(bitmapIs);
							bitmapIs.close();
							File file = new File(mApplication.scenePath
									+ downMap.get(index).get("clearName"));
							ImageUtils.storeImage(bitmap, file);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
							// Set after a failure too, since chickImage waits for every flag to be true.
							synchronized (downMap) {
								downMap.get(index).put("clearState", true);
							}
						}
					}
				}).start();
			}
			// Same steps for the blurred image, keyed by imgGauss and blurredName, with
			// blurredState set in finally.
			if (sence.get("blurredState") != null
					&& !(Boolean) sence.get("blurredState")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
							URL url = new URL(BaseClient
									.getAbsoluteImageUrl(String.valueOf(sence
											.get("imgGauss"))));
							conn = (HttpURLConnection) url
									.openConnection();
							InputStream bitmapIs = conn.getInputStream();
							Bitmap bitmap = BitmapFactory
									.decodeStream(bitmapIs);
							bitmapIs.close();
							File filegause = new File(mApplication.scenePath
									+ downMap.get(index).get("blurredName"));
							ImageUtils.storeImage(bitmap, filegause);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
							synchronized (downMap) {
								downMap.get(index).put("blurredState", true);
							}
						}
					}
				}).start();
			}
		}
		// ---开始监测下载线程，当所有线程都结束时通知开始下载下一组图片
		chickImage();
	}

	// 通知下载下一组图片
	private void chickImage() {
		new Thread() {
			@Override
			public void run() {
				// 网络类型1为WIFI
				if (mApplication.netTpye != ConnectivityManager.TYPE_WIFI) {
					// With Wi-Fi gone the service stops itself before polling, so no further batch
					// is started from mMap.
					stopSelf();
					System.out.println("WIFI连接异常断开，资源文件将在下次登录时继续下载");
					return;
				}
				countDownFlag = true;
				// Checks once per second under the lock the download threads use; the batch is
				// finished when no entry has a state equal to false.
				while (countDownFlag) {
					if (downMap == null || downMap.size() <= 0) {
						countDownFlag = false;
						continue;
					}
					boolean isFinish = true;
					synchronized (downMap) {
						for (int i = 0; i < downMap.size(); i++) {
							Map<String, Object> sence = downMap.get(i);
							if (sence.get("clearState") != null
									&& !(Boolean) sence.get("clearState")) {
								isFinish = false;
							}
							if (sence.get("blurredState") != null
									&& !(Boolean) sence.get("blurredState")) {
								isFinish = false;
							}
						}
					}
					if (isFinish) {
						countDownFlag = false;
					} else {
						try {
							// -- 持续
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Messages sent from this worker thread are handled on the handler's thread, where
				// the next batch is built.
				if (mMap.size() <= 0) {
					// -- 结束
					handler.sendEmptyMessage(7);
				} else {
					// -- 下载下一组图片
					handler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * Built without an explicit Looper, so it runs on the thread that constructs the service; 6
	 * starts the next batch, 7 ends the chain, and 1 shows the String in obj as a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6:
				// 取出下一组场景图片开始下载
				if (mMap.size() > 0) {
					// The previous batch is dropped here; up to three queued scenes are then moved
					// over, each removed from mMap as it is taken.
					downMap.clear();
					System.out.println("列表尺寸--？" + mMap.size());
					for (int i = 0; i < 3; i++) {
						if (i < mMap.size()) {
							downMap.add(mMap.get(i));
							mMap.remove(i);
						}
					}
					System.out.println("列表尺寸==》" + mMap.size());
					loadImage();
				} else {
					handler.sendEmptyMessage(7);
				}
				break;
			case 7:
				// 终止
				break;
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
}
