/*
 * Lists the channels of one category in a pull-to-refresh grid, paging through results 18 at a
 * time. The category id and title come from the launching Intent. loadData posts a
 * FeedChannelByCategoryAction with the current page's start offset. Its callbacks return to the UI
 * thread through mHandler. When page 0 arrives, the page reads the video class from the first
 * non-null channel, sets the column count, and creates a new adapter over the shared mChannels
 * list. Later pages are appended to that list. Pulling down resets to page 0, and reaching the
 * last item loads the next page.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction.IChannelsByCategoryListener;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.helper.ChannelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChannelsPage extends BasePage implements OnItemClickListener, OnClickListener {

	private String TAG = "CategoryChannelsPage";
	private TextView mTitle;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private CategoryChannelGridAdapter mAdapter;
	private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
	private ImageButton mLeftImageBtn;
	
	public final static String CATEGORY_ID_KEY = "category_id_key";
	public final static String CATEGORY_NAME_KEY = "category_name_key";
	private String mCategoryId;

	/**
	 * Zero-based page number; the request offset is mPageIndex * 18, so page 2 starts at 36.
	 */
	private int mPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_channels_grid);
		initViews();
		loadData();
	}

	private void initViews() {
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		mLeftImageBtn = (ImageButton) findViewById(R.id.left_image_btn);
		mLeftImageBtn.setOnClickListener(this);
		mLeftImageBtn.setVisibility(View.VISIBLE);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		Intent i = getIntent();
		String title = i.getStringExtra(CATEGORY_NAME_KEY);
		mTitle.setText(title);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.categorychannels_refresh_grid);
		// Only pulling from the start is enabled; later pages come from the last-item listener
		// instead.
		mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Going back to page 0 makes onFinish rebuild the adapter and clear the old list
				// before adding results.
				mPageIndex = 0;
				loadData();
			}
		});
		mPullRefreshGridView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The index is raised before the request; onFail lowers it again if that page
				// fails.
				mPageIndex++;
				loadData();
			}
		});

		// Read here, before onCreate calls loadData, so the first request already carries the
		// category id.
		mCategoryId = i.getStringExtra(CATEGORY_ID_KEY);
	}

	private void loadData() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryid_key", mCategoryId);
		params.put("start", mPageIndex * 18);
		// Captures the page this request is for, so the callbacks can tell page 0 apart and
		// compare it with the current index.
		final int pageIndex = mPageIndex;
		ActionController.post(this, FeedChannelByCategoryAction.class, params, new IChannelsByCategoryListener() {

			@Override
			public void onStart() {
				showCustomProgressDialog(CategoryChannelsPage.this);
			}

			@Override
			public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showToast(msgStringId);
						// Rolls back only when this failed request is still the latest page. A
						// refresh that already reset the index to 0 is left as it is.
						if (pageIndex > 0 && mPageIndex == pageIndex) {
							mPageIndex--;
						}
						mPullRefreshGridView.onRefreshComplete();
					}
				});
				// Hides the dialog right away from the callback, not inside the posted runnable.
				hiddenCustomProgressDialog(CategoryChannelsPage.this);
			}

			@Override
			public void onFinish(final List<FeedChannel> channels) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null or empty result leaves the grid unchanged, but the
						// pull-to-refresh indicator is still stopped.
						if (channels != null && channels.size() > 0) {
							// MOVIE is the fallback if every entry on the first page is null.
							VideoClass videoClass = VideoClass.MOVIE;
							if (pageIndex == 0) {
								for (FeedChannel channel : channels) {
									if (channel != null) {
										videoClass = channel.getVideoClassEmun();
										break;
									}
								}

								mGridView = mPullRefreshGridView.getRefreshableView();
								// Variety, short and game video use two columns. TV, movie and
								// every other class use three.
								switch (videoClass) {
								case VARIETY_SHOWS:
								case SHORT_VIDEO:
								case GAME_VIDEO:
									mGridView.setNumColumns(2);
									break;
								case TV:
								case MOVIE:
									mGridView.setNumColumns(3);
									break;
								default:
									mGridView.setNumColumns(3);
									break;
								}

								mAdapter = new CategoryChannelGridAdapter(CategoryChannelsPage.this, mChannels, videoClass);
								mGridView.setAdapter(mAdapter);
								mGridView.setOnItemClickListener(CategoryChannelsPage.this);
								// Clearing after setAdapter is fine because the adapter holds this
								// same list and the addAll below refills it before the refresh
								// call.
								mChannels.clear();
							}
							mChannels.addAll(channels);
							// mAdapter exists only after a page-0 result, so later pages rely on
							// that first page having loaded.
							mAdapter.notifyDataSetChanged();
						}
						mPullRefreshGridView.onRefreshComplete();
					}
				});
				hiddenCustomProgressDialog(CategoryChannelsPage.this);
			}
		}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mChannels directly, the same list the adapter shows.
		ChannelHelper.openChannelDetailPage(CategoryChannelsPage.this, mChannels.get(position), "category");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_btn:
			finish();
			break;
		case R.id.title:
			// the grid view is only known after the first page has loaded
			if (mGridView != null) {
				mGridView.setSelection(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		// The page TAG doubles as the name reported to statistics.
		return TAG;
	}
}
