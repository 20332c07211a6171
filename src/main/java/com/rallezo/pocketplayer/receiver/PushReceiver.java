/*
 * Handles JPush broadcasts by their action: it logs registration and message events, reports
 * received and opened notifications to the statistics helper, and routes an opened notification to
 * a page chosen by the "action" field in its JSON extras. Pages are started from the receiver's
 * context in a new task. Any missing or bad field sends the user to the main tab page.
 */
package com.rallezo.pocketplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";
	
	/**
	 * These keys are looked up in the JSON object carried in JPushInterface.EXTRA_EXTRA, not in
	 * the intent's Bundle.
	 */
	private final static String EXTRA_ACTION_CODE = "action";
	
	private final static String OPEN_CHANNEL = "OpenChannel";
	
	private final static String EXTRA_CHANNEL_ID = "channelId";
	
	private final static String EXTRA_VIDEO_ID = "resourceId";
	
	private final static String OPEN_CATEGORY = "OpenCategory";
	
	private final static String EXTRA_CATEGORY_ID = "categoryId";
	
	private final static String EXTRA_CATEGORY_NAME = "categoryName";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Logger.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logger.d(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logger.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logger.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Logger.d(TAG, "接收到推送下来的通知");
			// The id is wrapped as JSON for the statistics event, so id 7 is sent as
			// {"notify_id":7}.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Logger.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
			JSONObject json = new JSONObject();
			try {
				json.put("notify_id", notifactionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.RECEIVE_PUSH_NOTIFY_MSG,
					json.toString(), "", context);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logger.d(TAG, "用户点击打开了通知");
			
			try {
				// A missing "action" key makes getString throw. The catch below then opens the
				// main page, so that path never reaches the null check.
				JSONObject extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				String actionCode = extras.getString(EXTRA_ACTION_CODE);
				if (extras == null || actionCode == null) {
					openMainPage(context);
				} else if (OPEN_CHANNEL.equals(actionCode)) {
					openChannelDetailPage(context, extras);
					Logger.d(TAG, "用户从通知打开频道");
				} else if (OPEN_CATEGORY.equals(actionCode)) {
					openCategoryListChannelPage(context, extras);
					Logger.d(TAG, "用户从通知打开分类");
				} else {
					openMainPage(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				openMainPage(context);
			}
			
			// This event is recorded for every opened notification. Paths that go through
			// openMainPage record it a second time there.
			StatisticsSystemEvent.onEvent(
					StatisticsSystemEvent.EventAction.USER_OPEN_PUSH_NOTIFY_MSG, "", "", context);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Logger.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Logger.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 跳转到分类频道列表页
	 * 
	 * @param mContext
	 * @param extras
	 */
	private void openCategoryListChannelPage(Context mContext, JSONObject extras) {
		String categoryId;
		try {
			// Without a category id there is nothing to show, so the user lands on the main page
			// instead.
			categoryId = extras.getString(EXTRA_CATEGORY_ID);
		} catch (Exception e) {
			openMainPage(mContext);
			return;
		}
		String categoryName = "";
		try {
			// The name is optional and stays "" if the key is absent.
			categoryName = extras.getString(EXTRA_CATEGORY_NAME);
		} catch (Exception e) {
			Logger.d(TAG, "unget EXTRA_CATEGORY_NAME!");
		}
		
		// An empty id here starts nothing at all, unlike the channel path, which falls back to the
		// main page.
		if (!TextUtils.isEmpty(categoryId)) {
			Intent i = new Intent(mContext, CategoryChannelsPage.class);
			i.putExtra("category_id_key", categoryId);
			i.putExtra("category_name_key", categoryName);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}

	/**
	 * 跳转到频道播放界面
	 * @param mContext
	 * @param extras
	 */
	private void openChannelDetailPage(Context mContext, JSONObject extras) {
		if (extras == null) {
			openMainPage(mContext);
		} else {
			String channelId = null;
			try {
				channelId = extras.getString(EXTRA_CHANNEL_ID);
			} catch (Exception e) {
				openMainPage(mContext);
				return;
			}
			
			String resourceId = null;
			try {
				// The resource id is optional and stays null when absent. The channel opens
				// without it.
				resourceId = extras.getString(EXTRA_VIDEO_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (TextUtils.isEmpty(channelId)) {
				openMainPage(mContext);
			} else {
				ChannelHelper.openChannelDetailPage(mContext, channelId, resourceId, 
						"Notification", true);
			}
		}
	}
	
	/**
	 * 跳转到主Activity
	 */
	private void openMainPage(Context mContext) {
		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
		// CLEAR_TOP reuses an existing MainTabPage instead of stacking a new one.
		Intent i = new Intent(mContext, MainTabPage.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		StatisticsSystemEvent.onEvent(
				StatisticsSystemEvent.EventAction.USER_OPEN_PUSH_NOTIFY_MSG, "", "", mContext);
		mContext.startActivity(i);
	}
}
