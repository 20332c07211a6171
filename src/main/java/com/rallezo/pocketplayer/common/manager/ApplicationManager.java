/*
 * A process-wide singleton that holds the application context given to init and derives version
 * info, the channel, a device id and a user id from it. It also carries shared UI and player state
 * fields, and per-period sets of played and viewed feed ids. init must run before anything that
 * touches mContext. SettingsManager reads its context back through getAppContext, so the
 * persisted-id fallback in getImeiNum also depends on init. The feed sets count distinct ids until
 * clearFeedNum empties them and restamps the start time.
 */
package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.util.ManifestMetaData;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 全局状态: 应用上下文, 版本与渠道, 设备标识, 用户标签, 播放器状态, Feed 播放/浏览计数
 */
public class ApplicationManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one object.
	 */
	private static final ApplicationManager instance = new ApplicationManager();

	private Context mContext;
	private String mUid;
	private String mImei;
	private Set<String> mUserTags = new HashSet<String>();

	/** 当天播放过/浏览过的 Feed id */
	private Set<String> mFeedPlayedNum = new LinkedHashSet<String>();
	private Set<String> mFeedViewedNum = new LinkedHashSet<String>();
	/**
	 * Time the current feed counting period began; set at construction and again by each
	 * clearFeedNum.
	 */
	private long mFeedPlayedViewedDate = System.currentTimeMillis();

	public String deviceId;
	/** 广场页是否要展开全部分类 */
	public boolean isShowAllCategory;
	/** 应用市场下载信息 */
	public DownloadApkInfo mApkInfo;
	public boolean mFeedPlayerIsFullScreen;
	public boolean mFeedPlayerIsLockScreen;
	/** 播放器状态: 0 全屏, 1 缩小 */
	public int mFeedPlayerState;
	/** 各播放器(hashCode)正在播放的视频 id */
	public HashMap<Integer, String> mPlayerPlayingVideosIds = new HashMap<Integer, String>();

	public static ApplicationManager getInstance() {
		return instance;
	}

	/**
	 * mContext must be assigned before getImeiNum runs, because getImeiNum needs it directly and,
	 * through SettingsManager, indirectly via getAppContext.
	 */
	public void init(Context context) {
		mContext = context;
		deviceId = getImeiNum();
	}

	public HHApplication getAppContext() {
		// Returns null before init, and the cast throws if init was given a context that is not an
		// HHApplication.
		return (HHApplication) mContext;
	}

	/**
	 * Any exception, including the NullPointerException when init has not run, yields null, which
	 * the callers map to "" or 0.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 渠道号, 取自 manifest 的 UMENG_CHANNEL; 上下文未初始化时为 ""
	 */
	public String getAppStoreChannel() {
		if (mContext == null) {
			return "";
		}
		// A non-string metadata value is turned into text with toString; a missing one gives "".
		Object channel = ManifestMetaData.get("UMENG_CHANNEL");
		return channel == null ? "" : channel.toString();
	}

	public boolean isDevelopVersion() {
		return "Developer".equals(getAppStoreChannel());
	}

	public String getApplicationName() {
		return mContext.getString(R.string.app_name);
	}

	/**
	 * 设备标识: IMEI, 取不到时用 ANDROID_ID, 再取不到时用首次生成并保存的随机 id
	 */
	@SuppressWarnings("deprecation")
	public String getImeiNum() {
		// Once a non-empty id is cached it is returned unchanged for the life of the process.
		if (TextUtils.isEmpty(mImei)) {
			String imei = null;
			try {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Any exception here is swallowed, and the lookup falls through to the next
				// source.
				imei = tm.getDeviceId();
			} catch (Exception e) {
			}
			if (TextUtils.isEmpty(imei)) {
				imei = Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			// The random id is generated only when none was saved before, so it stays the same
			// across launches.
			if (TextUtils.isEmpty(imei)) {
				imei = SettingsManager.get("device", "device_uuid");
				if (TextUtils.isEmpty(imei)) {
					imei = UUID.randomUUID().toString();
					SettingsManager.save("device", "device_uuid", imei);
				}
			}
			mImei = imei;
		}
		return mImei;
	}

	/**
	 * 用户 id: 已登录时为登录用户的 uuid, 否则为设备标识; 每次调用重新读取保存的登录信息
	 */
	public String getUid() {
		// Reread on every call so that a login or logout is seen at once; SettingsManager.get
		// returns "" when nothing is saved.
		mUid = SettingsManager.get("user", "user_id");
		if (TextUtils.isEmpty(mUid)) {
			mUid = getImeiNum();
		}
		return mUid;
	}

	public int getWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 请求图片的质量(1-100)
	 */
	public int getImageQuality() {
		return 80;
	}

	public Set<String> getUserTags() {
		return mUserTags;
	}

	/**
	 * Keeps the caller's set itself, so later changes the caller makes to it show through
	 * getUserTags.
	 */
	public void setUserTags(HashSet<String> tags) {
		mUserTags = tags;
	}

	public void addFeedPlayedNum(String id) {
		// Duplicate ids count once: adding "a", "b", "a" makes getFeedPlayedNum return 2.
		mFeedPlayedNum.add(id);
	}

	public void addFeedViewedNum(String id) {
		mFeedViewedNum.add(id);
	}

	public int getFeedPlayedNum() {
		return mFeedPlayedNum.size();
	}

	public int getFeedViewedNum() {
		return mFeedViewedNum.size();
	}

	/**
	 * Returns the live set, so changing it changes the counts.
	 */
	public Set<String> getmFeedPlayedNum() {
		return mFeedPlayedNum;
	}

	public Set<String> getmFeedViewedNum() {
		return mFeedViewedNum;
	}

	public long getFeedPlayedViewedDate() {
		return mFeedPlayedViewedDate;
	}

	/**
	 * Both sets are cleared together and the start time is reset, so the two counts always cover
	 * the same period.
	 */
	public void clearFeedNum() {
		mFeedPlayedNum.clear();
		mFeedViewedNum.clear();
		mFeedPlayedViewedDate = System.currentTimeMillis();
	}
}
