package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's danmaku item: its type (1 scrolling right to left, 4 fixed at
 * the bottom, 5 fixed at the top, 6 scrolling left to right), time, text and style.
 */
public class BaseDanmaku {

	public long time;
	public String text;
	public int textColor;
	public int textShadowColor;
	public float textSize;
	public int padding;
	/** 1: always shown, for items sent from this device. */
	public byte priority;

	private final int mType;

	public BaseDanmaku(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
