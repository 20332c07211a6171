/*
 * Logs a user in by passing the caller's parameter map to ServerApiManager's login call and
 * turning the JSON text it returns into a User; a MessageException from that call passes straight
 * out to the caller.
 */
package com.rallezo.pocketplayer.manages.user;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

/**
 * 登录管理
 */
public class LoginManager extends BaseManager {
	private static final String TAG = "LoginManager";

	/**
	 * login接口
	 * 
	 * @param context
	 * @param paramsMap
	 * @return
	 * @throws MessageException
	 */
	public User login(Context context, Map<String, String> paramsMap)
			throws MessageException {
		String resultJson = ServerApiManager.getInstance().login(context,
				paramsMap);
		// Fastjson binds the response's fields onto User's properties.
		User user = JSONObject.parseObject(resultJson, User.class);

		return user;
	}
}
