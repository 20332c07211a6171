/*
 * Screen that lists the channels of one category in a pull-to-refresh list and loads further pages
 * as the user scrolls. initView reads the category id and title from the launching Intent before
 * the first loadData call. loadData posts FeedChannelByCategoryAction with an offset derived from
 * mPageIndex. The result Runnable appends to mFeedChannels, which the adapter shares, or replaces
 * its contents on page 0. Pulling down resets the page index and reloads, reaching the last row
 * fetches the next page unless a load is running, and tapping a row opens that channel's detail
 * page.
 */
package com.rallezo.pocketplayer.pages.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction.IChannelsByCategoryListener;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChannelListPage extends BaseFragmentPage implements OnItemClickListener, OnClickListener{
	
	/**
	 * Intent extra keys that supply this page's title and category id.
	 */
	public static final String CATEGORY_NAME_KEY = "category_name_key";
	public static final String CATEGORY_ID_KEY = "category_id_key";
	
	private String TAG = "CategoryChannelListPage";
	
	private PullToRefreshListView mChanelListView;
	private ListView mListView;
	private TextView mTitle;
	
	private CategoryChannelListAdapter mAdapter;
	private List<FeedChannel> mFeedChannels = new ArrayList<FeedChannel>();
	
	private String mCategoryId;
	
	/**
	 * Keeps the last-item trigger from starting a second load. It is set when a request starts and
	 * cleared only by the callbacks of the latest request.
	 */
	private boolean isLoading = false;
	/**
	 * Number of pages already appended; 0 means the next successful response replaces the list.
	 */
	private int mPageIndex = 0;
	/**
	 * Number of the latest request. Responses to earlier requests are ignored.
	 */
	private int mRequestSeq = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_channels);
		initView();
		
		loadData();
	}
	
	private synchronized void loadData() {
		isLoading = true;
		// Each call takes a new number that its callbacks compare against. If a refresh starts
		// while a page load is pending, the older reply is dropped: load 3 is in flight, the
		// refresh takes 4, and the reply to 3 sees 3 != 4 and returns.
		final int requestSeq = ++mRequestSeq;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryid_key", mCategoryId);
		// Pages start 18 channels apart, so mPageIndex 2 requests start 36.
		params.put("start", mPageIndex * 18);
		
		ActionController.post(this, FeedChannelByCategoryAction.class, params, new IChannelsByCategoryListener() {
			
			@Override
			public void onStart() {
				showCustomProgressDialog(CategoryChannelListPage.this);
			}
			
			@Override
			public void onFinish(final List<FeedChannel> channels) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if(requestSeq != mRequestSeq) {
							return;
						}
						isLoading = false;
						// An empty or null page leaves both the list and the index unchanged, so
						// reaching the end again requests the same offset.
						if(channels != null && !channels.isEmpty()) {
							
							// On a refresh the old rows are dropped only once new data has
							// arrived, so a refresh that fails keeps the previous list.
							if(mPageIndex == 0) {
								mFeedChannels.clear();
							}
							mPageIndex++;
							mFeedChannels.addAll(channels);
							mAdapter.notifyDataSetChanged();
						}
						
						// Runs for every accepted response, ending the pull indicator whether or
						// not any rows were added.
						mChanelListView.onRefreshComplete();
						
					}
				});
				hiddenCustomProgressDialog(CategoryChannelListPage.this);
			}
			
			@Override
			public void onFail(int msgStringId, String errCode, String getmErrorMsg,
					String getmModule, String getmMethod) {
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showToast(msgStringId);
					}
				});
				if(requestSeq == mRequestSeq) {
					isLoading = false;
				}
				hiddenCustomProgressDialog(CategoryChannelListPage.this);
			}
		}, true);
	}

	private void initView() {
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_image_btn);
		mChanelListView = (PullToRefreshListView) findViewById(R.id.category_channel_list);
		mAdapter = new CategoryChannelListAdapter(this, mFeedChannels);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		
		mChanelListView.setMode(Mode.PULL_FROM_START);
		mChanelListView.setScrollingWhileRefreshingEnabled(true);
		mChanelListView.setLastItemVisibleCount(1);
		
		mChanelListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if(!isLoading) {
					loadData();
				}
			}
		});
		
		mChanelListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the index before loadData makes the request start at 0 and makes its
				// reply replace the list.
				mPageIndex = 0;
				Logger.e("", "---------");
				loadData();
				
			}
		});
		
		mListView = mChanelListView.getRefreshableView();
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setDrawSelectorOnTop(false);
		
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mTitle.setOnClickListener(this);
		
		Intent i = getIntent();
		String title = i.getStringExtra(CATEGORY_NAME_KEY);
		mTitle.setText(title);
		// Must be set here, before onCreate calls loadData, or the first request would carry a
		// null category id.
		mCategoryId = i.getStringExtra(CATEGORY_ID_KEY);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions here run one ahead of adapter indices, so position 0 is skipped and
		// position 3 opens adapter item 2.
		if(position >= 1) {
			try {
				FeedChannel channel = mAdapter.getItem(position - 1);
				if(channel != null) {
					ChannelHelper.openChannelDetailPage(this, channel, "categoryChannelList");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			// Tapping the title scrolls to the first row; the left image button closes the page.
			mListView.setSelection(0);
			break;

		case R.id.left_image_btn:
			finish();
			
		default:
			break;
		}
	}
	
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
