package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuSurfaceView (old API). It draws nothing, but keeps the
 * state the app drives: prepare (which may be called off the main thread) gives the parser this
 * view's timer and displayer, then on the main looper parses the items, holds them and calls back
 * prepared; addDanmaku adds to them.
 * start(position), pause and resume run the timer (moved on, and reported to the callback, every
 * TICK_MS while started); show and hide set whether the danmaku are shown (isShown); clear only
 * clears the drawing, so it changes nothing here; release drops the items and the prepared state.
 */
public class DanmakuSurfaceView extends SurfaceView {

	private static final long TICK_MS = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final List<BaseDanmaku> mDanmakus = new ArrayList<BaseDanmaku>();
	private DrawHandler.Callback mCallback;
	/** Changes on release, so a prepare still pending on the main looper is dropped. */
	private volatile int mReleaseCount;
	private boolean mPrepared;
	private boolean mStarted;
	private boolean mDanmakuVisible = true;
	/** The timer's value, and the uptime, when it last started or stopped. */
	private long mBaseTime;
	private long mBaseUptime;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTimer.update(currentTime());
			if (mCallback != null) {
				mCallback.updateTimer(mTimer);
			}
			mHandler.postDelayed(this, TICK_MS);
		}
	};

	public DanmakuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	public void prepare(final BaseDanmakuParser parser) {
		final float density = getResources().getDisplayMetrics().density;
		parser.setTimer(mTimer).setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return density;
			}
		});
		final int releaseCount = mReleaseCount;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (releaseCount != mReleaseCount) {
					return;
				}
				stopTimer();
				mBaseTime = 0;
				mTimer.update(0);
				mDanmakus.clear();
				mDanmakus.addAll(parser.getDanmakus());
				mPrepared = true;
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public void addDanmaku(BaseDanmaku item) {
		if (mPrepared) {
			mDanmakus.add(item);
		}
	}

	public void start(long position) {
		if (!mPrepared) {
			return;
		}
		stopTimer();
		mBaseTime = position;
		startTimer();
	}

	public void pause() {
		stopTimer();
	}

	public void resume() {
		if (mPrepared && !mStarted) {
			startTimer();
		}
	}

	public void release() {
		mReleaseCount++;
		stopTimer();
		mPrepared = false;
		mDanmakus.clear();
	}

	public void clear() {
	}

	public void show() {
		mDanmakuVisible = true;
	}

	public void hide() {
		mDanmakuVisible = false;
	}

	@Override
	public boolean isShown() {
		return mDanmakuVisible && super.isShown();
	}

	private long currentTime() {
		return mStarted ? mBaseTime + SystemClock.uptimeMillis() - mBaseUptime : mBaseTime;
	}

	private void startTimer() {
		mBaseUptime = SystemClock.uptimeMillis();
		mStarted = true;
		mTimer.update(mBaseTime);
		mHandler.postDelayed(mTick, TICK_MS);
	}

	private void stopTimer() {
		if (mStarted) {
			mBaseTime = currentTime();
			mStarted = false;
			mTimer.update(mBaseTime);
		}
		mHandler.removeCallbacks(mTick);
	}
}
