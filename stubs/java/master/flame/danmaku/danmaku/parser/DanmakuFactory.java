package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's item factory. Items are not drawn, so the viewport width
 * (which sets the scrolling speed in the library) is not used.
 */
public class DanmakuFactory {

	/**
	 * A new item of the type (1, 4, 5 or 6), or null for any other type.
	 */
	public static BaseDanmaku createDanmaku(int type, float viewportWidth) {
		switch (type) {
		case 1:
		case 4:
		case 5:
		case 6:
			return new BaseDanmaku(type);
		default:
			return null;
		}
	}
}
