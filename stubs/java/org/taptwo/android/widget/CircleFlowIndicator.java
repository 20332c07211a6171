package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for CircleFlowIndicator of the android-viewflow fork: one circle per page of its
 * ViewFlow (the flow's side buffer; 3 before a flow is set), outlined in translucent white, with
 * the current page's circle filled in white and following the flow's scrolling. The circles have
 * a 4dp radius, one radius apart, centred in the view.
 */
public class CircleFlowIndicator extends View {

	private final float mRadius;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	private int mPosition;
	/** How far the flow is scrolled from the current page, in pages. */
	private float mOffset;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintInactive.setColor(0x44FFFFFF);
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(0xFFFFFFFF);
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	void onSwitched(int position) {
		mPosition = position;
		mOffset = 0;
		invalidate();
	}

	void onScrolled(float offset) {
		mOffset = offset;
		invalidate();
	}

	private int getCount() {
		return mViewFlow != null ? mViewFlow.getViewsCount() : 3;
	}

	/** The width of all circles with the spaces between them. */
	private float getCirclesWidth(int count) {
		return count > 0 ? count * 2 * mRadius + (count - 1) * mRadius : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float separation = 3 * mRadius;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float startX = getPaddingLeft() + (contentWidth - getCirclesWidth(count)) / 2 + mRadius;
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * separation, cy, mRadius, mPaintInactive);
		}
		canvas.drawCircle(startX + (mPosition % count + mOffset) * separation, cy, mRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getCirclesWidth(getCount())) + 1;
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
