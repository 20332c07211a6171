/*
 * Drives playback of one feed video on the Player's video view. It picks a downloaded local file,
 * an on-device parse of the page URL, or a server request for stream URLs, then loads danmaku and
 * starts the view at the saved resume position. The shared ResourceDownloadInfo mInfo holds the
 * URLs, headers and parser kind of whatever is loading, and mResourceId lets late results for a
 * video that is no longer current be dropped. Video-view listeners handle buffering, completion,
 * errors and download-rate events, falling back from the on-device parser to the server, or to the
 * browser when playback fails. Static helpers check download state and send statistics events.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.danmu.GetDanmuAction;
import com.rallezo.pocketplayer.actions.download.GetResourceUrlsAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedVideo.DownloadStatus;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo.PARSER;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.utils.DanmaUtil;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent.EventAction;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ThreadPoolUtil;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description 播放帮助类
 */
public class PlayerHelper implements GetResourceUrlsAction.IGetUrlResultListener {
    private static final String TAG = "PlayerHelper";
    private Player mPlayer;
    private Context context;
    private VParser mVParser;
    private Handler mHandler;
    /**
     * Describes the source now loading: resource id, URL list, headers and which parser produced
     * it. It is replaced by each new load, and the error, info and delayed-check paths all read
     * it.
     */
    private ResourceDownloadInfo mInfo;

    /**
     * Guards the play-success statistic so it is sent once per source; cleared by playVideoPri and
     * by onRequestUrlsSuccess before a new source is set.
     */
    private boolean isPrepared = false;
    /**
     * Uptime at the last prepare; it opens the 10-second speed-sampling window used by the
     * download-rate case of the info listener.
     */
    private long prepareUptime = 0;

    /**
     * Compared with the id carried by the delayed check message and with the id captured by
     * on-device parse results, so stale callbacks for an earlier video are ignored.
     */
    private String mResourceId = "";// 当前正在加载的资源Id
    /**
     * Shown in the loading text; set to the selected server's name when asking the server, and
     * reset to empty at the start of each getVideoUrlsAndPlay call.
     */
    private String whichParse="本地";// 当前在用的服务器

    /**
     * Sum of the kbps values from download-rate events in the first 10 seconds after prepare;
     * divided by onInfoCallcount it gives the average speed that is logged once.
     */
    private int totalSpeedIn10s;//10秒内总速度
    private int onInfoCallcount;

    /**
     * Read by the delayed message in mHandler: if still false 10 seconds after playVideoPri sets
     * the URIs, an on-device-parsed source is given up for server parsing.
     */
    private boolean isListenerResponse = false;//是否已收到准备完毕回调
    private boolean isSubmittedLog = false;//加载了10秒，发送了日志

    /**
     * Wall-clock time at prepare, used by the completion listener to spot a completion that came
     * too early to be a real end.
     */
    private long videoStartTime = 0L;

