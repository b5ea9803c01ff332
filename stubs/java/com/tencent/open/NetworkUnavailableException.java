// Stand-in for the QQ open SDK: a Graph API request made with no network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
