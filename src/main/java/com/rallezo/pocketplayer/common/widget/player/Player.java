/*
 * Embeds a video player in a layout: it inflates its own views, drives an HHVideoView with a
 * danmaku overlay, and plays a queue of FeedVideo items in order. playVideos or addFeedVideo fill
 * the queue, playFeedVideo picks the current item and calls play after 500 ms, and play hands off
 * to PlayerHelper to load a GIF or the video URLs, while playNextVideo and exit move on or shut
 * down. A Handler with four message codes hides the controls, the volume/brightness panel and the
 * lock button after timeouts, and refreshes the progress bar about once a second. In the
 * full-screen state, touches seek by horizontal drag or change volume and brightness at the screen
 * edges. ApplicationManager holds shared state (player state, lock flag, a map of blocked video
 * ids keyed by player hashCode), SettingsManager holds saved positions, and setActivity must run
 * before gestures or brightness changes, which read mActivity and mSlop.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.danmu.SendDanmuAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.GifMovieView;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.entitys.video.VideoType;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.utils.ActivityUtil;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import io.vov.vitamio.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class Player extends RelativeLayout implements View.OnClickListener {

  private final static String TAG = "Player";
  /**
   * Milliseconds the controls and the lock button stay visible before mHandler hides them.
   */
  protected final static int sDefaultTimeout = 3000;
  /**
   * Message codes handled by mHandler; each one is removed before it is re-sent, so at most one of
   * each kind stays pending.
   */
  private static final int FADE_OUT_VOLUME_LAYER = 0;
  private static final int FADE_OUT_CONTROLLER = 1;
  private static final int UPDATE_PROGRESS = 2;
  private static final int FADE_OUT_LOCKEDVIEW = 3;

  /**
   * Uptime at which the latest playFeedVideo call began; getInComingTime subtracts it, and exit
   * resets it to 0.
   */
  private long mInComingTime = 0l;
  /**
   * Uptime of the last fullScreen or miniPlayer call, used by canReSizeScreen to debounce resizes
   * driven by orientation.
   */
  private long mReSizeScreenTime = 0l;
  
  /**
   * When true, the orientation detector is disabled and the full-screen button is hidden (see
   * updatePlayerOrientationDetector).
   */
  protected volatile boolean isOnlyFullScreen = false;
  protected View mVideoPlayerLayer;
  /**
   * While set, fullScreen, miniPlayer and all touch handling in onTouchEvent are blocked; the lock
   * checkbox sets it and exit clears it.
   */
  protected volatile boolean isLocked = false;
  protected AudioManager mAudioManager;
  protected int mMaxVolume;
  protected GifMovieView mGifPlayer;
  protected float mSystemDefaultBrightness;
  protected volatile boolean mPlayerControlShowing = false;
  /**
   * True while the seek bar thumb is held; setProgress then returns early, so the one-second
   * refresh cannot move the thumb under the finger.
   */
  protected volatile boolean mPlayerControlDragging = false;
  /**
   * When true, every progress change seeks right away and the music stream is muted during the
   * drag; when false, a single seek happens on release.
   */
  private volatile boolean mInstantSeeking = true;
  protected Activity mActivity;
  protected View mVolumeBrightnessLayout;
  protected ImageView mOperationBg;
  protected ImageView mOperationPercent;
  protected View mLoadingView;
  protected GifMovieView mVideoLoading;
  private View mController;
  private View mTopController;
  private ImageButton mPauseButton;
  private ImageView mClose;
  private TextView mFileName;
  public TextView mEndTime;
  private ImageView mDownloadBtn;
  private View mDanmaSendCancel;
  private View mDanmaSendConfirm;
  private ImageView mFullScreenBtn;
  public CheckBox mLockScreenBtn;

  private ImageView mShare;
  public TextView mCurrentTime;
  public SeekBar mProgress;
  public TextView mLoadAndPercentText;
  public HHVideoView mVideoView;
  public DanmakuSurfaceView mDanma;
  public ImageView mPlayerBg;
  
  protected volatile boolean mIsFullScreen = false;// 是否全屏
  View mDanmuSend;
  View mDanmuToggle;
  public volatile boolean mUserPause = false;
  private View mPlayerGuide;
  // 用来控制退出播放动作是手动还是自动，手动退出不播放下个视频，自动退出如果存在下一个视频则播放。
  protected volatile boolean mIsAutoNext = true;
  // 视频列表，播放完一个，就播放列表中的下一个。
  protected volatile LinkedHashSet<FeedVideo> mVideoList = new LinkedHashSet<FeedVideo>();
  // 此当前播放的对象
  private FeedVideo mCurrentVideo = null;
  EditText mDanmuContent;
  View mDanmuRl;
  InputMethodManager imm = null;
  private Context context;
  //video begin position
  private long mCurrentPosition;

  /**
   * Duration from the last setProgress call; the seek bar listener uses it to turn the 0–1000
   * progress scale into milliseconds.
   */
  private long mDuration;
  /**
   * -1 means no volume gesture is in progress; onVolumeSlide stores the starting stream volume on
   * its first call and endGesture resets it to -1.
   */
  protected int mVolume = -1;
  /**
   * -1 means no brightness gesture is in progress; onBrightnessSlide stores the starting window
   * brightness on its first call and endGesture resets it to -1.
   */
  protected float mBrightness = -1f;
  protected int mLayout = 3;
  /**
   * A listener that does nothing, so callbacks can fire before setPlayerEventListener supplies a
   * real one.
   */
  protected PlayerEventListener mEventListener = new PlayerEventListener() {
    @Override
    public void onPlayerShown(FeedVideo video) {};

    @Override
    public void onPlayerHiden(FeedVideo video) {};

    @Override
    public void onMiniPlayer() {};

    @Override
    public void onFullScreen() {};

    @Override
    public void onError(FeedVideo mVideo) {
    }

    @Override
    public void onDownload(FeedVideo mcFeedVideo) {


    }

    @Override
    public void onPrepare(FeedVideo mNextVideo) {

    }

    @Override
    public void onComplete(FeedVideo mCurrentVideo) {
     
    }
    
  };
  protected GestureDetector mGestureDetector;


  // 当前播放的视频是否为GIF类型
  protected boolean mIsGifPlaying = false;
  private PlayerHelper mHelper;
  private PlayerOrientationDetector mPlayerOrientationDetector = null;
  /**
   * Inline player size captured in onFinishInflate (full display width, dimension player_height)
   * and restored by miniPlayer.
   */
  int mOriginalWidth;
  int mOriginalHeight;
  public ImageView mGestrueForwardOrRewind;
  public TextView mGestrueFRInfo;
  public RelativeLayout mGestrueLayout;
  public PlayerGestureListener mPlayerGestureListener;
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
          switch(msg.what) {
          case FADE_OUT_VOLUME_LAYER://控制亮度和音量布局的自动消失的
              if(!mIsGifPlaying) {//当播放Gif的时候不需要这个
                  mVolumeBrightnessLayout.setVisibility(View.GONE);
              }
              break;
          case FADE_OUT_CONTROLLER:
              hideMediaController();
              break;
          case UPDATE_PROGRESS:
              // setProgress returns the position in ms, 0 while dragging, or -1 when the data
              // limit paused playback; only -1 ends this loop.
              long pos = setProgress();
              //控制自动更新UI的间隔
              if (pos != -1L) {
                  msg = obtainMessage(UPDATE_PROGRESS);
                  // Schedules the next tick at the next whole second of playback, e.g. pos 12345
                  // gives a delay of 655 ms, so the next tick lands near 13000.
                  sendMessageDelayed(msg, 1000 - (pos % 1000));
                  updatePausePlayIcon();
              }
              break;
          case FADE_OUT_LOCKEDVIEW:
              hideLockedView();
              break;
          }
      }
  };
  private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
		public void onStartTrackingTouch(SeekBar bar) {
    	  // Keeps the controls up for an hour while dragging and stops the refresh loop so it does
    	  // not fight the thumb.
    	  mPlayerControlDragging = true;
          showMediaController(3600 * 1000);
          mHandler.removeMessages(UPDATE_PROGRESS);
          if (mInstantSeeking) {
              mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
          }
      }

      @Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
          if (!fromuser) {
              return;
          }
          // Progress is per mille because initControllerView sets max to 1000; e.g. mDuration
          // 240000 ms and progress 250 give 60000 ms.
          long newposition = (mDuration * progress) / 1000L;
          String time = StringUtils.generateTime(newposition);
          if (mInstantSeeking) {
              mVideoView.seekTo(newposition);
          }
        
          if (mCurrentTime != null) {
              // The trailing slash joins this text to the total time shown in mEndTime.
              mCurrentTime.setText(time+"/");
          }
      }

      @Override
		public void onStopTrackingTouch(SeekBar bar) {
          // In non-instant mode this release is the only seek for the whole drag.
          if (!mInstantSeeking) {
              mVideoView.seekTo((mDuration * bar.getProgress()) / 1000L);
          }

          showMediaController(sDefaultTimeout);

          // Drops any queued tick, unmutes, and restarts the refresh loop one second later.
          mHandler.removeMessages(UPDATE_PROGRESS);
          mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
          mPlayerControlDragging = false;
          mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
      }
  };

