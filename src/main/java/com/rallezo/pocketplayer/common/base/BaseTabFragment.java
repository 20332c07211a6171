/*
 * Base of the detail-page tabs. The layout id comes from the "layoutResource" argument.
 * onCreateView inflates it, then calls initViews with the view and initData, in that order. The
 * title is only stored, for the pager adapter to show.
 */
package com.rallezo.pocketplayer.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 详情页 Tab 的基类: 布局由参数 "layoutResource" 指定, 创建视图后依次调用 initViews 和 initData;
 * 标题显示在 Tab 指示器上
 */
public class BaseTabFragment extends BaseFragment {

	protected Context mContext;

	private String mTitle;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from attach, so it is null until the fragment is attached.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set with a layout id. Without them getArguments() is null; a missing
		// key gives 0, which is not a valid layout.
		View v = inflater.inflate(getArguments().getInt("layoutResource"), container, false);
		initViews(v);
		initData();
		return v;
	}

	public void initViews(View v) {
	}

	public void initData() {
	}
}
