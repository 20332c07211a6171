/*
 * Starts PlayerPage for a FeedVideo, or logs and shows a failure toast when the context or the
 * video is null.
 */
package com.rallezo.pocketplayer.pages.player;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.utils.ToastUtil;

public class PlayerPageHelper {
	private static final String TAG = "PlayerPageHelper";

	public static void openPlayerPage(Context mContext, FeedVideo mVideo) {
		if (mContext == null || mVideo == null) {
			Logger.e(TAG, "mContext or mVideo == null");
			ToastUtil.showToastWithIcon(mContext,
					"抱歉,无法获取视频信息!",
					R.drawable.toast_fail);
		} else {
			Intent i = new Intent(mContext, PlayerPage.class);
			i.putExtra(PlayerPage.VIDEO_KEY, mVideo);
			// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the page.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}
}
