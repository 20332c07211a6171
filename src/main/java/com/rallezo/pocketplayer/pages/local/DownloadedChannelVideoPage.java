/*
 * Shows the completed downloads of one channel, identified by a channel id and name passed in the
 * launching Intent. onCreate reads those extras and builds the views. Each onResume reloads from
 * the database, refills the videos list that the adapter wraps, then posts notifyDataSetChanged.
 * The edit and cancel buttons switch the adapter between normal and selection mode. In selection
 * mode, row taps toggle ids in the adapter's selected set, and delete removes the chosen downloads
 * through VideoUtil before reloading; a disk usage bar is sized once, at creation.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.pages.player.PlayerPageHelper;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.utils.VideoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadedChannelVideoPage extends BaseFragmentPage implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Also returned as the page name for statistics.
	 */
	private String TAG = "DownloadedChannelVideoPage";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_CHANNEL_NAME = "channel_name";

	private View mEditView;
	private View mCancelView;
	private View mEditableView;
	private TextView mEmptyView;
	private ListView mListView;
	private TextView mTitleView;
	private Button mDeleteBtn;
	private Button mSeletedAllBtn;
	private View mDeleteFooterLayer;
	private long mChannelId;
	private String mChannelName;
	private LinearLayout mDiskCapacityStatus;

	private TextView mDiskCapacityText;
	private View mHeaderView;

	private DownloadedChannelListAdapter mDownloadedChannelAdapter;
	/**
	 * This list instance is handed to the adapter; each load clears and refills it rather than
	 * replacing it, so the adapter sees the new contents.
	 */
	private LinkedList<FeedVideo> videos = new LinkedList<FeedVideo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_local_downloaded_channel);
		getChannelInfo();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDownloadedDataByChannelId();
	}

	private void getChannelInfo() {
		Intent intent = getIntent();
		// A missing extra gives -1, which sends loadDownloadedDataByChannelId to the branch that
		// lists all VideoResource downloads.
		mChannelId = intent.getLongExtra(KEY_CHANNEL_ID, -1);
		mChannelName = intent.getStringExtra(KEY_CHANNEL_NAME);
	}

	private void initView() {
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(mChannelName);

		mCancelView = findViewById(R.id.cancel_btn);
		mCancelView.setOnClickListener(this);

		mEditView = findViewById(R.id.edit_btn);
		mEditView.setOnClickListener(this);

		mEditableView = findViewById(R.id.editable_mode_layout);

		mDeleteFooterLayer = findViewById(R.id.delete_footer_layer);
		mDeleteBtn = (Button) mDeleteFooterLayer.findViewById(R.id.delete_btn);
		mSeletedAllBtn = (Button) mDeleteFooterLayer.findViewById(R.id.seleted_all_btn);
		mSeletedAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		mEmptyView = (TextView) findViewById(R.id.empty);

		// The adapter is built before onResume fills the list, so at that point its constructor
		// sort runs on an empty list.
		mDownloadedChannelAdapter = new DownloadedChannelListAdapter(videos, this, mChannelId);

		mListView = (ListView) findViewById(R.id.listView);
		// The header row that links to the channel detail page is added for every channel except
		// the old-download default one.
		if (mChannelId != LocalVideoTab.oldDonwloadVideoDefaultChannel) {
			mHeaderView = LayoutInflater.from(this).inflate(R.layout.tab_local_downloaded_channel_list_header, null);
			mHeaderView.setOnClickListener(this);
			mListView.addHeaderView(mHeaderView);
		}
		registerForContextMenu(mListView);
		mListView.setAdapter(mDownloadedChannelAdapter);
		mListView.setOnItemClickListener(this);
		
		mDiskCapacityText = (TextView)findViewById(R.id.disk_capacity_text);
		mDiskCapacityStatus = (LinearLayout)findViewById(R.id.disk_capacity_status);
		loadDiskCapacityStatus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header rows, so the header count is subtracted to get the
		// adapter index; with the header present, position 1 maps to item 0.
		int headerCount = mListView.getHeaderViewsCount();
		FeedVideo video = mDownloadedChannelAdapter.getItem(position - headerCount);
		// In selection mode a tap toggles the video id, as a string, in the adapter's selected set
		// and redraws the list; otherwise the tap opens the player.
		if (mDownloadedChannelAdapter.mModel == TabLocalBaseAdapter.Model.selected) {
			if (video != null) {
				String videoId = String.valueOf(video.getId());
				if (mDownloadedChannelAdapter.mSelectedIds.contains(videoId)) {
					mDownloadedChannelAdapter.mSelectedIds.remove(videoId);
				} else {
					mDownloadedChannelAdapter.mSelectedIds.add(videoId);
				}
				mDownloadedChannelAdapter.notifyDataSetChanged();
			}
		} else {
			PlayerPageHelper.openPlayerPage(this, video);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_btn:
				mEditableView.setVisibility(View.VISIBLE);
				mEditView.setVisibility(View.GONE);
				mDownloadedChannelAdapter.switchModel(TabLocalBaseAdapter.Model.selected);
				break;
			case R.id.seleted_all_btn:
				boolean isSelectedAll = mDownloadedChannelAdapter.isSelectedAll();
				// If every row is already selected, this clears the selection; otherwise it
				// selects all rows.
				mDownloadedChannelAdapter.seleteAll(isSelectedAll ? false : true);
				break;
			case R.id.delete_btn:
				// The ids of the selected videos are collected and removed through the
				// old-download path or the regular path, depending on the channel. The selection
				// is then cleared and the list reloaded; with nothing selected, only a short toast
				// is shown.
				List<FeedVideo> selecteds = mDownloadedChannelAdapter.getSeleted();
				if (selecteds != null && !selecteds.isEmpty()) {
					List<FeedVideo> selectedFeedVideos = selecteds;
					List<String> vrIds = new ArrayList<String>();
					for (FeedVideo video : selectedFeedVideos) {
						vrIds.add(video.getId());
					}
					if (mChannelId == LocalVideoTab.oldDonwloadVideoDefaultChannel) {
						VideoUtil.removeOldDownloadVideos(vrIds);
					} else {
						VideoUtil.removeDownloadVideos(vrIds);
					}
					mDownloadedChannelAdapter.clearSeleted();
					loadDownloadedDataByChannelId();
				} else {
					ToastUtil.showShort(this, "您未选择任何内容!");
				}
				break;
			case R.id.cancel_btn:
				mEditableView.setVisibility(View.GONE);
				mEditView.setVisibility(View.VISIBLE);
				mDownloadedChannelAdapter.switchModel(TabLocalBaseAdapter.Model.normal);
				break;
			// A click on the header opens the channel detail page with the "downloaded" source.
			case R.id.tab_local_downloaded_channel_list_header:
				ChannelHelper.openChannelDetailPage(this, mChannelId, true, "downloaded");
				break;
		}
	}

	/**
	 * A positive channel id queries that channel's FeedVideo rows; any other id queries all
	 * VideoResource rows and converts them to FeedVideo. Both branches order by __modifyTime and
	 * keep only DOWNLOAD_COMPLATE entries, so rows appear in query order, not comparator order.
	 */
	private void loadDownloadedDataByChannelId() {
		if (mChannelId > 0) {
			List<FeedVideo> vs = (new DbHelper<FeedVideo, String>()).queryForAllOrderby(FeedVideo.class, "channelId",
					mChannelId, "__modifyTime", false);
			List<FeedVideo> vsResults = new ArrayList<FeedVideo>();
			if (vs != null) {
				for (FeedVideo v : vs) {
					FeedVideo.DownloadStatus status = v.getDownloadStatus();
					if (FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE == status) {
						vsResults.add(v);
					}
				}
			}

			// The list is refilled in place, and the adapter is notified through a Runnable posted
			// to mHandler.
			videos.clear();
			if (vsResults != null) {
				videos.addAll(vsResults);
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mDownloadedChannelAdapter.notifyDataSetChanged();
				}
			});
		} else {
			List<VideoResource> vs = (new DbHelper<VideoResource, String>()).queryForAllOrderby(VideoResource.class,
					"__modifyTime", false);
			List<FeedVideo> vsResults = new ArrayList<FeedVideo>();
			if (vs != null) {
				for (VideoResource v : vs) {
					VideoResource.DownloadStatus status = v.getDownloadStatus();
					if (VideoResource.DownloadStatus.DOWNLOAD_COMPLATE == status) {
						vsResults.add(v.toFeedVideo());
					}
				}
			}

			// Same refill-then-post sequence as the channel branch, for the all-resources result.
			videos.clear();
			if (vsResults != null && !vsResults.isEmpty()) {
				videos.addAll(vsResults);
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mDownloadedChannelAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Used space is total minus available SD card bytes, and the text shows used and free sizes.
	 * The bar width is the width from ApplicationManager times the used fraction: 16 GB total with
	 * 4 GB free gives 0.75, so the bar spans three quarters of that width.
	 */
	private void loadDiskCapacityStatus() {
		long mAvailableSdcardSize = MemoryStatus.getMaxAvailableSdcardSize();
		long mSdcardTotalBytes = MemoryStatus.getSdcardTotalBytes();
		
		mDiskCapacityText.setText(getString(R.string.disk_capacity, MemoryStatus.size(mSdcardTotalBytes
				- mAvailableSdcardSize), MemoryStatus.size(mAvailableSdcardSize)));
		float mProgress = (float) (mSdcardTotalBytes - mAvailableSdcardSize) / mSdcardTotalBytes;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDiskCapacityStatus.getLayoutParams();
		lp.width = (int) (ApplicationManager.getInstance().getWidth() * mProgress);
		mDiskCapacityStatus.setLayoutParams(lp);
	}
	
	/**
	 * The page name reported for statistics is the TAG value.
	 */
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

}
