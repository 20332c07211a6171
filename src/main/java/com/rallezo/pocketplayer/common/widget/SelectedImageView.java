/*
 * Image tile that toggles a selection mask on each click and reports each change to
 * OnImageSelectListener. The two- and three-argument constructors inflate the layout.
 * onFinishInflate then binds the image and the mask, makes both non-focusable, and registers the
 * tile as its own click listener. setSelect can also be called directly to set the state without a
 * click.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;

public class SelectedImageView extends RelativeLayout implements  View.OnClickListener {
	
	private final static String TAG = "SelectedImageView";

	private ImageView mImageView;
	private ImageView mSelectedMark;

	/**
	 * Holds the state last passed to setSelect; onClick flips it.
	 */
	private boolean isSelected = false;
	
	public static interface OnImageSelectListener {
		public void onSelect(SelectedImageView imageView);

		public void onDeSelect(SelectedImageView imageView);
	}

	/**
	 * No-op default, so selection changes made before a listener is set are dropped.
	 */
	private OnImageSelectListener mImageSelectListener = new OnImageSelectListener() {

		@Override
		public void onSelect(SelectedImageView imageView) {
			
		}

		@Override
		public void onDeSelect(SelectedImageView imageView) {
			
		}
	};

	public SelectedImageView(Context context) {
		super(context);
	}

	public SelectedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSelectedImage(context, attrs);
	}

	public SelectedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSelectedImage(context, attrs);
	}

	private void initSelectedImage(Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(R.layout.recommend_selected_layout, this, true); 
	}

	@Override  
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(this);

		this.mImageView = (ImageView)this.findViewById(R.id.item_logo);
		// The children are made non-focusable so focus stays on this container, which owns the
		// click listener.
		mImageView.setFocusable(false);
		mImageView.setFocusableInTouchMode(false);

		this.mSelectedMark = (ImageView)this.findViewById(R.id.item_mask);
		mSelectedMark.setFocusable(false);
		mSelectedMark.setFocusableInTouchMode(false);

	}

	boolean isDown,isMove;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Example: an unselected tile becomes selected on the first click and unselected on the
		// second.
		setSelect(!isSelected);
	}

	public void setSelect(boolean selected) {
		if (selected) {
			Logger.d(TAG, "SHOW MASK");
			this.mSelectedMark.setVisibility(View.VISIBLE);
			mImageSelectListener.onSelect(this);
		} else {
			Logger.d(TAG, "HIDE MASK");
			this.mSelectedMark.setVisibility(View.INVISIBLE);
			mImageSelectListener.onDeSelect(this);
		}  
		// A call with the same value still notifies the listener again, since nothing compares it
		// against the old state.
		isSelected = selected;
	}

	public OnImageSelectListener getmImageSelectListener() {
		return mImageSelectListener;
	}

	public void setmImageSelectListener(OnImageSelectListener mImageSelectListener) {
		this.mImageSelectListener = mImageSelectListener;
	}

	public ImageView getImageView() {
		return mImageView;
	}
}
