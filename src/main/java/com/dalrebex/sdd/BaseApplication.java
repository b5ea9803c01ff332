/*
 * Sets up process-wide services and shared state when the app process starts. onCreate registers a
 * connectivity receiver that keeps offline and netTpye current, configures the Universal Image
 * Loader singleton, and initializes ActiveAndroid and ProgramSetting. It then resolves scenePath
 * and, last, starts a request that may overwrite EXPERIENCE. The constructor builds the
 * SessionUser and BaseAsyncHandle earlier, so the request helper already exists when onCreate uses
 * it. getScenepager serves scene bitmaps from a soft-reference cache first, then from the assets,
 * then from files under scenePath.
 */
package com.dalrebex.sdd;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.recivers.NetworkStateReceiver;
import com.dalrebex.sdd.util.FileUtil;
import com.dalrebex.sdd.util.ProgramSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {

	public int sdkInt = android.os.Build.VERSION.SDK_INT;
	public boolean newApp = false;
	/**
	 * 操作的异步任务
	 */
	public BaseAsyncHandle baseAsyncHandle;
	/**
	 * 登录用户信息
	 */
	public SessionUser sessionUser;

	public ImageLoader imageLoader = null;

	/**
	 * Written only by the receiver registered in regReceiver; until it reports, offline stays
	 * false and netTpye stays -1.
	 */
	public boolean offline = false;
	public int netTpye = -1;

	public String scenePath = null;
	/**
	 * Keyed by bare file name; soft references let the garbage collector reclaim bitmaps, after
	 * which getScenepager reloads them.
	 */
	public HashMap<String, SoftReference<Bitmap>> sceneCache = new HashMap<String, SoftReference<Bitmap>>();

	public boolean haveNewThink = false;

	public List<Map<String, Object>> sceneList = null;

	/**
	 * Stays 200 unless the startup request in asynGetSystemCode succeeds and replaces it.
	 */
	public Integer EXPERIENCE = 200;

	public BaseApplication() {
		sessionUser = new SessionUser();
		baseAsyncHandle = new BaseAsyncHandle();
		imageLoader = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		regReceiver();

		initImageLoader(this);
		// Stored only after initImageLoader has configured the singleton.
		imageLoader = ImageLoader.getInstance();

		ActiveAndroid.initialize(this);

		ProgramSetting.init(this);

		scenePath = FileUtil.getDirectory("/Android/data/" + getPackageName() + "/cache/");

		asynGetSystemCode();
	}

	public static void initImageLoader(Context context) {

		File cacheDir = new File(Environment.getExternalStorageDirectory().toString() + "/sdd/imageCach");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
				// 内存缓存文件的最大长宽
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null).threadPoolSize(3)
				// 设置线程数
				.threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// 为Imageloader设置配置
		ImageLoader.getInstance().init(config);

	}

	/**
	 * Strips everything up to the last '/', so "a/b.jpg" and "b.jpg" share the key "b.jpg"; a name
	 * without '/' gives lastIndexOf -1 and is kept whole.
	 */
	public Bitmap getScenepager(String imageName) {

		imageName = imageName.substring(imageName.lastIndexOf("/") + 1, imageName.length());

		Bitmap b = null;

		try {

			if (sceneCache.containsKey(imageName)) {

				SoftReference<Bitmap> _soft = sceneCache.get(imageName);

				b = _soft.get();

				if (b != null) {
					return b;
				}
			}

			InputStream is = getAssets().open("cache/" + imageName);
			b = BitmapFactory.decodeStream(is);
			is.close();

			if (b != null) {
				sceneCache.put(imageName, new SoftReference<Bitmap>(b));
			}

		} catch (IOException e) {
			// Reached when the asset is missing; this branch caches whatever decodeFile returns,
			// including null, and a later call treats the null referent as a miss and tries both
			// sources again.
			b = BitmapFactory.decodeFile(scenePath + imageName);
			sceneCache.put(imageName, new SoftReference<Bitmap>(b));
		}

		return b;
	}

	private void asynGetSystemCode() {

		RequestListener<Resp<Map<String, Object>>> callback = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				// State "0" marks success; the body is taken as a list of rows, and the first
				// row's "valuess" entry is turned into text and parsed, so an Integer 150 or a
				// String "150" both give EXPERIENCE 150.
				if (bean != null && bean.getState().equals("0")) {
					List<Map<String, Object>> rows = (List<Map<String, Object>>) bean.getBody();

					EXPERIENCE = Integer.parseInt(rows.get(0).get("valuess") + "");
				}
			}

			@Override
			public void onFailure(int failureState) {
			}
		};

		baseAsyncHandle.asynGetSystemCode(null, callback);
	}

	private void regReceiver() {
		NetworkStateReceiver myReceiver = new NetworkStateReceiver() {
			@Override
			protected void setNetworkState(boolean networkState, int netTpye) {
				offline = !networkState;
				// The qualified this is needed because the netTpye parameter shadows the field.
				BaseApplication.this.netTpye = netTpye;
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Releases the ActiveAndroid setup made in onCreate.
		ActiveAndroid.dispose();
	}
}
