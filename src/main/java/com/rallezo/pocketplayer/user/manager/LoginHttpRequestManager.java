/*
 * Posts login parameters to user/user.do with method sinaLogin and returns the object at
 * sinaLogin.user as a JSON string for the caller to map. One instance is shared, created on the
 * first call to getInstance.
 */
package com.rallezo.pocketplayer.user.manager;

import android.content.Context;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;

import java.util.Map;

import org.json.JSONException;

public class LoginHttpRequestManager extends BaseRequestManager {

	private static final String TAG = "LoginHttpRequestManager";

	private static LoginHttpRequestManager mLoginRequestManger;

	public static LoginHttpRequestManager getInstance() {
		if (mLoginRequestManger == null) {
			mLoginRequestManger = new LoginHttpRequestManager();
		}
		return mLoginRequestManger;
	}

	public String login(Context context, Map<String, String> params)
			throws MessageException {
		HttpRes res = getHttpManager()
				.post("user/user.do", "sinaLogin", params, context);
		// A response lacking sinaLogin or user raises JSONException. It is rethrown as
		// MessageException carrying the network error message and the raw response, so callers
		// handle a single exception type.
		try {
			return res.getJSONObject().getJSONObject("sinaLogin").getJSONObject("user").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR",
					R.string.common_network_error, res.toJSONString(),
					"user/user.do",
					"sinaLogin");
		}
	}
}
