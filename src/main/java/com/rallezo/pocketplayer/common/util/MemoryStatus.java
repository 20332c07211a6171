/*
 * Reports storage availability and formats byte counts. Space on a volume is StatFs available
 * blocks times block size, read through helpers that use the long StatFs methods on API 18 and
 * later and the older int ones before that. getMaxAvailablesSdcardAbsolutePath picks the volume
 * with the most free space among primary external storage and writable /mnt/ entries whose name
 * contains "sdcard"; the other sdcard size methods build on it. size and formatFileSize turn byte
 * counts into short strings in 1024-based units.
 */
package com.rallezo.pocketplayer.common.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 获取相关值辅助类
 * <p>
 */

public class MemoryStatus {
    /**
     * 错误时返回
     */
    static final int ERROR = -1;

    /**
     * 判断是否存在SDCard
     *
     * @return
     */
    static public boolean externalMemoryAvailable() {
        // True only when the primary external storage state is exactly MEDIA_MOUNTED.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取内存可用大小，单位（b）Bytes 如果出错则返回-1
     *
     * @return
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize = getBlockSizeLong(stat);
            long availableBlocks = getAvailableBlocksLong(stat);
            // For example, 1000 available blocks of 4096 bytes give 4,096,000 bytes.
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * 获取SD卡最大可用的路径
     *
     * @return
     */
    public static String getMaxAvailablesSdcardAbsolutePath() {
        // Starts from primary external storage when it is mounted. It then checks each writable
        // /mnt/ entry whose lower-cased name contains "sdcard". Because of the >= comparison, a
        // later entry with equal free space replaces the earlier one. It returns null when nothing
        // was chosen or the chosen file does not exist, and listFiles gives null when /mnt/ cannot
        // be listed.
        File path = new File("/mnt/");

        File[] sdcards = path.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase(Locale.CHINA).contains("sdcard") && new File(dir, filename).canWrite();
            }
        });
        long maxSize = 0L;
        File maxAvailableFile = null;
        if (externalMemoryAvailable()) {
            maxAvailableFile = Environment.getExternalStorageDirectory();
            maxSize = getAvailableExternalMemorySize();
        }
        if (sdcards != null) {
            for (File file : sdcards) {
                StatFs stat = new StatFs(file.getPath());
                long blockSize = getBlockSizeLong(stat);
                long availableBlocks = getAvailableBlocksLong(stat);
                long curFileAvailableSize = availableBlocks * blockSize;
                if (curFileAvailableSize >= maxSize) {
                    maxAvailableFile = file;
                    maxSize = curFileAvailableSize;
                }
            }
        }
        return (maxAvailableFile != null && maxAvailableFile.exists()) ? maxAvailableFile.getAbsolutePath() : null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableBlocksLong(StatFs stat) {
        // A null StatFs gives -1; the same rule holds in the other two block helpers.
        if (stat == null) {
            return -1L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong();
        } else {
            return stat.getAvailableBlocks();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalBlocksCount(StatFs stat) {
        if (stat == null) {
            return -1L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockCountLong();
        } else {
            return stat.getBlockCount();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getBlockSizeLong(StatFs stat) {
        if (stat == null) {
            return -1L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong();
        } else {
            return stat.getBlockSize();
        }
    }

    /**
     * 获取单位为b的sdcard空间总数(需要确保sdcard存在，否者返回0)
     *
     * @return
     */
    public static long getSdcardTotalBytes() {
        // Returns 0 when no sdcard path was found; otherwise it returns total blocks times block
        // size of that volume.
        String pathStr = getMaxAvailablesSdcardAbsolutePath();
        if (TextUtils.isEmpty(pathStr)) {
            return 0L;
        }
        File path = new File(getMaxAvailablesSdcardAbsolutePath());
        StatFs stat = new StatFs(path.getPath());
        return getTotalBlocksCount(stat) * getBlockSizeLong(stat);
    }

    /**
     * 获取能用的SD卡大小 如果出错则返回-1
     *
     * @return
     */
    public static long getMaxAvailableSdcardSize() {
        if (externalMemoryAvailable()) {
            File path = new File(getMaxAvailablesSdcardAbsolutePath());
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSizeLong(stat);
            long availableBlocks = getAvailableBlocksLong(stat);
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * 获取SDcard以M为单位的空间
     *
     * @return
     */
    public static String getMaxAvailableSdcardSizeM() {
        long availableSize = getMaxAvailableSdcardSize();
        // Converts bytes to whole megabytes by integer division, so 5,500,000 bytes gives "5". A
        // non-positive size gives "-1".
        return availableSize > 0 ? Long.toString(availableSize / (1024 * 1024)) : String.valueOf(-1);
    }

    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    static public String size(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        return size(size, df);
    }

    /**
     * Chooses G, M, K or B by integer division in 1024 steps. G and M keep up to two decimals, for
     * example 1,572,864 → "1.5M", while K is truncated, for example 1536 → "1K". Negative sizes
     * fall through to the B case.
     */
    static public String size(long size, DecimalFormat df) {
        if (df == null) {
            df = new DecimalFormat("#.##");
        }
        String sizeMemo = null;
        if (size / (1024 * 1024 * 1024) > 0) {
            float tmpSize = (size / (float) (1024 * 1024 * 1024));
            sizeMemo = df.format(tmpSize) + "G";
        } else if (size / (1024 * 1024) > 0) {
            float tmpSize = (size / (float) (1024 * 1024));
            sizeMemo = df.format(tmpSize) + "M";
        } else if (size / 1024 > 0) {
            sizeMemo = (size / (1024)) + "K";
        } else
            sizeMemo = size + "B";
        return sizeMemo;
    }

    public static String formatFileSize(long filesize) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Switches unit at 0.8 of the next unit: 838860.8 is 0.8 × 1024², and 819.2 is 0.8 × 1024.
        // So 900 bytes gives "0.88K" and 1,000,000 gives "0.95M". Zero prints as "0Byte", and
        // other small sizes end in "Bytes".
        return filesize >= 838860.8
                ? df.format(filesize / (1024.0 * 1024)) + "M"
                : (filesize >= 819.2 ? df.format(filesize / 1024.0) + "K"
                : (filesize == 0 ? df.format(filesize) + "Byte" : df
                .format(filesize) + "Bytes"));
    }
}