    /**
     * Builds the parser and the handler, then installs the video-view listeners; mPlayer is
     * dereferenced unconditionally by initVideoViewLisener and the handler, so player must not be
     * null.
     */
    public PlayerHelper(Player player, Context context) {
        mPlayer = player;
        this.context = context;
        // The no-argument Handler below binds to the looper of the constructing thread, and it
        // runs UI work, so construction is expected on the main thread; off it, only a log line is
        // written.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Logger.e(TAG, "ToastUtil 必须在ui线程被调用, 当前为非Ui 线程调用，Toast 将不予显示.");
        }
        if (mPlayer != null) {
            mVParser = new VParser(mPlayer.getContext());
        }
        // Handles only the check message sent by playVideoPri, whose obj is the resource id at the
        // time it was sent.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String id = (String) msg.obj;
                // Acts only when, 10 seconds on, the view is not playing, prepare never fired, the
                // source came from the on-device parser and the same video is still current.
                // Example: a VParser URL that stalls is replaced by a server request, while a
                // stalled server URL is left alone.
                if (!mPlayer.mVideoView.isPlaying() && !isListenerResponse && mInfo != null
                        && mInfo.parser == PARSER.VPARSER && (mResourceId != null && mResourceId.equals(id))) {
                    mPlayer.mVideoView.pause();
                    FeedVideo video = mPlayer.getCurPlayVideo();
                    if (video != null) {
                        getUrlOnLineFromServer(video);
                    }
                }
            }
        };
        initVideoViewLisener();
    }

    /**
     * Wires the five video-view listeners that drive the loading overlay, history saving,
     * statistics and fallbacks; they all share mInfo and the speed counters with the loading
     * methods.
     */
    private void initVideoViewLisener() {
        mPlayer.mVideoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Any buffering progress re-shows the loading overlay so the percent text is
                // visible.
                if (!mPlayer.mLoadingView.isShown()) {
                    mPlayer.mLoadingView.setVisibility(View.VISIBLE);
                }
                // 播放缓冲百分比
                mPlayer.mLoadAndPercentText.setText(percent + "%");
            }
        });
        // 设置视频播放完毕监听
        mPlayer.mVideoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.mVideoView.requestFocus();
                // The finished video is captured here, before playNextVideo moves the player on.
                FeedVideo video = mPlayer.getCurPlayVideo();
                PlayerHistory history = PlayerHistory.newInstance(video);
                mPlayer.mEventListener.onComplete(video);

                if (mPlayer.mVideoView != null) {
                    // A completion arriving less than a third of the duration after prepare, with
                    // the position more than 10 seconds short of the end, is treated as a broken
                    // stream. Example: duration 600000 ms, completion 120000 ms after prepare at
                    // position 300000: 120000 < 200000 and 300000 <= 590000, so the page opens in
                    // the browser and the player exits.
                    if (System.currentTimeMillis() - videoStartTime < mPlayer.mVideoView.getDuration() * 1 / 3
                            && mPlayer.mVideoView.getCurrentPosition() <= mPlayer.mVideoView.getDuration() - 10000) {
                        redirectToBrowser(video);
                        mPlayer.exit(false);
                    } else {
                        // Otherwise the play is stored as complete with its final position, and
                        // the saved resume key is removed, since getPlayedHistory reads that same
                        // key to choose the seek position.
                        history.setPlayCompleted(true);
                        // 记录播放历史
                        history.setPlayPosition(mPlayer.mVideoView.getCurrentPosition());
                        history.setDuration(String.valueOf(mPlayer.mVideoView.getDuration()));
                        addOrUpdatePlayerHistory(history);
                        // 视频播放位置情况
                        SettingsManager
                                .remove("player_historys", "player_history_video_id_position_"
                                        + mPlayer.getCurPlayVideo().getId());
                        StatisticsYoumentEvent.onEvent(mPlayer.mActivity, "watched_a_video_online");
                        mPlayer.playNextVideo();
                    }
                } else {
                    mPlayer.exit(false);
                }
            }
        });

        // 设置视频加载准备完毕监听
        mPlayer.mVideoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.mLoadingView.setVisibility(View.GONE);    //隐去加载页面
                // Keeps full-screen mode when the player is in it or limited to it; otherwise the
                // mini player is shown.
                if (mPlayer.isFullScreen() || mPlayer.isOnlyFullScreen) {
                    mPlayer.fullScreen();
                } else {
                    mPlayer.miniPlayer();
                }
                // Sends the play-success statistic once per source. The flag is reset whenever
                // playVideoPri sets a new source.
                if (!isPrepared) {
                    // A thrown exception, for example from a null current video, leaves isPrepared
                    // false so the next prepare tries the statistic again.
                    try {
                        FeedVideo mCurPlayVideo = mPlayer.getCurPlayVideo();
                        logPlaySuccess(mPlayer.mActivity, mPlayer.getInComingTime(), mCurPlayVideo.getId(),
                                mCurPlayVideo.getResourceName());
                        isPrepared = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mPlayer.hideLockedView();
                mPlayer.hideMediaController();//隐去控制栏
                // Resets per-source state: prepare is marked as received for the delayed check,
                // the 10-second speed window starts, one new speed log is allowed, and the start
                // time is stamped for the early-completion test.
                isListenerResponse = true;
                prepareUptime = SystemClock.uptimeMillis();
                totalSpeedIn10s = 0;
                onInfoCallcount = 0;
                isSubmittedLog = false;
                videoStartTime = System.currentTimeMillis();
            }
        });

        mPlayer.mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Logger.d(TAG, "media_play_buffered_start");
                        // On buffering start, video and danmaku pause together and the current
                        // position is saved as the resume point, so a later reload through
                        // getPlayedHistory seeks back here.
                        mPlayer.mVideoView.pause();
                        if (mPlayer.mDanma.isPrepared()) {
                            mPlayer.mDanma.pause();
                        }
                        try {
                            // 缓冲更新记录播放历史
                            FeedVideo mCurFeedVideo = mPlayer.getCurPlayVideo();
                            if (mCurFeedVideo != null) {
                                SettingsManager.save("player_historys",
                                        "player_history_video_id_position_" + mCurFeedVideo.getId(),
                                        mPlayer.mVideoView.getCurrentPosition());
                            }
                        } catch (Exception e) {
                        }
                        // The loading text names the current parse source, e.g. the server name or
                        // the local label.
                        mPlayer.mLoadingView.setVisibility(View.VISIBLE);
                        mPlayer.mLoadAndPercentText.setText("努力读取中(" + whichParse + ")......");
                        break;
                    // 判断当前是否有资源(媒体缓冲结束)
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // Playback resumes only while the view is shown and the user has not
                        // paused. The background and loading views are hidden either way.
                        if (mPlayer.mVideoView.isShown() && !mPlayer.mUserPause) {
                            // 开始播放视频
                            mPlayer.mVideoView.start();
                            //启动弹幕
                            if (mPlayer.mDanma.isPrepared()) {
                                // Danmaku restarts from the saved position, last written by the
                                // buffering-start case, keeping comments in step with the video.
                                long time = getPlayedHistory();
                                mPlayer.mDanma.start(time);
                            }
                        }
                        //隐藏背景与加载页面
                        mPlayer.mPlayerBg.setVisibility(View.GONE);
                        mPlayer.mLoadingView.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED://extra is download speed in kbps,it refresh by second
                        //播放中隐藏背景
                        if (mPlayer.mVideoView.isPlaying()) {
                            mPlayer.mPlayerBg.setVisibility(View.GONE);
                        }
                        // Only events in the first 10 seconds after prepare feed the average;
                        // extra is the rate in kbps, refreshed each second.
                        if (SystemClock.uptimeMillis() - prepareUptime < 10 * 1000) {   //10s内的平均速度
                            totalSpeedIn10s += extra;
                            onInfoCallcount++;
                        }
                        FeedVideo video = mPlayer.getCurPlayVideo();
                        // After the window closes, the first event logs the average once. Example:
                        // 5 events summing 10 kbps give 10 / 5 = 2 in integer division; below 3,
                        // so with a server source and 0% buffered the video pauses and a fresh
                        // server request is made.
                        if (SystemClock.uptimeMillis() - prepareUptime > 10 * 1000) {
                            if (video != null && !isSubmittedLog) {
                                isSubmittedLog = true;
                                int avmSpeed = onInfoCallcount == 0 ? 0 : totalSpeedIn10s / onInfoCallcount;
                                Logger.d(TAG, "avmspeed" + avmSpeed + "--- percentage" + mPlayer.mVideoView.getBufferPercentage());
                                // 当前正在用服务器,速度小于3KB 且没有缓冲重新请求
                                if (mInfo.parser == PARSER.SERVER && avmSpeed < 3 && mPlayer.mVideoView.getBufferPercentage() == 0) {
                                    mPlayer.mVideoView.pause();
                                    getUrlOnLineFromServer(mPlayer.getCurPlayVideo());
                                    mInfo.parser = PARSER.SERVER;
                                }
                                // Remembers the current id so the delayed check and on-device
                                // parse results compare against it.
                                mResourceId = mPlayer.getCurPlayVideo().getId();   //当前视频的ID
                                // Event payload: average speed, parser kind, and for server
                                // sources the selected server's key.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("speedroad", avmSpeed);
                                    json.put("parsertype", mInfo.parser);
                                    if (mInfo.parser == PARSER.SERVER) {
                                        VideoParserServer server = VideoParserServer.getSelectedVideoParserServer();
                                        if (server != null) {
                                            json.put("videoparsertype", server.getKey());
                                        }
                                    }
                                    StatisticsSystemEvent.onEvent(EventAction.VIDEO_SPEEDROAD_PARSERTYPE, json.toString(), mPlayer
                                            .getCurPlayVideo().getId(), mPlayer.mActivity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Counters are cleared so they cannot mix with the next source's
                                // window.
                                totalSpeedIn10s = 0;
                                onInfoCallcount = 0;
                            }
                        }
                    // While visible, the title shows the name, cut to 19 characters plus an
                    // ellipsis when longer than 20, then the live rate or a downloaded label.
                    // Example: a 25-character name becomes its first 19 characters and "...",
                    // followed by " (120KB/s)" for an http source.
                    if (mPlayer.mVideoView != null && mPlayer.mVideoView.isShown()) {
                        FeedVideo mCurFeedVideo = mPlayer.getCurPlayVideo();
                            if (mCurFeedVideo != null) {
                                StringBuilder builder = new StringBuilder();
                                String resourceName = mCurFeedVideo.getResourceName();
                                if (resourceName.length() > 20) {
                                    resourceName = resourceName.substring(0, 19) + "...";
                                }
                                builder.append(resourceName);
                                if (mInfo.urls != null && !mInfo.urls.isEmpty()) {
                                    String uri = mInfo.urls.get(0);
                                    if (!TextUtils.isEmpty(uri)) {
                                        // The first URL decides the suffix: an http URL shows the
                                        // live rate, anything else shows the downloaded label.
                                        if (URLUtil.isHttpUrl(uri)) {
                                            builder.append(" (" + extra + "KB/s)");
                                        } else {
                                            builder.append(" (已下载)");
                                        }
                                    }
                                }
                                mPlayer.setFileName(builder.toString());
                            }
                        }
                        break;
                }
                // Returning false reports the info event as not consumed.
                return false;
            }
        });

        // 注册播放错误监听
        mPlayer.mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error on a non-downloaded VParser source gets one more try through server
                // parsing; that path sets mInfo.parser to SERVER, so a second failure, or any
                // local failure, is logged, reported to the event listener, and ends with exit and
                // the browser.
                try {
                    FeedVideo video = mPlayer.getCurPlayVideo();
                    if (!isDownloaded(video) && PARSER.VPARSER.equals(mInfo.parser)) {
                        //VParser 地址播放失败, 重新通过网络获取播放地址
                        getUrlOnLineFromServer(video);
                    } else {
                        logPlayError(mPlayer.mActivity, what, extra, mp, mInfo.urls, video, mInfo.headers);
                        if (mPlayer.mEventListener != null) {
                            mPlayer.mEventListener.onError(video);
                        }
                        mPlayer.exit(false);
                        redirectToBrowser(video);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Opens the video's source page with an ACTION_VIEW intent on the stored context; used when a
     * stream cannot be fetched or played.
     */
    void redirectToBrowser(FeedVideo video) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.getResourceUrl()));
        context.startActivity(browserIntent);
    }

    /**
     * 获取数据
     */
    protected void getGifFileAndPlay() {
        // Shows the GIF view in place of the video layer and plays the GIF from the downloaded
        // file when one exists, otherwise from its URL.
        mPlayer.mGifPlayer.setVisibility(View.VISIBLE);
        mPlayer.mVideoPlayerLayer.setVisibility(View.GONE);
        FeedVideo feedVideo = mPlayer.getCurPlayVideo();
        if (feedVideo != null) {
            mResourceId = feedVideo.getId();
        }
        if (feedVideo != null && isDownloaded(feedVideo)) {
            // 已经下载直接播放本地
            DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
            // The local record is looked up among FeedVideo rows first, then among VideoResource
            // rows converted to FeedVideo.
            FeedVideo videoDb = db.queryById(FeedVideo.class, feedVideo.getId());
            if (videoDb == null) { // 从待下载列表中没有信息则在已下载列表中查找该信息
                DbHelper<VideoResource, String> dbResource = new DbHelper<VideoResource, String>();
                VideoResource query = dbResource.query(VideoResource.class, feedVideo.getId());
                videoDb = query.toFeedVideo();
            }
            // Stored paths may join several files with a separator token; only the first part is
            // used for the GIF.
            String path = videoDb.getPaths();
            if (path != null && path.contains("___HUOHUA___")) {
                String[] paths = path.split("___HUOHUA___");
                if (paths.length > 0) {
                    path = paths[0];
                }
            }
            try {
                mPlayer.updateDownloadBtn(false);
                ImageUtil.setGifViewByFile(mPlayer.mActivity, mHandler, mPlayer.mGifPlayer, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The played flag is written back to the FeedVideo table.
            if (videoDb != null) {
                videoDb.setPalyed(true);
                db.update(videoDb);
            }
        } else if (feedVideo != null && !TextUtils.isEmpty(feedVideo.getGifUrl())) {
            // Online GIFs load by URL with the loading drawable as placeholder, keyed by the video
            // id; the download button is enabled.
            mPlayer.updateDownloadBtn(true);
            ImageUtil.setGifView(mPlayer.mActivity, mPlayer.mGifPlayer, feedVideo.getGifUrl(), R.drawable.videoload,
                    feedVideo.getId());// 加载GIF
        }
    }

    /**
     * 获取视频播放地址并播放
     */
    protected synchronized void getVideoUrlsAndPlay() {
        // Synchronized on the helper, so overlapping calls run one at a time. Resets the server
        // label, controller and view visibility, then sends the current video to local playback if
        // its file exists, or to parsing.
        whichParse = "";
        mPlayer.resetController();
        mPlayer.mVideoPlayerLayer.setVisibility(View.VISIBLE);
        mPlayer.mGifPlayer.setVisibility(View.GONE);
        FeedVideo video = mPlayer.getCurPlayVideo();
        // Except in feed player state 2, the controller and unlock button are shown for 3000 ms.
        if (ApplicationManager.getInstance().mFeedPlayerState != 2) {
            mPlayer.showMediaController(3000);
            mPlayer.showUnlock(3000);
        }
        if (video != null) {
            mResourceId = video.getId();
            mPlayer.setFileName(video.getResourceName());
            // 查看资源是否下载，如已下载则直接从已下载信息中获取下载路径, 反之则去获取视频资源url地址列表
            if (isDownloaded(video)) {
                FeedVideo video1 = new DbHelper<FeedVideo, String>().query(FeedVideo.class, video.getId());
                if (video1 != null) {
                    playLocalVideo(video1);
                } else {
                    DbHelper<VideoResource, String> dbResource = new DbHelper<VideoResource, String>();
                    VideoResource resource = dbResource.query(VideoResource.class, video.getId());
                    if (resource == null) {
                        parseVideo(video);
                    } else {
                        FeedVideo v = resource.toFeedVideo();
                        playLocalVideo(v);
                    }
                }
            } else {
                parseVideo(video);
            }
        }
    }

    /**
     * Asks the server for stream URLs: mInfo becomes a fresh SERVER record without URLs and
     * GetResourceUrlsAction is posted with this helper as listener, so results return through
     * onRequestUrlsStart, onRequestUrlsSuccess or onFail.
     */
    private void getUrlOnLineFromServer(final FeedVideo video) {
        VideoParserServer server = VideoParserServer.getSelectedVideoParserServer();
        if (server != null) {
            whichParse = server.getName();
        }
        mPlayer.mLoadAndPercentText.setText(whichParse+"努力解析中...");
        Logger.d("PlayerHelper", "将从服务器获取播放地址:" + video.getResourceName());
        ResourceDownloadInfo info = new ResourceDownloadInfo();
        info.resourceId = video.getId();
        info.videoId = video.getVideoId();
        info.videoType = video.getVideoType();
        info.parser = PARSER.SERVER;
        // mInfo is replaced before the request, so the error and info listeners see parser SERVER
        // from here on, which keeps the VParser retry paths from repeating.
        mInfo = info;

        PlayerLogger.logPaserVideoAddr(mPlayer.mActivity, info);

        mPlayer.updateDownloadBtn(true);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("getDownloadInfo", info);
        ActionController.post(mPlayer.mActivity, GetResourceUrlsAction.class, params, this, true);
    }

    /**
     * Plays a downloaded file: its stored paths become mInfo.urls, playback starts at the saved
     * position, and the played flag is set in the database on a background thread; if no file is
     * found it falls back to online parsing.
     */
    private void playLocalVideo(FeedVideo video) {
        mPlayer.mVideoView.stopPlayback();
        ResourceDownloadInfo info = new ResourceDownloadInfo();
        info.resourceId = video.getId();
        info.videoId = video.getVideoId();
        info.videoType = video.getVideoType();
        mPlayer.updateDownloadBtn(false);
        mInfo = info;
        String path = video.getPaths();
        String[] paths = null;
        // Multi-part downloads join paths with the separator token and all parts go into the URI
        // list; a single path is used only if the file exists.
        if (path.contains("___HUOHUA___")) {
            paths = path.split("___HUOHUA___");
        } else if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                paths = new String[1];
                paths[0] = path;
            }
        }
        if (paths != null) {
            mInfo.urls = Arrays.asList(paths);
            // Playback starts only while the player is shown and there is a resource id and at
            // least one path; otherwise nothing plays and no fallback runs.
            if (mInfo != null && mPlayer.isShown() && video != null && !TextUtils.isEmpty(mInfo.resourceId) && (mInfo.urls != null && mInfo.urls.size() > 0)) {
                long playedHistory = getPlayedHistory();
                playVideo(playedHistory);
                // The database update runs off the UI thread and reads mInfo.resourceId when it
                // runs, not when it is started.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 修改已下载播放状态
                        DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
                        HashMap<String, Object> parmars = new HashMap<String, Object>();
                        parmars.put("palyed", true);
                        db.update(FeedVideo.class, parmars, "id", mInfo.resourceId);
                    }
                }).start();
            }
        } else {
            ToastUtil.showShort(mPlayer.mActivity, "获取本地文件失败,将在线播放!");
            parseVideo(video);
        }
    }

    /**
     * Server request failed: a toast is posted through mHandler, and if the network is up the
     * failure is logged and the source page opens in the browser; the player exits on the handler
     * thread in every case.
     */
    @Override
    public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
        ToastUtil.showShortByMainThreadHander(mPlayer.mActivity, mHandler, R.string.feed_player_no_video_info);
        if (NetworkStatus.isNetworkAvailable(mPlayer.mActivity)) {
            // 服务器获取播放地址失败，直接跳转到浏览器
            FeedVideo video = mPlayer.getCurPlayVideo();
            if (video != null) {
                logGetUrlFail(mPlayer.mActivity, getmErrorMsg, video.getId(), mHandler);
                redirectToBrowser(video);
            }
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mPlayer.exit(false);
            }
        });

    }

    /**
     * Applies server results after 100 ms on the handler thread, only while the player is shown,
     * the result's id matches the current video and it has at least one URL; otherwise the result
     * is dropped, e.g. when the user switched videos during the request.
     */
    @Override
    public void onRequestUrlsSuccess(final ResourceDownloadInfo info) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isPrepared = false;
                FeedVideo video = mPlayer.getCurPlayVideo();
                if (info != null && mPlayer.isShown() && video != null) {
                    if (null != info.resourceId && info.resourceId.equals(video.getId()) && info.urls != null
                            && info.urls.size() > 0) {
                        mInfo = info;
                        long playedHistory = getPlayedHistory();
                        playVideo(playedHistory);
                    }
                }
            }
        }, 100);
    }

    /**
     * Called by the request action and by parseVideo: on the handler thread it hides the video
     * view on API 11 and up, stops playback and shows the loading overlay; playVideoPri makes the
     * view visible again.
     */
    @Override
    public void onRequestUrlsStart() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mPlayer.mVideoView.setVisibility(View.GONE);
                }
                mPlayer.mVideoView.stopPlayback();
                if (!mPlayer.mLoadingView.isShown()) {
                    mPlayer.mLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Takes no action; the failure handling in this class is in onFail.
     */
    @Override
    public void onRequestUrlsFail(int errCode, String errMsg) {
    }

    private void playVideo(final long playedHistory) {
        FeedVideo video = mPlayer.getCurPlayVideo();
        // Danmaku loading and the video start both use the same resume position.
        if (mPlayer != null) {
            loadDanmuVideo(playedHistory);
            playVideoPri(playedHistory);
        }
    }

    /**
     * 加载弹幕数据
     *
     * @param playedHistory
     */
    private void loadDanmuVideo(final long playedHistory) {
        // Sets the danmaku callback, then loads comments from the local danmu.json of a completed
        // download, or requests them with GetDanmuAction and loads the returned path; the parser
        // is kept as the danmaku view's tag.
        FeedVideo video = mPlayer.getCurPlayVideo();
        if (video != null) {
            //设置弹幕回调
            mPlayer.mDanma.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // On prepare the comments are hidden and cleared, shown again after 1000 ms,
                    // and started at the saved position only if the video is already playing;
                    // otherwise the buffering-end case starts them.
                    mPlayer.mDanma.hide();
                    mPlayer.mDanma.clear();
                    //直接启动没用的样子，delay先
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.mDanma.show();
                        }
                    }, 1000);
                    //视频正在播放时才启动弹幕
                    if (mPlayer.mVideoView.isPlaying()) {
                        mPlayer.mDanma.start(getPlayedHistory());
                    }
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {
                }
            });
            Map<String, Object> m = new HashMap<>();
            m.put(GetDanmuAction.IS_USER, "0");
            m.put(GetDanmuAction.RESOURCE_ID, video.getId());
            if (video.getDownloadStatus() == DownloadStatus.DOWNLOAD_COMPLATE) {
                // Path form: video save directory, then the resource id, then danmu.json.
                String path = SavePathManager.getVideoPath() + video.getId() + File.separator + "danmu.json";
                BaseDanmakuParser parser = DanmaUtil.loadData(mPlayer.mDanma, path);
                mPlayer.mDanma.setTag(parser);
            } else {
                //直接请求
                ActionController.post(context, GetDanmuAction.class, m, new GetDanmuAction.IDanmuListener() {
                    @Override
                    public void onResponse(String path, IAction.ActionError error) {
                        // On error nothing is loaded and the video plays without comments.
                        if (error == null) {
                            BaseDanmakuParser parser = DanmaUtil.loadData(mPlayer.mDanma, path);
                            mPlayer.mDanma.setTag(parser);
                        }
                    }
                }, true);
            }
        }
    }

    private void playVideoPri(final long playedHistory) {
        // Runs on the handler thread: applies headers, replaces the source with all URLs, seeks to
        // the resume point when positive and arms the 10-second check. Resetting
        // isListenerResponse and isPrepared makes the next prepare count as a new source.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mInfo.headers != null && !mInfo.headers.isEmpty()) {
                    mPlayer.mVideoView.setVideoHeaders(mInfo.headers);
                }
                if (mInfo.urls != null && mInfo.urls.size() > 0) {
                    // Stopping first clears the previous source before the new URI list is set.
                    mPlayer.mVideoView.stopPlayback();
                    String[] array = mInfo.urls.toArray(new String[]{});
                    isListenerResponse = false;
                    isPrepared = false;
                    mPlayer.mLoadAndPercentText.setText("努力读取中("+whichParse+")...");
                    mPlayer.mVideoView.setVideoURIs(array);
                    // A resume point of 0 skips the seek and starts from the beginning.
                    if (playedHistory > 0) {
                        mPlayer.mVideoView.seekTo(playedHistory);
                    }
                    mPlayer.mVideoView.setVisibility(View.VISIBLE);
                    // The id captured here lets handleMessage ignore the check if another video
                    // has started loading by then.
                    Message message = new Message();
                    message.obj = mResourceId;
                    mHandler.sendMessageDelayed(message, 10 * 1000);    //10s启一消息
                } else {
                    ToastUtil.showShort(mPlayer.mActivity, "playVideo 无法获取视频信息");
                }
            }
        });
    }

    /**
     * Reads the saved resume position for the current video from the player_historys settings
     * group, keyed by its id; returns 0 if the lookup throws, such as when no video is current.
     */
    public long getPlayedHistory() {
        long l = 0;
        try {
            l = SettingsManager.getLong("player_historys", "player_history_video_id_position_"
                    + mPlayer.getCurPlayVideo().getId());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return l;
    }

    /**
     * 判断给定的视频是否下载
     *
     * @param feedVideo
     * @return true 表示已下载
     */
    public static boolean isDownloaded(FeedVideo feedVideo) {
        // A null video or an empty id counts as not downloaded; otherwise the id check decides.
        boolean result = false;
        if (feedVideo != null && !TextUtils.isEmpty(feedVideo.getId())) {
            String resourceId = feedVideo.getId();
            result = isDownloaded(resourceId);
        }
        return result;
    }

    /**
     * 判断给定id的视频是否下载
     *
     * @param resourceId
     * @return true 表示已下载
     */
    public static boolean isDownloaded(String resourceId) {
        // Downloaded means the record, FeedVideo first and VideoResource second, has status
        // DOWNLOAD_COMPLATE and a non-empty path, and the file exists; for joined paths only the
        // first part is checked, so parts a and b joined by the token test a only. These are
        // database reads.
        boolean result = false;
        DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
        FeedVideo mVideo = db.query(FeedVideo.class, resourceId);
        if (mVideo == null) {
            DbHelper<VideoResource, String> dbResource = new DbHelper<VideoResource, String>();
            VideoResource resource = dbResource.query(VideoResource.class, resourceId);
            if (resource == null) {
                return result;
            }
            mVideo = resource.toFeedVideo();
        }
        String path = mVideo.getPaths();
        if (mVideo.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE && !TextUtils.isEmpty(path)) {
            String paths[] = null;
            if (path.contains("___HUOHUA___")) {
                paths = path.split("___HUOHUA___");
            }
            if (paths != null && paths.length > 0) {
                // An empty first part leaves the result false.
                if (!TextUtils.isEmpty(paths[0])) {
                    File f = new File(paths[0]);
                    result = f.exists();
                }
            } else {
                File f = new File(path);
                result = f.exists();
            }
        }
        return result;
    }

    /**
     * 获取资源url失败转统计
     *
     * @param mContext
     * @param errorMsg
     * @param resourceId
     */
    public static void logGetUrlFail(Activity mContext, String errorMsg, String resourceId, Handler mHandler) {
        // Sends the URL-failure event to both statistics services; any exception is caught so
        // reporting cannot break the caller.
        try {
            StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.PLAY_FAIL_GET_VIDEO_URL, errorMsg,
                    resourceId, mContext);
            StatisticsYoumentEvent.onEvent(mContext, "player_get_video_url_fail");// 联网播放失败
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放成功转统计
     *
     * @param mContext
     * @param mInComingTime 资源请求开始到播放成功的时间差
     * @param resourceId
     * @param videoName
     */
    public static void logPlaySuccess(final Context mContext, final long mInComingTime, final String resourceId,
                                      final String videoName) {
        // Runs on a new thread, so isDownloaded's database reads stay off the caller's thread;
        // online versus local is decided by whether a completed file exists now, and the wait time
        // goes out as waitingTime.
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isOnline = !isDownloaded(resourceId);
                Logger.e(TAG, (isOnline ? "在线" : "本地") + videoName + "播放成功");
                StatisticsYoumentEvent.onEvent(mContext, isOnline ? "play_online_success" : "play_local_success");// 播放成功
                EventAction action;
                if (isOnline) {
                    action = EventAction.PLAY_SUCCESS_ONLINE;
                } else {
                    action = EventAction.PLAY_SUCCESS_LOCAL;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("waitingTime", mInComingTime);// 等待播放时间
                    StatisticsSystemEvent.onEvent(action, json.toString(), resourceId, mContext);
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * 播放转统计
     *
     * @param context
     * @param mCurrentPosition
     * @param videoId
     */
    public static void logPlayedTime(Context context, long mCurrentPosition, String videoId) {
        // Sends the played position and id as a VIDEO_PLAYED_TIME event; errors are only printed.
        try {
            JSONObject json = new JSONObject();
            json.put("playTime", mCurrentPosition);
            json.put("resourceId", videoId);
            StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.VIDEO_PLAYED_TIME, json.toString(), videoId,
                    context);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放失败转统计
     *
     * @param mContext
     * @param what
     * @param extra
     * @param player
     * @param mVideoUrls
     * @param video
     * @throws Exception
     */
    public static void logPlayError(final Context mContext, final int what, final int extra, final MediaPlayer player,
                                    final List<String> mVideoUrls, final FeedVideo video, final Map<String, String> headers)
            throws Exception {
        // On the pool from getSinglePool, classifies the failure as online or local, joins the
        // URLs with || (for u1 and u2 this gives u1||u2), and sends what, extra, duration, urls
        // and resourceId as JSON.
        ThreadPoolUtil.getSinglePool().execute(new Runnable() {

            @Override
            public void run() {
                if (video != null) {
                    final String resourceId = video.getId();
                    Logger.e(TAG, "播放失败" + what + "__" + extra);
                    boolean isOnline = !isDownloaded(video);
                    StatisticsYoumentEvent.onEvent(mContext, isOnline ? "play_online_fail" : "play_local_fail");// 播放失败
                    EventAction action;
                    if (isOnline) {
                        action = EventAction.PLAY_FAIL_ONLINE;
                    } else {
                        action = EventAction.PLAY_FAIL_LOCAL;
                    }
                    StringBuilder uris = new StringBuilder();
                    long fileSize = 0;
                    if (mVideoUrls != null && !mVideoUrls.isEmpty()) {
                        int index = 0;
                        for (String uri : mVideoUrls) {
                            uris.append(uri);
                            if (index < mVideoUrls.size() - 1) {
                                uris.append("||"); // 将地址用||隔开拼接在一起
                            }
                            index++;
                        }
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("what", what);
                        json.put("extra", extra);
                        // Duration is read inside its own try, so a failure there still leaves the
                        // other fields in the event.
                        try {
                            if (player != null) {
                                json.put("duration", player.getDuration());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        json.put("urls", uris.toString());
                        json.put("resourceId", resourceId);
                        if (!isOnline) {
                            json.put("fileSize", fileSize);// 文件大小
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatisticsSystemEvent.onEvent(action, json.toString(), resourceId, mContext);
                }
            }
        });
    }

    /**
     * 添加或更新播放历史
     *
     * @param history
     */
    protected void addOrUpdatePlayerHistory(final PlayerHistory history) {
        // Stamps the modify time and creates or updates the history row on the pool from
        // getSinglePool, off the calling thread.
        ThreadPoolUtil.getSinglePool().execute(new Runnable() {

            @Override
            public void run() {
                history.set__modifyTime(System.currentTimeMillis());
                DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
                db.createOrUpdate(history);
            }
        });
    }

    /**
     * Chooses on-device or server parsing. The on-device parser runs only when the remote config
     * parameter client_parser_sites parses to a non-empty JSON array and the page URL's host
     * contains one of its entries; every other case, including a config or URL parse error, goes
     * to getUrlOnLineFromServer.
     */
    private void parseVideo(final FeedVideo video) {
        if (video != null) {
            // The loading overlay is shown and playback stopped before either route starts.
            onRequestUrlsStart();
            final ResourceDownloadInfo info = new ResourceDownloadInfo();
            info.resourceId = video.getId();
            info.videoId = video.getVideoId();
            info.videoType = video.getVideoType();
            info.parser = PARSER.VPARSER;
            final String website = video.getResourceUrl();
            Logger.d(TAG, "webSite : " + website);
            boolean needServerParser = true;
            String[] mVparserSites = null;
            try {
                String mVparserSitesJsonStr = MobclickAgent.getConfigParams(mPlayer.getContext(), "client_parser_sites");
                mVparserSites = JSONArray.parseArray(mVparserSitesJsonStr).toArray(new String[]{});
            } catch (Exception e) {
                e.printStackTrace();
                needServerParser = true;
            }
            if (TextUtils.isEmpty(website) || mVparserSites == null || mVparserSites.length == 0) {
                needServerParser = true;
            } else {
                try {
                    Uri uri = Uri.parse(website);
                    String host = uri.getHost();
                    for (String siteHost : mVparserSites) {
                        // Substring match on the host: an entry "site" matches any host containing
                        // "site".
                        if (host.contains(siteHost)) {
                            needServerParser = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    needServerParser = true;
                }
            }
            if (needServerParser) {
                getUrlOnLineFromServer(video);
            } else {
                mPlayer.updateDownloadBtn(true);
                whichParse = "本地";
                mPlayer.mLoadAndPercentText.setText(whichParse+"努力解析中...");
                // The page URL is parsed on a background thread; the result map carries the
                // resource id captured at start, so onPostExecute can compare it with mResourceId.
                new AsyncTask<Object, Void, Map>() {

                    @Override
                    protected Map doInBackground(Object... params) {
                        Map result = null;
                        if (mVParser != null) {
                            result = new HashMap();
                            result.put("resourceId", info.resourceId);
                            result.put("video", mVParser.parse(String.valueOf(params[0])));
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Map map) {
                        super.onPostExecute(map);
                        Video result = (Video) map.get("video");
                        String rId = (String) map.get("resourceId");
                        // Stream choice order is HD720, HD1080, default, SD, ED; the first
                        // non-empty one wins, and a result with none falls back to the server.
                        if (result != null) {
                            String url = null;
                            if (!TextUtils.isEmpty(result.videoUriHD720)) {
                                url = result.videoUriHD720;
                            } else if (!TextUtils.isEmpty(result.videoUriHD1080)) {
                                url = result.videoUriHD1080;
                            } else if (!TextUtils.isEmpty(result.videoUri)) {
                                url = result.videoUri;
                            } else if (!TextUtils.isEmpty(result.videoUriSD)) {
                                url = result.videoUriSD;
                            } else if (!TextUtils.isEmpty(result.videoUriED)) {
                                url = result.videoUriED;
                            } else {
                                getUrlOnLineFromServer(video);
                                return;
                            }

                            Logger.d(
                                    TAG,
                                    String.format(
                                            "VParser 解析的地址为:\r\nvideoUri: %s; \r\nvideoUriHD1080:%s; \r\nvideoUriHD720:%s; \r\nvideoUriED:%s; \r\nvideoUriSD:%s",
                                            result.videoUri, result.videoUriHD1080, result.videoUriHD720, result.videoUriED,
                                            result.videoUriSD));

                            // A result for a video that is no longer current is dropped, with no
                            // playback and no fallback.
                            if (rId.equals(mResourceId)) {
                                info.urls = new ArrayList<String>();
                                info.urls.add(url);
                                info.parser = PARSER.VPARSER;

                                PlayerLogger.logPaserVideoAddr(mPlayer.mActivity, info);

                                mInfo = info;
                                Logger.d(TAG,
                                        "VParser 解析的地址为:" + info.urls + "\r\n header : " + info.headers);
                                long playedHistory = getPlayedHistory();
                                playVideo(playedHistory);

                            }
                        } else {
                            // A null parse result also falls back to the server.
                            getUrlOnLineFromServer(video);
                        }
                    }
                }.execute(website);
            }
        }
    }

    /**
     * 当前视频不能继续播放或下载时返回 true
     *
     * @return true 取消
     */
    public boolean cancelAfert5Sec() {
        // True only when a video is current and DownloadUtil says it can neither continue playing
        // nor download; false when no video is current.
        FeedVideo video = mPlayer.getCurPlayVideo();
        return video != null && !DownloadUtil.canContinuePlayOrDownload(video);
    }
}
