package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Stand-in for DanmakuFlameMaster's draw handler (old API): only its callback interface, through
 * which DanmakuSurfaceView reports that it is prepared and where its timer stands.
 */
public class DrawHandler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}
}
