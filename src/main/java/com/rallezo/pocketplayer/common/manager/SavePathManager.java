/*
 * Builds the app's storage paths and keeps its cache folders in place. Each public folder path is
 * the base from getSDPath with a SystemConstant suffix appended. getSDPath prefers the
 * application's SD card path and falls back to the internal cache directory. initFolder creates
 * the image, video and video temp folders on that base. Image cache files are named by the MD5 hex
 * digest of their URL plus a fixed suffix. clearCacheFile deletes the given paths on one shared
 * background thread, recreates the folders and reports the freed size through toasts posted with
 * the caller's Handler.
 */
package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.SystemConstant;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.MD5;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SavePathManager {

    /**
     * Appended after the MD5 hex name of an image URL to form its cache file name in
     * getImageFilePath.
     */
    private static final String IMAGE_CACHE_SUFFIX = ".cache"; //图片url md5 之后加上的后缀

    /**
     * One worker thread shared by all callers, so several clearCacheFile requests run one after
     * another and never at the same time.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Each folder is created with mkdirs only when missing, so repeated calls do little work; the
     * result of mkdirs is ignored.
     */
    public static void initFolder() {
        File file = new File(getImagePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(getVideoPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(getVideoTempPath());
        if (!file.exists()) {
            file.mkdirs();
        }


    }

    public static File getHttpCacheDir() {
        File file = ApplicationManager.getInstance().getAppContext().getCacheDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Only builds the path; unlike getHttpCacheDir, it does not create the folder.
     */
    public static File getWebViewCache() {
        return new File(ApplicationManager.getInstance().getAppContext().getCacheDir(), "webviewCache");
    }

    public static String getVideoPath() {
        return getSDPath() + SystemConstant.VIDEOS_CACHE_DIR;
    }

    public static String getVideoTempPath() {
        return getSDPath() + SystemConstant.VIDEOS_CACHE_TEMP_DIR;
    }

    public static String getAppDir() {
        return getSDPath() + SystemConstant.APK_CACHE_DIR;
    }

    public static String getImagePath() {
        return getSDPath() + SystemConstant.IMAGES_CACHE_DIR;
    }

    /**
     * Returns at once, because the work runs on the shared executor thread; each toast is posted
     * through mHandler so it shows on the main thread.
     */
    public static void clearCacheFile(final Context context, final long mIntervalTime, final Handler mHandler, final String... paths) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showByMainThreadHander(context, mHandler, "清理操作已在后台执行", Toast.LENGTH_SHORT);
                long deleteSize = 0;
                for (String path : paths) {
                    // FileUtil.delete returns the bytes it removed, and these are summed across
                    // all paths; initFolder then recreates any of the three standard folders the
                    // deletion took away.
                    deleteSize += FileUtil.delete(path, mIntervalTime);
                    initFolder();
                }
                if (deleteSize == 0) {
                    ToastUtil.showByMainThreadHander(context, mHandler, "无缓存文件", Toast.LENGTH_SHORT);
                } else {
                    // The total is formatted by MemoryStatus.size, so for example 1536 freed bytes
                    // shows as 1K.
                    ToastUtil.showByMainThreadHander(context, mHandler,
                            String.format(Locale.CHINA, "清理完成,共清理了%s", MemoryStatus.size(deleteSize)),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public static File getLogFile(Context context) {
        File dirFile = context.getCacheDir();
        return new File(dirFile, "huohua_player_log.txt");
    }

    /**
     * Makes sure the image folder exists, then maps the URL to image folder + MD5 hex digest of
     * the URL + .cache.
     */
    public static String changeURLToPath(String url) {
        initFolder();
        String filename = processUrl(url);
        return getImageFilePath(filename);
    }

    public static String getImageFilePath(String fileName) {
        return getImagePath() + fileName + IMAGE_CACHE_SUFFIX;
    }

    public static String getUpgradeDir() {
        return SavePathManager.getSDPath() + SystemConstant.VIDEOS_UPGRADE_DIR;
    }

    /**
     * A null, empty or "0" URL yields null instead of a digest.
     */
    private static String processUrl(String url) {
        if (url == null || "".equals(url) || "0".equals(url)) {
            return null;
        }

        return MD5.hexdigest(url);
    }


    /**
     * Callers append SystemConstant suffixes directly to this base, and no separator is added
     * here.
     */
    public static String getSDPath() {
        HHApplication app = ApplicationManager.getInstance().getAppContext();
        String path = app.getSdCardPath();
        if (TextUtils.isEmpty(path)) {
            path = app.getCacheDir().getAbsolutePath();
        }
        return path;
    }

}
