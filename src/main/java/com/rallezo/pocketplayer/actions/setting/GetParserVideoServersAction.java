/*
 * Loads the list of video parser servers and passes it to the listener. The server's JSON text
 * goes through parserServerList, which treats each top-level key as a server entry and flags the
 * one named by the "default" field. Entries it cannot read are dropped, and an empty list stands
 * for a missing or unparseable response.
 */
package com.rallezo.pocketplayer.actions.setting;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频解析服务器
 *
 */
public class GetParserVideoServersAction extends
		BaseAction<GetParserVideoServersAction.IGetParserVideoServersListener> {

	@Override
	protected void onExecute(final Context context,
			Map<String, Object> param,
			final IGetParserVideoServersListener resultListener)
			throws MessageException {
		String parserServersJson = ServerApiManager.getInstance()
				.getParserVideoServerList(context);
		List<VideoParserServer> parserVideoServers = parserServerList(parserServersJson);
		// A null listener is tolerated: the list is fetched and parsed but not delivered.
		if (resultListener != null) {
			resultListener.onFinish(parserVideoServers);
		}
	}

	/**
	 * 解析格式如下：
	 * <code>
	 * 	{
	 *		"default":"<默认服务器key>",
	 *		"<服务器key>":{"host":"<主机>","name":"<名称>"},
	 *		...
	 *	}
	 * </code>
	 * @param parserServersJsonStr 视频解析服务器列表json
	 * @return 视频解析服务器列表，解析失败时为空列表
	 */
	public static List<VideoParserServer> parserServerList(String parserServersJsonStr){
		List<VideoParserServer> parserVideoServers = new ArrayList<VideoParserServer>();
		if (TextUtils.isEmpty(parserServersJsonStr)) {
			return parserVideoServers;
		}
		JSONObject parserServersJson = null;
		String defaultKey;
		try {
			parserServersJson = new JSONObject(parserServersJsonStr);
			// Without a "default" string the whole object is rejected and an empty list is
			// returned, even if server entries are present.
			defaultKey = parserServersJson.getString("default");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return parserVideoServers;
		}
		// The "default" key is itself iterated. Its value is a string, so getJSONObject throws for
		// it and the catch below skips it.
		Iterator<String> it = parserServersJson.keys();
		while (it.hasNext()) {
			String serverKey = it.next();
			if (TextUtils.isEmpty(serverKey)) {
				continue;
			}
			VideoParserServer parserServer = new VideoParserServer();
			parserServer.setKey(serverKey);
			parserServer
					.setDefault(serverKey.equals(defaultKey));
			JSONObject json;
			try {
				json = parserServersJson.getJSONObject(serverKey);
				parserServer
						.setHost(json.getString("host"));
				parserServer
						.setName(json.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
				// An entry missing host or name is left out rather than added half filled.
				continue;
			}
			parserVideoServers.add(parserServer);
		}
		return parserVideoServers;
	}

	/**
	 * 获取视频解析服务器数据回调接口
	 *
	 */
	public interface IGetParserVideoServersListener extends IAction.IResultListener,
			IAction.IFailListener {

		/**
		 * 操作完成回调
		 * 
		 * @param parserServers
		 *            视频解析服务器列表
		 */
		void onFinish(List<VideoParserServer> parserServers);
	}
}
