/*
 * Builds an OkHttpClient with fixed timeouts, installs it as the client OkHttpUtils uses, and
 * cancels requests by their Context tag.
 */
package com.dm.liuliu.common.request;

import android.content.Context;

import com.dm.liuliu.application.MyApp;
import com.mitalia.commonutils.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HTTP 配置：初始化 OkHttpUtils 使用的 client，按 tag（发起请求的 Context）取消请求。
 */
public class HttpHelper {
	/**
	 * Values are in seconds, because init passes TimeUnit.SECONDS: 10 s to connect, and 20 s each
	 * for reads and writes.
	 */
	private static final int CONNECT_TIMEOUT = 10;
	private static final int READ_TIMEOUT = 20;
	private static final int WRITE_TIMEOUT = 20;

	public static void init(MyApp app, String tag) {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
				.build();
		OkHttpUtils.initClient(client);
		Log.d(tag, "http client initialized");
	}

	/**
	 * 取消以该 context 为 tag 的请求
	 */
	public static void cancel(Context context) {
		// Only requests tagged with this same Context object are cancelled; requests with other
		// tags keep running.
		OkHttpUtils.getInstance().cancelTag(context);
	}
}
