/*
 * ViewPager adapter over a list of BaseTabFragment, using each tab's title as its page title.
 */
package com.rallezo.pocketplayer.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 BaseTabFragment 为页的 ViewPager 适配器, 页标题为 Tab 的标题
 */
public class BaseTabsPagerAdapter extends FragmentPagerAdapter {

	private List<BaseTabFragment> mTabs;

	public BaseTabsPagerAdapter(FragmentManager fm, List<BaseTabFragment> tabs) {
		super(fm);
		// Stores the caller's list itself, so changes to it change getCount.
		mTabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager calls this only when no fragment for the position is attached yet, and it gets
		// the list's instance.
		return mTabs.get(position);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).getTitle();
	}
}
