/*
 * Shows a channel's videos in a pull-to-refresh grid and loads them page by page through
 * ChannelResourceAction. initViews chooses the adapter and layout from the channel's video class.
 * initData requests one page and, on the handler thread, appends it to mVideos, the same list the
 * adapter was built on. Pulling down restarts from the first page and pulling up fetches the next
 * one. Clicks either toggle download selection or play the video, and willPlay marks and scrolls
 * to the playing item.
 */
package com.rallezo.pocketplayer.pages.channel.tabs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.ChannelResourceAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.ChannelVideoGridAdapter;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.ChannelVideoListAdapter;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.TabChannelDetailBaseAdapter;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelVideoListTab extends BaseTabFragment implements AdapterView.OnItemClickListener{

	/**
	 * Shared with the adapter, which is constructed on this list; results are added here in place,
	 * so notifyDataSetChanged is enough to redraw the grid.
	 */
	public List<FeedVideo> mVideos = new ArrayList<FeedVideo>();
	/**
	 * Zero-based index of the next page to request; it moves forward after every onFinish, even
	 * one with a null list, so with pageSize 20 the third request asks for start 40.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	public TabChannelDetailBaseAdapter mAdapter;
	public GridView mGridView;
	private FeedChannel mChannel;
	private PullToRefreshGridView mPullRefreshGridView;

	private ChannelDetailsPage mDetailPage;
	private TabChannelDetailBaseAdapter.Model mModel;

	/**
	 * Channel, page and model are kept only in fields, and the arguments bundle carries just the
	 * layout id; initViews and initData do nothing while mChannel is null.
	 */
	public static ChannelVideoListTab newInstance(FeedChannel channle, ChannelDetailsPage ddetailPage, TabChannelDetailBaseAdapter.Model model) {
		final ChannelVideoListTab instance = new ChannelVideoListTab();
		final Bundle args = new Bundle();
		args.putInt("layoutResource", R.layout.channel_detail_page_videos_tab);
		instance.mChannel = channle;
		instance.mDetailPage = ddetailPage;
		instance.mModel = model;
		instance.setArguments(args);
		instance.setTitle(ddetailPage.getString(R.string.channeldetail_video_list_tab_name));
		return instance;
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		if (mChannel != null) {
			VideoClass mVideoClass = mChannel.getVideoClassEmun();
			mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
			mGridView  = mPullRefreshGridView.getRefreshableView();
			mGridView.setOnItemClickListener(this);
			// Pull-down resets to page zero so the next result replaces the list; pull-up keeps
			// the current index and appends the following page.
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					pageIndex = 0;
					initData();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					initData();
				}

			});
			mGridView.setClipToPadding(true);
			// TV channels get a five-column grid with top padding and spacing; every other class
			// gets a single-column list with no padding.
			if (mVideoClass == VideoClass.TV) {
				mAdapter = new ChannelVideoGridAdapter(mVideos, mDetailPage);
				int padingTop = Tools.dip2px(mDetailPage, 10.0F);
				mGridView.setPadding(0, padingTop, 0, 0);
				mGridView.setNumColumns(5);
				// 设置行列间距
				mGridView.setVerticalSpacing(Tools.dip2px(mDetailPage, 20.0F));
				mGridView.setHorizontalSpacing(Tools.dip2px(mDetailPage, 15.0F));
			} else {
				mAdapter = new ChannelVideoListAdapter(mVideos, mDetailPage);
				mGridView.setHorizontalSpacing(Tools.dip2px(mDetailPage, 10.0F));
				mGridView.setVerticalSpacing(0);
				mGridView.setNumColumns(1);
				
				mGridView.setPadding(0, 0, 0, 0);
			}
			if (mModel == TabChannelDetailBaseAdapter.Model.DOWNLOAD) {
				mAdapter.switchModel(mModel);
			}
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
		}
	}

	@Override
	public void initData() {
		super.initData();
		if (mChannel != null) {
			HashMap<String, Object> params = new HashMap<String, Object>(3);
			params.put("channelId", String.valueOf(mChannel.getChannelId()));
			params.put("start", pageIndex * pageSize);
			params.put("limit", pageSize);
			// The request carries the channel id as a string, plus start = pageIndex * pageSize
			// and limit = pageSize, so pageIndex 1 asks for items 20 to 39.
			ActionController.post(mContext, ChannelResourceAction.class, params,
					new ChannelResourceAction.IChannelResourceListener() {

						@Override
						public void onRequestStart(){
						}

						@Override
						public void onFinish(final List<FeedVideo> webVideos) {
							// All list and view changes are posted to mHandler rather than made
							// inside the callback.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// A first-page result clears the old items and re-enables
									// pull-up, which an earlier short page may have turned off.
									if (pageIndex == 0){
										mVideos.clear();
										mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
									}
                                    pageIndex++;
									if (webVideos != null) {
										// a short page means there is nothing more to load
										if (webVideos.size() < pageSize) {
											mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
										for (FeedVideo v : webVideos) {
											// Each video gets its owning channel attached before
											// it is shown, so later play or download calls can
											// reach it.
											v.setChannel(mChannel);
										}
										mVideos.addAll(webVideos);
										if (mVideos.size() > 0) {
											mDetailPage.setFirstViedo(mVideos.get(0));
										}
									}
									mPullRefreshGridView.onRefreshComplete();
									mAdapter.notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onFail(final int msgStringId, String string,String getmErrorMsg, String getmModule,
										   String getmMethod) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// An id of zero or less means there is no message resource, so
									// no toast is shown; the spinner is still stopped and a
									// centered text view becomes the empty state.
									if (msgStringId > 0){
										ToastUtil.showShort(mContext, msgStringId);
									}
									mPullRefreshGridView.onRefreshComplete();
									TextView tv = new TextView(mContext);
									tv.setGravity(Gravity.CENTER);
									tv.setText("暂未获取到数据，请下拉重试！");
									mPullRefreshGridView.setEmptyView(tv);
								}
							});
						}
					}, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FeedVideo video = mAdapter.getItem(position);
		if (video != null) {
			String videoId = video.getId();
			if (mChannel != null) {
				video.setChannel(mChannel);
			}
			// In DOWNLOAD model a click toggles the video id in the adapter's selection, and the
			// start button stays enabled while at least one id is selected; in any other model the
			// video is played.
			if (mAdapter.getModel() == TabChannelDetailBaseAdapter.Model.DOWNLOAD) {
				if (mAdapter.mSelectedIds.contains(videoId)) {
					mAdapter.mSelectedIds.remove(videoId);
				} else {
					mAdapter.mSelectedIds.add(videoId);
				}
				mAdapter.notifyDataSetChanged();
				mDetailPage.enableDownloadStartBtn(!mAdapter.mSelectedIds.isEmpty());
			} else {
				mDetailPage.palyVideo(video);
			}
		}
	}

	/**
	 * Nothing happens before initViews has created the adapter or while the list is empty; the
	 * scroll goes to the first entry whose id matches.
	 */
	public void willPlay(FeedVideo mVideo) {
		if (mAdapter != null && mVideo != null && mVideos != null && !mVideos.isEmpty()) {
			mAdapter.setCurPlayingVideoId(mVideo.getId());
			for (int i = 0; i < mVideos.size(); i++) {
				FeedVideo v = mVideos.get(i);
				if (v.getId().equals(mVideo.getId())) {
					mGridView.setSelection(i);
					break;
				}
			}
		}
	}

}
