package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

/**
 * Stand-in for DanmakuFlameMaster's loader factory; the AcFun format is the one the app reads.
 */
public class DanmakuLoaderFactory {

	public static final String TAG_ACFUN = "acfun";

	/**
	 * A new loader for the format, or null for a format other than TAG_ACFUN.
	 */
	public static ILoader create(String tag) {
		if (TAG_ACFUN.equalsIgnoreCase(tag)) {
			return new AcFunDanmakuLoader();
		}
		return null;
	}
}
