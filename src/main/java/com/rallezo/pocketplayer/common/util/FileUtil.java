/*
 * File helpers: recursive deletion that returns the bytes freed, optionally limited to old files;
 * recursive size totals; size text; and copying of an assets folder to disk.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作辅助类
 */
public class FileUtil {

	/**
	 * 删除文件或文件夹(含子文件)
	 * 
	 * @return 释放的字节数
	 */
	public static long delete(String path) {
		return delete(path, 0);
	}

	/**
	 * 删除最后修改时间早于 intervalTime 毫秒之前的文件, 文件夹本身保留
	 * 
	 * @return 释放的字节数
	 */
	public static long delete(String path, long intervalTime) {
		if (path == null) {
			return 0;
		}
		// intervalTime <= 0 deletes everything, directories included. Otherwise the cutoff is now
		// minus intervalTime; for example, 86400000 deletes files older than one day and keeps all
		// directories.
		return delete(new File(path), System.currentTimeMillis() - intervalTime, intervalTime <= 0);
	}

	private static long delete(File file, long before, boolean all) {
		long size = 0;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					size += delete(child, before, all);
				}
			}
			// Children are deleted first, because a directory can only be deleted once it is
			// empty.
			if (all) {
				file.delete();
			}
		} else if (file.exists() && (all || file.lastModified() < before)) {
			// The length is read before deleting, and it is counted only if the delete succeeds.
			long length = file.length();
			if (file.delete()) {
				size += length;
			}
		}
		return size;
	}

	/**
	 * 文件或文件夹的总大小(字节)
	 */
	public static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	public static String getSizeText(long size) {
		return MemoryStatus.size(size);
	}

	/**
	 * 把 assets 下的文件夹 assetName 拷贝到 destPath 文件夹
	 */
	public static void copyAssets(Context context, String assetName, String destPath) {
		try {
			// Each listed name is opened as a file. The first IOException stops the copy, and
			// files copied before it are left in place.
			String[] names = context.getAssets().list(assetName);
			File dest = new File(destPath);
			dest.mkdirs();
			for (String name : names) {
				InputStream in = context.getAssets().open(assetName + "/" + name);
				try {
					// An existing file with the same name in destPath is overwritten.
					OutputStream out = new FileOutputStream(new File(dest, name));
					try {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
