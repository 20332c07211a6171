/*
 * Builds a tabbed page of search results from the SearchResult and keyword passed in the launching
 * intent. The keyword and each tag-cloud entry become a title and a SearchTab fragment, which
 * SearchTabAdapter hands to a ComViewPager under a title indicator. A subscribe icon sits just
 * right of the centered current title and shows, and toggles, whether that title is in the user
 * tag set held by ApplicationManager. Page changes keep mCurrentPage and the icon in step, a
 * rightward swipe on the first tab closes the page, and landscape hides the chrome and stops
 * paging. handleData must fill the lists before initViews builds the adapter from them.
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.my.SearchTitlePageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.tag.SubTagsAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.widget.ComViewPager;
import com.rallezo.pocketplayer.entitys.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * tag页面， 显示当前tag所属的视频
 */

public class SearchResultPage extends BaseTabsPage implements
		View.OnClickListener {

	static String TAG = "SearchResultPage";
	/**
	 * mTitles and mPages stay index-aligned, so entry i of mTitles names the fragment at page i of
	 * the pager and adapter.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private List<Fragment> mPages = new ArrayList<Fragment>();
	/**
	 * Holds the keyword first, then the tag-cloud entries in their order; duplicates are not
	 * removed and each gets its own tab.
	 */
	private List<String> mTagsStr = new ArrayList<String>();
	private SearchTitlePageIndicator mainIndicator;
	private SearchTabAdapter mainAdapter;
	private ComViewPager mainPager;
	/**
	 * Used only to measure title width, after initViews sets the size_18 text size on it.
	 */
	Paint paint = new Paint();
	ImageView subTagIcon = null;
	/**
	 * Selected page index, updated in onPageSelected; the touch listener allows swipe-to-close
	 * only while it is 0.
	 */
	int mCurrentPage = 0;
	String searchKeyWord;
	SearchResult searchResult;
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_search_result_page);
		Intent intent = getIntent();
		searchResult = (SearchResult) intent.getExtras()
				.getSerializable("datas");
		searchKeyWord = intent.getExtras().getString("keyword");
		// Without a result there is nothing to page through, so the activity finishes and no views
		// are set up.
		if (searchResult == null) {
			finish();
		} else {
			handleData();
			initViews();
		}
	}
	

	private void handleData() {
		// A null or empty keyword adds no tab, so the first tab is then the first tag-cloud entry.
		if(!TextUtils.isEmpty(searchKeyWord)){
			mTagsStr.add(searchKeyWord);
		}
		List<String> tagClouds = searchResult.getTagClouds();
		//添加搜索结果中的标签云
		if(tagClouds != null && tagClouds.size() > 0){
			mTagsStr.addAll(tagClouds);
		}
		// Example: keyword "cats" with tag clouds [a, b] gives three tabs titled cats, a, b, each
		// a SearchTab searching its own title.
		for (int i = 0; i < mTagsStr.size(); i++) {
			String name = mTagsStr.get(i);
			mTitles.add(name);
			mPages.add(new SearchTab(name));
		}
	}

	View titleFooterLine;
	private void initViews() {
		paint.setTextSize(getResources().getDimension(R.dimen.size_18));
		subTagIcon = (ImageView) findViewById(R.id.search_sub_tag_icon);
		subTagIcon.setOnClickListener(this);
		mainPager = (ComViewPager) findViewById(R.id.search_pager);
		mainAdapter = new SearchTabAdapter(getSupportFragmentManager(), mTitles,
				mPages);
		mainPager.setAdapter(mainAdapter);
		mainPager.setOnTouchListener(new View.OnTouchListener() {

			// Minimum finger travel in pixels before a move counts as a swipe, from the platform's
			// touch slop for this context.
			private int mScaleSlop = ViewConfiguration.get(
					SearchResultPage.this).getScaledTouchSlop();
			private int mDownX;
			private int mMoveX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Down records the start x; the listener always returns false, so the pager still
				// receives every event and pages normally.
				case MotionEvent.ACTION_DOWN:
					mDownX = (int) event.getX();
					mMoveX = mDownX;
					break;
				case MotionEvent.ACTION_UP:
					// On the first tab, a finger that ended more than the slop to the right of
					// where it started closes the page. Example: slop 16, down at 100, last move
					// at 130 gives 30 > 16, so finish.
					if (mCurrentPage == 0 && (mMoveX - mDownX) > mScaleSlop) {
						finish();
					}
					// Zero marks that no start is recorded; the next MOVE then takes the previous
					// move position as its start.
					mDownX = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mDownX == 0) {
						mDownX = mMoveX;
					}
					mMoveX = (int) event.getX();
					break;
				}
				return false;
			}
		});
		mainIndicator = (SearchTitlePageIndicator) findViewById(R.id.search_indicator);
		mainIndicator.setViewPager(mainPager);
		mainIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Called many times during a drag, so the player of the pager's current item may be
			// told to exit several times while the offset stays between 0.3 and 0.7.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 翻页过半时退出当前页的播放器
				if (positionOffset >= 0.3 && positionOffset <= 0.7) {
					((SearchTab) mPages.get(mainPager.getCurrentItem()))
							.mFeedPlayer.exit(false);
				}
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
				updateSubTagIcon(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// onPageSelected is not triggered for the page shown first, so the icon is set up here
		// once.
		updateSubTagIcon(mainPager.getCurrentItem());

		titleFooterLine = findViewById(R.id.title_footer_line);
	}
	
	private void updateSubTagIcon(int index){
		// Measures the clipped title the indicator draws (at most six characters plus "..."), not
		// the full one.
		String mainTitle = mainAdapter.getClipTitles().get(index);
		float mainTitlePx = paint.measureText(mainTitle, 0, mainTitle.length());
		int screentWidth = ApplicationManager.getInstance().getWidth();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams prl = (RelativeLayout.LayoutParams) subTagIcon.getLayoutParams();
		// Left margin is half the screen width plus half the title width plus 40 px, putting the
		// icon 40 px right of a centered title. Example: width 1080 and a 200 px title give 540 +
		// 100 + 40 = 680.
		lp.setMargins((int) (screentWidth / 2 + mainTitlePx / 2) + 40,
				prl.topMargin, prl.rightMargin, prl.bottomMargin);
		subTagIcon.setLayoutParams(lp);
		
		//判断是否已经关注过该标签
		String title = mTitles.get(index);
		if( ApplicationManager.getInstance().getUserTags().contains(title)){
			subTagIcon.setImageResource(R.drawable.tag_icon_subscribed);
		}else{
			subTagIcon.setImageResource(R.drawable.tag_icon_unsubscrobed);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait restores paging and the title bar; landscape removes them so the content fills
		// the screen.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			mainPager.enableScrolling();
			subTagIcon.setVisibility(View.VISIBLE);
			titleFooterLine.setVisibility(View.VISIBLE);
			showStatusBar();
			mainIndicator.setVisibility(View.VISIBLE);
		} else {
			// 横屏
			mainPager.disableScrolling();
			subTagIcon.setVisibility(View.GONE);
			titleFooterLine.setVisibility(View.GONE);
			hideStatusBar();
			mainIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_sub_tag_icon:
			Set<String> sets = ApplicationManager.getInstance()
					.getUserTags();
			// Acts on the title of the page currently shown, not on mCurrentPage.
			String title = mTitles.get(mainPager.getCurrentItem());
			// Toggles: a subscribed title is cancelled, an unsubscribed one subscribed, and the
			// icon flips at once.
			if (sets.contains(title)) {
				subOrCancelTag(title, false);
				subTagIcon.setImageResource(R.drawable.tag_icon_unsubscrobed);
			} else {
				subOrCancelTag(title, true);
				subTagIcon.setImageResource(R.drawable.tag_icon_subscribed);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关注或者取消关注对应的标签
	 * 
	 * @param tagName
	 * @param isSub
	 *            是否是关注
	 */
	private void subOrCancelTag(String tagName, boolean isSub) {
		// The shared tag set changes before the action is posted, so the icon and later checks see
		// the new state without waiting for the request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tagName", tagName);
		params.put("isSub", isSub);
		if( isSub){
			ApplicationManager.getInstance().getUserTags().add(tagName);
		}else{
			ApplicationManager.getInstance().getUserTags().remove(tagName);
		}
		ActionController.post(this, SubTagsAction.class, params, null, true);
	}

}
