/*
 * Lists downloaded content grouped by channel, one row per FeedChannel. getView reuses rows
 * through a holder tag and hides rows for null channels or channels without videos. The
 * old-download default channel gets a fixed launcher icon and no badge. Other channels get a new
 * badge when any video is unplayed, a summary line, and their channel image. In normal mode a row
 * shows either a play button tagged with a video or a more-items indicator; in selection mode it
 * shows a checkbox bound to the channel id in mSelectedIds, and the adapter opens the player with
 * the tagged video when the play button is clicked.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.pages.player.PlayerPageHelper;

import java.util.Collections;
import java.util.List;

public class DownloadedVideoListAdapter extends TabLocalBaseAdapter<FeedChannel> implements View.OnClickListener {

	public DownloadedVideoListAdapter(List<FeedChannel> datas, Context context) {
		super(datas, context);
	}

	/**
	 * Holds the same view ids as the per-channel list item, plus the more-items button.
	 */
	public class ItemHolder {
		public ImageView videoIcon;
		public View isNew;
		public TextView videoName;
		public TextView videoInfo;
		public View oprationLayer;
		public ImageView mPlayBtn;
		public ImageView mMoreItems;
		public CheckBox isSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedChannel channel = getItem(position);
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.tab_local_downloaded_list_item, null);
			holder = new ItemHolder();
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.isNew = (ImageView) convertView.findViewById(R.id.isnew);
			holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
			holder.videoInfo = (TextView) convertView.findViewById(R.id.videoinfo);
			holder.oprationLayer = convertView.findViewById(R.id.opration_layout);
			holder.mPlayBtn = (ImageView) convertView.findViewById(R.id.play_btn);
			holder.mMoreItems = (ImageView) convertView.findViewById(R.id.more_items_btn);
			// The listener is attached once, at inflation, and recycled rows keep it; the video to
			// play travels in the button's tag.
			holder.mPlayBtn.setOnClickListener(this);
			holder.isSelected = (CheckBox) convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		if (channel == null) {
			convertView.setVisibility(View.GONE);
		} else {
			// Resets visibility for a recycled row that an earlier null or empty channel hid.
			convertView.setVisibility(View.VISIBLE);
			if (channel.getChannelId() == LocalVideoTab.oldDonwloadVideoDefaultChannel) {
				showOldDownloadView(channel, convertView, holder);
			} else {
				showChannleView(channel, convertView, holder);
			}
		}
		return convertView;
	}

	/**
	 * Binds the old-download default channel. The row hides when the channel has no videos;
	 * otherwise it shows no badge and no play button, and in normal mode only the more indicator.
	 */
	public void showOldDownloadView(FeedChannel channel, View convertView, ItemHolder holder) {
		List<FeedVideo> videos = channel.getVideos();
		if (videos == null || videos.isEmpty()) {
			convertView.setVisibility(View.GONE);
			return;
		}

		holder.isNew.setVisibility(View.GONE);

		holder.videoName.setText(channel.getChannelName());
		holder.videoInfo.setText("");
		holder.isSelected.setTag(channel);
		holder.isSelected.setChecked(mSelectedIds.contains(String.valueOf(channel.getChannelId())));
		// Clearing the tag means a recycled row never keeps the video of its previous channel.
		holder.mPlayBtn.setTag(null);
		if (Model.selected != mModel) {
			holder.oprationLayer.setVisibility(View.VISIBLE);
			holder.isSelected.setVisibility(View.GONE);

			holder.mPlayBtn.setVisibility(View.GONE);
			holder.mMoreItems.setVisibility(View.VISIBLE);
		} else {
			holder.isSelected.setVisibility(View.VISIBLE);
			holder.oprationLayer.setVisibility(View.GONE);
		}
		// The fixed icon replaces any loaded image, and the path tag is cleared so a later channel
		// bound to this row loads its own image.
		holder.videoIcon.setImageResource(R.drawable.ic_launcher);
		holder.videoIcon.setTag(R.string.tag_imagepath, null);
	}

	public void showChannleView(FeedChannel channel, View convertView, ItemHolder holder) {
		List<FeedVideo> videos = channel.getVideos();
		if (videos == null || videos.isEmpty()) {
			convertView.setVisibility(View.GONE);
			return;
		}

		// Any non-null unplayed video in the channel turns the badge on.
		boolean hasNew = false;
		for (FeedVideo video : videos) {
			if (video != null && !video.isPalyed()) {
				hasNew = true;
			}
		}
		holder.isNew.setVisibility(hasNew ? View.VISIBLE : View.GONE);

		holder.videoName.setText(channel.getChannelName());
		holder.videoInfo.setText("");
		holder.isSelected.setTag(channel);
		holder.isSelected.setChecked(mSelectedIds.contains(String.valueOf(channel.getChannelId())));
		holder.mPlayBtn.setTag(null);

		FeedVideo video = null;
		// Movie channels show the size of their first video. Other channels sort their own video
		// list in place with feedVideoNumberComparator and show, after a fixed prefix, the name of
		// the last video in that order.
		if (VideoClass.MOVIE == channel.getVideoClassEmun()) {
			video = channel.getFirstVideo();
			if (video != null) {
				holder.videoInfo.setText(MemoryStatus.size(video.getResourceSize()));
			}
		} else {
			Collections.sort(videos, feedVideoNumberComparator);
			video = videos.get(videos.size() - 1);
			if (video != null) {
				holder.videoInfo.setText("已下载 " + video.getResourceName());
			}
		}
		// In normal mode the play button appears only for a movie channel whose first video is
		// missing or is itself a movie, and that video, possibly null, goes in the button's tag.
		// Every other channel shows the more indicator and leaves the tag null.
		if (Model.selected != mModel) {
			video = channel.getFirstVideo();
			boolean showMore = true;
			if (VideoClass.MOVIE == channel.getVideoClassEmun() && (video == null || VideoClass.MOVIE == video.getVideoClassEmun())) {
				showMore = false;
			}
			holder.oprationLayer.setVisibility(View.VISIBLE);
			holder.isSelected.setVisibility(View.GONE);
			holder.mPlayBtn.setTag(showMore ? null : video);
			holder.mPlayBtn.setVisibility(showMore ? View.GONE : View.VISIBLE);
			holder.mMoreItems.setVisibility(showMore ? View.VISIBLE : View.GONE);
		} else {
			holder.isSelected.setVisibility(View.VISIBLE);
			holder.oprationLayer.setVisibility(View.GONE);
		}
		// Same tag check as the per-channel adapter: the image loads only when the URL differs
		// from the one tagged on the icon, at Size30_30 plus one in each dimension.
		String imageUrl = channel.getChannelImageUrl();
		String tagImagepath = (String) holder.videoIcon.getTag(R.string.tag_imagepath);
		if (TextUtils.isEmpty(imageUrl)) {
			holder.videoIcon.setImageBitmap(null);
			holder.videoIcon.setTag(R.string.tag_imagepath, null);
		} else if (!imageUrl.equals(tagImagepath)) {
			ImageUtil.setImageViewNoDefaultImage(mContext, holder.videoIcon, imageUrl,
					ImageSize.Size30_30.WIDTH + 1, ImageSize.Size30_30.HEIGTH + 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The video comes from the tag set during binding; the tag is null when the more indicator
		// was chosen, but in that case the button is hidden.
		case R.id.play_btn:
			FeedVideo video = (FeedVideo) v.getTag();
			PlayerPageHelper.openPlayerPage(mContext, video);
			break;
		}
	}
}
