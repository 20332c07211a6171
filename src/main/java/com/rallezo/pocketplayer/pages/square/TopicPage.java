/*
 * Lists topics ten at a time in a pull-to-refresh list and opens TopicDetailPage for the tapped
 * topic. mPageIndex drives paging: pull-down resets it to zero, pull-up advances it, and loadData
 * turns it into skip and limit for SquareTopicChannelAction. Results are applied through mHandler.
 * Page zero replaces the list and later pages append to it. A short page turns off pull-up, and a
 * failed request steps mPageIndex back so the next pull asks for the same page.
 */
package com.rallezo.pocketplayer.pages.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.SquareTopicChannelAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广场专题界面
 */
public class TopicPage extends BasePage implements View.OnClickListener,
		AdapterView.OnItemClickListener{
	private String TAG = "TopicPage";
	
	private Button mLeftBtn;
	private TextView mTitle;
	private ImageButton mLeftImageBtn;
	private Button mRightBtn;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private List<FeedTopic> mTopics = new ArrayList<FeedTopic>();
	private TopicPullListViewAdapter  mTopicAdapter;
	/**
	 * Zero-based page of the latest request. It starts at 0 for the first load from onCreate.
	 */
	private int mPageIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_page);
		initView();
		loadData();
	}
	
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.topci_pull_to_refresh_listview);
		mLeftBtn = (Button) this.findViewById(R.id.left_btn);
		mTitle = (TextView) this.findViewById(R.id.title);
		mLeftImageBtn = (ImageButton) this.findViewById(R.id.left_image_btn);
		mRightBtn = (Button) this.findViewById(R.id.right_btn);
		mLeftBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setVisibility(View.INVISIBLE);
		mLeftImageBtn.setVisibility(View.VISIBLE);
		mLeftImageBtn.setOnClickListener(this);
		mTitle.setText(getString(R.string.new_topic));
		mListView = mPullToRefreshListView.getRefreshableView();
		
		// Both directions start enabled. onFinished narrows this to pull-down once a short page
		// arrives.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 去顶部刷新的方法
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex = 0;
				loadData();
			}

			// 加载更多的方法
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request, and onFail undoes it if the request fails.
				mPageIndex++;
				loadData();
			}
		});
	}
	
	private void loadData(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Ten items per page, so page 2 gives skip 20 and limit 10. Both values are sent as
		// strings.
		int skip = mPageIndex * 10 + 0;
		map.put("skip", "" + skip);
		map.put("limit", "10");
		ActionController.post(getApplicationContext(), SquareTopicChannelAction.class, map,
				new SquareTopicChannelAction.ISquareTopicResultListener() {

					@Override
					public void onStart() {
						showCustomProgressDialog(TopicPage.this);	
					}

					@Override
					public void onFinished(final List<FeedTopic> baseDatas) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null or empty result leaves the list unchanged, but the mode
								// is still updated and the refresh ended below.
								if(baseDatas != null && baseDatas.size() > 0){
									// Page zero replaces the list and builds a new adapter. The
									// item click listener is set only here, so rows are not
									// clickable before the first non-empty result.
									if (mPageIndex == 0) {
										mTopics.clear();
										mTopics.addAll(baseDatas);
										mTopicAdapter = new TopicPullListViewAdapter(getApplicationContext(), mTopics);
										mListView.setAdapter(mTopicAdapter);
										mListView.setOnItemClickListener(TopicPage.this);
									} else {
										// Later pages append to the list the adapter already
										// holds, so notifyDataSetChanged is enough.
										mTopics.addAll(baseDatas);
										mTopicAdapter.notifyDataSetChanged();
									}
								}
								// a full page means more may follow
								if (baseDatas != null && baseDatas.size() >= 10) {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}		
								hiddenCustomProgressDialog(TopicPage.this);
								mPullToRefreshListView.onRefreshComplete();
							}
						});
					}

					@Override
					public void onFail(int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showToast("网络有问题，请检查网络");
								// Steps back so a retry asks for the page that failed. Page zero
								// never goes negative.
								if (mPageIndex > 0) {
									mPageIndex--;
								}
								mPullToRefreshListView.onRefreshComplete();
								hiddenCustomProgressDialog(TopicPage.this);
							}
						});
					}
				}, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title:
			mListView.setSelection(0);
			break;
		case R.id.left_image_btn:
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clears a progress dialog left showing if the page stops mid-request.
		hiddenCustomProgressDialog(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StatisticsYoumentEvent.onEvent(this, "topics_click_topic_count");
		Intent intent = new Intent(this, TopicDetailPage.class);
		// The list header takes the first position, so the topic index is one less than the
		// clicked position.
		intent.putExtra(TopicDetailPage.FEEDTOPIC_KEY,mTopics.get(position-1));
		startActivity(intent);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
