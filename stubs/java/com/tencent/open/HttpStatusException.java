// Stand-in for the QQ open SDK: a Graph API request answered with a bad HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
