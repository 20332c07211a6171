/*
 * Plays a feed item inside a RelativeLayout, either as a streamed video through a Vitamio
 * VideoView or as an animated GIF in a GifMovieView. For video, setFeedVideoAndPlay selects the
 * item, shows the video layer and posts GetResourceUrlsAction. Its callbacks (onRequestUrlsStart,
 * onRequestUrlsSuccess, onFail) post to mHandler, which sets the request headers and URI and
 * starts playback. The completion listener steps through the returned segment URLs by
 * mCurPlayUrlIndex and calls reset after the last one. Full-screen toggles swap layout params and
 * notify a FeedPlayerActionListener. Visibility changes pause the video, store its position in
 * SettingsManager and resume or seek on return, and edge scrolls and horizontal flings change
 * volume and position.
 */
package com.rallezo.pocketplayer.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.download.action.GetResourceUrlsAction;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.me.data.VideoType;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsSystemEvent;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed 视频播放器
 */
public class FeedPlayer extends RelativeLayout implements GetResourceUrlsAction.IGetUrlResultListener, View.OnClickListener {

	private static final String TAG = "FeedPlayer";
	private Context mContext;
	private VideoView mVideoView;
	private View mVideoPlayerLayer;
	private GifMovieView mGifPlayer;
	private MediaController mController;
	private FeedVideo mCurFeedVideo;
	private VideoType mCurPlayerType;
	/**
	 * Created on the constructing thread; the URL-request callbacks post their view updates
	 * through it.
	 */
	private Handler mHandler = new Handler();
	private View  mLoadView;
	private GifMovieView mVideoLoading;
	private TextView mLoadAndPercentText;
	/**
	 * After setFeedList this field holds the caller's own list, so the clear() calls in
	 * setFeedVideo and resetPlayer empty that list as well.
	 */
	private List<FeedVideo> mFeedVideoPlayList = new ArrayList<FeedVideo>();
	/**
	 * Segment URLs of the current video, replaced wholesale by each successful URL request and
	 * indexed by mCurPlayUrlIndex.
	 */
	private List<String> mPlayingVideoUrls = new ArrayList<String>();
	private MediaPlayer mMediaPlayer;
	/**
	 * Set back to 0 by setFeedList, playFeedGif, playFeedVideo and resetPlayer, and advanced only
	 * by playNextSegments.
	 */
	private int mCurPlayUrlIndex = 0;
	private boolean isFirstChangeSize = true;
	private boolean isFullScreen;

	private AudioManager mAudioManager;

	private String mUserAgent;
	/**
	 * Uptime deadline in milliseconds after which playNextSegments refetches the URLs instead of
	 * using the cached ones.
	 */
	private long mUrlTimeOut;
	private boolean isOnline;
	private GestureDetector mGestureDetector;
	private View mPlayerLeftControlLayer;
	private ImageView mCloseBtn;
	private ImageView mFullScreenBtn;
	private int mOriginalHeight;
	private int mOriginalWidth;
	private ImageView mDownloadBtn;

	/**
	 * Two clicks on the player body within this many milliseconds toggle full screen.
	 */
	private final int MULTI_TOUCH_INTERVAL = 500;
	private long mLastClickTime = 0;
	/**
	 * Uptime at which playback was last started; reset() ignores calls within 1500 ms of it, and
	 * callers set it to 0 to force a reset.
	 */
	private long mInComingTime = 0;

