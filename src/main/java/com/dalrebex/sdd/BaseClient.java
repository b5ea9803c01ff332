package com.dalrebex.sdd;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The one HTTP client of the app. Paths are sent to the server address, which is read from the
 * system property "sdd.server" each time it is needed.
 */
public class BaseClient {

	private static final String DEFAULT_SERVER = "http://service.app.example";

	/**
	 * Each request runs in a context of its own, over the client's shared one, so that overlapping
	 * requests do not read each other's connection from it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
			super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * The path may already hold a query. Params with file parts are sent as multipart.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void setThreadPool(ThreadPoolExecutor threadPool) {
		client.setThreadPool(threadPool);
	}

	public static void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	/**
	 * Relative server paths such as /sddimg/UserFiles/scene/all.jpg get the server address in
	 * front; absolute http(s) URLs are returned as they are.
	 */
	public static String getAbsoluteImageUrl(String url) {
		if (url != null && url.startsWith("http")) {
			return url;
		}
		return getAbsoluteUrl(url);
	}

	private static String getAbsoluteUrl(String path) {
		String server = System.getProperty("sdd.server", DEFAULT_SERVER);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		if (path == null || path.length() == 0) {
			return server;
		}
		return path.startsWith("/") ? server + path : server + "/" + path;
	}
}
