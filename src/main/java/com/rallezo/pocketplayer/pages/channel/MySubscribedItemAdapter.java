/*
 * Feeds a grid of subscribed channels. topHasUnReadNum rebuilds the backing list, and getView
 * binds each position to a recycled cell through the shared ViewHolder. The list has a fixed
 * shape: a null placeholder at index 0 that shows the add layer, then a nested list of movie
 * channels at index 1 shown as one collection tile, then channels with unread items, then the
 * rest. Covers are tagged with the path last loaded, so recycled cells skip reloading the same
 * image.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.pages.channel.utils.TabChannelUtil;

import java.util.ArrayList;
import java.util.List;

public class MySubscribedItemAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Mixes null, List and FeedChannel items, so getView dispatches on runtime type; only
	 * topHasUnReadNum fills it.
	 */
	List<Object> list = new ArrayList<Object>();
	private LayoutInflater inflater;

	public MySubscribedItemAdapter(Context context) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh cell is inflated and its views are looked up once, then cached in the tag;
		// recycled cells reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.tab_mine_subscribed_tab_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.hasNew = convertView.findViewById(R.id.hasnew);
			viewHolder.channelCover = (ImageView) convertView
					.findViewById(R.id.channel_cover);
			viewHolder.channelName = (TextView) convertView
					.findViewById(R.id.channel_name);
			viewHolder.unreadNum = (TextView) convertView
					.findViewById(R.id.unread_num);
			viewHolder.subTitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			viewHolder.firstAddLayer = convertView
					.findViewById(R.id.first_add_layer);
			viewHolder.firstAddSubscribBtn = convertView
					.findViewById(R.id.first_add_subscrib);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position 0 is the null placeholder, so it shows the add layer and clears the badge;
		// neither type branch below matches null.
		if (position == 0) {
			viewHolder.firstAddLayer.setVisibility(View.VISIBLE);
			viewHolder.unreadNum.setVisibility(View.GONE);
			viewHolder.unreadNum.setText("");
		} else {
			viewHolder.firstAddLayer.setVisibility(View.GONE);
		}

		if (list.get(position) instanceof FeedChannel) {
			FeedChannel posChannel = (FeedChannel) list.get(position);
			if (posChannel != null) {
				// The badge is hidden at 0 or below, shows the count itself for 1 to 98, and shows
				// "N" from 99 up, e.g. 120 shows N.
				if (posChannel.getUnreadNum() > 0) {
					viewHolder.unreadNum.setVisibility(View.VISIBLE);
					if (posChannel.getUnreadNum() >= 99)
						viewHolder.unreadNum.setText("N");
					else
						viewHolder.unreadNum.setText(String.valueOf(posChannel
								.getUnreadNum()));
				} else {
					viewHolder.unreadNum.setVisibility(View.GONE);
					viewHolder.unreadNum.setText("");
				}

				// Default image id 0 is passed; a null or empty URL leaves whatever cover the
				// recycled cell already had.
				updateImage(viewHolder.channelCover,
						posChannel.getChannelImageUrl(),
						ImageSize.Size75_105.WIDTH,
						ImageSize.Size75_105.HEIGTH, 0);
				viewHolder.channelCover.setVisibility(View.VISIBLE);
				viewHolder.subTitle.setVisibility(View.VISIBLE);
				// 电视剧且集数为数字时，显示更新至第n集
				if (posChannel.getVideoClassEmun() == VideoClass.TV
						&& !TextUtils.isEmpty(posChannel.getTvNumber())
						&& TextUtils.isDigitsOnly(posChannel.getTvNumber())) {
					viewHolder.subTitle.setText("更新至第"
							+ posChannel.getTvNumber() + "集");
				} else {
					viewHolder.subTitle.setText(posChannel.getSubtitle());
				}
				viewHolder.channelName.setText(posChannel.getChannelName());
				boolean isnew = TabChannelUtil.isNewSubedChannel(String
						.valueOf(posChannel.getChannelId()));
				viewHolder.hasNew.setVisibility(isnew ? View.VISIBLE
						: View.GONE);
			}
		} else if (list.get(position) instanceof List<?>) {
			viewHolder.channelCover.setVisibility(View.VISIBLE);
			// The resource id as a string serves as the path tag, so a cell last showing a network
			// cover reloads the bundled image, while one already showing it is left alone.
			String loadImagePath = (String) viewHolder.channelCover.getTag(R.string.tag_imagepath);
			int resId = R.drawable.collection_movie;
			String url = String.valueOf(resId);
			if (!url.equals(loadImagePath)) {
				viewHolder.channelCover.setImageResource(resId);
				viewHolder.channelCover.setTag(R.string.tag_imagepath, url);
			}
			viewHolder.channelName.setText("我收藏的电影");
			viewHolder.unreadNum.setVisibility(View.GONE);
			viewHolder.unreadNum.setText("");
			viewHolder.subTitle.setText("");
			viewHolder.subTitle.setVisibility(View.GONE);
			viewHolder.hasNew.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Loads only when the URL is non-empty and differs from the path tagged on the view, then
	 * records it, so rebinding the same cell while scrolling does not restart the load.
	 */
	private void updateImage(final ImageView view, final String imageurl,
			int width, int height, int defaultImageId) {
		String loadImagePath = (String) view.getTag(R.string.tag_imagepath);
		if (!TextUtils.isEmpty(imageurl) && !imageurl.equals(loadImagePath)) {
			ImageUtil.setImageViewNoDefaultImage(mContext, view,
					imageurl, width, height, defaultImageId);
			view.setTag(R.string.tag_imagepath, imageurl);
		}
	}

	/**
	 * Splits channels into movies, unread and read, keeping input order inside each group; null
	 * entries are dropped, and a null argument leaves the list and view untouched.
	 */
	public void topHasUnReadNum(List<FeedChannel> channelList) {
		if (channelList != null) {
			List<FeedChannel> hasUnReadList = new ArrayList<FeedChannel>();
			List<FeedChannel> noUnReadList = new ArrayList<FeedChannel>();
			List<FeedChannel> mMyCollecttionMovie = new ArrayList<FeedChannel>();

			for (FeedChannel posChannel : channelList) {
				if (posChannel != null) {
					// Movie channels go to the collection group before the unread test, so their
					// unread counts never show as badges.
					if (posChannel.getVideoClass() == VideoClass.MOVIE
							.getValue()) {
						mMyCollecttionMovie.add(posChannel);
					} else if (posChannel.getUnreadNum() > 0) {
						hasUnReadList.add(posChannel);
					} else {
						noUnReadList.add(posChannel);
					}
				}
			}

			// Index 1 always holds the movie list, even when it is empty, so the collection tile
			// is always shown.
			list.clear();
			list.add(null);
			list.add(mMyCollecttionMovie);
			list.addAll(hasUnReadList);
			list.addAll(noUnReadList);
			notifyDataSetChanged();
		}
	}
}
