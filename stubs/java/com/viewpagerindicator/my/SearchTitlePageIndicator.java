package com.viewpagerindicator.my;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

/**
 * Stand-in for the search page's title indicator, a subclass of viewpagerindicator's
 * TitlePageIndicator that was not published; it behaves as the plain TitlePageIndicator.
 */
public class SearchTitlePageIndicator extends TitlePageIndicator {

	public SearchTitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
