// Stand-in for the old WeChat SDK: makes the share handle; sent requests are kept for tests.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
	/** The last request passed to sendReq, for tests. */
	public static volatile SendMessageToWX.Req lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
