/*
 * Sets up process-wide state when the app starts. It records the music volume, initialises
 * ApplicationManager, the folders, the SQLite helper and JPush, binds the download service,
 * registers a battery receiver and requests the apk download info. Other code then uses the
 * instance to reach the download service binder, find the SD card path, schedule auto-cache alarms
 * from a server config or fixed defaults, and run work when the app moves to the background. The
 * shared state is the static audioManager and volume, downloadService (set only by the connection
 * callbacks), and sdCardPath with mHasSDcard, which decides whether rescans happen.
 */
package com.rallezo.pocketplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.rallezo.pocketplayer.actions.downloadApk.GetApkUrlByVideoAction;
import com.rallezo.pocketplayer.actions.log.UploadLogAction;
import com.rallezo.pocketplayer.actions.setting.GetParserVideoServersAction;
import com.rallezo.pocketplayer.actions.setting.GetStartTimerConfigAction;
import com.rallezo.pocketplayer.common.DebugMode;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.SQLiteHelperOrm;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.AppUtil;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.entitys.setting.TimeConfig;
import com.rallezo.pocketplayer.manages.setting.UpdateManager;
import com.rallezo.pocketplayer.receiver.BatteryMonitorReceiver;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.services.download.IDownloadService;
import com.rallezo.pocketplayer.utils.AutoActionAlarm;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HHApplication extends Application {

    private static final String TAG = "HHApplication";

    // 记录设备启动时的媒体音量
    public static AudioManager audioManager;
    /**
     * Music-stream volume read once in init at process start; static, like audioManager, so it is
     * shared without an instance.
     */
    public static int volume = 0;

    public int batteryLevel = 50;
    public boolean isCharging = false;
    private BatteryMonitorReceiver batteryReceiver = new BatteryMonitorReceiver();

    private static String sdCardPath;
    public boolean mHasSDcard = true;

    Handler mHandler = new Handler();

    /**
     * 有新内容的Feed计数
     */
    public int hasNewFeedCount = 0;

    // DownloadService
    private IDownloadService downloadService;
    /**
     * Keeps downloadService in step with the binding: it is filled in when the service connects
     * and cleared when the connection drops.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // Wraps the raw binder as the AIDL interface; until the system makes this callback
            // after bindService, downloadService stays null.
            downloadService = IDownloadService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {

            // Cleared when the service connection is lost, so the next getDownloadService call
            // sees null and binds again.
            downloadService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // 绑定下载服务
        bindDownloadService();
        // Prints the JSON with device id and MAC to stderr on start in debug mode only; prints
        // null if collecting them threw.
        if (DebugMode.debug) {
            System.err.println(getDeviceInfo(this));
        }
    }

    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    protected void init() {
        audioManager  = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Captures the music-stream level at startup into the static field.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // 设置ApplicationManager上下文
        ApplicationManager.getInstance().init(this);
        // 创建应用数据文件夹目录
        SavePathManager.initFolder();

        // 初始化sqlLite
        new SQLiteHelperOrm(getApplicationContext());

        // ApplicationManager was initialised just above, so getUid is available as the push alias;
        // any JPush exception is printed and the rest of init still runs.
        try {
            JPushInterface.setDebugMode(DebugMode.debug); 	//设置开启日志,发布时请关闭日志
            JPushInterface.init(this);     		// 初始化 JPush
            JPushInterface.setAliasAndTags(this, ApplicationManager.getInstance().getUid(), null);// 设置别名
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posting runs the registration later on the main looper, after the current work such as
        // the rest of onCreate. ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets
        // the current battery state as soon as it registers.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 监听电池的变化
                registerReceiver(batteryReceiver, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                Logger.v(TAG, "Application init success!");
            }
        });
        // 请求应用市场对应的apk下载地址
        getApkInfo(this);
    }
    /**
     * 初始化播放量统计信息
     */
    public void initFeedPlayedViewedRation(){
        // Both fields are compared: stored 31 Dec against today 1 Jan differs in both, while the
        // same day-of-year in another year differs only in YEAR. Either difference clears the
        // counts.
        long date = ApplicationManager.getInstance().getFeedPlayedViewedDate();
        Calendar oldDateCalendar =  Calendar.getInstance();
        oldDateCalendar.setTimeInMillis(date);
        Calendar cur = Calendar.getInstance();
        // 如果不是同一天则清除以前的数据
        if(oldDateCalendar.get(Calendar.YEAR) != cur.get(Calendar.YEAR)
                || oldDateCalendar.get(Calendar.DAY_OF_YEAR) != cur.get(Calendar.DAY_OF_YEAR)){
            ApplicationManager.getInstance().clearFeedNum();
        }
    }
    /**
     * 绑定下载服务
     */
    public boolean bindDownloadService() {
        Intent serviceIntent = new Intent(this, DownloadService.class);
        // Returns whether the bind request was accepted, not whether the service is connected; the
        // proxy arrives later in onServiceConnected. BIND_AUTO_CREATE starts the service if it is
        // not running.
        return bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 设置默认自动缓存时间
     */
    public void setDefaultAutoStartTime() {
        long time = System.currentTimeMillis();
        int Hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE)+2;

        // All alarms are cancelled first, so only these three remain. Each reads the clock again
        // and adds 2, 3 or 4 minutes: at 14:30, ids 0, 1 and 2 are set for 14:32, 14:33 and 14:34.
        AutoActionAlarm.cancelAll(getApplicationContext());
        AutoActionAlarm.setAutoStartTime(getApplicationContext(), minute, Hour, 0);

        Hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE)+3;
        AutoActionAlarm.setAutoStartTime(this, minute, Hour, 1);

        Hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE)+4;
        AutoActionAlarm.setAutoStartTime(this, minute, Hour, 2);
    }

    public PackageInfo getPackageInfo(){
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 asks for no extra package data; the method returns null if the lookup
            // throws.
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 检测是否有新的版本更新
     */
    public static void checkUpdate(Activity c, Boolean isAuto){
        // Each call builds a new UpdateManager for the given activity and passes isAuto straight
        // to checkVersion.
        UpdateManager manager = new UpdateManager(c);
        manager.checkVersion(isAuto);
    }

    /**
     * 改变sd卡路径
     */
    public void channgeSDCardPath() {
        // A null result means no usable card was found; mHasSDcard becomes false, and
        // getSdCardPath stops rescanning until this method is called directly.
        sdCardPath = MemoryStatus.getMaxAvailablesSdcardAbsolutePath();
        if(sdCardPath == null) {
            mHasSDcard = false;
        } else {
            mHasSDcard = true;
        }
    }

    /**
     * 获取sd卡路径
     */
    public String getSdCardPath() {
        // Rescans only when the cached path is empty or no longer exists and a card was last seen.
        // Example: a removed card's path fails exists(), so this method rescans; if it then finds
        // none, null is returned from now on without further rescans.
        if((TextUtils.isEmpty(sdCardPath) || !new File(sdCardPath).exists())
                && mHasSDcard) {
            channgeSDCardPath();
        }
        return sdCardPath;
    }

    public IDownloadService getDownloadService() {
        // 服务未连接时重新绑定
        if (downloadService == null) {
            // Binding completes asynchronously, so this call still returns null; a later call gets
            // the proxy once onServiceConnected has run.
            bindDownloadService();
        }
        return downloadService;
    }
    /**
     * 获取设置自动缓存时间
     * @param isManual 是否来自用户点击
     */
    public void getTimeConfig(final boolean isManual){
        // Sets the cycle notify timer on every call, before and regardless of the once-a-day check
        // below.
        AutoActionAlarm.setAutoCycleNotifyTimer(this);
        String getTimerDay = SettingsManager.get("auto_timer_today", "cur_day_key");
        String today =DateUtil.getDate();
            // The request runs at most once per calendar day unless isManual is true. The day is
            // saved only in onFinish, so a failed fetch keeps the old day and the next call tries
            // again.
            if(isManual || !today.equals(getTimerDay)){
            try {
            ActionController.post(getApplicationContext(), GetStartTimerConfigAction.class, null, new GetStartTimerConfigAction.TimerConfigRsultListener() {
                @Override
                public void onFail(int msgStringId, String errCode, String errMsg, String module, String method) {
                    // Callbacks are posted to mHandler, which was created with the Application on
                    // the main thread, so alarms, logging and toasts run there whatever thread the
                    // action reports on.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.e(TAG, getString(R.string.app_name) + "getTimeConfig error!");
                            // On failure the three default alarms, a few minutes ahead, replace
                            // whatever was scheduled.
                            setDefaultAutoStartTime();
                        }
                    });
                }

                @Override
                public void onFinish(final List<TimeConfig> timeConfigs) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.v(TAG, getString(R.string.app_name) + "getTimeConfig success!");
                            // Existing alarms are cancelled first, so alarms from an earlier,
                            // longer list do not survive alongside the new ones.
                            AutoActionAlarm.cancelAll(getApplicationContext());

                            int i=0;
                            for(TimeConfig timer:timeConfigs){
                                // Only the first 10 configs get alarms, with ids 0 to 9; the loop
                                // still walks the rest but skips them. With 12 configs, entries 10
                                // and 11 are ignored.
                                if(i < 10){ // 只允许设置 10 个定时器
                                    int mHour = timer.getAutoTime().hour;
                                    int mMinute = timer.getAutoTime().minute;
                                    // 设置定时器
                                    Logger.d(TAG, "setTimeConfig " + i + " :Hour" + ":" + mHour
                                            + "\t" + "mMinute" + mMinute);
                                    AutoActionAlarm.setAutoStartTime(getApplicationContext(), mMinute, mHour, i);
                                    i++;
                                }
                            }
                            if(isManual){
                                ToastUtil.showShort(getApplicationContext(), R.string.set_auto_download);
                            }
                            SettingsManager.save("auto_timer_today", "cur_day_key", DateUtil.getDate());
                        }
                    });

                }
            }, true);
        } catch (Exception e) {
            // An exception thrown while posting the action falls back to the defaults here, on the
            // calling thread rather than through mHandler.
            setDefaultAutoStartTime();
        }
        }
    }

    /**
     * 当应用程序切换到后台时调用
     */
    public void onSwitchToBackground() {
        Logger.d(TAG, "isAppOnForeground");
        // Log upload and the statistics event need a network; the cache cleanup after this block
        // runs either way, with 1000L * 60 * 60 * 2 = 7,200,000 ms, two hours.
        if(NetworkStatus.isNetworkAvailable(getApplicationContext())) {
            // 上传log
            ActionController.post(this, UploadLogAction.class, null, null, true);
            // 上传feed计数数据
            HashMap<String,String> params=new HashMap<String,String>();
            params.put("playNum", String.valueOf(ApplicationManager.getInstance().getFeedPlayedNum()));
            long viewedNum = ApplicationManager.getInstance().getFeedViewedNum();
            params.put("viewNum", String.valueOf(viewedNum));
            // viewedNum is sent twice: as text in params and as the separate numeric argument.
            StatisticsYoumentEvent.onEvent(this, "feed_played_and_viewed_ratio", params, viewedNum);
        }
        // 清除缓存文件
        SavePathManager.clearCacheFile(this, 1000L * 60 * 60 * 2, null, SavePathManager.getVideoTempPath());
    }

    /**
     * 判断是不是正版
     */
    public boolean isSign(){
        // Returns true only when AppUtil's signature string equals this fixed string exactly; a
        // null signature compares unequal and gives false.
        String signStr = "e3523e58571a3e27637bef03872a8965";
        if(signStr.equals(AppUtil.getSign(this, getPackageName()))){
            return true;
        }else{
            return false;
        }
    }
    /**
     * 请求应用市场下载地址
     */
    public static void getApkInfo(Context context){
        // The result is stored on the ApplicationManager singleton. A failure resets it to null,
        // so an earlier result does not stay in place.
        ActionController.post(context, GetApkUrlByVideoAction.class, null, new GetApkUrlByVideoAction.IGetApkUrlByVideoLisener() {
                    @Override
                    public void onSuccess(DownloadApkInfo apkInfo) {
                        // 记录当前应用下载信息
                        ApplicationManager.getInstance().mApkInfo = apkInfo;
                    }
                    @Override
                    public void onFail(int msgStringId, String errCode, String errMsg, String module, String method) {
                        ApplicationManager.getInstance().mApkInfo = null;
                    }
                }, true);
    }

    /**
     * Builds JSON with mac and device_id. device_id tries the telephony device ID, then the MAC,
     * then ANDROID_ID, moving on only when the previous value is null or empty. Any exception
     * while collecting makes the method return null.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // mac is stored before the fallbacks, so the JSON carries the MAC under its own key
            // even when it also becomes device_id.
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 请求最新视频解析服务器地址
     */
    public void getParserVideoServers(){
        // No listener is passed, so this method reports nothing about the outcome to its caller.
        ActionController.post(this, GetParserVideoServersAction.class, null, null, true);
    }
}
