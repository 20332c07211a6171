package io.vov.vitamio.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnSeekCompleteListener;
import io.vov.vitamio.MediaPlayer.OnTimedTextListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.Log;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for Vitamio's VideoView, with its state in protected fields as the app's subclass
 * (HHVideoView) uses it. It drives the stand-in MediaPlayer like the real view: open on a surface,
 * states idle (0), preparing (1), prepared (2), playing (3), paused (4), completed (5) and error
 * (-1), seek and start held until prepared. Nothing is drawn, so the view's own holder serves as
 * its surface while it is attached to a window. The player reports no buffering or info events,
 * so those listeners are never called.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private static final int VIDEO_LAYOUT_SCALE = 1;

	protected Context mContext;
	private Uri mUri;
	protected Map<String, String> mHeaders;
	protected long mDuration;
	protected int mCurrentState = STATE_IDLE;
	protected int mTargetState = STATE_IDLE;
	protected SurfaceHolder mSurfaceHolder;
	protected MediaPlayer mMediaPlayer;
	protected int mVideoWidth;
	protected int mVideoHeight;
	protected float mVideoAspectRatio;
	protected int mVideoChroma = MediaPlayer.VIDEOCHROMA_RGBA;
	protected int mSurfaceWidth;
	protected int mSurfaceHeight;
	protected int mVideoLayout = VIDEO_LAYOUT_SCALE;
	protected float mAspectRatio = 0;
	protected MediaController mMediaController;
	protected int mCurrentBufferPercentage;
	protected long mSeekWhenPrepared;
	protected int mBufSize;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;

	protected OnVideoSizeChangedListener mSizeChangedListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			mVideoAspectRatio = mp.getVideoAspectRatio();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				setVideoLayout(mVideoLayout, mAspectRatio);
			}
		}
	};

	protected OnPreparedListener mPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			long seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	protected OnCompletionListener mCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	protected OnErrorListener mErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d("Error: %d, %d", what, extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, what, extra);
			}
			return true;
		}
	};

	/**
	 * These four are null in this stub and never given to the player. Vitamio's view creates them
	 * and registers them in openVideo, and its buffering listener is what updates
	 * mCurrentBufferPercentage there.
	 */
	protected OnBufferingUpdateListener mBufferingUpdateListener;
	protected OnInfoListener mInfoListener;
	protected OnSeekCompleteListener mSeekCompleteListener;
	protected OnTimedTextListener mTimedTextListener;

	public VideoView(Context context) {
		super(context);
		mContext = context;
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mSurfaceHolder = getHolder();
		openVideo();
	}

	@Override
	protected void onDetachedFromWindow() {
		mSurfaceHolder = null;
		release(true);
		super.onDetachedFromWindow();
	}

	/**
	 * Keeps the layout and ratio; the surface takes the video's size (nothing is scaled, since
	 * nothing is drawn).
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mSurfaceWidth = mVideoWidth;
		mSurfaceHeight = mVideoHeight;
		getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void openVideo() {
		if (mUri == null || mSurfaceHolder == null || !Vitamio.isInitialized(mContext)) {
			return;
		}
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		mContext.sendBroadcast(intent);
		release(false);
		try {
			mDuration = -1;
			mCurrentBufferPercentage = 0;
			mMediaPlayer = new MediaPlayer(mContext, false);
			// Only these four listeners go to the player here. Vitamio's view also registers its
			// buffering, info, seek-complete and timed-text listeners at this point.
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setDataSource(mContext, mUri, mHeaders);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setBufferSize(mBufSize);
			mMediaPlayer.setVideoChroma(mVideoChroma);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			attachMediaController();
		} catch (IOException ex) {
			Log.e("Unable to open content: " + mUri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			View anchorView = getParent() instanceof View ? (View) getParent() : this;
			mMediaController.setAnchorView(anchorView);
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
	}

	protected void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	protected boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	/** Never called back: the stand-in player reports no buffering. */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
	}

	/** Never called back: the stand-in player reports no info events. */
	public void setOnInfoListener(OnInfoListener l) {
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public long getDuration() {
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		mDuration = -1;
		return mDuration;
	}

	@Override
	public long getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			// Always 0 in this stub, because nothing updates mCurrentBufferPercentage after
			// openVideo resets it. In Vitamio, buffering updates from the player keep it current.
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	public boolean isBuffering() {
		return mMediaPlayer != null && mMediaPlayer.isBuffering();
	}

	public float getVideoAspectRatio() {
		return mVideoAspectRatio;
	}

	/** No frames are decoded, so the quality changes nothing. */
	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(int bufSize) {
		mBufSize = bufSize;
	}
}
