/*
 * Opens a channel's detail page or its downloaded-videos page. Every openChannelDetailPage
 * overload ends in the six-argument version, filling absent arguments with a null resource id,
 * false for downloaded-list mode and false for push. That version builds the intent and chooses
 * how to start it.
 */
package com.rallezo.pocketplayer.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.local.DownloadedChannelVideoPage;

public class ChannelHelper {

	/**
	 * Does nothing for a null video; otherwise it passes the video's id as the resource id.
	 */
	public static void openChannelDetailPage(Context context, FeedVideo video, String isFrom) {
		if(video != null) {
			openChannelDetailPage(context, video.getChannelId(), video.getId(), false, isFrom, false);
		}
	}
	
	public static void openChannelDetailPage(Context context, long channelId, String isFrom) {
		openChannelDetailPage(context, channelId, null, false, isFrom, false);
	}
	
	public static void openChannelDetailPage(Context mContext, long channelId, boolean isOpenDownloadedList, String isFrom) {
		openChannelDetailPage(mContext, channelId, null, isOpenDownloadedList, isFrom, false);
	}
	
	public static void openChannelDetailPage(Context context, String channelId, String isFrom) {
		openChannelDetailPage(context, channelId, null, isFrom, false);
	}
	
	/**
	 * Long.parseLong throws NumberFormatException for null or non-numeric ids such as "12a"; "42"
	 * becomes 42 and is later turned back into "42".
	 */
	public static void openChannelDetailPage(Context mContext, String channelId, String resourceId, String isFrom, boolean isFromPush) {
		openChannelDetailPage(mContext, Long.parseLong(channelId), resourceId, false, isFrom, isFromPush);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void openChannelDetailPage(Context context, long channelId, String resourceId,
			boolean isOpenDownloadedList, String isFrom, boolean isFromPush) {
		Intent channelDetailIntent = new Intent(context, ChannelDetailsPage.class);
		// The channel id always travels as a String extra, whichever overload was called.
		channelDetailIntent.putExtra("channel_id_key", String.valueOf(channelId));
		channelDetailIntent.putExtra("resource_id_key", resourceId);
		channelDetailIntent.putExtra("download_model_key", isOpenDownloadedList);
		channelDetailIntent.putExtra("is_from", isFrom);
		if(isFromPush) {
			// opened from a push: rebuild the back stack with the main page below the details page
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Intent mainIntent = new Intent(context, MainTabPage.class);
				// CLEAR_TASK with NEW_TASK wipes the current task, so the main page sits at the
				// bottom and Back from the details page returns to it.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivities(new Intent[]{mainIntent, channelDetailIntent});
			} else {
				// Before Honeycomb, startActivities and CLEAR_TASK are unavailable, so only the
				// details page opens, in a new task; NEW_TASK lets a non-activity context start
				// it.
				channelDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(channelDetailIntent);
			}
		} else {
			context.startActivity(channelDetailIntent);
		}
	
	}
	
	public static void openChannelDetailPage(Context context, FeedChannel feedChannel, String isFrom) {
		if(feedChannel != null) {
			openChannelDetailPage(context, feedChannel.getChannelId(), null, false, isFrom, false);
		}
	}
	
	/**
	 * Unlike the detail page, channel_id here is a long extra, so the receiver must read it with
	 * getLongExtra.
	 */
	public static void openDownloadedChannelVideoPage(Context context, long channelId, String channelName) {
		Intent intent = new Intent(context, DownloadedChannelVideoPage.class);
		intent.putExtra("channel_id", channelId);
		intent.putExtra("channel_name", channelName);
		context.startActivity(intent);
	}

}