	/**
	 * A default that only logs, so methods can call the listener without a null check until
	 * setmFeedPlayerActionListener replaces it.
	 */
	private FeedPlayerActionListener mFeedPlayerActionListener = new FeedPlayerActionListener() {

		@Override
		public void onFullScreen() {
			Logger.d("FeedPlayer", "NO set FeedPlayerActionListener , onFullScreen no chanage");
		}

		@Override
		public void onRestorePlayerSize() {
			Logger.d("FeedPlayer", "NO set FeedPlayerActionListener , onRestorePlayerSize no chanage");
		}

		@Override
		public void onPlayerShown() {};

		@Override
		public void onPlayerHiden() {
		};

		@Override
		public void onDownload(FeedVideo mcFeedVideo) {
			Logger.d("FeedPlayer", "NO set FeedPlayerActionListener , onDownload no chanage");
		}
	};
	private int mMaxVolume;
	/**
	 * -1 means the stream volume has not been read yet; onVolumeSlide reads it once and adds each
	 * slide offset to that base.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	final String BUNDLE_ID_PARENT_STATE = "BUNDLE_ID_PARENT_STATE";
	final String BUNDLE_ID_PLAYER_DATA = "BUNDLE_ID_PLAYER_DATA";
	final String BUNDLE_ID_PLAYER_ISFULLSCREEN = "BUNDLE_ID_PLAYER_ISFULLSCREEN";
	final String BUNDLE_ID_PLAYER_POSITION = "BUNDLE_ID_PLAYER_POSITION";
	final String BUNDLE_ID_PLAYER_ISPLAYING = "BUNDLE_ID_PLAYER_ISPLAYING";
	final String BUNDLE_ID_PLAYER_TYPE = "BUNDLE_ID_PLAYER_TYPE";


	public FeedPlayer(Context context) {
		this(context, null);
	}

	public FeedPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.feed_player, this, true);

		mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Events the detector consumes stop here; otherwise ACTION_UP marks the end of a gesture
		// before the default handling runs.
		boolean handled = mGestureDetector.onTouchEvent(event);
		if (handled) {
			return true;
		}

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			endGesture();
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 手势结束
	 */
	private void endGesture() {
	}

