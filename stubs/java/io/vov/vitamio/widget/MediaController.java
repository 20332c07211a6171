package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Vitamio's media controller: the type of VideoView's controller. The app shows its
 * own controls and never sets one, so this only keeps what it is given.
 */
public class MediaController extends FrameLayout {

	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();
	}

	private MediaPlayerControl mPlayer;
	private View mAnchor;

	public MediaController(Context context) {
		super(context);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setAnchorView(View view) {
		mAnchor = view;
	}
}
