/*
 * Shows one search tab: it loads paged results for its tagName through SearchAction into a
 * pull-to-refresh list, appending FeedVideo and FeedChannel items to the datas list that
 * SearchTabListAdapter displays. An inline Player reports its events back here to switch
 * orientation, show or hide the draggable YoutubeLayout and animate list cards. pageIndex,
 * isFeedLoading and datas are changed in runnables posted to mHandler; isFeedLoading blocks
 * overlapping requests, and a request that finishes after pageIndex was reset reissues itself. On
 * pause, the ids of stored videos are reloaded on a pool thread and the list redrawn.
 */
package com.rallezo.pocketplayer.pages.search;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.common.util.YoutubeLayout;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchTab extends BaseFragment implements View.OnClickListener,
		PlayerEventListener {

	static String TAG = "SearchTab";
	private Activity mContext;
	private ListView mListView;
	private TextView mFeedUpdateNum;
	private TextView mEmptyView;
	private View mListFooterView;
	/**
	 * Bound to the thread that creates the fragment; callback work is posted here to reach list
	 * and views on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Next page to request; pull-to-refresh resets it to 0 and it advances only when a response
	 * contains videos.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Backing list shared with the adapter; each page appends its videos, then its channels.
	 */
	private LinkedList<BaseData> datas = new LinkedList<BaseData>();
	public Player mFeedPlayer;
	private SearchTabListAdapter searchListAdapter;
	public ImageView animationBg = null;
	private View mFooterProgressBar;
	private AlertDialogImpl impl2;
	/**
	 * True from the moment a request is posted until its finish or fail runnable runs; loadFeeds
	 * returns early while set.
	 */
	private boolean isFeedLoading = false;
	private PullToRefreshListView mPullRefreshListView;
	private String tagName;

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	/**
	 * Used when the system re-creates the tab; the keyword comes back from the arguments.
	 */
	public SearchTab() {
	}

	/**
	 * Also stores the name in the arguments, so an instance recreated through the empty
	 * constructor gets it back in onCreateView.
	 */
	public SearchTab(String tagName) {
		this.tagName = tagName;
		Bundle args = new Bundle();
		args.putString("tagName", tagName);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tagName = getArguments().getString("tagName");
		View v = inflater.inflate(R.layout.tab_me, container, false);
		animationBg = (ImageView) v.findViewById(R.id.animation_iv);
		mFeedUpdateNum = (TextView) v.findViewById(R.id.updateNum);
		mEmptyView = (TextView) v.findViewById(R.id.empty);
		mFeedPlayer = (Player) v.findViewById(R.id.viewHeader);
		// mContext is set in onAttach, which runs before onCreateView.
		mFeedPlayer.setActivity(mContext, false);
		mFeedPlayer.setPlayerEventListener(this);
		youtubeLayout = (YoutubeLayout) v.findViewById(R.id.youtubeLayout);
		youtubeLayout
				.setYoutubeListener(new YoutubeLayout.YoutubeLayoutlistener() {
					@Override
					public void onChanging(View dragView, int left, int top) {
						// Player controls are hidden while the container is being dragged.
						if (mFeedPlayer.isShown()) {
							mFeedPlayer.hideMediaController();
							mFeedPlayer.hideLockedView();
						}
					}

				});
		// Stays hidden until onPlayerShown makes it visible.
		youtubeLayout.setVisibility(View.GONE);
		initListView(v, inflater);
		return v;
	}

	YoutubeLayout youtubeLayout;

	public void initListView(View v, LayoutInflater inflater) {
		searchListAdapter = new SearchTabListAdapter(getActivity(), this,
				datas, mFeedPlayer);
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);
		// Pull only from the top; later pages come from the last-item listener instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// 加载下一页
						loadFeeds();
					}
				});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// If a load is running, loadFeeds returns at once; the running request
						// then sees the changed pageIndex when it ends and loads page 0.
						pageIndex = 0;
						loadFeeds();
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();

		mListFooterView = inflater.inflate(
				R.layout.tab_me_feed_load_more_view, null);
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		mListView.addFooterView(mListFooterView);
		mFooterProgressBar = mListFooterView
				.findViewById(R.id.loading_progress_bar);
		mListView.setAdapter(searchListAdapter);
		registerForContextMenu(mListView);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setDrawSelectorOnTop(false);

		// The first load runs just after the view is returned, ahead of other queued messages.
		mHandler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				loadFeeds();
			}
		});
	}

	private void loadFeeds() {
		if (isFeedLoading) {
			return;
		}
		// Only later pages are stopped when offline; page 0 is always sent so a refresh still
		// reaches the action.
		if (pageIndex != 0
				&& !NetworkStatus.isNetworkAvailable(mContext)) {
			ToastUtil.showShort(mContext,R.string.common_network_not_available);
			mPullRefreshListView.onRefreshComplete();
			return;
		}
		isFeedLoading = true;
		// Remembers which page this request is for, to compare with pageIndex when the response
		// arrives.
		final int requestIndex = pageIndex;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key_word", tagName);
		params.put("pageIndex", pageIndex);
		ActionController.post(
				ApplicationManager.getInstance().getAppContext(),
				SearchAction.class, params,
				new SearchAction.ISearchActionListener() {

					@Override
					public void onFinish(final SearchResult searchResult,final String keyWord) {
						DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
						// Ids of every saved play history entry go to the adapter so it can mark
						// videos already played.
						List<PlayerHistory> phs = db
								.queryForAll(PlayerHistory.class);
						List<String> historyIds = new ArrayList<String>();
						for (PlayerHistory ph : phs) {
							historyIds.add(ph.getId());
						}
						searchListAdapter.setHistoryIds(historyIds);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								isFeedLoading = false;
								// A reset of pageIndex while this request ran makes its result
								// stale: it is dropped and the new page requested. Example: page 2
								// in flight, user pulls to refresh, pageIndex 0; on finish 2 != 0,
								// so page 0 is loaded.
								if (requestIndex != pageIndex) {
									loadFeeds();
									return;
								}
								// A first-page result replaces the list; later pages append.
								if (pageIndex == 0) {
									datas.clear();
								}
								List<FeedVideo> list = searchResult.getVideos();
								// An empty video list leaves pageIndex as is, so reaching the end
								// again re-requests the same page.
								if (list != null && !list.isEmpty()) {
									pageIndex++;
									datas.addAll(list);
								}
								List<FeedChannel> lv = searchResult.getChannles();
								// Channels are appended whenever a page returns them, after that
								// page's videos.
								if(lv != null&&!lv.isEmpty()){
									datas.addAll(lv);
								}
								if(mEmptyView != null){
									mListView.setEmptyView(mEmptyView);
								}
								mPullRefreshListView.onRefreshComplete();
								searchListAdapter.notifyDataSetChanged();
								mFooterProgressBar.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onStart() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Any exception while setting the label or footer is printed and
								// ignored.
								try {
									String label = DateUtils.formatDateTime(
											getActivity(), System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
									mPullRefreshListView
											.getLoadingLayoutProxy()
											.setLastUpdatedLabel(label);
									mFooterProgressBar.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onFail(int msgStringId, String errCode,
							final String errorMsg, String module, String method) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								isFeedLoading = false;
								// The same stale-page check as in onFinish, so a failed old
								// request also restarts the load for the reset page.
								if (requestIndex != pageIndex) {
									loadFeeds();
									return;
								}
								mPullRefreshListView.onRefreshComplete();
								mFooterProgressBar.setVisibility(View.GONE);
								ToastUtil.showShort(getActivity(), errorMsg);
							}
						});
					}
				}, true);
	}

	@Override
	public void onPause() {
		// Download ids are refreshed before the player is paused.
		loadDonwload();
		if (mFeedPlayer != null && mFeedPlayer.isShown()) {
			mFeedPlayer.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFeedPlayer != null && mFeedPlayer.isShown()) {
			mFeedPlayer.resume();
		}
	}

	/**
	 * 重新加载正在下载的视频
	 */
	private void loadDonwload() {
		if (searchListAdapter != null) {
			// Reads all stored FeedVideo rows on a pool thread, then passes only the change notice
			// to mHandler.
			mThreadPools.execute(new Runnable() {

				@Override
				public void run() {
					DbHelper<FeedVideo, String> videoHelper = new DbHelper<FeedVideo, String>();
					List<FeedVideo> vs = videoHelper
							.queryForAll(FeedVideo.class);
					final List<String> downloadIds = new ArrayList<String>();
					if (vs != null && !vs.isEmpty()) {
						for (FeedVideo fv : vs) {
							downloadIds.add(fv.getId());
						}
					}
					// The adapter gets the new id list on the pool thread; the redraw happens
					// later on the handler's thread.
					searchListAdapter.updateDownloadList(downloadIds);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							searchListAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	private void refreshFeed() {
		HHApplication app = (HHApplication) getActivity().getApplication();
		// Runs only when the application's new-feed counter is positive and this tab is visible:
		// it clears the counter, scrolls to the top, shows the refresh header and reloads page 0.
		if (app.hasNewFeedCount > 0 && isVisible()) {
			app.hasNewFeedCount = 0;
			mListView.setSelection(0);
			mPullRefreshListView.setRefreshing(false);
			pageIndex = 0;
			loadFeeds();
		}
	}

	@Override
	public void onFullScreen() {
		// Landscape makes SearchResultPage's onConfigurationChanged hide its title bar and
		// indicator and stop paging.
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		StatisticsYoumentEvent.onEvent(mContext, "feed_player_full_screen");
	}

	@Override
	public void onMiniPlayer() {
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		StatisticsYoumentEvent.onEvent(mContext, "feed_player_normal_size");
	}

	@Override
	public void onPlayerHiden(FeedVideo video) {
		// Hiding the player hides its container, returns to portrait and lets the adapter animate
		// the card for that video.
		youtubeLayout.setVisibility(View.GONE);

		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		searchListAdapter.changeCardSizeAnimate(video);
	}

	@Override
	public void onPrepare(FeedVideo mVideo) {
		// Each prepared video is counted as played by its id.
		ApplicationManager.getInstance().addFeedPlayedNum(mVideo.getId());
	}

	@Override
	public void onComplete(FeedVideo video) {
		youtubeLayout.setVisibility(View.GONE);
		searchListAdapter.changeCardSizeAnimate(video);
	}

	@Override
	public void onPlayerShown(FeedVideo video) {
		try {
			youtubeLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownload(FeedVideo mcFeedVideo) {
		// Without a video there is nothing to download, so only a message is shown.
		if (mcFeedVideo != null) {
			DownloadUtil.download(mContext, mcFeedVideo);
		} else {
			ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
		}
	}

	@Override
	public void onError(FeedVideo mVideo) {
		// Posted to mHandler so the container is hidden on the handler's thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				youtubeLayout.setVisibility(View.GONE);
			}
		});
	}
}
