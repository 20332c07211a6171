/*
 * Builds Apache HttpClient instances for downloading. Each call to newInstanceClient creates a new
 * client with its own pooled connection manager, 30-second connection and socket timeouts, and
 * optional default headers taken from the caller's map. All clients share one static, stateless
 * retry handler.
 */
package com.rallezo.pocketplayer.common.download;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class DefaultHttpClientManager {

	private static final String TAG = DefaultHttpClientManager.class.getSimpleName();
	
	private static final int RETRY_COUNT = 3;
	public static final int TIME_OUT = 30000;
	
	private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		
		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			boolean rtn = false;
			// executionCount counts attempts made so far, so with RETRY_COUNT at 3 a failed
			// request is retried after the first and second attempts only, for at most three
			// attempts in total; any other IOException type is never retried.
			if (executionCount < RETRY_COUNT) {
				if (exception instanceof NoHttpResponseException) {	//如果服务器丢掉了连接，那么就重试
					rtn = true;
				} else if (exception instanceof ClientProtocolException) {	//客户端协议错误也重试
					rtn = true;
				} else if (exception instanceof ConnectTimeoutException) {
					rtn = true;
				}
			}
			
			return rtn;
		}
	};
	
	public static DefaultHttpClient newInstanceClient(Map<String, String> header) {
		DefaultHttpClient httpClient = null;
		HttpParams params = new BasicHttpParams();
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 10);  
		// HTTP协议的版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the plain "http" scheme is registered, with port 80 used when a URL gives none.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The thread-safe manager lets several threads share the returned client, drawing from a
		// pool capped at the 10 total connections set above.
		ClientConnectionManager conman = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(conman, params);
		// 设置连接超时  
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);  
		// 设置socket超时  
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT);  
		// 设置重试机制
		httpClient.setHttpRequestRetryHandler(retryHandler);
		List<Header> mDefaultHeaders = new ArrayList<Header>(); 
		// A null or empty map leaves the client with no default headers.
		if (header != null && !header.isEmpty()) {
			for (String key : header.keySet()) {
				String val = header.get(key);
				// Only the exact lowercase key is renamed, so "User-agent" passes through
				// unchanged.
				if ("user-agent".equals(key)) {
					key = "User-Agent";
				}
				mDefaultHeaders.add(new BasicHeader(key, val));
			}
			// These headers are added to every request the client sends.
			httpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, mDefaultHeaders);  
		}
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		
		return httpClient;
	}
}
