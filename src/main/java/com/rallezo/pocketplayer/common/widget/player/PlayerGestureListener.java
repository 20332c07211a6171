package com.rallezo.pocketplayer.common.widget.player;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tap handling for {@link Player}. The player's own onTouchEvent does the seek, volume and
 * brightness slides and hands every event on to this listener through its GestureDetector.
 */
public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

	private Player mPlayer;

	public PlayerGestureListener(Player player) {
		mPlayer = player;
	}

	/**
	 * Claims the gesture, so the player keeps receiving the move and up events of a slide.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * While locked a tap only brings back the lock button; otherwise it toggles the controller
	 * and the lock button.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mPlayer.isLocked()) {
			mPlayer.showUnlock(Player.sDefaultTimeout);
		} else if (mPlayer.mPlayerControlShowing) {
			mPlayer.hideMediaController();
			mPlayer.hideLockedView();
		} else {
			mPlayer.showMediaController(Player.sDefaultTimeout);
			mPlayer.showUnlock(Player.sDefaultTimeout);
		}
		return true;
	}
}
