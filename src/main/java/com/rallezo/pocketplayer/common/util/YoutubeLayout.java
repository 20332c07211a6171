package com.rallezo.pocketplayer.common.util;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container whose first child (the player) can be dragged within it, like a floating video
 * window. The child drags only along an axis where it is smaller than this layout, so a full-size
 * child never moves and keeps its own touch gestures. Any other child is laid out at the top
 * left. Touches outside the dragged child are not consumed.
 */
public class YoutubeLayout extends ViewGroup {

	/**
	 * Told of every position change of the dragged view while it moves.
	 */
	public interface YoutubeLayoutlistener {
		public void onChanging(View dragView, int left, int top);
	}

	private ViewDragHelper mDragHelper;
	private YoutubeLayoutlistener mListener;
	private int mDragLeft = 0;
	private int mDragTop = 0;

	public YoutubeLayout(Context context) {
		this(context, null);
	}

	public YoutubeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
	}

	public void setYoutubeListener(YoutubeLayoutlistener listener) {
		mListener = listener;
	}

	private View getDragView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == getDragView();
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return Math.max(0, getWidth() - child.getWidth());
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return Math.max(0, getHeight() - child.getHeight());
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(Math.max(left, 0), getViewHorizontalDragRange(child));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.min(Math.max(top, 0), getViewVerticalDragRange(child));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mDragLeft = left;
			mDragTop = top;
			if (mListener != null) {
				mListener.onChanging(changedView, left, top);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mDragHelper.cancel();
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragHelper.processTouchEvent(ev);
		View dragView = getDragView();
		return mDragHelper.getCapturedView() != null || (dragView != null
				&& mDragHelper.isViewUnder(dragView, (int) ev.getX(), (int) ev.getY()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			width = Math.max(width, child.getMeasuredWidth());
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * The dragged child keeps its dragged position, pulled back inside when its size changed.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View dragView = getDragView();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			if (child == dragView) {
				mDragLeft = Math.min(Math.max(mDragLeft, 0), Math.max(0, r - l - width));
				mDragTop = Math.min(Math.max(mDragTop, 0), Math.max(0, b - t - height));
				child.layout(mDragLeft, mDragTop, mDragLeft + width, mDragTop + height);
			} else {
				child.layout(0, 0, width, height);
			}
		}
	}
}
