/*
 * Holds the state shared by the channel video adapters: the video list, the ONLINE or DOWNLOAD
 * mode, the selected ids, the currently playing id and a set of played ids read from the
 * PlayerHistory table. Subclasses read these fields in getView. The public methods change them and
 * then call notifyDataSetChanged so that visible rows redraw. Play history is loaded in the
 * constructor and reloaded each time setCurPlayingVideoId is called.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class TabChannelDetailBaseAdapter extends BaseAdapter{
	protected ChannelDetailsPage mContext;
	protected LayoutInflater mInflater;
	protected Model mModel = Model.ONLINE;
	protected boolean mIsSelectedAll = false;
	/**
	 * Public list of selected ids, matched against FeedVideo.getId(). seleteAll adds an id only
	 * when it is not already present.
	 */
	public List<String> mSelectedIds = new ArrayList<String>();
	protected List<FeedVideo> datas = new ArrayList<FeedVideo>();
	protected HashSet<String> mPlayerHistorys = new HashSet<String>();
	/**
	 * An empty string means nothing is playing, and subclasses test for emptiness before
	 * comparing.
	 */
	protected String mCurPlayingVideoId = "";

	public TabChannelDetailBaseAdapter(List<FeedVideo> datas, ChannelDetailsPage context) {
		// A null list or context leaves the defaults in place. With a null context mInflater stays
		// null, and the subclasses' getView inflates through it.
		if (datas != null) {
			this.datas = datas;
		}
		if (context != null) {
			this.mContext = context;
			this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		loadPlayerHistory();
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public FeedVideo getItem(int position) {
		// A position at or past the end returns null instead of throwing, and the subclasses then
		// skip binding the item.
		return datas != null && datas.size() > position ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void switchModel(Model model) {
		if (model == null) {
			return;
		}
		this.mModel = model;
		this.notifyDataSetChanged();
		
	}
	public List<FeedVideo> getSeleted() {
		List<FeedVideo> mSeleted = new ArrayList<FeedVideo>();
		// Walks datas rather than mSelectedIds, so the result follows list order and leaves out
		// selected ids that are not in the current list.
		if (datas != null && !datas.isEmpty() && mSelectedIds != null && !mSelectedIds.isEmpty()) {
			String mId;
			for (FeedVideo video : datas) {
				mId = String.valueOf(video.getId());
				if (mSelectedIds.contains(mId)) {
					mSeleted.add(video);
				}
			}
		}
		return mSeleted;
	}
	
	public void seleteAll(boolean seleted) {
		String mId;
		if (seleted) {
			// The flag is set before the empty check, so selecting all on an empty list still
			// makes isSelectedAll return true, although it redraws nothing.
			mIsSelectedAll = true;
			if (datas == null || datas.isEmpty()) {
				return;
			}
			for (FeedVideo video : datas) {
				mId = String.valueOf(video.getId());
				if (!mSelectedIds.contains(mId)) {
					mSelectedIds.add(mId);
				}
			}
		} else {
			mIsSelectedAll = false;
			if (mSelectedIds != null && !mSelectedIds.isEmpty()) {
				mSelectedIds.clear();
			}
		}
		this.notifyDataSetChanged();
	}
	
	public boolean isSelectedAll() {
		return  mIsSelectedAll;
	}
	
	public void setCurPlayingVideoId(String id) {
		// History is reloaded before the redraw, so any video recorded since the last load is
		// shown as played.
		loadPlayerHistory();
		this.mCurPlayingVideoId = id;
		notifyDataSetChanged();
	}
	
	private void loadPlayerHistory() {
		mPlayerHistorys.clear();
		DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
		// Only the ids of the rows are kept, in a set, so each bound row checks its played state
		// with a single contains lookup.
		List<PlayerHistory> history = db.queryForAllOrderby(PlayerHistory.class, "__modifyTime", false);
		if (history != null && !history.isEmpty()) {
			for (PlayerHistory playerHistory : history) {
				if (playerHistory != null) {
					mPlayerHistorys.add(playerHistory.getId());
				}
			}
		} else {
			mPlayerHistorys.clear();
		}
	}
	
	public Model getModel() {
		return mModel;
	}
	
	public enum Model 
	{
		ONLINE,DOWNLOAD;
	}
}
