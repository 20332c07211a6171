/*
 * Shows each channel video as a square numbered tile in a grid, using the shared state in
 * TabChannelDetailBaseAdapter. getView reuses recycled tiles through GridItemHolder and labels
 * each tile with the video number, or with its 1-based position when there is no number. It shows
 * the checkbox outside ONLINE mode and then picks a background for the playing, played or unplayed
 * state. The tile side is computed once in the constructor.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;

import java.util.List;

public class ChannelVideoGridAdapter extends TabChannelDetailBaseAdapter {
	private int size;
	
	public ChannelVideoGridAdapter(List<FeedVideo> datas,ChannelDetailsPage context) {
		super(datas, context);
		// Side of each tile: screen width minus 110dp, divided by 5. For example, with a 1080px
		// screen and 110dp converting to 330px, each side is (1080-330)/5 = 150px.
		size = (ApplicationManager.getInstance().getWidth() - Tools.dip2px(mContext, 110))/5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder;
		if (convertView == null) {
			holder = new GridItemHolder();
			convertView = mInflater.inflate(R.layout.channel_detail_page_channel_grid_item, null);
			holder.mPlayBtn = (TextView)convertView.findViewById(R.id.paly_btn);
			holder.mSelect = (CheckBox)convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder)convertView.getTag();
		}
		FeedVideo video = getItem(position);
		if (video != null) {
			String numble = video.getNumber();
			if (TextUtils.isEmpty(numble)) {
				// A video without a number falls back to its 1-based position, so position 0 shows
				// "1".
				numble = "" + (position + 1);
			}
			String videoId = video.getId();
			holder.mPlayBtn.setText(numble);
			holder.mPlayBtn.setTag(video);
			holder.mSelect.setVisibility(mModel != Model.ONLINE ? View.VISIBLE : View.GONE);
			holder.mSelect.setChecked(mSelectedIds.contains(videoId));
			updateItemBackground(holder.mPlayBtn, videoId);
		}
		// The size is applied on every call, even when the video is null, so new and recycled
		// tiles stay square at the computed side.
		ViewGroup.LayoutParams lp = holder.mPlayBtn.getLayoutParams();
		lp.width = size;
		lp.height = size;
		holder.mPlayBtn.setLayoutParams(lp);
		return convertView;
	}
	
	protected void updateItemBackground(View v, String videoId) {
		// Playing takes priority over played: a video that is both current and in the history gets
		// the playing background.
		if (!TextUtils.isEmpty(mCurPlayingVideoId) && mCurPlayingVideoId.equals(videoId)) {
			v.setBackgroundResource(R.drawable.channel_detail_video_playing);
		} else if (mPlayerHistorys.contains(videoId)) {
			v.setBackgroundResource(R.drawable.channel_detail_video_played);
		} else {
			v.setBackgroundResource(R.drawable.channel_detail_video_noplayed);
		}
	}
	
	class GridItemHolder {
		TextView mPlayBtn;
		CheckBox mSelect; 
	}
}
