/*
 * Feeds the search video ListView from the FeedVideo list passed in; SearchPage passes its own
 * list, so refilling that list and calling notifyDataSetChanged updates the rows. Each row is
 * inflated once and reused through an ItemHolder kept as the row's tag. Every bind stores the
 * holder and the current video as keyed tags on the play button, and the adapter, set as that
 * button's click listener, reads them back to log a statistics event and open the player.
 */
package com.rallezo.pocketplayer.search.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

import java.util.List;

public class SearchVideoListAdapter extends BaseAdapter implements View.OnClickListener{
	private final String TAG="VideoListAdapter";
	private List<FeedVideo> videos;
	private Context mContext;

	public SearchVideoListAdapter(Context mContext, List<FeedVideo> videos2) {
		super();
		this.videos = videos2;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// Reads the list reference directly, so it sees every change the owner makes to the shared
		// list.
		return videos.size();
	}

	@Override
	public FeedVideo getItem(int position) {
		// A position past the end yields null, and getView then leaves the row's old content.
		return (videos != null && videos.size() > position) ? videos
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedVideo video = getItem(position);
		ItemHolder holder;

		// Only new rows are inflated and given the click listener; recycled rows already carry
		// both.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.search_video_list_item , null);
			holder = new ItemHolder();
			holder.videoDuration = (TextView) convertView
					.findViewById(R.id.videoduration);
			holder.videoName = (TextView) convertView.findViewById(R.id.videoName);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.mPlayPause = (ImageButton) convertView.findViewById(R.id.play_pause);
			holder.mPlayPause.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// A null item skips binding, so a recycled row keeps the data it showed before.
		if(video != null){
			holder.videoName.setText(video.getResourceName());
			ImageUtil.setImageView(convertView.getContext(), holder.cover,
					video.getResourceImageId());
			// Tags are rewritten on every bind so a recycled row's button points at the video now
			// shown, not the one it was first built for.
			holder.mPlayPause.setTag(R.string.view_tag_holder, holder);
			holder.mPlayPause.setTag(R.string.view_tag_data, video);
			holder.videoDuration.setText(video.getDuration());
			holder.cover.setTag(R.string.view_tag_holder, holder);
			holder.cover.setTag(R.string.view_tag_data, video);
		}
		return convertView;
	}

	public class ItemHolder {
		public TextView videoName,videoDuration;
		public ImageView cover;
		public ImageButton mPlayPause;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_pause:
			StatisticsYoumentEvent.onEvent(v.getContext(), "click_paly");
			ItemHolder holder = (ItemHolder) v
			.getTag(R.string.view_tag_holder);
			FeedVideo video = (FeedVideo) v
			.getTag(R.string.view_tag_data);
			// The holder tag exists only after a bind, so clicks on an unbound button do nothing.
			if(holder != null){
				PlayerHelper.openPlayer(v.getContext(), video);
			}
			break;
		default:
			break;
		}
		
	}

}
