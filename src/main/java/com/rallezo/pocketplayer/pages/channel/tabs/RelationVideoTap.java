/*
 * Lists channels related to one channel in a single-column pull-to-refresh grid. initData posts
 * ChannelDetailRelationAction with the channel id. Its callbacks run through mHandler, replace the
 * whole list and attach a fresh adapter. A click opens the chosen channel's detail page. The
 * callbacks use the views found in initViews, so that method must have run before a response
 * arrives.
 */
package com.rallezo.pocketplayer.pages.channel.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailRelationAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.RelationVideoAdapter;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationVideoTap extends BaseTabFragment implements AdapterView.OnItemClickListener {
	private FeedChannel mChannel;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private RelationVideoAdapter mRelationVideoAdapter;
	private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();

	/**
	 * The channel is kept only in a field; the arguments bundle carries just the layout id.
	 */
	public static RelationVideoTap newInstance(FeedChannel mChannel, Context context){
		RelationVideoTap instance = new RelationVideoTap();
		Bundle bundle = new Bundle();
		bundle.putInt("layoutResource", R.layout.channel_detail_page_relation_videos_tab);
		instance.mChannel =  mChannel;
		instance.setArguments(bundle);
		instance.setTitle(context.getString(R.string.channeldetail_relation_movie));
		return instance;
	}
	
	@Override
	public void initData() {
		super.initData();
		Map<String, Object> map = new HashMap<String, Object>();
		// The id is sent as a string under the action's CHANNEL_ID key; no start or limit is sent,
		// so each result replaces the list rather than extending it.
		map.put(ChannelDetailRelationAction.CHANNEL_ID, String.valueOf(mChannel.getChannelId()));
		ActionController.post(mContext, ChannelDetailRelationAction.class,
				map, new ChannelDetailRelationAction.ChannelDetailRelationListener() {

					@Override
					public void onFail(final int msgStringId,String errCode, String getmErrorMsg, String getmModule,
									   String getmMethod) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// An id of zero or less means there is no message to show; the
								// spinner is stopped either way and a centered text view becomes
								// the empty state.
								if (msgStringId > 0){
									ToastUtil.showShort(mContext, msgStringId);
								}
								mPullToRefreshGridView.onRefreshComplete();
								TextView tv = new TextView(mContext);
								tv.setGravity(Gravity.CENTER);
								tv.setText("暂未获取到数据，请下拉重试！");
								mPullToRefreshGridView.setEmptyView(tv);
							}
						});
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(final List<FeedChannel> channels) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Clearing before addAll makes each response replace the list; a
								// new adapter is built and set each time, and onItemClick reads
								// from that latest adapter.
								mChannels.clear();
								mPullToRefreshGridView.onRefreshComplete();
								mChannels.addAll(channels);
								mRelationVideoAdapter = new RelationVideoAdapter(mContext, mChannels);
								mGridView.setAdapter(mRelationVideoAdapter);
								mRelationVideoAdapter.notifyDataSetChanged();
							}
						});
					}
				}, true);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		mPullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
		// Only pull-down reloads; pull-up is left empty because the list is not paged.
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
			
		});
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setClipToPadding(true);
		mGridView.setVerticalSpacing(0);
		mGridView.setNumColumns(1);
		mGridView.setPadding(0, 0, 0, 0);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is cast to FeedChannel and opened with the source tag "subscrib".
		FeedChannel channel = (FeedChannel) mRelationVideoAdapter.getItem(position);
		ChannelHelper.openChannelDetailPage(mContext, channel, "subscrib");
	}
	
}