/**
 * Shows only the top bar; a timeout of 0 leaves it visible with no auto-hide, and unlike
 * showMediaController it schedules the hide even when paused.
 */
protected void showTopController(long mTimeout) {
      mPlayerControlShowing = true;
      //显示这个
      mTopController.setVisibility(View.VISIBLE);
      
      if (mTimeout != 0) {
    	  mHandler.removeMessages(FADE_OUT_CONTROLLER);
          mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT_CONTROLLER), mTimeout);
      }
  }
   
    //更新下载显示
    protected void updateDownloadBtn(boolean show) {
        mDownloadBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  
    /**
     * Hides both bars at once; the FADE_OUT_CONTROLLER message also ends here.
     */
    public void hideMediaController() {
        mPlayerControlShowing = false;
        mTopController.setVisibility(View.GONE);
        mController.setVisibility(View.GONE);
    }

    /**
     * Shows both bars and forces one progress refresh; the auto-hide is scheduled only while
     * playing, so a paused player keeps its controls visible.
     */
    protected void showMediaController(long mTimeout) {
        mPlayerControlShowing = true;
        mTopController.setVisibility(View.VISIBLE);
        
        mController.setVisibility(View.VISIBLE);
        updatePausePlayIcon();
        // cause the progress bar to be updated even if mPlayerControlShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        if (mTimeout != 0 && mVideoView.isPlaying()) {
            mHandler.removeMessages(FADE_OUT_CONTROLLER);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT_CONTROLLER), mTimeout);
        }
    }

   
    //对外暴露的让用户手动暂停或播放的接口， userDo说明这是用户操作
    public void userDoPauseOrResume(boolean userDo) {
        if (isShown() || mVideoView == null) {
            if (mVideoView.isPlaying()) {
                if (userDo) {
                    mUserPause = true;
                }
                pause();
            } else {
                if (userDo) {
                    mUserPause = false;// 当前是暂停状态，如果用户再继续播放，那么应该放开用户暂停
                }
                ApplicationManager.getInstance().mPlayerPlayingVideosIds.remove(hashCode());// 将上次记录的id清空，如果用户主动继续播放
                resume();
            }
            updatePausePlayIcon();
        }
    }

    /**
     * Picks the pause icon while playing and the play icon otherwise; called after every toggle
     * and on each progress tick.
     */
    private void updatePausePlayIcon() {
        if (mPauseButton != null) {
            if (mVideoView.isPlaying()) {
                mPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
            } else {
                mPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
            }
        }
    }
    
    /**
     * Gets the video view from the inflated layout, sets its buffer size and quality, and points
     * its cache at the temp path from SavePathManager.
     */
    private void initVideoPlayer() {
        mVideoPlayerLayer = findViewById(R.id.videoPlayerLayer);

        mVideoView = (HHVideoView)findViewById(R.id.surface_view);
        mVideoView.setBufferSize(10 * 1024); //初始缓存区大小
        mVideoView.setUseCache(true);
        mVideoView.setCacheDirectory(SavePathManager.getVideoTempPath());
        mVideoView.setVideoQuality(0);//图像显示的质量
    }

    /**
     * Wires the controller views; the seek bar max of 1000 sets up the per-mille scale used by
     * setProgress and mSeekListener.
     */
    private void initControllerView(View v) {
        mPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }
        mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);
        mFileName = (TextView) v.findViewById(R.id.mediacontroller_file_name);
        // Passing null makes setFileName fall back to the current video's name, or to an empty
        // string before any video is set.
        setFileName(null);
        mClose = (ImageView) v.findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mFullScreenBtn = (ImageView) findViewById(R.id.fullscreen);
        mFullScreenBtn.setOnClickListener(this);
        mDownloadBtn = (ImageView) findViewById(R.id.download);
        mDownloadBtn.setOnClickListener(this);
        mLockScreenBtn = (CheckBox) findViewById(R.id.lockScreen);
        mLockScreenBtn.setOnClickListener(this);
        mShare = (ImageView) findViewById(R.id.share);
        mShare.setOnClickListener(this);
        
    }
    
    /**
     * An empty or null name is replaced with the current video's resource name, or with "" when
     * nothing is playing.
     */
    protected void setFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            FeedVideo video = getCurPlayVideo();
            if (video != null) {
                fileName = video.getResourceName();
            } else {
                fileName = "";
            }
        }

        if (mFileName != null) {
            mFileName.setText(fileName);
        }
    }
    /**
	 * Set the view states (progress, time, etc) 设置进度条
	 * 
	 * @return the new position
	 */
    private long setProgress() {
        long position = mVideoView.getCurrentPosition();
        if (mVideoView == null) {
            position = 0;
        } else if ((int) (position / 1000L) >= 6
                && mHelper.cancelAfert5Sec()// 2G控制
                && (mVideoView.isPlaying() || mVideoView.isBuffering())) {
            mVideoView.pause();
            mHandler.removeMessages(UPDATE_PROGRESS);
            // Posted to run after the current message: it stores the video id under this player's
            // hashCode so that fullScreen, miniPlayer and resume refuse to restart it, then opens
            // the download page only when this activity is on top.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    FeedVideo video = getCurPlayVideo();
                    final String videoId = video.getId();
                    ApplicationManager.getInstance().mPlayerPlayingVideosIds.put(Player.this.hashCode(), videoId);// 2G流量超出，记录该id，屏蔽重复调用
                    if (ActivityUtil.isTopActivity(getActivity())) {
                            DownloadUtil.startApkDownloadPage(getContext(), videoId);
                    }
                }
            });
            return -1;
        } else if (mPlayerControlDragging) {
            return 0;
        }

        long duration;
        duration = mVideoView.getDuration();
        if (mProgress != null) {
            // Skipping a duration of 0 or less avoids dividing by zero; e.g. position 30000 and
            // duration 120000 give progress 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // Buffer percentage 0–100 is scaled by 10 to the 1000 max, e.g. 45% becomes secondary
            // progress 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        mDuration = duration;

        if (mEndTime != null) {
            mEndTime.setText(StringUtils.generateTime(mDuration));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(StringUtils.generateTime(position)+"/");
        }

        return position;
    }
   /**
    * 判断当前是否能进行播放器尺寸调整操作
    */
    public boolean canReSizeScreen() {
        // Allows a resize only when more than 500 ms have passed since the last one; e.g. last
        // resize at uptime 10000 means 10400 returns false and 10501 returns true.
        return  mReSizeScreenTime + 500 < SystemClock.uptimeMillis();
    }

    /**
     * 使用Orientation修改大小
     */
    public void miniPlayerByOrientationDetector() {
        if (canReSizeScreen()) {
            miniPlayer();
        }
    }
    
    /**
     * 使用Orientation修改大小
     */
    public void fullScreenByOrientationDetector() {
        if (canReSizeScreen()) {
            fullScreen();   
        }
    }
    
    
    /**
     * Pauses, marks the shared player state 0 (full screen), notifies the listener, and then 100
     * ms later resizes to the display and restarts playback if allowed.
     */
    public void fullScreen() {
        if(isLocked) return;
       
        if (!mVideoView.isShown()) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        mVideoView.pause();
        
        mIsFullScreen = true;
        mReSizeScreenTime = SystemClock.uptimeMillis();
        ApplicationManager.getInstance().mFeedPlayerState = 0;// 全屏
        
        final ViewGroup.LayoutParams lp = getLayoutParams();
        final DisplayMetrics disp = getResources().getDisplayMetrics();
        final Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        if (mEventListener != null) {
            mEventListener.onFullScreen();
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int ori = mConfiguration.orientation; // 获取屏幕方向
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.width = disp.widthPixels;
                    lp.height = disp.heightPixels;
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    lp.width = disp.heightPixels;
                    lp.height = disp.widthPixels;
                }
                Logger.d(TAG, String.format("width = %d height = %d", lp.width, lp.height));
                setLayoutParams(lp);
                mVideoView.setWH(lp.width, lp.height);
                mVideoView.setVideoLayout(1, mVideoView.getVideoAspectRatio());
                Logger.d(TAG,
                        String.format("player width = %d player height = %d", mVideoView.getWidth(),
                                mVideoView.getHeight()));

                FeedVideo video = getCurPlayVideo();
                if (video != null) {
                    String mlimitVideoId = ApplicationManager.getInstance().mPlayerPlayingVideosIds
                            .get(Player.this.hashCode());
                    // A video blocked by the data limit stays paused and the controls are not
                    // shown.
                    if (!TextUtils.isEmpty(mlimitVideoId) && mlimitVideoId.equals(video.getId())) {// 流量受限时记录的视频不继续播放
                        return;
                    }
                }
                showMediaController(sDefaultTimeout);
                // Starts playback only when the view is not buffering and the user has not paused.
                if (!(mVideoView.isBuffering()) && !mUserPause) {
                    mVideoView.start();
                }
                
            }
        }, 100);
    }

    /**
     * Returns early while the shared player state is 2. It restores the size captured in
     * onFinishInflate and records state 1.
     */
    public void miniPlayer() {
        if (isLocked) return;
        if (ApplicationManager.getInstance().mFeedPlayerState == 2) {
            return;
        }
        mVideoView.pause();
        mIsFullScreen = false;
        mReSizeScreenTime = SystemClock.uptimeMillis();
        ApplicationManager.getInstance().mFeedPlayerState = 1; // 缩小
        final ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = mOriginalWidth;
        lp.height = mOriginalHeight;
        setLayoutParams(lp);
        mVideoView.setWH(lp.width, lp.height);
        mVideoView.setVideoLayout(1, mVideoView.getVideoAspectRatio());
        FeedVideo video = getCurPlayVideo();
        if (video != null) {
            String mlimitVideoId = ApplicationManager.getInstance().mPlayerPlayingVideosIds
                    .get(hashCode());
            // Unlike fullScreen, this early return also skips the onMiniPlayer callback for a
            // blocked video.
            if (!TextUtils.isEmpty(mlimitVideoId) && mlimitVideoId.equals(video.getId())) {// 流量受限时记录的视频不继续播放
				return;
			}
		}
        if (mEventListener != null) {
            mEventListener.onMiniPlayer();
        }
        if (!(mVideoView.isBuffering()) && !mUserPause) {
          mVideoView.start();
        }
    }
    
    protected void resetController() {
        setFileName("");
        mProgress.setProgress(0);
       
    }

    /**
     * isComplete true marks the history entry finished and deletes its saved position; false
     * stores the current position so resume can seek back to it later. Then it stops playback,
     * releases the danmaku view, logs the played time, notifies the listener, clears the current
     * video and the queue, and hides the player.
     */
    public void exit(boolean isComplete) {
        hideDanmuEdit();
        if (mVideoView != null) {
            mVideoView.pause();
            FeedVideo curFeedVideo = getCurPlayVideo();
            if (curFeedVideo != null) {
                PlayerHistory history = PlayerHistory.newInstance(curFeedVideo);
                history.setDuration(String.valueOf(mVideoView.getDuration()));
                if (isComplete) {
                    history.setPlayCompleted(true);
                    history.setPlayPosition(0);
                    SettingsManager.remove("player_historys",
                            "player_history_video_id_position_" + curFeedVideo.getId());
                } else {
                    history.setPlayCompleted(false);
                    history.setPlayPosition(mVideoView.getCurrentPosition());
                    SettingsManager.save("player_historys",
                            "player_history_video_id_position_" + curFeedVideo.getId(),
                            mVideoView.getCurrentPosition());// 记录上次播放的位置
                }
                mHelper.addOrUpdatePlayerHistory(history);// 记录播放的历史纪录
            }

            mVideoView.stopPlayback();

        }
        if (mDanma.isPrepared()) {
            mDanma.release();
        }
        if (mCurrentVideo != null) {
            PlayerHelper.logPlayedTime(mActivity, getInComingTime(), mCurrentVideo.getId());
        }
        if (mEventListener != null) {
            mEventListener.onPlayerHiden(mCurrentVideo);
        }
        // Cleared before miniPlayer runs, so its blocked-video check finds no current video and
        // does not apply.
        mCurrentVideo = null;
       
        mVideoList.clear();
        // Clearing the lock has to happen before the forced miniPlayer call below, because
        // miniPlayer returns at once while isLocked is set.
        isLocked = false;// 再次打开的时候解锁
        if (mIsFullScreen) {
            miniPlayer();// 会强制设置为缩小
        }
        ApplicationManager.getInstance().mFeedPlayerIsLockScreen = false;
        mLockScreenBtn.setChecked(false);
        mInComingTime = 0;
        setVisibility(View.GONE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mVideoView.setVisibility(View.GONE);
        }
        if(mHandler != null) {
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
        Logger.d(TAG, "播放器退出! isComplete:" + isComplete);
    }

/**
 * brightLevel is a fraction of the player height added to the brightness at gesture start; e.g.
 * start 0.5 and a slide up of 30% give 0.8, clamped to 0.01–1.0.
 */
public void onBrightnessSlide(float brightLevel) {
    if(mIsGifPlaying) {
        return;
    }
    // A window brightness below 0 means no override, and such values, like 0, are treated as 0.5
    // so the slide has a real starting point.
    if (mBrightness < 0) {
        mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
        if (mBrightness <= 0.00f) {
            mBrightness = 0.50f;
        }
        if (mBrightness < 0.01f) {
            mBrightness = 0.01f;
        }
        mOperationBg.setImageResource(R.drawable.video_brightness_bg);
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
    }
    WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
    lpa.screenBrightness = mBrightness + brightLevel;
    if (lpa.screenBrightness > 1.0f) {
        lpa.screenBrightness = 1.0f;
    } else if (lpa.screenBrightness < 0.01f) {
        lpa.screenBrightness = 0.01f;
    }
    mActivity.getWindow().setAttributes(lpa);

    ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
    // The percent bar width is the full bar width times the brightness, e.g. 200 px at 0.8 gives
    // 160 px.
    lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
    mOperationPercent.setLayoutParams(lp);
}

/**
 * The new volume is max × volumeLevel added to the volume at gesture start; e.g. max 15, start 5,
 * level 0.4 gives 6 + 5 = 11, clamped to 0..max.
 */
public void onVolumeSlide(float volumeLevel) {
    if(mIsGifPlaying) {
        return;
    }
    if (mVolume == -1) {
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0)
            mVolume = 0;
        mOperationBg.setImageResource(R.drawable.video_volumn_bg);
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
    }
    int index = (int) (mMaxVolume * volumeLevel) + mVolume;
    if (index > mMaxVolume)
        index = mMaxVolume;
    else if (index < 0)
        index = 0;

    // 变更声音
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

    // 变更进度条
    ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
    // The bar width scales with index / max, e.g. 200 px × 11 / 15 = 146 px, using integer
    // division.
    lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
    mOperationPercent.setLayoutParams(lp);
}
    /**
     * Creates the orientation detector for this activity, applies the full-screen-only mode, and
     * sets the drag threshold to three times the system touch slop (e.g. 8 px gives 24 px).
     */
    public void setActivity(Activity activity, boolean isFull) {
        mActivity = activity;
        if(mActivity != null) {
            mPlayerOrientationDetector = new PlayerOrientationDetector(mActivity, this);
        }
        isOnlyFullScreen = isFull;
        updatePlayerOrientationDetector();
        mSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop() * 3;
    }
    
    /**
     * In full-screen-only mode rotation is never tracked; otherwise the detector runs only when
     * the FEED_PLAYER_AUTOFULLSCREEN setting (default true) is on and the device can detect
     * orientation.
     */
    private void updatePlayerOrientationDetector() {
        if(mPlayerOrientationDetector != null) {
            if(isOnlyFullScreen) {
                mPlayerOrientationDetector.disable();
                mFullScreenBtn.setVisibility(View.GONE);
            } else {
                boolean feedPlayerAutoFull = SettingsManager.getBoolean("setting",
                        "FEED_PLAYER_AUTOFULLSCREEN", true);//用户选择是否自动旋转屏幕
                if (feedPlayerAutoFull && mPlayerOrientationDetector.canDetectOrientation()) {
                    mPlayerOrientationDetector.enable();
                } else {
                    mPlayerOrientationDetector.disable();
                }
            }
        }
    }

  public boolean isGifPlayer() {
      return mCurrentVideo != null && mCurrentVideo.getType() == VideoType.GIF;
  }

  public boolean isFullScreen() {
      return mIsFullScreen;
  }

  protected FeedVideo getCurPlayVideo() {
      return mCurrentVideo;
  }

  /**
   * Returns false for null or for a video already in the queue.
   */
  public boolean addFeedVideo(FeedVideo video) {
      boolean result = false;
      if (video != null) {
          result = mVideoList.add(video);
      }
      return result;
  }

  /**
   * Removing the playing video stops it and starts the item after it in queue order; if it was the
   * last item, playback just stops.
   */
  public boolean removeFeedVideo(FeedVideo video) {
      if (video == null) {
          return false;
      }
      Iterator<FeedVideo> it = mVideoList.iterator();
      while (it.hasNext()) {
          FeedVideo feedVideo = it.next();
          if (video.equals(feedVideo)) {
              it.remove();
              if (video.equals(mCurrentVideo)) {// 如果移除当前播放的视频
                  mVideoView.stopPlayback();
                  if (it.hasNext()) {
                      playFeedVideo(it.next());
                  }
              }
              return true;
          }
      }
      return false;
  }

  /**
   * 启动视频播放器，播放第一个视频
   * 
   * @param videos 视频列表
   * */
  public void playVideos(List<FeedVideo> videos, FeedVideo willPlayVideo) {
      if (videos == null || videos.isEmpty()) {
          if (willPlayVideo != null) {
              addFeedVideo(willPlayVideo);
              playFeedVideo(willPlayVideo);
          }
          return;
      }
      FeedVideo video = (willPlayVideo == null) ? videos.get(0) : willPlayVideo;
      mVideoList.clear();
      mVideoList.addAll(videos);
      playFeedVideo(video);
  }

  /**
   * 播放指定Video
   * 
   * @param video 指定视频
   * */
  private boolean playFeedVideo(FeedVideo video) {
      mIsAutoNext = true;
      // Set before the checks, so even a rejected request restarts the played-time clock.
      mInComingTime = SystemClock.uptimeMillis();
      if (video == null || TextUtils.isEmpty( video.getId())) {
          return false;
      }
      
      mEventListener.onPlayerShown(video);
      if (video.equals(mCurrentVideo)) {
          ToastUtil.showShort(mActivity.getApplicationContext(),
                  String.format("%s 正在播放", video.getResourceName()));
          return false;
      }
      mCurrentVideo = video;
      mUserPause = false;// 用户开始的视频要播放
      // A hidden player is just shown; a visible one first stops the previous video and releases
      // its danmaku before the new one loads.
      if(!isShown()) {
          setVisibility(View.VISIBLE);
      } else {
          mVideoView.pause();
          mVideoView.stopPlayback();
          if (mDanma.isPrepared()) {
              mDanma.release();
          }
      }
      mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  play(video);
              }
          }, 500);
      return true; //只要不是重复播放就返回true
  }

  /**
   * Locates the current video in the queue by identity (==, not equals) and plays the item after
   * it, deleting the saved position of the video that finished. The last item, or auto-next turned
   * off, ends with exit(true).
   */
  protected void playNextVideo() {
      if (mCurrentVideo == null) {
          return;
      }
      if (mIsAutoNext) {
          Iterator<FeedVideo> it = mVideoList.iterator();
          while (it.hasNext()) {
              FeedVideo video = it.next();
              if (mCurrentVideo == video) {
                  if (it.hasNext()) {
                      final String mPreVideoId = mCurrentVideo.getId();
                      playFeedVideo(it.next());
                      SettingsManager.remove("player_historys",
                              "player_history_video_id_position_" + mPreVideoId);
                      return;
                  }
                  exit(true);
                  return;
              }
          }
      } else {
          exit(true);
      }
  }

  /**
   * 根据视频类型播放FeedVideo
   * 
   * @param video
   */
  private void play(FeedVideo video) {
      if (video == null) {
          return;
      }
      if (!mVideoView.isPlaying()) {
          mPlayerBg.setVisibility(View.VISIBLE);
      }
      mHelper.addOrUpdatePlayerHistory(PlayerHistory.newInstance(video));// 记录正在播放历史列表
      if (mEventListener != null) {
          mEventListener.onPrepare(video);
      }
      if (video.getType() == VideoType.GIF) {
          mIsGifPlaying = true;
          mController.setVisibility(View.GONE);//这里只需要隐藏就好了
          mHelper.getGifFileAndPlay();
      } else {
          mIsGifPlaying = false;
          mHelper.getVideoUrlsAndPlay();
      }
  }

   /**
    * mNewPosition is the preview seek target during a horizontal drag; mActionIndex is the pointer
    * index the gesture currently follows.
    */
   private long mNewPosition;
   private int mActionIndex;
    /**
    * 支持多点触控的触摸监听
    * getX(int):获取按在MotionEvent的getDowTime()的第pointerIndex个点的x坐标
              而getX():获取第一个点的x坐标    **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isLocked && ApplicationManager.getInstance().mFeedPlayerState == 0) {// 仅在全屏状态下处理手势
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://第一次按下
                mDownX = event.getX();
                mDownY = event.getY();
                // Step 0 means the drag direction is not yet decided.
                mGestureStep = 0;
                isHorizontalDrag = false;
                mCurrentPosition = mVideoView.getCurrentPosition();
                mNewPosition = mCurrentPosition;
                break;

            case MotionEvent.ACTION_POINTER_DOWN://另外的手指按下
                mActionIndex = event.getActionIndex();
                mDownX = event.getX(mActionIndex);//以另一个手指的按下作为参考位置
                mDownY = event.getY(mActionIndex);
                // The newest finger becomes the reference, and the seek base moves to the current
                // preview position so the preview does not jump.
                mCurrentPosition = mNewPosition;
                break;

            // Pointer indices shift down when a lower-index finger lifts, so mActionIndex is
            // adjusted; e.g. fingers at 0, 1 and 2 while tracking 2, and finger 0 lifts, leaves
            // tracking at 1.
            case MotionEvent.ACTION_POINTER_UP://有第二根手指抬起
                int index = event.getActionIndex();
                if(index == 0) {//第一根手指抬起
                    // This event still holds the lifting finger, so index 1 here is the finger
                    // that will sit at index 0 afterwards, which mActionIndex already points to.
                    if(mActionIndex == index) {//两根手指按下，第一根手指抬起了
                        mDownX = event.getX(mActionIndex + 1);
                        mDownY = event.getY(mActionIndex + 1);
                        mCurrentPosition = mNewPosition;
                    } else {
                        mActionIndex--;
                    }
                } else {//第二根以上的手指抬起时，由于后面手指按下去，前面的手指肯定会存在
                    // When the tracked finger lifts, tracking moves to the finger before it, and
                    // the base moves so the preview stays put.
                    if(mActionIndex == index) {//第二根以上手指抬起，这个时候我们需要记录下前面一个手指的位置
                        mActionIndex--;
                        mDownX = event.getX(mActionIndex);
                        mDownY = event.getY(mActionIndex);
                        mCurrentPosition = mNewPosition;
                    } else {
                        if(mActionIndex > index) {
                            mActionIndex--;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                mMoveX = event.getX(mActionIndex);
                mMoveY = event.getY(mActionIndex);
                
                //Gif只使用普通的手势检测
                if(!isGifPlayer()) {
                    int windowWidth = getWidth();
                    int windowHeight = getHeight();
                    int disX = (int)Math.abs(mDownX - mMoveX);
                    int disY = (int)Math.abs(mDownY - mMoveY);
                   
                    // The first move past the slop fixes the direction for the whole gesture;
                    // movement past the slop on both axes counts as vertical. E.g. slop 24 with
                    // disX 30 and disY 10 gives a horizontal drag.
                    if (mGestureStep == 0) {
                        if (disX >= mSlop || disY >= mSlop) {
                            if (disX > mSlop && disY > mSlop) {// 斜着
                                isHorizontalDrag = false;
                            } else if (disX > mSlop) {// 说明也有x轴的移动，要执行seek
                                isHorizontalDrag = true;
                            } else if (disY > mSlop) {
                                isHorizontalDrag = false;
                            }
                            mGestureStep++;
                        }else {
                            break;
                        }
                    }
                    
                   if(isHorizontalDrag) {
                       // The seek offset is duration × dx / 8000, clamped to 0..duration; e.g. a
                       // 600000 ms video dragged 200 px to the right moves the target by 15000 ms.
                       mNewPosition = (long) (mCurrentPosition + mVideoView.getDuration() * (mMoveX - mDownX) / 1000.f / 8.f);
                       if (mNewPosition >= mVideoView.getDuration()) {
                           mNewPosition = mVideoView.getDuration();
                       }
                       if (mNewPosition <= 0) {
                           mNewPosition = 0;
                       }
                       if (mMoveX - mDownX > 0) {
                           mGestrueForwardOrRewind.setImageResource(R.drawable.play_gesture_forward);
                       } else {
                           mGestrueForwardOrRewind.setImageResource(R.drawable.play_gesture_rewind);
                       }

                       // File.separator is "/" on Android, giving a "target/total" label.
                       mGestrueFRInfo.setText(StringUtils.generateTime(mNewPosition) + File.separator
                               + StringUtils.generateTime(mVideoView.getDuration()));

                       if (!mGestrueLayout.isShown()) {
                           mGestrueLayout.setVisibility(View.VISIBLE);
                       }
                       if (mLoadingView.isShown()) {
                           mLoadingView.setVisibility(View.INVISIBLE);
                       }
                   }
                   
                   if(!isHorizontalDrag) {
                       // Vertical drags act only in the outer fifths, as a fraction of height with
                       // upward drags positive; e.g. width 1920 means x > 1536 for volume and x <
                       // 384 for brightness, while the middle only logs.
                       if (mDownX > windowWidth * 4.0 / 5.0) {// 右边滑动
                           float percent = (mDownY - mMoveY) / windowHeight;
                           onVolumeSlide(percent);
                       } else if (mDownX < windowWidth / 5.0) {// 左边滑动
                           float percent = (mDownY - mMoveY) / windowHeight;
                           onBrightnessSlide(percent);
                       } else {//中间滑动
                           float percent = (mDownX - mMoveX) / windowWidth;
                           Logger.d(TAG, String.format("progress  : %f", percent));
                       }
                   }
                }
                break;

            case MotionEvent.ACTION_UP:
                if(!isGifPlayer()) {
                    endGesture();
                    mGestrueLayout.setVisibility(View.GONE);
                    // The seek is applied only on release, for a horizontal drag beyond the slop;
                    // mMoveX of -1 marks that no move happened since the last release.
                    if (Math.abs(mMoveX - mDownX) > mSlop && isHorizontalDrag && mMoveX != -1f) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mVideoView.seekTo(mNewPosition);
                    }
                }
                isHorizontalDrag = false;
                mMoveX = -1f;
                mMoveY = -1f;
                break;
            }
        }
        return mGestureDetector.onTouchEvent(event);
    }
   
   /**
    * Resets the captured start values so the next gesture reads the current volume and brightness
    * again, and hides the panel at once.
    */
   private void endGesture() {
       mVolume = -1;
       mBrightness = -1f;
       // 隐藏亮度和声音面板
       mHandler.removeMessages(FADE_OUT_VOLUME_LAYER);
       mHandler.sendEmptyMessage(FADE_OUT_VOLUME_LAYER);
   }
   private float mMoveX = -1f;
   private float mMoveY = -1f;
   private float mDownX;
   private float mDownY;
   private int mGestureStep = 0;
   private boolean isHorizontalDrag = false;
   private int mSlop;

   /**
    * Clears the text, hides the input row and dismisses the soft keyboard.
    */
   public void hideDanmuEdit() {
       mDanmuContent.setText("");
       mDanmuRl.setVisibility(View.GONE);
       imm.hideSoftInputFromWindow(mDanmuContent.getWindowToken(), 0);
   }

   /**
    * Draws the user's own danmaku on the overlay using the parser stored as the view's tag, timed
    * 100 ms after the parser's current timer. Text size is 25 × (density − 0.6), e.g. density 3.0
    * gives 60.
    */
   private void sendDanmuToScreen(String text) {
       if (mDanma != null && !mDanma.isShown()) {
           mDanma.show();
       }
       BaseDanmaku danmaku = DanmakuFactory.createDanmaku(
               1, mDanma.getWidth());
       StringBuffer sb = new StringBuffer();
       BaseDanmakuParser mParser = (BaseDanmakuParser)mDanma.getTag();
       sb.append(text);
       danmaku.text = sb.toString();
       danmaku.padding = 5;
       danmaku.priority = 1; // 一定会显示, 一般用于本机发送的弹幕
       danmaku.time = mParser.getTimer().currMillisecond + 100;
       danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
       danmaku.textColor = Color.RED;
       danmaku.textShadowColor = Color.WHITE;
       mDanma.addDanmaku(danmaku);
    }

   /**
    * Reads the text once into a final value, posts SendDanmuAction with the resource id, the text
    * and the start time in whole seconds (e.g. 83500 ms gives "83"), then closes the editor,
    * resumes, and draws the text locally one second later.
    */
   private void sendDanmu(View v) {
       final String text = mDanmuContent.getText().toString();// 避免异步处理，取值不对
       if (TextUtils.isEmpty(text)) {
           ToastUtil.showShort(context, "文本不能为空.....");
       } else {
           StatisticsYoumentEvent.onEvent(context, "event_send_danma");
           Map<String, String> map = new HashMap<String, String>();
           map.put("resourceId", getCurPlayVideo().getId());
           map.put("text", text);
           map.put("startTime", ""+mVideoView.getCurrentPosition() / 1000);
           ActionController.post(context, SendDanmuAction.class, map, null, true);
           hideDanmuEdit();
           resume();
           mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                sendDanmuToScreen(text);
            }
         }, 1*1000);
       }
    }

  @Override
  public void onClick(final View v) {
      // Routes clicks from every control that registers this view as its listener, including the
      // editor's send action.
      int id = v.getId();
      switch (id) {
         case R.id.mediacontroller_play_pause:
          userDoPauseOrResume(true);
          showMediaController(sDefaultTimeout);
          break;
         case R.id.lockScreen:
             // The checkbox state feeds both the local lock and the shared ApplicationManager
             // flag; locking also hides the controls and leaves only the lock button.
             isLocked = mLockScreenBtn.isChecked();
             ApplicationManager.getInstance().mFeedPlayerIsLockScreen = mLockScreenBtn.isChecked();
             showUnlock(sDefaultTimeout);
             if (isLocked) {
                 hideMediaController();
             }
             break;
         case R.id.send_cancel:
             hideDanmuEdit();
             resume();
             break;
         case R.id.send_confirm:
             sendDanmu(v);
             break;
         case R.id.close:
          exit(false);
          break;
        case R.id.download:
            // 防止连续点击
            v.setEnabled(false);
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 800);
            if (mEventListener != null) {
                mEventListener.onDownload(getCurPlayVideo());
            }
          
          break;
        case R.id.share:
            ShareHelper.openSharePage(mActivity, mCurrentVideo, null);
          break;
        case R.id.fullscreen:
          if (isFullScreen()) {
              miniPlayer();
          } else {
              fullScreen();
          }
          break;
        case R.id.danmu_send:
            // Pausing first saves the position; the controls are hidden and the keyboard is opened
            // for the input field.
            pause();
            hideMediaController();
            mDanmuRl.setVisibility(View.VISIBLE);
            mDanmuContent.requestFocus();
            mDanmuContent.setEnabled(true);
            mDanmuContent.performClick();
            imm.showSoftInput(mDanmuContent, 0);
            break;
         case R.id.danmu_toggle:
             if (mDanma.isShown()) {
                 mDanma.hide();
                 StatisticsYoumentEvent.onEvent(context, "event_close_danma");
                 ToastUtil.showShort(context,  "弹幕显示关闭!!!");
             } else {
                 mDanma.show();
                 StatisticsYoumentEvent.onEvent(context, "event_open_danma");
                 ToastUtil.showShort(context,  "弹幕显示开启!!!");
             }
            break;
        case R.id.palyer_guide:
            // Hides the guide and stores the flag that onFinishInflate checks, so the guide is not
            // shown again.
            v.setVisibility(View.GONE);
            SettingsManager.save("guide", "guide_key_player_guide", true);
            break;
        }
    }
   
    /** 
     * 屏幕状态改变时通知播放器
     * 启动时：screenState = SCREEN_STATE_ON(1);
     * 暂停应用时：screenState = SCREEN_STATE_OFF(0);
     */ 
    @SuppressLint("NewApi")  
    @Override  
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if(mIsGifPlaying) {
            return;
        }
        
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (screenState == SCREEN_STATE_OFF) {
                if (mVideoView != null) {
                    pause();
                }
            } else {
                if (mVideoView != null && isShown() && !mUserPause) {//当前可见，且状态为没有暂停时
                    resume();
                }
            }
        }
    }  
    
    /**
     * 对处于前向台的Player，恢复播放
     */
    public void resume() {
        if (mVideoView != null) {
            FeedVideo mCurFeedVideo = getCurPlayVideo();
            if (mCurFeedVideo != null && !mUserPause && !isGifPlayer()) {
                String mlimitVideoId = ApplicationManager.getInstance().mPlayerPlayingVideosIds
                        .get(hashCode());
                if (!TextUtils.isEmpty(mlimitVideoId) && mlimitVideoId.equals(mCurFeedVideo.getId())) {// 流量受限时记录的视频不继续播放
                    return;
                }
                showMediaController(sDefaultTimeout);
                long  mVideoPosition = SettingsManager.getLong(
                        "player_historys", "player_history_video_id_position_"
                        + mCurFeedVideo.getId());
                mVideoView.seekTo(mVideoPosition);
                if (mDanma.isPrepared()) {
                    mDanma.resume();
                }
            }
        }
    }
    
    /**
     * 对处于前向台的Player，暂停播放
     */
    public void pause() {
        if (mVideoView != null) {
            FeedVideo mCurFeedVideo = getCurPlayVideo();
            if (mCurFeedVideo != null && !isGifPlayer()) {
                SettingsManager.save("player_historys",
                        "player_history_video_id_position_" + mCurFeedVideo.getId(),
                        mVideoView.getCurrentPosition());// 记录上次播放的位置
                mVideoView.pause();
                if (mDanma.isPrepared()) {
                    mDanma.pause();
                }
            }
        } else {
            Logger.e(TAG, String.format("Save CurrentPosition: %d",
                    mVideoView.getCurrentPosition()));
        }
        
    }
    
    /**
     * 返回从开始播放到现在经过的时间
     */
    public long getInComingTime(){
        // Milliseconds since the latest playFeedVideo call; exit passes it to
        // PlayerHelper.logPlayedTime.
        return SystemClock.uptimeMillis() - mInComingTime;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Every visibility change re-applies the orientation setting. Hiding pauses the video and
     * danmaku without saving the position, unlike pause(). The full-screen button shows only when
     * automatic rotation cannot switch modes.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePlayerOrientationDetector();
        if(mIsGifPlaying) {
            return;
        }
        
        if (visibility == VISIBLE) {
            if (mVideoView != null && mVideoView.isShown() && !mUserPause) {
          }
        } else {//切换一个fragment和主动隐藏Player导致
            if (mVideoView != null) {
                mVideoView.pause();
                if (mDanma.isPrepared()) {
                    mDanma.pause();
                }
            }
        }
        if (mFullScreenBtn != null) {
            boolean feedPlayerAutoFull = SettingsManager.getBoolean("setting",
                    "FEED_PLAYER_AUTOFULLSCREEN", true);
            if (mPlayerOrientationDetector == null || !feedPlayerAutoFull
                    || !mPlayerOrientationDetector.canDetectOrientation()) {
                mFullScreenBtn.setVisibility(View.VISIBLE);
            } else {
                mFullScreenBtn.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the lock button; it auto-hides after mTimeout only while the video plays.
     */
    protected void showUnlock(long mTimeout) {
        mLockScreenBtn.setVisibility(View.VISIBLE);
        if (mTimeout != 0 && mVideoView.isPlaying()) {
            mHandler.removeMessages(FADE_OUT_LOCKEDVIEW);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT_LOCKEDVIEW), mTimeout);
        }
    }
    
    /**
     * Also removes any pending hide message so it cannot fire later.
     */
    public void hideLockedView() {
        mLockScreenBtn.setVisibility(View.GONE);
        mHandler.removeMessages(FADE_OUT_LOCKEDVIEW);
    }
    
    private void unlockPlayer() {
        AlphaAnimation unLockAnimation = new AlphaAnimation(1f, 0.1f);
        unLockAnimation.setDuration(500L);
        // When the fade ends, it hides the lock button and clears both the local and the shared
        // lock flags.
        unLockAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideLockedView();
                isLocked = false;
                ApplicationManager.getInstance().mFeedPlayerIsLockScreen = false;
            }
        });
        unLockAnimation.start();
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        mEventListener = listener;
    }

    public Player(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used for XML inflation; init inflates the child layout and gets the system services before
     * onFinishInflate wires the views.
     */
    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public Player(Context context) {
        this(context, null);
    }
    
    /**
     * Inflates R.layout.player into this view and caches the audio and input managers; the maximum
     * music volume is read once here for onVolumeSlide.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.player, this, true);
        mAudioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Looks up and wires all child views, builds the helper and gesture detector, and captures the
     * inline size, so it must run before any playback call.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mDanmaSendConfirm = findViewById(R.id.send_confirm);
        mDanmaSendConfirm.setOnClickListener(this);
        mDanmaSendCancel = findViewById(R.id.send_cancel);
        mDanmaSendCancel.setOnClickListener(this);
        mDanmuContent = (EditText) findViewById(R.id.danmu_send_content);
        mDanmuContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action behaves like the confirm button; returning false lets
                // the editor continue its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND: {
                        onClick(mDanmaSendConfirm);
                        break;
                    }
                }
                return false;
            }
        });
        mDanmuRl = findViewById(R.id.danmu_send_rl);
        mDanmuRl.setOnClickListener(this);
        mDanmuToggle = findViewById(R.id.danmu_toggle);
        mDanmuSend = findViewById(R.id.danmu_send);
        mDanmuSend.setOnClickListener(this);
        mDanmuToggle.setOnClickListener(this);
        mPlayerBg = (ImageView) findViewById(R.id.player_bg);
        mDanma = (DanmakuSurfaceView) findViewById(R.id.danma);
        
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
        // loading view
        mLoadingView = findViewById(R.id.loading_view);
        mVideoLoading = (GifMovieView) findViewById(R.id.video_loading);
        mLoadAndPercentText = (TextView) findViewById(R.id.loading_text);
        //MediaController
        mController = findViewById(R.id.mediacontroller_layer);
        mTopController = findViewById(R.id.player_top_control);
     
        mGestrueLayout = (RelativeLayout) findViewById(R.id.center_forwardorrewind_rl);
        mGestrueForwardOrRewind = (ImageView) findViewById(R.id.center_fastforward_iv);
        mGestrueFRInfo = (TextView) findViewById(R.id.center_fastforward_tv);
        
        initVideoPlayer();
        mGifPlayer = (GifMovieView) findViewById(R.id.gifPlayer);
        mPlayerGestureListener = new PlayerGestureListener(this);
        mGestureDetector = new GestureDetector(getContext(), mPlayerGestureListener);
        initControllerView(this);
        mHelper = new PlayerHelper(this, this.context);
        final Context context = getContext();
        // The inline size is the full display width by the player_height dimension; miniPlayer
        // returns to it.
        mOriginalHeight = (int)context.getResources().getDimension(R.dimen.player_height);
        final DisplayMetrics disp = getResources().getDisplayMetrics();
        mOriginalWidth = disp.widthPixels;
        mVideoView.setWH(mOriginalWidth, mOriginalHeight);
        mVideoView.requestFocus();
        mPlayerGuide = findViewById(R.id.palyer_guide);
        mPlayerGuide.setOnClickListener(this);
        // The guide overlay stays visible until the user taps it once.
        boolean isGuided = SettingsManager.getBoolean("guide", "guide_key_player_guide", false);
        if (!isGuided) {
            mPlayerGuide.setVisibility(View.VISIBLE);
            
        } else {
            mPlayerGuide.setVisibility(View.GONE);
        }
        // onVisibilityChanged reads mVideoView, mDanma and mFullScreenBtn, all assigned above.
        setVisibility(View.GONE);//一定要放在最后
        // Keeps the screen on while this view is visible.
        setKeepScreenOn(true);

    }
}
