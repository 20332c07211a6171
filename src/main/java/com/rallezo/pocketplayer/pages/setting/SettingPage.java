/*
 * Builds the settings screen and keeps its controls in step with values stored under the "setting"
 * group of SettingsManager. onCreate sets the layout, wires the views in initViews, and then
 * creates the feedback agent used by the feedback row. initViews starts a worker thread that adds
 * up the image folder and the video temp folder and posts the size text back through mHandler. It
 * also fills the parser-server spinner and restores four check boxes from stored values. onClick
 * handles back, cache clearing, the storage-path note, feedback and the about page, while
 * onCheckedChanged saves each box under its key.
 */
package com.rallezo.pocketplayer.pages.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.utils.AutoActionAlarm;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class SettingPage extends BaseFragmentPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final String TAG = "SettingPage";

    /**
     * Holds the dialog currently being built or shown; each dialog's button listeners dismiss it
     * through this field, so opening another dialog replaces the reference.
     */
    private AlertDialogImpl impl2;
    private FeedbackAgent agent;


    private View mAboutView;
    private ImageButton mBack;
    private CheckBox mAutoCheckVideosBox;
    private CheckBox mOnlyWifiCheckBox;
    private CheckBox mOfflineNotify;
    private CheckBox mFeedPlayerAutoFullScreen;
    private View mNotifyTimeSettingView;
    private View mFeedbackView;
    private View mClearCacheView;
    private TextView mCacheText;
    private View mSdInfo;

    private Spinner mServerSelector;
    /**
     * Read once in initViews. Spinner positions match indexes in this list one to one, and
     * onItemSelected relies on that.
     */
    private List<VideoParserServer> mParserVideoServer;

    /**
     * Created when the page object is built, so it is bound to that thread's looper; the
     * cache-size worker posts its label update here instead of touching the view from its own
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        initViews();
        // Created after initViews; the feedback click only starts the feedback screen when this is
        // set.
        agent = new FeedbackAgent(this);
    }

    private void initViews() {
        findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        mBack = (ImageButton) findViewById(R.id.left_image_btn);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);

        mAutoCheckVideosBox = (CheckBox) findViewById(R.id.auto_check_update_video_checkbox);
        mOnlyWifiCheckBox = (CheckBox) findViewById(R.id.download_only_wifi_checkbox);
        mOfflineNotify = (CheckBox) findViewById(R.id.offline_alarm_remind_checkbox);
        mFeedPlayerAutoFullScreen = (CheckBox) findViewById(R.id.feed_auto_fullscreen_checkbox);
        mNotifyTimeSettingView = findViewById(R.id.alarm_remind_time);
        mFeedbackView = findViewById(R.id.feedback);
        mAboutView = findViewById(R.id.about);

        // 清除缓存
        mClearCacheView = findViewById(R.id.clear_cache);
        mCacheText = (TextView) findViewById(R.id.cacheText);

        mSdInfo = findViewById(R.id.sd_info);
        mSdInfo.setOnClickListener(this);

        // Shows a placeholder in the cache label until the worker thread below finishes measuring.
        mCacheText.setText(getString(R.string.setting_clear_cache, "计算中"));
        // Walking both folders can take time, so the sizes are summed here off the main thread and
        // only the final text is handed back.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long caches = 0;
                File f = new File(SavePathManager.getImagePath());
                caches = FileUtil.getSize(f);

                f = new File(SavePathManager.getVideoTempPath());
                caches += FileUtil.getSize(f);

                // Formats the combined byte count of the image and video temp folders into the
                // text placed in the setting_clear_cache string.
                final String sizeStr = MemoryStatus.size(caches);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mCacheText.setText(getString(R.string.setting_clear_cache, sizeStr));

                    }
                });
            }
        }).start();

        mClearCacheView.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mAboutView.setOnClickListener(this);

        mServerSelector = (Spinner) findViewById(R.id.server_selector);
        mParserVideoServer = VideoParserServer.getParserVideoServers();
        // A null or empty server list hides the whole server selection row instead of showing an
        // empty spinner.
        if (mParserVideoServer != null && mParserVideoServer.size() > 0) {
            List<String> serverNames = new ArrayList<String>();
            // Names are added in list order, so adapter position i is the server at index i in
            // mParserVideoServer.
            for (VideoParserServer videoParserServer : mParserVideoServer) {
                serverNames.add(videoParserServer.getName());
            }
            ArrayAdapter<String> serverNamesAdapter = new ArrayAdapter<String>(SettingPage.this,
                    android.R.layout.simple_spinner_item, serverNames);
            serverNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mServerSelector.setAdapter(serverNamesAdapter);
            mServerSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores only the key of the chosen server; the position indexes straight into
                    // mParserVideoServer because of the matching order above.
                    VideoParserServer.setSeletctedVideoParserServer(mParserVideoServer.get(position).getKey());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Moves the spinner to the server whose key equals the stored selection's key; if no
            // key matches, setSelection is never called.
            for (int i = 0; i < mParserVideoServer.size(); i++) {
                if (mParserVideoServer.get(i).getKey().equals(VideoParserServer.getSelectedVideoParserServer().getKey())) {
                    mServerSelector.setSelection(i);
                }
            }
            mServerSelector.setVisibility(View.VISIBLE);
            
        } else {
            findViewById(R.id.select_parser_server_lay).setVisibility(View.GONE);
        }

        // Auto check and offline notify use getBoolean without an explicit default, while
        // only-Wi-Fi and feed auto-fullscreen fall back to true.
        mAutoCheckVideosBox.setChecked(SettingsManager.getBoolean("setting", "auto_check_videos"));
        mOnlyWifiCheckBox.setChecked(SettingsManager.getBoolean("setting", "only_wifi_download", true));
        mOfflineNotify.setChecked(SettingsManager.getBoolean("setting", "offline_notify"));
        mFeedPlayerAutoFullScreen.setChecked(SettingsManager.getBoolean("setting", "FEED_PLAYER_AUTOFULLSCREEN", true));
        // Check-box listeners are attached after the saved values are restored, so restoring
        // does not run onCheckedChanged, which saves the value back and, for the Wi-Fi box, also
        // sends the statistics events and cancels alarms or asks for the time config.
        mAutoCheckVideosBox.setOnCheckedChangeListener(this);
        mOnlyWifiCheckBox.setOnCheckedChangeListener(this);
        mOfflineNotify.setOnCheckedChangeListener(this);
        mFeedPlayerAutoFullScreen.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_btn:
                finish();
                break;
            case R.id.clear_cache:
                // The confirm dialog deletes both cache folders only from its positive button; the
                // negative button just dismisses it.
                impl2 = new AlertDialogImpl.Builder(this).setTitle("清除图片缓存")
                        .setMessage("确定要清除缓存吗(不会清除已下载的视频)？").setPositive(getString(R.string.common_ok), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String[] deletedFilePath = {
                                        SavePathManager.getImagePath(),
                                        SavePathManager.getVideoTempPath()
                                };
                                // Clears the same two folders the worker measured in initViews,
                                // then the label is set to 0M directly rather than measured again.
                                SavePathManager.clearCacheFile(SettingPage.this, 0L, mHandler, deletedFilePath);
                                mCacheText.setText(getString(R.string.setting_clear_cache,
                                        "0M"));
                                impl2.dismiss();
                            }
                        }).setNegative(getString(R.string.common_cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                impl2.dismiss();
                            }
                        }).show();
                // Set on the dialog that show() returns, so it can only be closed through its own
                // buttons, which dismiss it via impl2.
                impl2.setCancelable(false);
                break;
            case R.id.sd_info:
                // A single OK button dismisses this note about where videos are stored.
                impl2 = new AlertDialogImpl.Builder(this).setTitle("视频存储路径")
                        .setMessage("为保证用户体验视频默认存储在存储空间最大的地方通常在SD卡中的huohuacache文件夹下的videos文件夹中")
                        .setPositive(getString(R.string.common_ok), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                impl2.dismiss();
                            }
                        }).show();
                impl2.setCancelable(false);
                break;

            case R.id.feedback:
                // The agent is only set at the end of onCreate, so this check guards the feedback
                // launch against a missing agent.
                if (agent != null) {
                    agent.startFeedbackActivity();
                }
                break;

            case R.id.about:
                // Opens AboutPage on top of this page; its back button finishes it and returns
                // here.
                startActivity(new Intent(this, AboutPage.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stays null for ids not listed below, and the isEmpty check at the end then skips saving.
        String setting = null;

        switch (buttonView.getId()) {
            case R.id.auto_check_update_video_checkbox:
                setting = "auto_check_videos";
                break;
            case R.id.download_only_wifi_checkbox:
                // Only this box has effects beyond saving. Every change is reported to both
                // statistics systems as an auto download on or off event.
                setting = "only_wifi_download";

                // 友盟统计
                StatisticsYoumentEvent.onEvent(SettingPage.this, isChecked ? "auto_download_on"
                        : "auto_download_off");
                // 系统统计
                StatisticsSystemEvent.onEvent(isChecked ? StatisticsSystemEvent.EventAction.AUTO_DOWNLOAD_ON
                        : StatisticsSystemEvent.EventAction.AUTO_DOWNLOAD_OFF, "", "", SettingPage.this);

                // Turning the box off cancels all AutoActionAlarm alarms and shows a toast.
                // Turning it on asks the application for its time config again.
                if (!isChecked) {
                    AutoActionAlarm.cancelAll(getApplicationContext());
                    ToastUtil.showShort(SettingPage.this, R.string.canceled_auto_download);
                } else {
                    // 从自动下载关闭到开启，重新请求时间配置
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            ((HHApplication) getApplication()).getTimeConfig(true);
                        }
                    });
                }
                break;
            case R.id.feed_auto_fullscreen_checkbox:
                setting = "FEED_PLAYER_AUTOFULLSCREEN";
                break;
            case R.id.offline_alarm_remind_checkbox:
                setting = "offline_notify";
                break;
            default:
                break;
        }

        // Each box is saved as a boolean under its key; for example, unchecking the feed
        // fullscreen box stores false under FEED_PLAYER_AUTOFULLSCREEN in the "setting" group.
        if (!TextUtils.isEmpty(setting)) {
            SettingsManager.save("setting", setting, isChecked);
        }
    }

    @Override
    public String getStatisticsYoumentPageName() {
        // Reports TAG as this page's statistics page name.
        return TAG;
    }

}
