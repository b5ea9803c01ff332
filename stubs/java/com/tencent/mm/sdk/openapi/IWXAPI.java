// Stand-in for the old WeChat SDK: the app's handle for sending to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
