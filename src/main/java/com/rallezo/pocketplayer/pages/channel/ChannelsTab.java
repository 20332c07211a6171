/*
 * Fragment for the channels tab that shows the user's subscribed channels in a grid. Position 0 is
 * an add-channel entry. Other items are either single FeedChannel objects or a List of collected
 * movies. loadMineSubscribed posts a CategoryChannelAction and hands the resulting channels to the
 * adapter on the UI thread. It is called after the view is created, on every onResume, and when
 * the tab is shown again; the isLoading flag drops calls made while a request is still running.
 * The host activity is cast to BaseTabsPage to show and hide the progress dialog.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction.ICategoryChannelReusltListener;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.CategoryHelper;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab Fragment 频道模块Tab
 * 
 */
public class ChannelsTab extends BaseFragment implements OnClickListener, OnItemClickListener {

	private MySubscribedItemAdapter mMineChannelAdapter;
	private GridView mMySubscribedGridView;
	private String TAG = "ChannelsTab";
	private TextView mEmptyView;
	/**
	 * Created with the fragment; used to run adapter updates and delayed refreshes on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set in onAttach and used both as the context and as a BaseTabsPage, so the host activity
	 * must be a BaseTabsPage.
	 */
	private Activity mContext;
	/**
	 * True from the post until onFail or onFinish(List) runs; while true, further load calls do
	 * nothing.
	 */
	private boolean isLoading = false;

	/**
	 * 创建新的Fragment
	 */
	static ChannelsTab newInstance(int resource) {
        ChannelsTab fragment = new ChannelsTab();

        Bundle args = new Bundle();
        args.putInt("layoutResource", resource);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tab_channels, container, false);
		
		mEmptyView = (TextView) v.findViewById(R.id.empty);
		mEmptyView.setOnClickListener(this);
		
		mMineChannelAdapter = new MySubscribedItemAdapter(mContext);
		mMySubscribedGridView = (GridView) v.findViewById(R.id.gridView);
		mMySubscribedGridView.setAdapter(mMineChannelAdapter);
		mMySubscribedGridView.setOnItemClickListener(this);
		// Posted so the first load runs after onCreateView has returned the view.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadMineSubscribed();
			}
		});
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the tab again calls onResume directly to reload the list. Hiding it only
		// dismisses any progress dialog.
		if (!hidden)
			onResume();
		else
			((BaseTabsPage) mContext).hiddenCustomProgressDialog(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMineSubscribed();
	};

	//加载已订阅频道
	private void loadMineSubscribed() {

		if (!isLoading) {
			isLoading = true;
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("action", 8);
			ActionController.post(mContext, CategoryChannelAction.class, params, new ICategoryChannelReusltListener() {

				@Override
				public void onStart() {
					// The dialog is shown only when the grid is empty, so reloading an existing
					// list gives no spinner.
					if (mMineChannelAdapter.getCount() <= 0) {
						((BaseTabsPage) mContext).showCustomProgressDialog(mContext);
					}
				}

				@Override
				public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
					// Clearing the flag lets the next onResume or tab switch try again.
					isLoading = false;
					((BaseTabsPage) mContext).hiddenCustomProgressDialog(mContext);
				}

				@Override
				public void onFinish(final List<FeedChannel> channels) {
					isLoading = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Passes the fresh channel list to the adapter's topHasUnReadNum on
							// the UI thread.
							mMineChannelAdapter.topHasUnReadNum(channels);
							((BaseTabsPage) mContext).hiddenCustomProgressDialog(mContext);
						}
					});
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onSubChannelStatus(int newsCount) {

				}

				@Override
				public void onSubOrUnSubFinish(FeedChannel channel) {

				}
			}, true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.empty:
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens the full category list for adding channels.
		if (position == 0) {
			StatisticsYoumentEvent.onEvent(mContext, "feed_click_add_channel_btn_count");
			CategoryHelper.openAllCategory(mContext, false);
		} else if(!(mMineChannelAdapter.getItem(position) instanceof FeedChannel)) {
			@SuppressWarnings("unchecked")
			List<FeedChannel> movies = (List<FeedChannel>) mMineChannelAdapter.getItem(position);
			if (movies.size() == 0) {
				ToastUtil.showShort(mContext, "您暂无收藏视频");
			} else {
				Intent intent = new Intent(getActivity(), CollectionChannelMoviesPage.class);
				Bundle bundle = new Bundle();
				// Each movie is stored under its index as the key ("0", "1", …), which is how
				// CollectionChannelMoviesPage reads them back.
				for (int i = 0; i < movies.size(); i++) {
					bundle.putSerializable(i + "", movies.get(i));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			FeedChannel channel = (FeedChannel) mMineChannelAdapter.getItem(position);
			if (channel != null) {
				// The unread count is cleared before the detail page opens. The grid is redrawn
				// 100 ms later so the cleared count shows.
				channel.setUnreadNum(0);
				ChannelHelper.openChannelDetailPage(mContext, channel, "subscrib");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMineChannelAdapter.notifyDataSetChanged();
					}
					}, 100);
			}
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
