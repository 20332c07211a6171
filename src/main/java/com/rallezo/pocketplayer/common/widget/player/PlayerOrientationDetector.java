/*
 * Switches the shown player to full screen when the device is held in landscape and back to the
 * mini player otherwise. Each switch is posted with a 50 ms delay after removing pending ones, so
 * only the latest reading takes effect.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;

public class PlayerOrientationDetector extends OrientationEventListener{

	private final int FULL = 0;
	private final int MINISIZE = 1;

	private Player mPlayer;
	private Handler mHandler;
	public PlayerOrientationDetector(Context context, Player player) {
		super(context, SensorManager.SENSOR_DELAY_GAME);
		this.mPlayer = player;
		
		// The Handler binds to the looper of the thread that runs the constructor, so the player
		// calls run on that thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case FULL:
					mPlayer.fullScreenByOrientationDetector();
					break;
				case MINISIZE:
					mPlayer.miniPlayerByOrientationDetector();
					break;
				}
			}
		};
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		if (mPlayer == null) {
			return;
		}
		
		// device turned to landscape: go full screen, otherwise back to the mini player
		if (orientation > 220 && orientation < 300) {
			if(this.mPlayer.isShown() && !this.mPlayer.isFullScreen()){
				mHandler.removeMessages(FULL);
				mHandler.removeMessages(MINISIZE);
				mHandler.sendEmptyMessageDelayed(FULL, 50);
			}
		} else {
			
			if(this.mPlayer.isShown() && this.mPlayer.isFullScreen()){
				mHandler.removeMessages(FULL);
				mHandler.removeMessages(MINISIZE);
				mHandler.sendEmptyMessageDelayed(MINISIZE, 50);
			}
			
		}
	}
}
