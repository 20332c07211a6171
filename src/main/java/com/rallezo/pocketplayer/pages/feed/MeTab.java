/*
 * Shows a paged, pull-to-refresh list of feed videos with an inline player. Every load goes
 * through loadFeeds, which requests start = pageIndex * pageSize and merges the result on
 * mHandler's thread. pageIndex moves forward only when a non-empty page arrives. Broadcasts
 * registered in onAttach reload the list or shrink the player. The player's event callbacks show
 * or hide youtubeLayout, set the screen orientation and animate cards through FeedListAdapter,
 * which is built with the feeds list, the player, and history and download id lists read from the
 * local database.
 */
package com.rallezo.pocketplayer.pages.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.rallezo.pocketplayer.actions.me.FeedAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.common.util.YoutubeLayout;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的页面
 */
public class MeTab extends BaseFragment implements View.OnClickListener, PlayerEventListener{

	/**
	 * Player container; it is set GONE at creation and becomes visible only in onPlayerShown, and
	 * its drag callback hides the player's controls while it moves.
	 */
	YoutubeLayout youtubeLayout;
			
	private String TAG = "MeTab";
	
	private AlertDialogImpl impl2;

	private TextView mEmptyView;

	private TextView mFeedUpdateNum;

	private Handler mHandler = new Handler();

	private Activity mContext;

	private ListView mListView;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Count of non-empty pages merged so far; 0 means the next result replaces the list. After two
	 * full pages of 10, pageIndex is 2 and the next request asks for start 20.
	 */
	private int pageIndex = 0;

	private int pageSize = 10;

	private FeedListAdapter mFeedListAdapter;

	private LinkedList<FeedVideo> feeds = new LinkedList<FeedVideo>();
	
	private SubTabNewsReceiver mMySubTabNewsReceiver = new SubTabNewsReceiver();

	public ImageView animationBg = null;

	private View mFooterProgressBar;

	private View mListFooterView;

	/**
	 * Set before each request and cleared in the onFinish and onFail runnables; while true,
	 * loadFeeds returns at once, so repeated last-item or refresh events never stack requests.
	 */
	private boolean isFeedLoading = false;
	
	private Player mFeedPlayer;

	boolean isPlaying = false ;
	
