/*
 * Shows a reminder notification when the timer broadcast arrives. The message is picked at random
 * from a JSON array of strings held in an online config parameter, or from a string-array resource
 * if that JSON cannot be parsed. Tapping the notification opens the main tab page.
 */
package com.rallezo.pocketplayer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定时提醒消息广播接收器
 * 
 */
public class ShowNotifytionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Other actions delivered to this receiver are ignored.
		if ("com.rallezo.pocketplayer.intent.show_notifytion_by_timer".equals(intent.getAction())) {
			String mAutoNotifycationMsg = MobclickAgent
					.getConfigParams(context, "auto_notifytion_msgs");
			List<String> mMsgList = new ArrayList<String>();
			// Only a JSONException switches to the resource list. A valid but empty array leaves
			// the list empty, so nothing is shown.
			try {

				// 解析json消息
				JSONArray mMsgs = new JSONArray(mAutoNotifycationMsg);
				for (int i = 0; i < mMsgs.length(); i++) {
					String msg = mMsgs.getString(i);
					mMsgList.add(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 取资源里面的消息
				String[] mMsgArray = context.getResources().getStringArray(
						R.array.auto_notifytion_msgs);
				if (mMsgArray != null && mMsgArray.length > 0) {
					mMsgList = Arrays.asList(mMsgArray);
				}
			}
			if (mMsgList == null || mMsgList.isEmpty())
				return;
			Random r = new Random();
			// nextInt(size) gives a uniform index from 0 to size - 1. A list of 3 messages yields
			// 0, 1 or 2.
			int index = r.nextInt(mMsgList.size());
			
			//显示文字
			String msg = mMsgList.get(index);
			// The fixed id 103 means each new reminder replaces the previous one instead of
			// stacking.
			showNotify(context, context.getString(R.string.app_name), msg, 103);
		}
	}

	private void showNotify(Context context, String title, String msg, int notifyId) {
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder mBuilder = 
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(title)
		        .setContentText(msg);
		mBuilder.setTicker(msg);
		mBuilder.setLargeIcon(btm);
		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		//主页的Intent
		Intent resultIntent = new Intent(context, MainTabPage.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one PendingIntent,
		// updated in place.
		PendingIntent resultPendingIntent =
		        PendingIntent.getActivity(
		        		context,
		        		0,
		        		resultIntent,
		        		PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = 
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notifytion = mBuilder.build();
		mNotificationManager.notify(notifyId, notifytion);
	}
}
