/*
 * Shows a grid of feed channels, one cell per FeedChannel, with a layout that depends on the
 * single VideoClass given at construction. getView reuses cells through an ItemHolder kept in the
 * view tag. For each cell it builds an update label from the channel's episode number. It then
 * picks one of three branches: short or game video, variety shows, or everything else. The branch
 * sets the cell height, which labels show, and which image URL and size are loaded.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.List;

public class CategoryChannelGridAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor. CategoryChannelsPage passes its own
	 * mChannels, so that page's clear and addAll calls change what this adapter shows once it
	 * calls notifyDataSetChanged.
	 */
	private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
	private LayoutInflater mInflater;
	private Context mContext;
	private VideoClass mVideoClass;

	public CategoryChannelGridAdapter(Context context, List<FeedChannel> channels, VideoClass videoClass) {
		super();
		mChannels = channels;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mVideoClass = videoClass;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public FeedChannel getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the channel id, so grid click callbacks receive that id.
		return mChannels.get(position).getChannelId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemHolder holder = null;
		// A cell is inflated and its child views looked up only once; recycled cells get the
		// cached ItemHolder back from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_channels_grid_item, null);
			holder = new ItemHolder();
			holder.channelLogo = (ImageView) convertView.findViewById(R.id.channelLogo);
			holder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			holder.coverLabel1 = (TextView) convertView.findViewById(R.id.cover_label1);
			holder.coverLabel2 = (TextView) convertView.findViewById(R.id.cover_label2);
			holder.channelSubtitle = (TextView) convertView.findViewById(R.id.channel_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// If the list holds a null entry, the cell is returned without being rebound.
		FeedChannel channel = getItem(position);

		if (channel != null) {
			holder.channelLogo.setVisibility(View.VISIBLE);
			// Max lines is reset on every bind because a recycled cell may still carry the
			// two-line setting from the short-video branch.
			holder.channelName.setMaxLines(1);

			String mChannelScore = channel.getDetaildoubanScore();
			String subtile = channel.getSubtitle();
			String mUpdateNumble = channel.getTvNumber();
			String updateNumble = "";
			// An all-digit episode number such as "12" is wrapped in the "updated to … episodes"
			// text. Any other non-empty value, for example one already worded, is shown as it is.
			// An empty or null value gives the fixed no-update text.
			if (!TextUtils.isEmpty(mUpdateNumble)) {
				if(TextUtils.isDigitsOnly(mUpdateNumble)) {
					updateNumble = "更新至" + mUpdateNumble + "集";
				} else {
					updateNumble = mUpdateNumble;
				}
			} else {
				updateNumble = "无更新";
			}
			String channelName = channel.getChannelName();
			int subscribeNum = channel.getSubscribeNum();
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

			// Short and game video cells allow a two-line name, show only the subscriber count,
			// and load the resource image at 160x90.
			if (mVideoClass == VideoClass.SHORT_VIDEO || mVideoClass == VideoClass.GAME_VIDEO) {
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.category_channels_short_video_heigth);
				holder.coverLabel1.setVisibility(View.GONE);
				holder.coverLabel2.setText(String.format("订阅:%d", subscribeNum));
				holder.channelSubtitle.setVisibility(View.GONE);
				holder.channelName.setMaxLines(2);
				holder.channelName.setText(channelName);
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelLogo, channel.getResourceImageUrl(), ImageSize.Size160_90.WIDTH, ImageSize.Size160_90.HEIGTH);
			} else if (mVideoClass == VideoClass.VARIETY_SHOWS) {
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.category_channels_variety_shows_heigth);
				holder.coverLabel1.setText(updateNumble);
				holder.coverLabel2.setText(String.format("订阅:%d", subscribeNum));
				holder.channelName.setMaxLines(1);
				holder.channelName.setText(channelName);
				holder.channelSubtitle.setText(subtile);
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelLogo, channel.getResourceImageUrl(), ImageSize.Size160_90.WIDTH, ImageSize.Size160_90.HEIGTH);
			} else {
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.category_channels_item_movietv_heigth);
				holder.coverLabel1.setVisibility(View.GONE);
				holder.channelSubtitle.setVisibility(View.GONE);
				holder.channelName.setMaxLines(1);
				holder.channelName.setEllipsize(TextUtils.TruncateAt.END);
				holder.channelName.setText(channelName);
				// A movie cell shows its score followed by the points suffix; every other class in
				// this branch shows the update text.
				if(mVideoClass == VideoClass.MOVIE) {
					holder.coverLabel2.setText(mChannelScore + "分");
				} else {
					holder.coverLabel2.setText(updateNumble);
				}
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelLogo, channel.getChannelImageUrl(), ImageSize.Size100_140.WIDTH, ImageSize.Size100_140.HEIGTH);
			}

			// Applies the height chosen by the branch for this class.
			convertView.setLayoutParams(layout);
		}

		return convertView;
	}

	/**
	 * Caches the cell's child views so findViewById runs only when a cell is inflated.
	 */
	private class ItemHolder {
		private ImageView channelLogo;
		private TextView channelName;
		private TextView coverLabel1;
		private TextView coverLabel2;
		private TextView channelSubtitle;
	}
}