	/**
	 * 滑动改变声音大小
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		// Example: mMaxVolume 15, stream at 7, percent 0.2 gives (int)3.0 + 7 = 10; percent -0.6
		// gives -9 + 7 = -2, which is clamped to 0.
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0) {
				mVolume = 0;
			}
		}

		int index = (int) (mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
	}

	/**
	 * 滑动改变亮度，暂未实现
	 * 
	 * @param percent
	 */
	private void onBrightnessSlide(float percent) {
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		Bundle bundle = new Bundle();

		// The parent's state is nested under its own key so onRestoreInstanceState can hand it
		// back to super unchanged.
		bundle.putParcelable(BUNDLE_ID_PARENT_STATE, super.onSaveInstanceState());

		// Player data is saved only while a video is selected and the video view exists.
		if (mCurFeedVideo != null && mVideoView != null) {
			bundle.putSerializable(BUNDLE_ID_PLAYER_DATA, mCurFeedVideo);
			bundle.putBoolean(BUNDLE_ID_PLAYER_ISFULLSCREEN, isFullScreen);
			bundle.putLong(BUNDLE_ID_PLAYER_POSITION, mVideoView.getCurrentPosition());
			bundle.putBoolean(BUNDLE_ID_PLAYER_ISPLAYING, mVideoView.isPlaying());
			bundle.putSerializable(BUNDLE_ID_PLAYER_TYPE, mCurPlayerType);
		}

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Only the video, the full-screen flag and the player type are read back here.
			mCurFeedVideo = (FeedVideo) bundle.getSerializable(BUNDLE_ID_PLAYER_DATA);

			if (mCurFeedVideo != null) {
				Logger.e(TAG, "FeedVideo data: " + JSONObject.toJSONString(mCurFeedVideo));
				isFullScreen = bundle.getBoolean(BUNDLE_ID_PLAYER_ISFULLSCREEN);
				mCurPlayerType = (VideoType) bundle.getSerializable(BUNDLE_ID_PLAYER_TYPE);
			}

			// super expects its own Parcelable, not the wrapping Bundle.
			super.onRestoreInstanceState(bundle.getParcelable(BUNDLE_ID_PARENT_STATE));
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		// In full screen the back key is consumed here; otherwise it goes to the default handling.
		if (isFullScreen && keyCode == KeyEvent.KEYCODE_BACK) {
			ToastUtil.showShort(mContext, "onPressBack");
			hide();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// mVideoPlayerLayer must be looked up first, because initVideoPlayer sets its visibility.
		mVideoPlayerLayer = this.findViewById(R.id.videoPlayerLayer);
		initVideoPlayer();
		initGifPlayer();

		mPlayerLeftControlLayer = findViewById(R.id.player_left_control);
		mDownloadBtn = (ImageView) findViewById(R.id.download);
		mDownloadBtn.setOnClickListener(this);

		mCloseBtn = (ImageView) findViewById(R.id.close);
		mFullScreenBtn = (ImageView) findViewById(R.id.fullscreen);
		mCloseBtn.setOnClickListener(this);
		mFullScreenBtn.setOnClickListener(this);
		this.setOnClickListener(this);
		this.setKeepScreenOn(true);
		hideDelayedLeftControlLayer();
		// The restored size is 180 dp tall and as wide as the display, and onRestorePlayerSize
		// reapplies it.
		mOriginalHeight = Tools.dip2px(mContext, 180);
		mOriginalWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Binds the video view and its listeners, keeps the audio manager and the maximum music volume
	 * for volume slides, and finds the loading overlay views.
	 */
	private void initVideoPlayer() {
		mVideoView = (VideoView) this.findViewById(R.id.surface_view);

		mVideoView.setVideoLayout(1, mVideoView.getVideoAspectRatio());
		mVideoView.setVideoQuality(0);
		initVideoViewLisener();
		mVideoPlayerLayer.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.requestFocus();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mLoadView = this.findViewById(R.id.loading_view);
		mVideoLoading = (GifMovieView) this.findViewById(R.id.video_loading);
		mLoadAndPercentText = (TextView) this.findViewById(R.id.loading_text);

		mController = new MediaController(mContext);
		// The left control layer follows the media controller, showing and hiding with it.
		mController.setOnShownListener(new MediaController.OnShownListener() {

			@Override
			public void onShown() {
				mPlayerLeftControlLayer.setVisibility(View.VISIBLE);
			}
		});
		mController.setOnHiddenListener(new MediaController.OnHiddenListener() {

			@Override
			public void onHidden() {
				mPlayerLeftControlLayer.setVisibility(View.GONE);
			}
		});
	}

	private void initGifPlayer() {
		mGifPlayer = (GifMovieView) this.findViewById(R.id.gifPlayer);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// From API 18 the video view is laid out and its video layout reapplied on every pass;
		// below that, only when the bounds changed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mVideoView.layout(l, t, r, b);
			Logger.d(TAG, "00000---- " + String.format("%d, %d, %d, %d", l, t, r, b));
			mVideoView.setVideoLayout(1, mVideoView.getVideoAspectRatio());
			super.onLayout(changed, l, t, r, b);
		} else {
			super.onLayout(changed, l, t, r, b);
			if (changed) {
				mVideoView.layout(l, t, r, b);
				Logger.d(TAG, "00000---- " + String.format("%d, %d, %d, %d", l, t, r, b));
				mVideoView.setVideoLayout(1, mVideoView.getVideoAspectRatio());
			}
		}

	}

	/**
	 * 播放器恢复原样
	 */
	public void onRestorePlayerSize() {
		showLeftControlLayer();
		// Application-wide flag that other code can read through ApplicationManager.
		ApplicationManager.getInstance().mFeedPlayerIsFullScreen = false;
		mFeedPlayerActionListener.onRestorePlayerSize();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mFeedPlayerActionListener.onPlayerShown();
			}
		}, 200);

		android.widget.RelativeLayout.LayoutParams mOriginalLayoutParams = new RelativeLayout.LayoutParams(mOriginalWidth, mOriginalHeight);
		this.setLayoutParams(mOriginalLayoutParams);

		switch (mCurPlayerType) {
		case VIDEO:
			mVideoView.setMediaController(null);
			break;

		default:
			break;
		}

		isFullScreen = false;
	}

	/**
	 * 播放器全屏
	 */
	public void onFullScreen() {
		showLeftControlLayer();
		ApplicationManager.getInstance().mFeedPlayerIsFullScreen = true;
		requestFocus();
		// With no current video, only the control layer, the global flag and focus change; the
		// layout and isFullScreen stay as they are.
		if (mCurFeedVideo == null)
			return;

		mFeedPlayerActionListener.onFullScreen();
		LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(newLayoutParams);

		switch (mCurPlayerType) {
		case VIDEO:
			mVideoPlayerLayer.setVisibility(View.VISIBLE);
			// The controller title starts as the resource name; download-rate info events later
			// replace it.
			mController.setFileName(mCurFeedVideo.getResourceName());
			mVideoView.setMediaController(mController);
			break;

		default:
			break;
		}

		isFullScreen = true;

	}

	private void initVideoViewLisener() {
		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Buffering progress shows the loading overlay with the percentage buffered.
				if (!mLoadView.isShown())
					mLoadView.setVisibility(View.VISIBLE);
				mLoadAndPercentText.setText(percent + "%");
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				mVideoView.requestFocus();
				if (mCurFeedVideo != null) {

					// A finished video drops its saved resume position.
					SettingsManager.remove("player_historys", "player_history_video_id_" + mCurFeedVideo.getId());

					// Example: with 3 URLs, index 1 gives 2 > 1, so segment 2 plays next; at index
					// 2, 2 > 2 is false, so the video counts as watched and the player resets.
					if ((mPlayingVideoUrls.size() - 1) > mCurPlayUrlIndex) {
						playNextSegments();
					} else {
						StatisticsYoumentEvent.onEvent(mContext, "watched_a_video_online");
						reset();
					}

				} else {
					reset();
				}
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoadView.setVisibility(View.GONE);

				try {
					PlayerHelper.logPlaySuccess(mContext, true, mInComingTime, mCurFeedVideo.getId(), mCurFeedVideo.getResourceName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 播放网络流和本地文件的时候，如果网络速度慢，会出现缓冲的过程，这时我们可以捕获这个事件，可以在界面写一个”缓冲中”的动画 。
		// 一般出现MEDIA_INFO_BUFFERING_START，应该让主播放器暂停数据输出，以暂时切换到后台缓冲中。当MEDIA_INFO_BUFFERING_END出现就恢复播放。
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			// Kept per listener instance, so playback resumes after buffering only if buffering
			// itself paused it.
			boolean needResume = false;

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				// On buffering start, playback is paused and the loader shown; on buffering end,
				// playback restarts if buffering paused it.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						needResume = true;
					}
					mLoadView.setVisibility(View.VISIBLE);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (needResume) {
						needResume = false;
						mVideoView.start();
					}
					mLoadView.setVisibility(View.GONE);
					break;
				case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
					StringBuilder sb = new StringBuilder();
					String fileName = mCurFeedVideo.getResourceName();
					// Names longer than 20 characters are cut: a 25-character name becomes its
					// first 19 characters plus "...".
					if (fileName.length() > 20) {
						fileName = fileName.substring(0, 19) + "...";
					}
					sb.append(fileName);
					int total = mPlayingVideoUrls.size();
					// The segment text appears only for multi-segment videos, e.g. index 0 of 3
					// shows segment 1 of 3; extra carries the rate in KB/s.
					if (total > 1) {
						sb.append(String.format(" 当前播放第 %d 段/共 %d 段", mCurPlayUrlIndex + 1, total));
					}

					sb.append(" (" + extra + "KB/s)");
					mController.setFileName(sb.toString());
					break;
				}
				return false;
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					// The error is only logged, and any exception from logging is swallowed.
					PlayerHelper.logPlayError(mContext, true, what, extra, mp, mPlayingVideoUrls, new String[0], "paths",
							mCurFeedVideo.getId(), mUserAgent, mCurPlayUrlIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

	}

	/**
	 * Returns true and makes the given video the single list entry when there is no current video,
	 * either id is empty, or the ids differ. Returns false for null or for the same id, which
	 * leaves the state untouched.
	 */
	private boolean setFeedVideo(FeedVideo mFeedVideo) {
		if (mFeedVideo != null && (mCurFeedVideo == null || TextUtils.isEmpty(mCurFeedVideo.getId()) || TextUtils.isEmpty(mFeedVideo.getId()) || !mFeedVideo
				.getId().equals(mCurFeedVideo.getId()))) {
			mFeedVideoPlayList.clear();
			mFeedVideoPlayList.add(mFeedVideo);
			this.mCurFeedVideo = mFeedVideo;
			return true;
		}

		return false;

	}

	public void setFeedVideoAndPlay(FeedVideo mFeedVideo) {
		// Without a network the method only shows a toast and leaves the current state unchanged.
		if (!NetworkStatus.isNetworkAvailable(mContext)) {
			ToastUtil.showShort(mContext, "无网络连接，无法打开播放器");
			return;
		}
		// The same video still replays when the video view is not on screen.
		if (setFeedVideo(mFeedVideo) || !mVideoView.isShown()) {
			Logger.d(TAG, "palyer will play video " + this.mCurFeedVideo.getResourceName());
			playFeedVideo();
		}
	}

	/**
	 * Stops any running video and adopts the given list, with its first item as current; it does
	 * not start playback. A null list leaves everything except the index and the type.
	 */
	public void setFeedList(List<FeedVideo> mFeedVideoPlayList, VideoType playType) {
		mCurPlayUrlIndex = 0;
		mCurPlayerType = playType;
		if (mFeedVideoPlayList != null) {
			if (mVideoPlayerLayer.isShown() || (mCurFeedVideo != null && mCurFeedVideo.getType() == VideoType.VIDEO)) {
				if (mVideoView.isShown()) {
					mVideoView.stopPlayback();
				}
			}
			this.mFeedVideoPlayList = mFeedVideoPlayList;
			if (this.mFeedVideoPlayList != null && mFeedVideoPlayList.size() > 0) {
				this.mCurFeedVideo = mFeedVideoPlayList.get(0);
			} else {
				this.mCurFeedVideo = null;
			}
		}
	}

	public void setFeedAndPlayGif(FeedVideo mFeedVideo) {

		// The GIF path has no network check and goes straight to showPlayer and the image loader.
		if (setFeedVideo(mFeedVideo) || !mGifPlayer.isShown()) {
			Logger.d(TAG, "palyer will play gif " + this.mCurFeedVideo.getResourceName());
			playFeedGif();
		}

	}

	private void playFeedGif() {
		mCurPlayUrlIndex = 0;
		mCurPlayerType = VideoType.GIF;
		showPlayer();
		// The loader tag is the GIF view's id as a decimal string.
		ImageUtil.setGifView(mContext, mGifPlayer, mCurFeedVideo.getGifUrl(), R.drawable.videoload, String.format("%d", mGifPlayer.getId()));

	}

	private void playFeedVideo() {
		mCurPlayUrlIndex = 0;
		mCurPlayerType = VideoType.VIDEO;
		showPlayer();
		playFeedVideoResource();
	}

	/**
	 * 显示播放器，并隐藏其它
	 */
	private void showPlayer() {
		// Stamps the start time that reset() compares against.
		mInComingTime = SystemClock.uptimeMillis();

		Logger.d(TAG, "showPlayer");
		this.setVisibility(View.VISIBLE);
		mFeedPlayerActionListener.onPlayerShown();

		boolean isGifPlayer = mCurPlayerType == VideoType.GIF;
		if (isGifPlayer) {
			mVideoView.setVisibility(View.GONE);
			mVideoPlayerLayer.setVisibility(View.GONE);
			mGifPlayer.setVisibility(View.VISIBLE);
		} else {
			// The GIF view is destroyed when switching to video, not just hidden.
			mGifPlayer.destroy();
			mGifPlayer.setVisibility(View.GONE);
			mVideoPlayerLayer.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.VISIBLE);
		}
	}

	public void reset() {
		// Example: started at uptime 10000 and reset at 11000, 10000 < 9500 is false, so the call
		// is ignored.
		if (mInComingTime < SystemClock.uptimeMillis() - 1500) {
			// 在清空当前视频前记录播放时长
			savePlayVideoTimeLog();
			resetPlayer();
			mCurFeedVideo = null;
			isFirstChangeSize = true;
			// Size is restored while the flag still says full screen, then the flag is cleared
			// either way.
			if (isFullScreen) {
				onRestorePlayerSize();
			}
			isFullScreen = false;
			this.setVisibility(View.GONE);
			mFeedPlayerActionListener.onPlayerHiden();
		}
	}

	private void savePlayVideoTimeLog() {
		try {
			// Exceptions here, including a missing current video, are caught, so reset continues.
			String resourceId = mCurFeedVideo.getId();

			// 收集log
			JSONObject json = new JSONObject();
			json.put("playTime", (long) mVideoView.getCurrentPosition());
			json.put("resourceId", mCurFeedVideo.getId());
			StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.VIDEO_PLAYED_TIME, json.toString(), resourceId, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops both players and clears all per-video URL, header and timeout state, plus the global
	 * full-screen flag.
	 */
	private void resetPlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
			mVideoView.setMediaController(null);
			mVideoView.setVisibility(View.GONE);
			mVideoPlayerLayer.setVisibility(View.GONE);
		}

		if (mGifPlayer != null) {
			mGifPlayer.destroy();
			mGifPlayer.setVisibility(View.GONE);
		}

		mFeedVideoPlayList.clear();
		mPlayingVideoUrls.clear();
		mUserAgent = null;
		mUrlTimeOut = 0;
		mCurPlayUrlIndex = 0;
		isOnline = false;
		ApplicationManager.getInstance().mFeedPlayerIsFullScreen = false;
	}

	private void hide() {

	}

	public void playFeedVideoResource() {
		mInComingTime = SystemClock.uptimeMillis();
		StatisticsYoumentEvent.onEvent(mContext, "play_online_count");
		// Without a video id the player shows a toast and forces a reset by zeroing mInComingTime.
		if (mCurFeedVideo == null || TextUtils.isEmpty(mCurFeedVideo.getId())) {
			ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
			mInComingTime = 0;
			this.reset();
			return;
		}

		DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
		// isOnline is true when no local VideoResource record exists for the id.
		VideoResource video = db.queryById(VideoResource.class, mCurFeedVideo.getId());
		if (video == null) {
			isOnline = true;
		} else {
			isOnline = false;
		}
		mVideoPlayerLayer.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>(1);
		ResourceDownloadInfo info = new ResourceDownloadInfo();
		info.resourceId = mCurFeedVideo.getId();
		info.videoId = mCurFeedVideo.getVideoId();
		info.videoType = mCurFeedVideo.getVideoType();
		params.put("getDownloadInfo", info);
		// Passes this as the result listener; the URL callbacks below do their view work through
		// mHandler.
		ActionController.post(mContext, GetResourceUrlsAction.class, params, this, true);
	}

	/**
	 * 是否下载
	 */
	private boolean isOnline() {
		// Overwrites the field with PlayerHelper.isDownloaded for the current video.
		isOnline = PlayerHelper.isDownloaded(mCurFeedVideo);
		return isOnline;
	}

	@Override
	public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
		// Shows an error on the overlay, then forces a reset 200 ms later.
		ToastUtil.showShortByMainThreadHander(mContext, mHandler, R.string.feed_player_no_video_info);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mLoadView.setVisibility(View.VISIBLE);
				mLoadAndPercentText.setText(R.string.player_load_error);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mInComingTime = 0;
						reset();

					}
				}, 200);
			}
		});

	}

	/**
	 * Advances to the next segment. While the cached URLs are still valid, it plays the next one
	 * directly. Otherwise it refetches, and because playFeedVideoResource keeps mCurPlayUrlIndex,
	 * onRequestUrlsSuccess then plays that same index from the new list.
	 */
	private void playNextSegments() {
		mCurPlayUrlIndex += 1;
		long currentTime = SystemClock.uptimeMillis();
		if (mUrlTimeOut > currentTime) {
			final String cacheFile = "";
			Map<String, String> headers = new HashMap<String, String>();

			headers.put("user-agent", mUserAgent);
			mVideoView.setVideoHeaders(headers);
			mVideoView.setVideoURI(Uri.parse(cacheFile + mPlayingVideoUrls.get(mCurPlayUrlIndex)));
			playVideo();
		} else {
			this.playFeedVideoResource();
		}
	}

	@Override
	public void onRequestUrlsSuccess(final ResourceDownloadInfo info) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The whole URL list is replaced, so the index now points into the new list.
				mPlayingVideoUrls = info.urls;
				if (FeedPlayer.this.mVideoView != null) {
					mUserAgent = info.userAgent;
					// ttl is added to uptime in milliseconds, less 30: a ttl of 60000 at uptime
					// 1000 gives a deadline of 60970.
					mUrlTimeOut = SystemClock.uptimeMillis() + info.ttl - 30;
					Map<String, String> headers = new HashMap<String, String>(1);
					System.out.println("player video mHeaders : " + mUserAgent);
					headers.put("User-Agent", mUserAgent);
					mVideoView.setVideoHeaders(headers);

					String cacheFile = "";
					// Plays index 0 for a fresh video, or the pending segment after a refetch from
					// playNextSegments.
					Logger.d(TAG, String.format("will play url %s with userAgent %s:", mPlayingVideoUrls.get(mCurPlayUrlIndex), mUserAgent));
					mVideoView.setVideoURI(Uri.parse(cacheFile + mPlayingVideoUrls.get(mCurPlayUrlIndex)));
					playVideo();
				}
			}
		});
	}

	@Override
	public void onRequestUrlsStart() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mLoadView.setVisibility(View.VISIBLE);
				// The video view is hidden only while loading the first segment, so a refetch
				// mid-video keeps the last frame visible.
				if (mCurPlayUrlIndex == 0) {
					mVideoView.setVisibility(View.GONE);
				}
				mLoadAndPercentText.setText(R.string.player_loading);
			}
		});
	}

	private void playVideo() {

		Logger.d(TAG, "playVideo");
		mVideoPlayerLayer.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.requestFocus();
		mVideoView.start();
	}

	/**
	 * 手机亮屏的时候，播放器会重新显示
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onScreenStateChanged(int screenState) {
		Logger.d(TAG, "onScreenStateChanged");
		super.onScreenStateChanged(screenState);
		// Screen off is handled like the view being hidden, and screen on like it being shown
		// again.
		if (screenState == View.SCREEN_STATE_OFF) {
			this.onVisibilityChanged(this, View.GONE);
		} else {
			this.onVisibilityChanged(this, View.VISIBLE);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Logger.d(TAG, "onVisibilityChanged");
		super.onVisibilityChanged(changedView, visibility);
		// Does nothing until a player type and a current video are set.
		if (mCurPlayerType == null || mCurFeedVideo == null) {
			return;
		}

		if (visibility != View.VISIBLE) {
			// recore play postion
			if (mVideoView != null) {
				mVideoView.pause();
				if (mCurFeedVideo != null) {
					Logger.e(TAG, "save CurrentPosition " + mVideoView.getCurrentPosition());
					// Saves the position under the video id so a later VISIBLE change can resume
					// from it.
					SettingsManager.save("player_historys", "player_history_video_id_" + mCurFeedVideo.getId(),
							mVideoView.getCurrentPosition());
				} else {
					reset();
				}
			}
			if (mGifPlayer != null) {
				mGifPlayer.setPaused(true);
			}

		} else {
			if (mVideoView != null && mVideoPlayerLayer.isShown() && mVideoView.isShown() && mCurPlayerType == VideoType.VIDEO) {
				if (mCurFeedVideo != null) {
					long position = SettingsManager.getLong("player_historys", "player_history_video_id_" + mCurFeedVideo.getId());
					Logger.e(TAG, "position : " + position + "getCurrentPosition: " + mVideoView.getCurrentPosition());
					// Example: saved 42000 and current 42000 calls start; if they differ, the
					// player only seeks to the saved position and does not call start here.
					if (position == mVideoView.getCurrentPosition()) {
						Logger.e(TAG, "position is same  getCurrentPosition");
						mVideoView.start();
					} else {
						Logger.e(TAG, "seekTo : " + position);
						mVideoView.seekTo(position);
					}
				} else {
					reset();
				}

			}

			// The GIF resumes only when it is the active player and on screen.
			if (mGifPlayer != null && mGifPlayer.isShown() && mCurPlayerType == VideoType.GIF) {
				mGifPlayer.setPaused(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			if (mFeedPlayerActionListener != null) {
				mFeedPlayerActionListener.onDownload(mCurFeedVideo);
			}
			break;
		case R.id.close:
			// Close resets the player in normal size and leaves full screen when in full screen.
			if (!isFullScreen) {
				this.reset();
			} else {
				onRestorePlayerSize();
			}
			break;
		case R.id.fullscreen:
			if (!isFullScreen) {
				onFullScreen();
			} else {
				onRestorePlayerSize();
			}
			break;
		default:
			break;
		}

		// Example: clicks at 1000 and 1400 ms are 400 apart, so full screen toggles.
		// mLastClickTime is not updated on that second click, so a third at 1450 toggles again. A
		// single click outside full screen toggles the left control layer.
		if (v.getId() == this.getId()) {
			long uptimeMillis = SystemClock.uptimeMillis();
			if (uptimeMillis - mLastClickTime <= MULTI_TOUCH_INTERVAL) {
				if (!isFullScreen) {
					onFullScreen();
				} else {
					onRestorePlayerSize();
				}
			} else {
				mLastClickTime = uptimeMillis;
				if (!isFullScreen) {
					if (mPlayerLeftControlLayer.isShown()) {
						hideLeftControlLayer();
					} else {
						showLeftControlLayer();
					}
				}
			}
		}
	}

	/**
	 * Callbacks for the hosting screen: size changes, download requests and the player being shown
	 * or hidden.
	 */
	public interface FeedPlayerActionListener {
		void onFullScreen();

		void onRestorePlayerSize();

		void onDownload(FeedVideo feedVideo);

		void onPlayerShown();

		void onPlayerHiden();

	}

	public void setmFeedPlayerActionListener(FeedPlayerActionListener mFeedPlayerActionListener) {
		this.mFeedPlayerActionListener = mFeedPlayerActionListener;
	}

	/**
	 * Earlier posted hides are not removed, so a layer shown again can still be hidden early by a
	 * timer left from an earlier show.
	 */
	private void hideDelayedLeftControlLayer() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPlayerLeftControlLayer.setVisibility(View.GONE);
			}
		}, 3000);
	}

	private void hideLeftControlLayer() {
		mPlayerLeftControlLayer.setVisibility(View.GONE);
	}

	private void showLeftControlLayer() {
		mPlayerLeftControlLayer.setVisibility(View.VISIBLE);
		hideDelayedLeftControlLayer();
	}

	public boolean getFullScreen() {
		return isFullScreen;
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Start x in the right fifth means brightness and in the left fifth means volume. The
			// fraction is the total upward travel over the height: 300 to 200 on a 400 px view
			// gives 0.25, applied against the fixed base volume.
			float mOldX = e1.getX(), mOldY = e1.getY();
			int y = (int) e2.getY();
			int windowWidth = getWidth();
			int windowHeight = getHeight();

			if (mOldX > windowWidth * 4.0 / 5)// 右边滑动
				onBrightnessSlide((mOldY - y) / windowHeight);
			else if (mOldX < windowWidth / 5.0)// 左边滑动
			{
				onVolumeSlide((mOldY - y) / windowHeight);
				Logger.d(TAG, String.format("onVolumeSlide : %f", (mOldY - y) / windowHeight));
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Seeks 10 ms per pixel of horizontal travel, only beyond 120 px. Example: at 30000 ms
			// a 200 px fling goes to 32000, clamped to total - 1 forward or to 0 backward.
			float xValue = e2.getX() - e1.getX();
			long total = mVideoView.getDuration();
			long newPosition = mVideoView.getCurrentPosition() + 10 * (long) xValue;
			if (xValue > 120) {
				newPosition = newPosition >= total ? total - 1 : newPosition;
				mVideoView.seekTo(newPosition);
				Logger.d(TAG, String.format("seekTo : %d , and total: %d", newPosition, total));
			} else if (xValue < -120) {
				newPosition = newPosition < 0 ? 0 : newPosition;
				mVideoView.seekTo(newPosition);
				Logger.d(TAG, String.format("seekTo : %d , and total: %d", newPosition, total));
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

}
