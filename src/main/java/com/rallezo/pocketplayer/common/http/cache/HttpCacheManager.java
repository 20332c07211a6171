/*
 * Keeps a whitelist of server module and method pairs whose JSON responses are saved to files in
 * the HTTP cache directory and read back later. Callers check isUseCache, store a response with
 * cacheToSdCardFile and read it with getCache. All of these build the same key by stripping
 * slashes from the module and joining it to the method with an underscore. For example,
 * "/v1_8/channel/channel.do" with "getMyChannels" gives the key
 * "v1_8channelchannel.do_getMyChannels" and the file
 * "http_cache_v1_8channelchannel.do_getMyChannels".
 */
package com.rallezo.pocketplayer.common.http.cache;

import android.text.TextUtils;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.SavePathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class HttpCacheManager {
	private static final String TAG = "HttpCacheManager";
	//  需要进行缓存的请求方法名
	private static Set<String> NeedCacheMethod;
	static {
		NeedCacheMethod = new HashSet<String>();
		// Each entry has the slash-free form of the module, then an underscore, then the method,
		// so it matches the keys built in cacheToSdCardFile and isUseCache.
		NeedCacheMethod.add("/v1_8/channel/channel.do".replace("/", "") + "_getSquareCategoryChannels");
		NeedCacheMethod.add("/v1_8/channel/channel.do".replace("/", "") + "_getPremiereChannels");
		NeedCacheMethod.add("/v2_1/resource/resource.do".replace("/", "") + "_getResource");
		NeedCacheMethod.add("/v1_8/channel/channel.do".replace("/", "") + "_getMyChannels");
		NeedCacheMethod.add("/v1_9/topic/topic.do".replace("/", "") + "_getTopics");
		NeedCacheMethod.add("/v1_9/topic/topic.do".replace("/", "") + "_getTopicDetail");
		NeedCacheMethod.add("/v2_1/resource/resource.do".replace("/", "") + "_getDanmu");
		NeedCacheMethod.add("/v2_1/resource/resource.do".replace("/", "") + "_getDanmu2");
	}

	/**
	 * The result says whether the pair is on the whitelist, not whether the write worked: an
	 * IOException is only printed, so true can be returned with no file written. Empty arguments
	 * or an empty body return false without writing. An earlier file for the same pair is
	 * overwritten.
	 */
	public static boolean cacheToSdCardFile(String jsonString, String module, String methodName) {
		Logger.v(TAG, String.format("module:%s method: %s save file cache", module, methodName));
		boolean needCache = false;
		FileOutputStream out = null;
		if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(methodName)
				&& !TextUtils.isEmpty(jsonString)) {
			module = module.replace("/", "");
			if (NeedCacheMethod.contains(module + "_" + methodName)) {
				needCache = true;
				try {
					File file = getHttpCacheFile(module, methodName);
					out = new FileOutputStream(file);
					// getBytes and getCache's new String both use the platform default charset, so
					// text written here decodes the same way on read.
					out.write(jsonString.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return needCache;
	}

	/**
	 * Returns an empty string when the file is missing, empty or unreadable. The module must not
	 * be null, because getHttpCacheFile calls replace on it.
	 */
	public static String getCache(String module, String methodName) {
		String cache = "";
		File file = getHttpCacheFile(module, methodName);
		if (file.exists() && file.length() > 0) {
			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				input.read(buffer);
				cache = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return cache;
	}

	public static boolean isUseCache(String module, String method) {
		boolean isUseChage = false;
		if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(method)) {
			module = module.replace("/", "");
			isUseChage = NeedCacheMethod.contains(module + "_" + method);
		}
		return isUseChage;
	}

	/**
	 * 获取缓存文件
	 * 
	 * @param module
	 *            方法所在模块
	 * @param method
	 *            方法名
	 * @return 文件
	 */
	public static File getHttpCacheFile(String module, String method) {
		// Stripping slashes again is harmless for a module that is already stripped, so both raw
		// and stripped modules map to the same file.
		return new File(
				SavePathManager.getHttpCacheDir().getAbsolutePath() + File.separator + "http_cache_"
						+ module.replace("/", "") + "_" + method);
	}
}
