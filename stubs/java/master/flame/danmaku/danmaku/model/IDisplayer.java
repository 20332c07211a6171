package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's displayer: the display a parser sizes its items for.
 */
public interface IDisplayer {

	float getDensity();
}
