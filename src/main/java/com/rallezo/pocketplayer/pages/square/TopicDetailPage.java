/*
 * Shows the items of one topic in a pull-to-refresh list and opens the channel or video a user
 * taps. The page reads the FeedTopic from its starting Intent, titles itself with it, then asks
 * SquareTopicDetailChannelAction for that topic's items by id. Results come back through a
 * listener and are applied through mHandler, replacing the whole list on each load. Pull-down
 * re-runs the same request, and there is no paging.
 */
package com.rallezo.pocketplayer.pages.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.SquareTopicDetailChannelAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.entitys.category.FeedTopicDetail;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广场专题详情界面
 */
public class TopicDetailPage extends BasePage implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String TAG = "TopicDetailPage";

	private Button mLeftBtn;
	private TextView mTitle;
	private ImageButton mLeftImageBtn;
	private Button mRightBtn;

	private PullToRefreshListView mPullToRefreshListView;

	private ListView mListView;
	/**
	 * Backing list handed to the adapter; each load clears and refills it rather than appending.
	 */
	private List<FeedTopicDetail> mDetails = new ArrayList<FeedTopicDetail>();
	private TopicDetailPullListViewAdapter mTopicDetailAdapter;

	/**
	 * Set in onCreate from the Intent extra, and read by both initView and loadData, so the page
	 * must be started with a FeedTopic under FEEDTOPIC_KEY, as TopicPage does.
	 */
	private FeedTopic mFeedTopic;

	/**
	 * Intent extra key shared with TopicPage, which puts the tapped FeedTopic under it.
	 */
	public final static String FEEDTOPIC_KEY = "feedTopic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_page);
		Intent intent = this.getIntent();
		mFeedTopic = (FeedTopic) intent.getSerializableExtra(FEEDTOPIC_KEY);
		initView();
		loadData();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.topci_detail_pull_to_refresh_listview);
		mLeftBtn = (Button) this.findViewById(R.id.left_btn);
		mTitle = (TextView) this.findViewById(R.id.title);
		mLeftImageBtn = (ImageButton) this.findViewById(R.id.left_image_btn);
		mRightBtn = (Button) this.findViewById(R.id.right_btn);
		// INVISIBLE keeps the space of the two text buttons in the header. Only the image button
		// is wired, and it closes the page.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setVisibility(View.INVISIBLE);
		mLeftImageBtn.setVisibility(View.VISIBLE);
		mLeftImageBtn.setOnClickListener(this);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setText(mFeedTopic.getTitle().trim());
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);

		// Pull from the start only, because the detail request carries no skip or limit and so
		// there is nothing more to fetch from the bottom.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// 去顶部刷新的方法
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData();
					}

				});
	}

	private void loadData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("topicId", mFeedTopic.getId());

		// The topic id is the only request parameter. The listener below reports the start,
		// success and failure of the call.
		ActionController.post(getApplicationContext(), SquareTopicDetailChannelAction.class, map,
				new SquareTopicDetailChannelAction.ISquareTopicDetailResultListener() {

					@Override
					public void onStart() {
						showCustomProgressDialog(TopicDetailPage.this);
					}

					@Override
					public void onFinished(final List<FeedTopicDetail> details) {
						// List and adapter changes are posted through mHandler, so they run on the
						// handler's thread whatever thread delivers the callback.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mDetails.clear();
								mDetails.addAll(details);
								// A new adapter is built on every load, so a refresh rebuilds the
								// list from its first row.
								mTopicDetailAdapter = new TopicDetailPullListViewAdapter(
										getApplicationContext(), mDetails);
								mListView.setAdapter(mTopicDetailAdapter);
								mTopicDetailAdapter.notifyDataSetChanged();
								// Ends the pull gesture; without this the header would stay in its
								// refreshing state after a pull-down.
								mPullToRefreshListView.onRefreshComplete();
							}
						});
						hiddenCustomProgressDialog(TopicDetailPage.this);
					}

					@Override
					public void onFail(int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// On failure the rows already shown stay as they were. Only a
								// toast is shown and the pull state is ended.
								showToast("网络有问题，请检查网络");
								mPullToRefreshListView.onRefreshComplete();

							}
						});
						hiddenCustomProgressDialog(TopicDetailPage.this);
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
		// Hides a progress dialog still showing from onStart when the page stops before the
		// request ends.
		hiddenCustomProgressDialog(this);
	}

	/**
	 * Rows of type "channel" open their FeedChannel. Every other type is treated as a video, and
	 * its FeedVideo goes to the same helper. Both pass "topic" as the source, and each branch
	 * first logs its own statistics event.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the pull-to-refresh header
		FeedTopicDetail topicDetail = mDetails.get(position - 1);
		if (topicDetail != null) {
			if ("channel".equals(topicDetail.getType())) {
				StatisticsYoumentEvent.onEvent(this, "topic_into_channel_count");
				ChannelHelper.openChannelDetailPage(this, topicDetail.getChannel(), "topic");
			} else {
				StatisticsYoumentEvent.onEvent(this, "topic_into_video_count");
				FeedVideo feedVideo = topicDetail.getResource();
				ChannelHelper.openChannelDetailPage(this, feedVideo, "topic");
			}
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

}
