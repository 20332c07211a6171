/*
 * Full-screen activity that plays one FeedVideo passed as a serializable extra under VIDEO_KEY in
 * the Player view. It passes pause and resume on to the player and reacts to player events.
 * Switching to the mini player or hiding the player closes the page, download requests go to
 * DownloadUtil, and errors show a dialog that cannot be cancelled. The back key is consumed while
 * the player is locked.
 */
package com.rallezo.pocketplayer.pages.player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.ToastUtil;

public class PlayerPage extends BaseFragmentPage implements PlayerEventListener {
	private String TAG = "PlayerPage";
	public static final String VIDEO_KEY = "VIDEO_KEY";
	private FeedVideo video = null;
	private Player mPlayer;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.player_page);
		// A missing extra or a failed cast leaves video null; the player is still set up, but only
		// a toast is shown and nothing plays.
		try {
			video = (FeedVideo) getIntent().getSerializableExtra(VIDEO_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayer = (Player) findViewById(R.id.feedPlayer);
		mPlayer.setActivity(this, true);
		mPlayer.setPlayerEventListener(this);
		mPlayer.setKeepScreenOn(true);

		if (video != null) {
			mPlayer.playVideos(null, video);
		} else {
			ToastUtil.showShort(this, "无法获取视频信息!");
		}
	}

	@Override
	protected void onPause() {
		// The player is paused before the superclass handles the pause.
		mPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// postAtFrontOfQueue runs the resume ahead of messages already waiting on mHandler; the
		// null check covers a player that was never found.
		mHandler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.resume();
				}
			}
		});
	}

	@Override
	public void onFullScreen() {

	}

	@Override
	public void onMiniPlayer() {
		finish();
	}

	@Override
	public void onDownload(FeedVideo mcFeedVideo) {
		if (mcFeedVideo != null) {
			DownloadUtil.download(this, mcFeedVideo);
		} else {
			ToastUtil.showShort(this, R.string.feed_player_no_video_info);
		}
	}

	@Override
	public void onPlayerShown(FeedVideo video) {
	}

	@Override
	public void onPlayerHiden(FeedVideo video) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so a locked player keeps the page open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPlayer.isLocked()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	public void onPrepare(FeedVideo mVideo) {
	}

	@Override
	public void onComplete(FeedVideo video) {
	}

	@Override
	public void onError(final FeedVideo mVideo) {
		mHandler.post(new Runnable() {
			AlertDialogImpl impl;

			@Override
			public void run() {
				// The listener reads the impl field, which holds the dialog by the time OK can be
				// tapped; setCancelable(false) leaves OK as the only way to dismiss it.
				impl = new AlertDialogImpl.Builder(PlayerPage.this)
						.setTitle(getString(R.string.app_name))
						.setMessage("无法解释，确实是我们的问题")
						.setPositive(getString(R.string.common_ok),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										impl.dismiss();
									}
								}).show();
				impl.setCancelable(false);
			}
		});
	}
}
