/*
 * Reports a player_play statistics event whose single parameter says whether
 * resourceDownloadInfo.parser marked the address as parsed by the server or by the client.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.app.Activity;

import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.HashMap;

public class PlayerLogger {
	public static void logPaserVideoAddr(Activity mActivity,ResourceDownloadInfo resourceDownloadInfo){
		
		try {
			HashMap<String, String> parmas = new HashMap<>();
			parmas.put(
					"地址解析方式",
					resourceDownloadInfo.parser == ResourceDownloadInfo.PARSER.SERVER ? "服务器解析"
							: "客户端解析");
			StatisticsYoumentEvent.onEvent(mActivity, "player_play",
					parmas, -1L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
