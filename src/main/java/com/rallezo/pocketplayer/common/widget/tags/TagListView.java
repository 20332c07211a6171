/*
 * Chips are built in addTag, and each keeps its unselected colour in its view tag so onClick can
 * restore it. onMeasure and onLayout walk the children with the same wrapping rule, skip GONE
 * children and add mSpacing after every chip. That keeps the rows found while measuring the same
 * as the rows used when placing, so a change to one loop must also be made in the other. Spacing
 * and padding are converted from dip once, in the constructor.
 */
package com.rallezo.pocketplayer.common.widget.tags;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout of tag chips: tags fill a row left to right and wrap to the next row. A tap reports
 * the tag's text; when selection is enabled it also toggles the tag between the item and the
 * selected background colours.
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

	public interface OnItemClickCallBack {
		public void onItemClickCallBack(String tag);
	}

	private OnItemClickCallBack mCallBack;
	private boolean mSelectedAble = false;
	private int mItemBackgroundColor = Color.GRAY;
	private int mItemSelectedBackgroundColor = Color.DKGRAY;
	/**
	 * Gap between tags, both across and between rows.
	 */
	private int mSpacing;
	private int mItemPadding;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = dip(8);
		mItemPadding = dip(6);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setOnItemClickCallBack(OnItemClickCallBack callBack) {
		mCallBack = callBack;
	}

	public void setSelectedAble(boolean selectedAble) {
		mSelectedAble = selectedAble;
	}

	/**
	 * Applies to tags added afterwards.
	 */
	public void setItemBackGroundColor(int color) {
		mItemBackgroundColor = color;
	}

	public void setItemSelectedBackgroundColor(int color) {
		mItemSelectedBackgroundColor = color;
	}

	public void addTag(String tag) {
		addTag(tag, mItemBackgroundColor);
	}

	public void addTag(String tag, Integer backgroundColor) {
		TagView tagView = new TagView(getContext());
		tagView.setText(tag);
		tagView.setTextColor(Color.WHITE);
		tagView.setGravity(Gravity.CENTER);
		tagView.setSingleLine(true);
		// Horizontal padding is twice the vertical: 6dip becomes 12dip on the left and right and
		// 6dip on the top and bottom.
		tagView.setPadding(mItemPadding * 2, mItemPadding, mItemPadding * 2, mItemPadding);
		tagView.setBackgroundColor(backgroundColor);
		// Stored as the Integer that onClick casts back to when a tag is deselected.
		tagView.setTag(backgroundColor);
		tagView.setOnClickListener(this);
		addView(tagView);
	}

	@Override
	public void onClick(View v) {
		TagView tagView = (TagView) v;
		if (mSelectedAble) {
			// Toggled first, so the next line reads the new state: a selected tag takes the shared
			// selected colour, and an unselected tag takes its own stored colour.
			tagView.setSelected(!tagView.isSelected());
			tagView.setBackgroundColor(tagView.isSelected() ? mItemSelectedBackgroundColor
					: (Integer) tagView.getTag());
		}
		if (mCallBack != null) {
			mCallBack.onItemClickCallBack(tagView.getText().toString());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit nothing wraps, and every chip stays on one row.
		int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x test lets the first chip of a row overflow instead of opening an empty row, so
			// a chip wider than the view sits alone on its row.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			// Recorded before the gap is added, so a trailing gap never widens the view: chips of
			// 50 and 40 px with a 16 px gap give 50, then 106, not 122.
			usedWidth = Math.max(usedWidth, x);
			x += mSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The height is the last row's top plus its tallest chip and the bottom padding.
		setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right edge comes from the final width, which may differ from the measured width if
		// the parent assigned a different size.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + width > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + width, y + height);
			x += width + mSpacing;
			lineHeight = Math.max(lineHeight, height);
		}
	}
}
