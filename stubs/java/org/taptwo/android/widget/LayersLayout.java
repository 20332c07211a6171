package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for LayersLayout of the android-viewflow fork: a FrameLayout whose children lie on top
 * of each other as layers. A horizontal drag that starts on the ViewFlow given to setView (for
 * example one in a list header) is taken from the views under it and handed to that ViewFlow, so
 * the list does not take it.
 */
public class LayersLayout extends FrameLayout {

	private ViewFlow mViewFlow;
	private MotionEvent mDownEvent;
	private boolean mForwarding;
	private final int mTouchSlop;

	public LayersLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setView(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mForwarding = false;
			clearDownEvent();
			if (isOnViewFlow(ev)) {
				mDownEvent = MotionEvent.obtain(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownEvent != null) {
				float dx = Math.abs(ev.getRawX() - mDownEvent.getRawX());
				float dy = Math.abs(ev.getRawY() - mDownEvent.getRawY());
				if (dx > mTouchSlop && dx > dy) {
					mForwarding = true;
					forward(mDownEvent);
					forward(ev);
					clearDownEvent();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clearDownEvent();
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mForwarding) {
			return super.onTouchEvent(ev);
		}
		forward(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mForwarding = false;
		}
		return true;
	}

	private boolean isOnViewFlow(MotionEvent ev) {
		if (mViewFlow == null || !mViewFlow.isShown()) {
			return false;
		}
		int[] location = new int[2];
		mViewFlow.getLocationOnScreen(location);
		float x = ev.getRawX() - location[0];
		float y = ev.getRawY() - location[1];
		return x >= 0 && x < mViewFlow.getWidth() && y >= 0 && y < mViewFlow.getHeight();
	}

	/** Hands the event to the ViewFlow, in the ViewFlow's own coordinates. */
	private void forward(MotionEvent ev) {
		int[] location = new int[2];
		mViewFlow.getLocationOnScreen(location);
		MotionEvent event = MotionEvent.obtain(ev);
		event.offsetLocation(ev.getRawX() - location[0] - ev.getX(), ev.getRawY() - location[1] - ev.getY());
		mViewFlow.onTouchEvent(event);
		event.recycle();
	}

	private void clearDownEvent() {
		if (mDownEvent != null) {
			mDownEvent.recycle();
			mDownEvent = null;
		}
	}
}
