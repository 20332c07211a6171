/*
 * Provides a pull-to-refresh grid of a channel's videos, loaded a page at a time through
 * ChannelResourceAction, for subclasses that only decide what happens when an item is tapped.
 * Subclasses set mChannelId, mCategoryType, mChannelDetail and mIsDownload before the view is
 * built, because initViews hands the last two to the adapter and initData sends the channel id.
 * Pulling down resets the page index and reloads, and pulling up requests the next page; each
 * response is applied on mHandler, where it either replaces or extends mVideos, which the adapter
 * shares.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.action.ChannelResourceAction;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class ChannelDetailShortVideoBaseTab extends BaseTabFragment implements
        AdapterView.OnItemClickListener {

    protected String mChannelId;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    /**
     * The adapter receives this same list, so changes here show after notifyDataSetChanged.
     */
    private LinkedList<VideoResource> mVideos = new LinkedList<VideoResource>();
    protected ShortVideoGridAdapter mAdapter;
    protected int mCategoryType;
    protected ChannelDetail mChannelDetail;
	protected boolean mIsDownload;
	/**
	 * Zero-based number of the next page to request; it grows only on a successful response.
	 */
	private int pageIndex = 0;
    private int pageSize = 20;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void initViews(View v) {
        mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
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
        // A 20-pixel bottom padding, with clipToPadding, keeps the last row clear of the grid's
        // bottom edge.
        mGridView.setPadding(0, 0, 0, 20);
        mGridView.setClipToPadding(true);
        // mCategoryType and mIsDownload are read here, so they must already be set by the time
        // initViews runs.
        mAdapter = new ShortVideoGridAdapter(mContext, mVideos, mCategoryType, mIsDownload);
		mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }


    @Override
    public void initData() {

        HashMap<String, Object> params = new HashMap<String, Object>(3);
        params.put("channelId", mChannelId);
        // Offset-based paging: for example, pageIndex 2 with pageSize 20 requests start 40 and
        // limit 20.
        params.put("start", (pageIndex * pageSize));
        params.put("limit", pageSize);
        ActionController.post(mContext, ChannelResourceAction.class, params,
                new ChannelResourceAction.IChannelResourceListener() {

                    @Override
                    public void onFail(final int msgStringId, String errCode, String getmErrorMsg,
                            String getmModule, String getmMethod) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A message id of 0 or less means there is no text to toast; the
                                // empty view still tells the user to pull down again.
                                if (msgStringId > 0) {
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

                    @Override
                    public void onFinish(final List<VideoResource> videos) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A first-page response replaces the list and turns pull-up
                                // loading back on.
                                if(pageIndex == 0){
                                	mVideos.clear();
                                	mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // A short or null page means no more data, so only pull-down
                                // refresh stays available; for example, 20 items keep BOTH, while
                                // 7 items switch the mode to PULL_FROM_START.
                                if(videos == null || videos.size()<pageSize){
                                	mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                // The index advances even on a short page, but pull-up is then
                                // off, so the next request comes from pull-down, which resets it
                                // to 0.
                                pageIndex++;
                                if (videos != null)
                                    mVideos.addAll(videos);
                                mPullRefreshGridView.onRefreshComplete();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onRequestStart() {

                    }
                }, true);
    }

}