	public MeTab() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_me, container, false);

		animationBg = (ImageView) v.findViewById(R.id.animation_iv);

		mFeedUpdateNum = (TextView) v.findViewById(R.id.updateNum);

		mEmptyView = (TextView) v.findViewById(R.id.empty);

		mFeedPlayer = (Player)v.findViewById(R.id.viewHeader);
		// mContext is assigned in onAttach, which runs before onCreateView, so it is already set
		// here.
		mFeedPlayer.setActivity(mContext,false);
		mFeedPlayer.setPlayerEventListener(this);

		youtubeLayout = (YoutubeLayout)v.findViewById(R.id.youtubeLayout);
		youtubeLayout.setYoutubeListener(new  YoutubeLayout.YoutubeLayoutlistener() {
			
			@Override
			public void onChanging(View dragView, int left, int top) {
				if (mFeedPlayer.isShown()) {
					mFeedPlayer.hideMediaController();
					mFeedPlayer.hideLockedView();
				}
			}
		});
		
		youtubeLayout.setVisibility(View.GONE);
		
		initListView(v, inflater);

		return v;
	}

	public void initListView(View v, LayoutInflater inflater) {
		mFeedListAdapter = new FeedListAdapter(mContext, this, feeds, mFeedPlayer);

		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);
		// Only the pull-down gesture is enabled; loading further pages comes from the
		// last-item-visible listener instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						loadFeeds();
					}
				});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Resetting to 0 makes the next result clear the list rather than append
						// to it.
						pageIndex = 0;
						loadFeeds();
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();

		mListFooterView = inflater.inflate(
				R.layout.tab_me_feed_load_more_view, null);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		mListView.addFooterView(mListFooterView);
		
		mFooterProgressBar = mListFooterView
				.findViewById(R.id.loading_progress_bar);
		
		mListView.setAdapter(mFeedListAdapter);
		
		registerForContextMenu(mListView);

		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setDrawSelectorOnTop(false);

		// Queued at the front so the first load runs as soon as the main looper is free after the
		// view is built.
		mHandler.postAtFrontOfQueue(new Runnable() {
			
			@Override
			public void run() {
				loadFeeds();
			}
		});
	}
	
	private void loadFeeds () {
		if (isFeedLoading) {
			return;
		}
		
		// The offline check applies only to later pages; a first-page request still goes out and
		// reports through onFail. onRefreshComplete stops any pull spinner left running.
		if (pageIndex != 0 && !NetworkStatus.isNetworkAvailable(mContext)) {
			ToastUtil.showShort(mContext, R.string.common_network_not_available);
			mPullRefreshListView.onRefreshComplete();
			return ;
		}
		
		isFeedLoading = true;
		// Captures the page this request was for. For example, page 2 is in flight when the user
		// pulls to refresh: pageIndex becomes 0 but loadFeeds returns early. When page 2 arrives,
		// 2 != 0, so the result is dropped and page 0 is requested.
		final int requestIndex = pageIndex;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Offset is in items, not pages: pageIndex 3 with pageSize 10 gives start 30 and limit 10.
		params.put("start", pageIndex * pageSize);
		params.put("limit", pageSize);

		ActionController.post(ApplicationManager.getInstance()
				.getAppContext(), FeedAction.class, params,
				new FeedAction.IFeedRequsetListener() {

					@Override
					public void onFinish(final List<FeedVideo> list,final int updateCount) {
						// Played-video ids are loaded from the database and handed to the adapter
						// before the UI update is posted, so the refreshed rows can mark played
						// items.
						List<String> historyIds = new ArrayList<String>();
						
						DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
						List<PlayerHistory> phs = db.queryForAll(PlayerHistory.class);
						
						for (PlayerHistory ph : phs) {
							historyIds.add(ph.getId());
						}
						
						mFeedListAdapter.setHistoryIds(historyIds);
						
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								isFeedLoading = false;
								// Stale response for a page that is no longer wanted; clearing
								// isFeedLoading first lets this reissue the request for the
								// current pageIndex.
								if (requestIndex != pageIndex) {
									loadFeeds();
									return;
								}
								if (pageIndex == 0) {
									feeds.clear();
								}
								// First-page handling: the cleared list is redrawn, the old count
								// label is hidden, a manual-refresh broadcast goes out, and the
								// new count from the server is shown.
								if (pageIndex == 0) {
									mFeedListAdapter.notifyDataSetChanged();
									mFeedUpdateNum.setVisibility(View.GONE);
									mContext.sendBroadcast(new Intent("com.rallezo.pocketplayer.intent.manual_refrush_feed"));
									showOrHidenFeedUpdateCountLabel(updateCount);
								}

								// pageIndex stays put on an empty or null page, so scrolling to
								// the end again re-requests the same offset.
								if (list != null && !list.isEmpty()) {
									pageIndex ++;
									feeds.addAll(list);
								}
								
								if (mEmptyView != null) {
									// The empty view is attached only after a response, so the
									// empty text does not flash before any data has loaded.
									mListView.setEmptyView(mEmptyView);
								}
								
								mPullRefreshListView.onRefreshComplete();
								mFeedListAdapter.notifyDataSetChanged();
								
								mFooterProgressBar.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onRequestStart() {

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// The try block keeps any exception here, for example from
									// getActivity returning null after detach, from escaping the
									// handler message.
									String label = DateUtils.formatDateTime(getActivity(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);

									// Update the LastUpdatedLabel
									mPullRefreshListView.getLoadingLayoutProxy()
											.setLastUpdatedLabel(label);
									
									mFooterProgressBar.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onFail(final int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Same stale-page check as in onFinish, so a failure for an
								// abandoned page retries the current page without showing a toast.
								isFeedLoading = false;
								if (requestIndex != pageIndex) {
									loadFeeds();
									return;
								}
								ToastUtil.showShort(mContext, msgStringId);
								mPullRefreshListView.onRefreshComplete();
								
								mFooterProgressBar.setVisibility(View.GONE);
							}
						});
					}
				}, true);
	}

	@Override
	public void onPause() {
		// Download ids are reloaded on every pause so rows reflect downloads made elsewhere when
		// the list is shown again.
		loadDonwload();
		if (null != mFeedPlayer && mFeedPlayer.isShown()) {
			mFeedPlayer.pause();
		}
		
		super.onPause();
	}
	
	private void showOrHidenFeedUpdateCountLabel(final int updateCount) {
		// Front of queue so the label is updated before other pending messages, such as the list
		// refresh posted just before.
		mHandler.postAtFrontOfQueue(new Runnable() {
			
			@Override
			public void run() {
				if (updateCount > 0) {
					mFeedUpdateNum.setVisibility(View.VISIBLE);
					String text = getString(R.string.feed_update_count,updateCount) ;
					// The count is formatted on its own to find where it sits in the localized
					// text, so only those characters are colored and bolded. For updateCount 12,
					// mNum is "12" and the span covers its two characters.
					String mNum = String.format("%d", updateCount);
					
					SpannableString msp = new SpannableString(text);
					int start = text.indexOf(mNum);
					int end = start + mNum.length();
					
					msp.setSpan(new ForegroundColorSpan(mContext.getResources()
							.getColor(R.color.search_result_num_text_color)),start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					msp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mFeedUpdateNum.setText(msp);
					// The label hides itself 2000 ms after being shown.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mFeedUpdateNum.setVisibility(View.GONE);
						}
					}, 2000);
				} else {
					mFeedUpdateNum.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (null != mFeedPlayer && mFeedPlayer.isShown()) {
			mFeedPlayer.resume();
		}
	}
	
	private void loadDonwload(){
		if (mFeedListAdapter != null) {
			// The database query runs on the fragment's thread pool; only notifyDataSetChanged is
			// posted back to mHandler.
			mThreadPools.execute(new Runnable() {
				
				@Override
				public void run() {
					DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
					List<FeedVideo> vs = db.queryForAll(FeedVideo.class);
					
					List<String> downloadIds = new ArrayList<String>();
					
					if (vs != null && !vs.isEmpty()) {
						for (FeedVideo fv : vs) {
							downloadIds.add(fv.getId());
						}
					}
					
					mFeedListAdapter.updateDownloadList(downloadIds);
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mFeedListAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rallezo.pocketplayer.pages.user.PersonalTab.LoginReceiver");
		filter.addAction("com.rallezo.pocketplayer.intent.refrush_feed");
		filter.addAction("com.rallezo.pocketplayer.intent.resmall_size");
		// Registered here and unregistered in onDetach, so the receiver lives for the whole
		// attachment, even while the view is destroyed.
		mContext.registerReceiver(mMySubTabNewsReceiver, filter);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending what=0 messages on the adapter's handler so they do not run against a
		// destroyed view.
		mFeedListAdapter.handleCommentHandler.removeMessages(0);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext.unregisterReceiver(mMySubTabNewsReceiver);
	}

	public class SubTabNewsReceiver extends BroadcastReceiver {
		public static final int ACTION_SUB = 1;
		public static final int ACTION_UNSUB = 0;
		public static final String SubedChannelActionKey = "SubedChannelActionKey";
		public static final String SubedChannelIdKey = "SubedChannelIdKey";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			// A login broadcast restarts paging from the first page.
			if (action.equals("com.rallezo.pocketplayer.pages.user.PersonalTab.LoginReceiver")) {
				pageIndex = 0;
				loadFeeds();
			} else if (action.equals("com.rallezo.pocketplayer.intent.refrush_feed")) {
				refreshFeed();
			} else if(action.equals("com.rallezo.pocketplayer.intent.resmall_size")) {
				if (null != mFeedPlayer && mFeedPlayer.isShown()) {
					mFeedPlayer.miniPlayer();
				}
			}
		}
	}

	private void refreshFeed() {
		HHApplication app = (HHApplication) getActivity().getApplication();
		// Reloads only when the application-wide counter is positive and the fragment is visible.
		// Resetting the counter to 0 keeps later refresh broadcasts from reloading again until new
		// items are counted.
		if (app.hasNewFeedCount > 0) {
			if (isVisible()) {
				app.hasNewFeedCount = 0;
				// Scrolls to the top and shows the refreshing header; loadFeeds is called directly
				// rather than relying on the refresh listener.
				mListView.setSelection(0);
				mPullRefreshListView.setRefreshing(false);
				pageIndex = 0;
				loadFeeds();
			}
		}
	}
	
	@Override
	public void onFullScreen() {
		// Full screen forces landscape; onMiniPlayer and onPlayerHiden return to portrait.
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
		try {
			youtubeLayout.setVisibility(View.GONE);
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Wrapped in try so a failure while hiding the player or animating the card is printed
			// and not propagated to the player.
			mFeedListAdapter.changeCardSizeAnimate(video);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepare(FeedVideo mVideo) {
		// Counted when playback is being prepared, once per prepare call for that video id.
		ApplicationManager.getInstance().addFeedPlayedNum(mVideo.getId());
	}

	@Override
	public void onComplete(FeedVideo video) {
		// On completion the container is hidden and the card animated, as in onPlayerHiden, but
		// the orientation is left unchanged.
		youtubeLayout.setVisibility(View.GONE);
		mFeedListAdapter.changeCardSizeAnimate(video);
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
		if (mcFeedVideo != null) {
			DownloadUtil.download(mContext, mcFeedVideo);
		} else {
			ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
		}
	}
	
	@Override
	public void onError(FeedVideo mVideo) {
		// Posted to mHandler so the visibility change runs on the handler's thread whatever thread
		// reports the error.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				youtubeLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public String getStatisticsYoumentPageName() {
		// The TAG field serves as the page name for statistics events.
		return TAG ;
	}
}
