/*
 * Feeds the page's fragments to a ViewPager and supplies shortened tab titles. The constructor
 * computes the clipped titles once: a title longer than six characters becomes its first six plus
 * "...", e.g. "Basketball" becomes "Basket...". The title and page lists are the caller's own
 * lists, and titles added after construction have no clipped entry.
 */
package com.rallezo.pocketplayer.pages.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTabAdapter extends FragmentPagerAdapter {
	private List<String> mTitles = new ArrayList<String>();
	private List<Fragment> mPages = new ArrayList<Fragment>();
	private List<String> mClipTitles = new ArrayList<String>();

	public SearchTabAdapter(FragmentManager fm, List<String> titles,
			List<Fragment> pages) {
		super(fm);
		mTitles = titles;
		for (int i = 0; i < mTitles.size(); i++) {
			String str = mTitles.get(i);
			if (str.length() > 6) {
				str = str.substring(0, 6) + "...";
			}
			mClipTitles.add(str);
		}
		mPages = pages;
	}

	@Override
	public Fragment getItem(int i) {
		return mPages.get(i);
	}

	@Override
	public int getCount() {
		// Count comes from the page list, so titles and pages must stay the same length.
		return mPages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mClipTitles.get(position);
	}

	public List<String> getClipTitles() {
		return mClipTitles;
	}

}
