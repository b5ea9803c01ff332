/*
 * Shows a toast when a connectivity broadcast arrives and reports the state to setNetworkState,
 * which subclasses override. A net type of -1 counts as offline; a per-instance flag hides the
 * recovery toast for the first connected broadcast.
 */
package com.dalrebex.sdd.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrebex.sdd.util.NetWorkChecker;

/**
 * 用于监听网络变化的广播接收器
 * 
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取网络连接状态
		int netType = NetWorkChecker.getNetType(context);
		if (netType == -1) {
			// 网络不可用
			Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			setNetworkState(false, netType);
		} else if (!isFirst) {
			// 首次收到的广播不提示网络恢复
			Toast.makeText(context, "网络恢复正常", Toast.LENGTH_SHORT).show();
			setNetworkState(true, netType);
		}

		// Cleared after any broadcast, so from then on every connected broadcast toasts and calls
		// back, even when the type has not changed.
		isFirst = false;
	}

	// 网络状态变化时回调，由子类实现
	protected void setNetworkState(boolean state, int netTpye) {
	}

	private boolean isFirst = true;
}
