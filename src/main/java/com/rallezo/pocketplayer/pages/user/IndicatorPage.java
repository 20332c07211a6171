/*
 * Shows a swipeable set of four intro pages, each an image with a caption, with a circle indicator
 * under them, and leaves for UserSelectGenderPage when the user taps on the last page. The
 * indicator's page listener keeps mCurrentPage up to date. The pager's touch listener reads
 * mCurrentPage together with the finger's down and last move x to decide whether to leave the
 * intro or to swallow a swipe. The adapter builds each page view once and caches it by position.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicatorPage extends BasePage {
	private static final String TAG = "IndicatorPage";

	private ViewPager viewPager;
	private CirclePageIndicator indicator;

	/**
	 * Drawable ids of the pages in order. The adapter's titleResIds must stay index-aligned with
	 * this array and have the same length, because instantiateItem indexes both by position.
	 */
	private Integer[] images = { R.drawable.lx, R.drawable.carl, R.drawable.tx, R.drawable.lqj };
	/**
	 * Set from onPageScrolled, which reports the leftmost visible page, so it holds the last index
	 * (3) only when the last page is the one settled on screen.
	 */
	private int mCurrentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indicator_page);
		viewPager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		List<Integer> lists = Arrays.asList(images);
		viewPager.setAdapter(new IndicatorAdapter(this, lists));

		indicator.setRadius(getResources().getDimension(R.dimen.indicator_circle_width));
		indicator.setFillColor(getResources().getColor(R.color.indicator_circle_red));
		indicator.setPageColor(getResources().getColor(R.color.indicator_circle_gray));
		indicator.setViewPager(viewPager);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Minimum travel in pixels for the platform to count a move as a drag; here it is the
			// threshold between a tap and a swipe.
			private int mScaleSlop = ViewConfiguration.get(IndicatorPage.this).getScaledTouchSlop();
			private int mDownX, mMoveX;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = (int) event.getX();
					mMoveX = mDownX;
					break;
				case MotionEvent.ACTION_MOVE:
					mMoveX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// A tap (or short drag) on the last page moves on to gender selection
					if (mCurrentPage == images.length - 1 && (mMoveX - mDownX) < mScaleSlop) {
						// Any leftward movement also meets the check above, since only the upper
						// bound is tested: with a slop of 16, a drag from x 300 to 250 (-50) still
						// opens gender selection.
						Intent intent = new Intent(IndicatorPage.this, UserSelectGenderPage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						// Finishing removes the intro from the back stack, so Back from the gender
						// page does not return here.
						finish();
					}
				}
				// Returning true consumes the event so the pager never sees it. On the last page,
				// once the finger has moved left by at least the slop, moves and the release are
				// swallowed and the pager cannot swipe past the end. With slop 16, down at 300 and
				// a move to 280 give -20 <= -16, so the event is consumed.
				return mCurrentPage == images.length - 1 && (mMoveX - mDownX) <= -mScaleSlop ? true : false;
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int position, float arg1, int arg2) {
				mCurrentPage = position;
			}

			public void onPageSelected(int arg0) {
			}
		});

	}

	final class IndicatorAdapter extends PagerAdapter {
		private Context context;
		private List<Integer> data;
		/**
		 * Page views keyed by the position as a string. A view is inflated and added to the
		 * container only the first time its position is requested; later calls return the cached
		 * view.
		 */
		private Map<String, View> views;
		private Integer[] titleResIds = new Integer[] { R.string.indicator_lx, R.string.indicator_carl,
				R.string.indicator_tx, R.string.indicator_lqj };

		public IndicatorAdapter(Context context, List<Integer> data) {
			this.context = context;
			this.data = data;
			this.views = new HashMap<String, View>();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			ImageView iv;
			TextView tv;
			if (views.containsKey("" + position)) {
				v = views.get("" + position);
			} else {
				v = LayoutInflater.from(context).inflate(R.layout.indicator_item, null);
				iv = (ImageView) v.findViewById(R.id.iv);
				iv.setImageResource(data.get(position));
				tv = (TextView) v.findViewById(R.id.tv);
				// titleResIds[position] must exist for each position below getCount, which is the
				// size of data.
				tv.setText(context.getResources().getString(titleResIds[position]));
				views.put("" + position, v);
				((ViewPager) container).addView(views.get("" + position));
			}
			return views.get(String.valueOf(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough here.
			return view == o;
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		// Reports TAG as this page's name for statistics.
		return TAG;
	}
}
