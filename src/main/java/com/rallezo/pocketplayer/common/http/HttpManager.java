/*
 * Wraps one shared Apache HttpClient that uses a pooled, thread-safe connection manager, 30-second
 * timeouts and a retry policy. post is the main path. When the device is offline, it answers from
 * HttpCacheManager if the module and method are cacheable. Otherwise it goes through postPri to
 * execPost, which sends the JSON envelope from computeParams, unzips a gzip reply, parses it with
 * HttpRes.create and stores successful cacheable replies. get sends a query-string GET and returns
 * the body text, and getData returns the unread response stream. Low-level failures become
 * MessageException codes paired with string resource IDs.
 */
package com.rallezo.pocketplayer.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.cache.HttpCacheManager;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问接口
 */
public class HttpManager {

	/**
	 * Upper bound on executionCount in retryHandler: counts 1 and 2 retry, so a request runs at
	 * most three times.
	 */
	private static final int RE_TRY_COUNT = 3;
	private static final String TAG = "HttpManager";
	private DefaultHttpClient httpclient = null;
	/**
	 * Declared before httpManager, so this null initializer runs first and the value the
	 * constructor fills in is not reset afterwards.
	 */
	private static String USERAGENT = null;
	/**
	 * Eagerly built instance returned by getInstance; the constructor is still public, and each
	 * extra instance gets its own client and connection pool.
	 */
	private static final HttpManager httpManager = new HttpManager();

	public static HttpManager getInstance() {

		return httpManager;
	}

	public HttpManager() {
		HttpParams params = new BasicHttpParams();
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 5);
		// 设置HttpClient支持HTTP和HTTPS两种模式

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Computed once per process from the version name; later instances reuse it.
		if (TextUtils.isEmpty(USERAGENT)) {
			USERAGENT = "PocketPlayerClient-Android-V_"
					+ ApplicationManager.getInstance().getVersionName();
		}
		HttpProtocolParams.setUserAgent(params, USERAGENT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http and https URLs can be executed, each mapped to its default port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		// All requests, including concurrent ones from different threads, share this client, and
		// the manager hands out at most five connections in total, so further callers wait for a
		// pooled connection.
		httpclient = new DefaultHttpClient(cm, params);
		// 连接超时和 Socket 超时均为30秒
		httpclient.getParams().setParameter("http.connection.timeout", 30000);
		httpclient.getParams().setParameter("http.socket.timeout", 30000);
		// retryHandler is already set here because instance field initializers run before the
		// constructor body.
		httpclient.setHttpRequestRetryHandler(retryHandler);
	}

