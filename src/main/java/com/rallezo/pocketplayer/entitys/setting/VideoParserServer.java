/*
 * Describes one video parser server and reads two stored values through SettingsManager. The first
 * is the full server list, kept as one string and parsed by GetParserVideoServersAction. The
 * second is the key of the chosen server. getSelectedVideoParserServer joins them by looking the
 * stored key up in a freshly parsed list on every call.
 */
package com.rallezo.pocketplayer.entitys.setting;

import android.text.TextUtils;

import com.rallezo.pocketplayer.actions.setting.GetParserVideoServersAction;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.manager.SettingsManager;

import java.util.List;

public class VideoParserServer extends BaseData {
	private boolean isDefault;
	private String key;
	private String host;
	private String name;

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static List<VideoParserServer> getParserVideoServers() {
		String data = SettingsManager.get("setting",
				"SEETING_PARSER_VIDEO_SERVERS");
		return GetParserVideoServersAction.parserServerList(data);
	}

	/**
	 * Stores only the key. It is resolved against the list each time the selection is read, so a
	 * key that is no longer in the list leads to the fallback there.
	 */
	public static void setSeletctedVideoParserServer(String serverKey) {
		SettingsManager.save("setting",
				"SEETING_PARSER_SETTING", serverKey);
	}

	private static String getSelectedVideoParserServerKey() {
		return SettingsManager.get("setting",
				"SEETING_PARSER_SETTING");
	}

	/**
	 * Picks the first server flagged default when no key is stored, otherwise the first server
	 * whose key equals the stored one. If none match it returns the first server in the list, and
	 * null when the list is empty.
	 */
	public static VideoParserServer getSelectedVideoParserServer(){
		List<VideoParserServer> mParserVideoServer = getParserVideoServers();
		String selectedVideoParserServerKey = getSelectedVideoParserServerKey();
		for (int i = 0; i < mParserVideoServer.size(); i++) {
			VideoParserServer server = mParserVideoServer.get(i);
			if ((TextUtils.isEmpty(selectedVideoParserServerKey) && server
					.isDefault())
					|| selectedVideoParserServerKey
							.equals(server.getKey())) {
				return server;
			}
		}
		if(mParserVideoServer != null && mParserVideoServer.size() > 0){
			return mParserVideoServer.get(0);
		}
		return null;
	}
}
