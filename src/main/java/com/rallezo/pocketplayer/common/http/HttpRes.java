/*
 * Parses a server reply envelope {"response-head": {"result", "msg"}, "response-body": {...}} into
 * a result code, a message and a body object. create is the only path to a filled instance. It
 * throws MessageException for text not starting with "{", malformed JSON, a missing head field, a
 * result other than "success", or a missing body, so each object it returns holds code "success".
 */
package com.rallezo.pocketplayer.common.http;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.util.ZlibUtil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRes {

	private static final String TAG = "HttpRes";

	private String code; // 如果该属性的值为"success"，则表明请求成功，否则请求失败
	private JSONObject data = null;
	private String errorMsg = null;

	/**
	 * Leaves code, data and errorMsg null, so getJSONObject returns null.
	 */
	public HttpRes() {
	}

	private HttpRes(String code, JSONObject data, String errorMsg) {
		this.code = code;
		this.data = data;
		this.errorMsg = errorMsg;
	}

	/**
	 * 解析reponse
	 * 
	 * @param jsonString
	 *            服务器返回的json字符串
	 * @param module
	 *            请求的模块
	 * @param method
	 *            请求的方法
	 * @return 解析成功返回对应的HttpRes对象
	 */
	public static HttpRes create(String jsonString, String module, String method)
			throws MessageException {

		String code = null;
		String errorMsg = null;
		// Quick pre-check so non-JSON text, such as the empty body execPost passes after a non-200
		// reply, fails as RESPONSE_PARSER_ERROR with the raw body in the message.
		if (!jsonString.startsWith("{")) {
			throw new MessageException("RESPONSE_PARSER_ERROR",
					R.string.common_network_error, "RESPONSE BODY = "
							+ jsonString, module, method);
		}
		JSONObject jsonObject;
		try {
			long startTime = System.currentTimeMillis();
			jsonObject = new JSONObject(jsonString);

			long endTime = System.currentTimeMillis();
			Logger.d(TAG, "parser responsebody time:" + (endTime - startTime));
			JSONObject josn = jsonObject.getJSONObject("response-head");
			// getString throws when result or msg is missing, so both head fields are required
			// even on success.
			code = josn.getString("result");
			errorMsg = josn.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR",
					R.string.common_network_error, "RESPONSE BODY = "
							+ jsonString, module, method);
		}

		if (!code.equals("success")) {
			// The server's result string becomes the errCode and its msg the error message, e.g.
			// result "fail" with msg "x" throws MessageException("fail", ..., "x").
			throw new MessageException(code, R.string.common_network_error,
					errorMsg, module, method);
		} else {
			try {
				// On success the stored data is the response-body object, not the whole envelope.
				jsonObject = jsonObject.getJSONObject("response-body");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MessageException("RESPONSE_PARSER_ERROR",
						R.string.common_network_error, "RESPONSE BODY = "
								+ jsonString, module, method);
			}
		}
		return new HttpRes(code, jsonObject, errorMsg);
	}

	private static String treateGzip(String jsonString) {

		int index = jsonString.indexOf("rpcret");
		String str = jsonString.substring(index + 8, index + 12);
		if (index >= 0 && !"null".equals(str)) {
			str = jsonString.substring(index + 8);
			byte[] data = null;
			if (str != null) {
				try {
					data = str.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					data = str.getBytes();
				}
			}

			data = ZlibUtil.decompress(data);
			if (data != null) {
				try {
					str = new String(data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					str = new String(data);
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append(jsonString.substring(0, index + 8));
			sb.append(str);
			jsonString = sb.toString();
		}
		return jsonString;
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	public String toJSONString() {
		String json = String.format(Locale.CHINA, "{result: %1$s, msg: %2$s}",
				this.code, this.data.toString());
		return json;
	}

	/**
	 * For instances from create this is the response-body object.
	 */
	public JSONObject getJSONObject() {
		return this.data;
	}

	public String getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
