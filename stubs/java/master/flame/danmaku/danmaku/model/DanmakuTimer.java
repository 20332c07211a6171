package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's timer: the danmaku clock, in milliseconds of the video.
 */
public class DanmakuTimer {

	public long currMillisecond;

	public void update(long curr) {
		currMillisecond = curr;
	}
}
