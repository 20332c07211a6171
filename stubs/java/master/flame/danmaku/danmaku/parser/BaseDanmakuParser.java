package master.flame.danmaku.danmaku.parser;

import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;

/**
 * Stand-in for DanmakuFlameMaster's parser base: holds the data source, and the timer and
 * displayer the view gives it when prepared; the items are parsed once, on first request.
 */
public abstract class BaseDanmakuParser {

	protected IDataSource<?> mDataSource;
	protected DanmakuTimer mTimer;
	protected IDisplayer mDisp;
	private List<BaseDanmaku> mDanmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setTimer(DanmakuTimer timer) {
		mTimer = timer;
		return this;
	}

	public DanmakuTimer getTimer() {
		return mTimer;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer disp) {
		mDisp = disp;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	public List<BaseDanmaku> getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
		}
		return mDanmakus;
	}

	protected abstract List<BaseDanmaku> parse();
}
