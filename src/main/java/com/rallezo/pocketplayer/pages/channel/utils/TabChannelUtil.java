/*
 * Tracks which subscribed channels still carry a "new" mark, using one string setting under
 * "user_info" that joins channel ids with the ___HUOHUA___ separator. isNewSubedChannel tests
 * whether an id appears in that string, and delSubedChannelNews removes one id and writes the
 * string back.
 */
package com.rallezo.pocketplayer.pages.channel.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

import com.rallezo.pocketplayer.common.manager.SettingsManager;

public class TabChannelUtil {

	
	
	public static boolean isNewSubedChannel(String channelId) {
		boolean isNew = false;
		if(!TextUtils.isEmpty(channelId)) {
			String channelIds = SettingsManager.get("user_info", "user_info_subed_channel_ids");
			if(!TextUtils.isEmpty(channelIds) && channelIds.contains(channelId)) {
				isNew = true;
			}
		}		
		return isNew;
	}
	
	public static void delSubedChannelNews(String channelId) {
		if(!TextUtils.isEmpty(channelId)) {
			String channelIds = SettingsManager.get("user_info", "user_info_subed_channel_ids");
			if(!TextUtils.isEmpty(channelIds) && channelIds.contains(channelId)) {
				// 去掉该 id 后合并相邻的两个分隔符
				channelIds = channelIds.replaceAll("(?<=^|___HUOHUA___)" + Pattern.quote(channelId) + "(?=___HUOHUA___|$)", "").replace("___HUOHUA______HUOHUA___", "___HUOHUA___");
				SettingsManager.remove("user_info", "user_info_subed_channel_ids");
				SettingsManager.save("user_info", "user_info_subed_channel_ids", channelIds);
			}
		}
	}
}
