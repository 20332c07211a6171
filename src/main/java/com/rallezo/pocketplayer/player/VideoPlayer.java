/*
 * Plays a video in a Vitamio VideoView, either from local file paths passed in the intent or from
 * stream URLs fetched for a resource id. onCreate reads the intent extras and wires the prepared,
 * completion, error and info listeners. If the database holds a completed download of the
 * resource, it switches to that local file, then hands off to playLocalFile or playOnline.
 * Segments play in order through curPlayIndex, which play, the completion handler and the URL
 * callbacks all share. pausePlayer stores the playback position under a per-resource
 * SettingsManager key, and play and resumePlayer read it back.
 */
package com.rallezo.pocketplayer.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallezo.gifview.GifView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.download.action.GetResourceUrlsAction;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.manager.AppDownloadManager;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.statistics.StatisticsSystemEvent;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player page; it also receives the result of the URL request as a
 * GetResourceUrlsAction listener.
 */
public class VideoPlayer extends BasePage implements GetResourceUrlsAction.IGetUrlResultListener
{
    private static final String TAG = "VideoPlayer";
    private VideoView mVideoView;
    private MediaController mController;
    private String path;
    private String[] paths;
    private String resource_id;
    private String video_id;
    private String video_type;
    private String video_name;
    private String mGameDownloadUrl;
    private String mGameName;
    /**
     * Set by pausePlayer and cleared by resumePlayer; it stops a second pause from overwriting the
     * saved position and keeps buffering-end from restarting a paused video.
     */
    private boolean isPaused;
    private boolean isOnline;
    private View mLoadView;
    private GifView mGifView;
    private TextView mLoadText;
    /**
     * Uptime deadline in milliseconds for the fetched URLs; it starts at 0, so the first
     * playOnline call always goes to getUrls.
     */
    private long urlTimeOut;
    private String userAgent;
    private View mTopView;
    private View mDownload;
    /**
     * Creation time, used for the success log and for the two-second back-press guard.
     */
    private long mInComingTime = 0;
    private List<String> mVideoUrls;
    /**
     * For local playback, the index of the segment now playing; online, the index of the next URL
     * to load, because it is incremented right after each start.
     */
    private int curPlayIndex = 0;
    /**
     * Value 4 enables the game download button and a top bar that follows the controller's
     * visibility.
     */
    private int mCatagoryType = -1;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When the Vitamio library check fails, the page closes before any view is set, so every
        // view field stays null.
        if (!LibsChecker.checkVitamioLibs(this)) { finish(); }
        else
        {
            mInComingTime = System.currentTimeMillis();
            setContentView(R.layout.videoview);
            mVideoView = (VideoView) findViewById(R.id.surface_view);
            mLoadView = findViewById(R.id.loading_view);
            mGifView = (GifView) findViewById(R.id.gifView);
            mGifView.setGifImage(R.drawable.videoload);
            mLoadText = (TextView) findViewById(R.id.loading_text);
            mTopView = findViewById(R.id.top_layout);
            mDownload = findViewById(R.id.download_this);
            // May hold several segment paths joined together; playLocalFile splits them.
            path = getIntent().getStringExtra(INTENTKEY_PATHS);
            Intent intent = getIntent();
            resource_id = intent
                    .getStringExtra(INTENTKEY_VIDEO_RESOURCE_ID);
            video_id = intent.getStringExtra(INTENTKEY_VIDEO_ID);
            video_type = intent.getStringExtra(INTENTKEY_VIDEO_TYPE);
            video_name = intent.getStringExtra(INTENTKEY_VIDEO_NAME);
            mCatagoryType = intent.getIntExtra(INTENTKEY_CATAGORY_TYPE, -1);
            isOnline = intent.getBooleanExtra(INTENTKEY_ONLINE, false);
            mGameName = intent.getStringExtra(INTENTKEY_GAME_NAME);
            mGameDownloadUrl = intent.getStringExtra(INTENTKEY_GAME_DOWNLOAD_URL);
            StatisticsYoumentEvent.onEvent(this, isOnline ? "play_online_count" : "play_local_count");
            mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
            mController = new MediaController(this);
            // Only category 4 gets the download click handler and the show/hide hooks for the top
            // bar.
            if (mCatagoryType == 4)
            {
                mDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Both the game name and the URL are required; the button is then disabled
                        // so one tap starts only one background download.
                        if (TextUtils
                                .isEmpty(mGameDownloadUrl)
                                || TextUtils.isEmpty(mGameName)) { return; }
                        showToast("开始后台WIFI安装，完成后提醒您!");
                        AppDownloadManager manager = new AppDownloadManager(
                                getApplication(), mGameName);
                        manager.downLoad(mGameDownloadUrl);
                        mDownload.setEnabled(false);
                    }
                });
                mController.setOnShownListener(new MediaController.OnShownListener() {
                    @Override
                    public void onShown()
                    {
                        if (mTopView != null)
                        {
                            mTopView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                mController.setOnHiddenListener(new MediaController.OnHiddenListener() {
                    @Override
                    public void onHidden()
                    {
                        if (mTopView != null)
                        {
                            mTopView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            mController.setFileName(video_name);
            mVideoView.setMediaController(mController);
            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // The loading overlay is hidden once the source is ready, and the creation
                    // time is passed along so the helper can log time to start.
                    mLoadView.setVisibility(View.GONE);
                    mediaPlayer.setPlaybackSpeed(1.0f);
                    PlayerHelper.logPlaySuccess(VideoPlayer.this, isOnline,
                            mInComingTime, resource_id, video_name);
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    // Local files advance through the segments; with three segments the index goes
                    // 0, 1, 2, and at 2 the test 2 < 2 fails, so playback ends.
                    if (!isOnline)
                    {
                        if (paths != null && paths.length > 0
                                && curPlayIndex < paths.length - 1)
                        {
                            curPlayIndex++;
                            mVideoView.setVideoPath(paths[curPlayIndex]);
                            play();
                        } else
                        {
                            Logger.d(TAG, "onCompletion position : 0");
                            pausePlayer();
                            // pausePlayer has just saved the current position, so this overwrites
                            // it with 0 and the next open starts from the beginning; the later
                            // onPause keeps the 0 because isPaused is already set.
                            SettingsManager.save(
                                    "player_historys",
                                    "player_history_video_id_"
                                            + resource_id, 0L);
                            StatisticsYoumentEvent.onEvent(
                                    VideoPlayer.this, "watched_a_video");
                            finish();
                        }
                    } else
                    {
                        // curPlayIndex already points past the URL that just ended; with 2 URLs it
                        // is 2 after the second starts, so 2 > 2 fails and the page finishes.
                        if (mVideoUrls.size() > curPlayIndex)
                        {
                            VideoPlayer.this.playOnline();
                        } else
                        {
                            pausePlayer();
                            SettingsManager.save(
                                    "player_historys",
                                    "player_history_video_id_"
                                            + resource_id, 0L);
                            StatisticsYoumentEvent
                                    .onEvent(VideoPlayer.this,
                                            "watched_a_video_online");
                            finish();
                        }
                    }
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra)
                {
                    PlayerHelper.logPlayError(VideoPlayer.this, isOnline, what,
                            extra, player, mVideoUrls, paths, INTENTKEY_PATHS,
                            resource_id, userAgent, curPlayIndex);
                    // Returning false reports the error as not handled by this listener.
                    return false;
                }
            });
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra)
                {
                    switch (what)
                    {
                        // While buffering, playback is paused and the loading overlay is shown; at
                        // buffering end it restarts only if the user has not paused.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (mVideoView.isPlaying())
                            {
                                mVideoView.pause();
                            }
                            mLoadView.setVisibility(View.VISIBLE);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (!isPaused)
                            {
                                mVideoView.start();
                            }
                            mLoadView.setVisibility(View.GONE);
                            break;
                        // Rebuilds the title shown by the controller. Online, with 3 URLs and
                        // curPlayIndex 1 after the first start, it reads segment 1 of 3; local
                        // index 0 is shown as 1. The download rate in extra is appended only
                        // online.
                        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                            StringBuilder builder = new StringBuilder();
                            builder.append(video_name);
                            int size = 0;
                            if (isOnline)
                            {
                                size = mVideoUrls.size();
                            } else if (paths != null && paths.length != 0)
                            {
                                size = paths.length;
                            }
                            if (size > 1)
                            {
                                builder.append(" 当前播放第 " + (isOnline ? curPlayIndex : curPlayIndex + 1)
                                        + " 段/共 " + size + " 段");
                            }
                            if (isOnline)
                            {
                                builder.append(" (" + extra + " KB/s)");
                            }
                            mController.setFileName(builder.toString());
                            break;
                    }
                    // Every info code is reported as handled.
                    return true;
                }
            });
            DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
            VideoResource video = db.query(VideoResource.class, resource_id);
            // A completed download of the same resource takes priority over streaming.
            if (isOnline
                    && video != null
                    && video.getDownloadStatus() == VideoResource.DownloadStatus.DOWNLOAD_COMPLATE)
            {
                // Local mode is set before the path check, so if the stored path is empty, local
                // playback uses the intent path instead.
                isOnline = false;
                String videoPath = video.getPath();
                if (!TextUtils.isEmpty(videoPath))
                {
                    // The record is marked as played and saved before playback starts.
                    video.setPalyed(true);
                    db.createOrUpdate(video);
                    path = videoPath;
                    isOnline = false;
                    ToastUtil.showShort(this, "该视频已下载,播放本地文件");
                }
            }
            if (isOnline)
            {
                ToastUtil.showShort(this, "正在获取视频地址，请稍后...");
                playOnline();
            } else
            {
                playLocalFile();
            }
        }
    }

    @Override
    protected void onPause()
    {
        // The position is saved before the activity leaves the foreground.
        pausePlayer();
        super.onPause();
    }

    private void play()
    {
        // Only the first segment or URL resumes from the saved position; online, play runs before
        // curPlayIndex++, so index 0 still matches here. A stored 0 means start from the
        // beginning.
        if (curPlayIndex == 0)
        {
            long position = SettingsManager.getLong(
                    "player_historys",
                    "player_history_video_id_" + resource_id);
            if (position != 0)
            {
                mVideoView.seekTo(position);
            }
        }
        mVideoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume()
    {
        // Also runs on first launch, seeking to the stored position and starting the view.
        resumePlayer();
        super.onResume();
    }

    private void playOnline()
    {
        // On a mobile network, the user confirms in a dialog first; its continue button calls
        // getUrls directly.
        if (NetworkStatus.isMobileNetwork())
        {
            confirmNetWork();
        } else
        {
            mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent)
                {
                    mLoadText.setText(new StringBuilder(String.valueOf(percent))
                            .append("%").toString());
                }
            });
            // While the fetched URLs are still inside their lifetime, the next one is loaded with
            // the stored user agent, without a new request.
            if (urlTimeOut > SystemClock.uptimeMillis())
            {
                Map<String, String> headers = new HashMap<String, String>(1);
                headers.put("User-Agent", userAgent);
                mVideoView.setVideoHeaders(headers);
                String cacheFile = "";
                mVideoView.setVideoURI(Uri.parse(new StringBuilder(cacheFile)
                        .append(mVideoUrls.get(curPlayIndex)).toString()));
                play();
                // The index moves on after starting, so it names the URL the completion handler
                // should load next.
                curPlayIndex++;
            } else
            {
                getUrls();
            }
        }
    }

    private void getUrls()
    {
        if (!TextUtils.isEmpty(resource_id))
        {
            // The request result comes back to this page through onRequestUrlsSuccess or onFail.
            Map<String, Object> params = new HashMap<String, Object>(1);
            ResourceDownloadInfo info = new ResourceDownloadInfo();
            info.resourceId = resource_id;
            info.videoId = video_id;
            info.videoType = video_type;
            params.put("getDownloadInfo", info);
            ActionController.post(this, GetResourceUrlsAction.class, params,
                    this, true);
        } else
        {
            // Without a resource id there is nothing to request, so a message is shown through the
            // main handler and the page closes.
            ToastUtil.showByMainThreadHander(this, mHandler, "无法获取视频地址!", 0);
            finish();
        }
    }

    private void confirmNetWork()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("当前为非WIFI网络")
                .setMessage("是否开启WIFI设置，点击否则停止播放？");
        // The dialog can't be dismissed with back; one of the three buttons must be chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Intent mIntent;
                // Both branches open the Wi-Fi settings screen.
                if (Build.VERSION.SDK_INT > 13)
                {
                    mIntent = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                } else
                {
                    mIntent = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                }
                startActivity(mIntent);
            }
        }).setNeutralButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Continuing on mobile data fetches fresh URLs, whatever the state of urlTimeOut.
                dialog.cancel();
                mVideoView.requestFocus();
                getUrls();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.cancel();
                finish();
            }
        }).show();
    }

    /**
     * Intent extra keys that callers use to fill the values read in onCreate.
     */
    public static final String INTENTKEY_PATHS = "paths";
    public static final String INTENTKEY_VIDEO_RESOURCE_ID = "video_resource_id";
    public static final String INTENTKEY_VIDEO_ID = "video_id";
    public static final String INTENTKEY_VIDEO_TYPE = "video_type";
    public static final String INTENTKEY_VIDEO_NAME = "video_name";
    public static final String INTENTKEY_CATAGORY_TYPE = "catagory_type";
    public static final String INTENTKEY_ONLINE = "online";
    public static final String INTENTKEY_GAME_NAME = "game_name";
    public static final String INTENTKEY_GAME_DOWNLOAD_URL = "game_download_url";

    private void playLocalFile()
    {
        // An empty path shows an error message, and the page stays open.
        if (TextUtils.isEmpty(path))
        {
            ToastUtil.showShort(this, "该视频无法播放!文件错误!");
            return;
        }
        // several segment files are joined into one path with this marker
        if (path.contains("___HUOHUA___"))
        {
            paths = path.split("___HUOHUA___");
        }
        // paths is set only when the marker was found; otherwise the whole string is played as one
        // file.
        if (paths != null && paths.length > 0)
        {
            mVideoView.setVideoPath(paths[0]);
            play();
        } else
        {
            mVideoView.setVideoPath(path);
            play();
        }
    }

    /**
     * Milliseconds after creation during which the back key is ignored.
     */
    private static final int CLOSE_CHECK_TIME = 2000;

    @Override
    public void onBackPressed()
    {
        // A back press within two seconds of opening does nothing; after that the position is
        // saved before closing.
        if (System.currentTimeMillis() - mInComingTime > CLOSE_CHECK_TIME)
        {
            pausePlayer();
            finish();
        }
    }

    private void resumePlayer()
    {
        // Skipped while the view reports a pressed state; otherwise isPaused is cleared and
        // playback seeks to the stored position, or 0 if none is stored.
        if (!mVideoView.isPressed())
        {
            long position = SettingsManager
                    .getLong("player_historys",
                            "player_history_video_id_" + resource_id);
            Logger.d(TAG, "seekTo position : " + position);
            isPaused = false;
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }

    private void pausePlayer()
    {
        // A second call does nothing, so the 0 that the completion handler saves is not replaced
        // when onPause follows finish.
        if (isPaused)
        {
            return;
        }
        // The position is read before stopPlayback releases the media.
        long position = mVideoView.getCurrentPosition();
        mVideoView.pause();
        isPaused = true;
        mVideoView.stopPlayback();
        Logger.d(TAG, "pause on position : " + position);
        SettingsManager.save("player_historys",
                "player_history_video_id_" + resource_id,
                position);
    }

    @Override
    public void onFail(int msgStringId, String errCode, String getmErrorMsg,
            String getmModule, String getmMethod)
    {
        // Failure details are passed to the helper together with the handler, so it can post on
        // the main thread.
        PlayerHelper.logGetUrlFail(this, getmErrorMsg, resource_id, mHandler);
    }

    @Override
    public void onRequestUrlsStart()
    {
    }

    @Override
    public void onRequestUrlsSuccess(final ResourceDownloadInfo info)
    {
        // The URL work is posted to mHandler, so all view calls run on that handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                // The URL list is stored even when the view is missing, so the completion
                // handler's size checks see the latest list.
                mVideoUrls = info.urls;
                // mVideoView is null only when onCreate closed early after the library check
                // failed.
                if (mVideoView == null)
                {
                    return;
                }
                userAgent = info.userAgent;
                // The deadline is the current uptime plus the returned ttl minus 30, in the same
                // units as uptimeMillis; a ttl of 600000 keeps the URLs in use for 599970 ms.
                urlTimeOut = SystemClock.uptimeMillis() + info.ttl - 30;
                Map<String, String> headers = new HashMap<String, String>(1);
                headers.put("User-Agent", userAgent);
                mVideoView.setVideoHeaders(headers);
                String cacheFile = "";
                mVideoView.setVideoURI(Uri.parse(new StringBuilder(cacheFile)
                        .append(mVideoUrls.get(curPlayIndex)).toString()));
                play();
                curPlayIndex++;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown.
        return false;
    }
    
    @Override
    public void finish()
    {
        // Each close reports the current playback position and resource id as a JSON event. Any
        // exception is caught, so super.finish still runs.
        try
        {
            JSONObject json = new JSONObject();
            json.put("playTime", mVideoView.getCurrentPosition());
            json.put("resourceId", resource_id);
            StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.VIDEO_PLAYED_TIME, 
                    json.toString(), resource_id, this);
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.finish();
    }
}