	/**
	 * Retries only three I/O failure types, and only while executionCount, the number of attempts
	 * made so far, is below RE_TRY_COUNT; any other IOException, such as a socket read timeout,
	 * fails at once.
	 */
	HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {

			boolean retrySuccess = false;
			// Example: the first failure passes 1 and is retried, the second passes 2 and is
			// retried, and the third passes 3, so the exception reaches the caller.
			if (executionCount < RE_TRY_COUNT) {
				if (exception instanceof NoHttpResponseException) {// 如果服务器丢掉了连接，那么就重试
					Logger.w(TAG, "will retry number of times ="
							+ executionCount, exception);
					retrySuccess = true;
				} else if (exception instanceof ClientProtocolException) {// 协议错误
					Logger.w(TAG, "will retry number of times ="
							+ executionCount, exception);
					retrySuccess = true;
				} else if (exception instanceof ConnectTimeoutException) {// 超时
					Logger.w(TAG, "will retry number of times ="
							+ executionCount, exception);
					retrySuccess = true;
				}
			}
			return retrySuccess;
		}
	};

	/**
	 * 
	 * 执行GET方法的网络请求
	 * 
	 * @param url
	 *            网络请求的URL
	 * @param params
	 *            网络请求的参数
	 * @return String 请求返回的结果
	 */
	public String get(String url, Map<String, Object> params)
			throws MessageException {

		// Each value is converted with toString, so a null value throws NullPointerException here.
		List<NameValuePair> paramNV = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				paramNV.add(new BasicNameValuePair(key, params.get(key)
						.toString()));
			}
		}
		String paramsStr;
		try {
			// URL-encodes the pairs as a form body and reads it back as text to use as the query
			// string, e.g. {q="a b"} becomes "q=a+b"; pairs follow the map's iteration order.
			paramsStr = EntityUtils.toString(new UrlEncodedFormEntity(paramNV,
					HTTP.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageException("CLIENTPROTOCOL_EXCEPTION",
					R.string.common_network_error, "");
		}
		// Appends with & when the URL already has a query; with no params this still adds a bare
		// "?" or "&".
		if (url.contains("?")) {
			url = url + "&" + paramsStr;
		} else {
			url = url + "?" + paramsStr;
		}
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse responseRes = httpclient.execute(httpGet);
			HttpEntity resEntity = responseRes.getEntity();
			// The status code is not checked, so any reply body is returned; EntityUtils uses
			// ISO-8859-1 when the response names no charset.
			return EntityUtils.toString(resEntity);
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException, NoHttpResponseException and ClientProtocolException all
			// extend IOException, so they must be caught before the IOException branch below.
			throw new MessageException("REQUEST_TIME_OUT",
					R.string.common_network_request_timeout, "");
		} catch (NoHttpResponseException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_TIME_OUT",
					R.string.common_network_request_timeout, "");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new MessageException("CLIENTPROTOCOL_EXCEPTION",
					R.string.common_network_error, "");
		} catch (IOException e) {
			e.printStackTrace();
			throw new MessageException("NETWORK_ERROR",
					R.string.common_network_error, "");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any other exception, runtime ones included, is reported as a generic network error.
			throw new MessageException("NETWORK_ERROR",
					R.string.common_network_error, "");
		}
	}

	/**
	 * 执行POST方法的网络请求
	 * 
	 * @param module
	 *            方法对应的module
	 * @param method
	 *            方法名
	 * @param params
	 *            请求参数
	 * @param appCtx
	 *            Application Context
	 */
	public HttpRes post(String module, String method,
			Map<String, String> params, Context appCtx)
			throws MessageException {
		HttpRes httpRes;
		// The cached text is parsed by HttpRes.create just like a live reply, so it must hold a
		// success envelope or create throws.
		if (!NetworkStatus.isNetworkAvailable(appCtx)) {// 网络不可用
			if (HttpCacheManager.isUseCache(module, method)) {// 可以使用缓存，则读取本地缓存数据
				String context = HttpCacheManager.getCache(module, method);
				Logger.d(TAG, "request module:" + module + " method:" + method
						+ " NetworkAvailable: false, use local file cache : "
						+ "context = " + context);
				httpRes = HttpRes.create(context, module, method);

			} else {// 无法使用本地缓存，抛出异常
				throw new MessageException("NO_AVAILABLE_NETWORK",
						R.string.common_network_not_available, "", module,
						method);
			}

		} else {
			try {
				// A MessageException from postPri or HttpRes.create is not caught by the blocks
				// below and reaches the caller with its own code and message.
				httpRes = postPri(module, method, params, appCtx);
				if (!httpRes.getCode().equals("success")) {// 请求返回，但是该请求出现错误
					throw new MessageException("RESPONSE_FAILED",
							R.string.common_network_error, httpRes.getErrorMsg(), module, method);
				}
			} catch (ConnectTimeoutException e) {// 连接超时
				e.printStackTrace();
				throw new MessageException("REQUEST_TIME_OUT",
						R.string.common_network_request_timeout, "", module,
						method);
			} catch (NoHttpResponseException e) {// 服务器超时
				e.printStackTrace();
				throw new MessageException("RESPONSE_TIME_OUT",
						R.string.common_network_request_timeout, "", module,
						method);
			} catch (ClientProtocolException e) {// 协议错误
				e.printStackTrace();
				throw new MessageException("CLIENTPROTOCOL_EXCEPTION",
						R.string.common_network_error, "", module, method);
			} catch (IOException e) {// 网络错误
				e.printStackTrace();
				throw new MessageException("NETWORK_ERROR",
						R.string.common_network_error, "", module, method);
			} catch (JSONException e) {// reponse解析错误
				e.printStackTrace();
				// Raised only while computeParams builds the request JSON; reply parse errors
				// arrive as MessageException from HttpRes.create instead.
				throw new MessageException("RESPONSE_PARSER_ERROR",
						R.string.common_network_error, "", module, method);
			}
		}
		return httpRes;

	}

	/**
	 * 执行网络POST
	 * 
	 * @param module
	 * @param method
	 * @param params
	 * @param appCtx
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws MessageException
	 */
	private HttpRes execPost(String module, String method,
			Map<String, String> params, Context appCtx)
			throws JSONException, ClientProtocolException,
			IOException, MessageException {
		String SERVER_URL = ServerAddressUtil.API_DOMAIN;
		if (module.equals("api/huohuaId2Url?nojump=1")
				|| module.equals("api/getServer")) {
			VideoParserServer server = VideoParserServer.getSelectedVideoParserServer();
			if (server != null) {
				SERVER_URL = "http://" + server.getHost();
			} else {
				SERVER_URL = ServerAddressUtil.VIDEO_DOMAIN;
			}
		}
		HttpPost httppost = new HttpPost(SERVER_URL + "/" + module);
		Logger.d(TAG,
				String.format(
						"request start SERVER_URL=%s and module=%s and method=%s",
						SERVER_URL, module, method));
		long userTime = System.currentTimeMillis();
		HttpResponse response;
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// Replaces, for this request only, the client-wide User-Agent built from the version name
		// with one built from the version code.
		httppost.setHeader("User-Agent", "PocketPlayer_"
				+ ApplicationManager.getInstance().getVersionCode());
		// Advertising gzip lets the server compress the reply; the Content-Encoding check below
		// handles that case.
		httppost.setHeader("Accept-Encoding", "gzip,sdch");
		// The body is the UTF-8 JSON envelope from computeParams, sent as raw bytes.
		byte[] data = computeParams(method, params);

		httppost.setEntity(new ByteArrayEntity(data));
		response = httpclient.execute(httppost);

		int statusCode = response.getStatusLine().getStatusCode();
		Logger.v(TAG, "statusCode:" + statusCode);
		String context = "";
		// Only a 200 reply is read; for any other status, context stays "" and HttpRes.create
		// below throws RESPONSE_PARSER_ERROR because the text does not start with "{".
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			Header head = entity.getContentEncoding();
			if (head != null && head.getValue().equalsIgnoreCase("gzip")) {
				Logger.d(TAG, "request module: " + module + " method:" + method
						+ " is gzip encoding");
				GZIPInputStream gzininstream = new GZIPInputStream(
						entity.getContent());
				// Lines are joined without separators; see getResponseContent.
				context = getResponseContent(gzininstream);
			} else {
				context = EntityUtils.toString(entity, HTTP.UTF_8);
			}
		} else if (response.getEntity() != null) {
			// Consuming the entity releases the connection back to the pool, which holds only
			// five.
			response.getEntity().consumeContent();
		}
		userTime = System.currentTimeMillis() - userTime;
		Logger.e(TAG, String.format("request module:%s method:%s and end useTime=%d", module, method, userTime));
		Logger.e(
				TAG,
				String.format(
						"request module:%s method:%s and context size = %s",
						module, method,
						FileUtil.getSizeText(context.getBytes().length)));
		Logger.d(
				TAG,
				String.format(
						"request end SERVER_URL=%s and module=%s and method=%s \r\nresponse text:%s",
						SERVER_URL, module, method, context));

		// create throws for anything but a success envelope, so the code below runs only for
		// successful replies.
		HttpRes httpRes = HttpRes.create(context, module, method);
		
		//如果符合缓存条件，则存为本地缓存
		if (HttpCacheManager.isUseCache(module, method) && "success".equals(httpRes.getCode())) {
			// Only success replies for cacheable module and method pairs are written, and these
			// are what post reads when offline.
			HttpCacheManager.cacheToSdCardFile(context, module, method);
		}

		return httpRes;
	}

	/**
	 * 用于解析网络数据时获得网络返回结果
	 * 
	 * @param in
	 *            输入流
	 * @return 字符串形式存储的网络返回值
	 */
	private static String getResponseContent(InputStream in) {
		// Joins lines without newlines, so line breaks in the body are dropped; the stream is
		// decoded with the platform default charset. If reading fails midway, the text read so far
		// is returned.
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		try {
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the reader also closes the wrapped stream, which for execPost is the
				// gzip stream over the entity content.
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("resource")
	public InputStream getData(String imageUrl, Context appCtx)
			throws ClientProtocolException, IOException {

		// The status is only logged, and the stream is returned even for error replies. The caller
		// owns the stream and must close it so the pooled connection is freed.
		HttpGet httpGet = new HttpGet(imageUrl);
		HttpResponse response = httpclient.execute(httpGet);
		InputStream is = response.getEntity().getContent();
		int statusCode = response.getStatusLine().getStatusCode();
		Logger.v(TAG, "statusCode:" + statusCode);
		return is;
	}

	private HttpRes postPri(String module, String method,
			Map<String, String> params, Context appCtx)
			throws MessageException, ClientProtocolException, IOException,
			JSONException {
		Logger.d(TAG, "post-method:" + method + "post-module:" + module);
		// Only logs and delegates; post reaches execPost through here.
		return execPost(module, method, params, appCtx);
	}

	public static byte[] computeParams(String method, Map<String, String> params)
			throws JSONException {
		// Builds {"request-head": {...}, "request-body": {method: {params, uuid, deviceId}}}.
		// Example: method "list" with {page="1"} gives the body
		// {"list":{"page":"1","uuid":…,"deviceId":…}}.
		JSONObject request = new JSONObject();
		JSONObject requestHead = new JSONObject();
		JSONObject requestBody = new JSONObject();
		JSONObject methodJsonObjectParams = new JSONObject();
		if (params != null) {
			for (String key : params.keySet()) {
				methodJsonObjectParams.put(key, params.get(key));
			}
		}

		ApplicationManager appManager = ApplicationManager.getInstance();
		String uuid = appManager.getImeiNum();
		String deviceId = appManager.deviceId;
		// Put after the caller's params, so these overwrite any caller keys named uuid or
		// deviceId.
		methodJsonObjectParams.put("uuid", uuid);
		methodJsonObjectParams.put("deviceId", deviceId);
		requestBody.put(method, methodJsonObjectParams);

		requestHead.put("platform", "android");
		requestHead.put("version",
				String.valueOf(appManager.getVersionCode()));
		boolean isDevelopVersion = appManager.isDevelopVersion();
		// The flag is sent only when true; otherwise the key is absent.
		if (isDevelopVersion) {
			requestHead.put("isDevelopVersion", appManager.isDevelopVersion());
		}
		requestHead.put("store", "");
		requestHead.put("appName", ApplicationManager.getInstance()
				.getApplicationName());
		requestHead.put("uuid", uuid);
		requestHead.put("deviceId", deviceId);
		requestHead.put("channel", appManager.getAppStoreChannel());

		request.put("request-head", requestHead);
		request.put("request-body", requestBody);

		String bodyData = request.toString();
		Logger.v(TAG, "request params json = " + bodyData);

		byte[] data;
		try {
			// UTF-8 matches the charset named in execPost's Content-Type header; the platform
			// default is only a fallback.
			data = bodyData.getBytes(HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			data = bodyData.getBytes();
		}
		return data;
	}
}
