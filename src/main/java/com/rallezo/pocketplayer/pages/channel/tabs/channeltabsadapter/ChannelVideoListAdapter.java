/*
 * Lists channel videos as rows with a thumbnail, a name, an optional info line, a selection
 * checkbox and play controls. getView reuses rows through ListItemHolder and loads a thumbnail
 * only when its URL differs from the one recorded on the view. It builds the info text from the
 * duration or the update number, swaps the checkbox for the operation area by mode, and then
 * colors the row by play state. A click on the play button or the operation area reads the video
 * from the clicked view's tag and passes it to the page's palyVideo.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.entitys.video.VideoType;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;

import java.util.List;

public class ChannelVideoListAdapter extends TabChannelDetailBaseAdapter implements View.OnClickListener {
	public ChannelVideoListAdapter(List<FeedVideo> datas, ChannelDetailsPage context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		if (convertView == null) {
			holder = new ListItemHolder();
			convertView = mInflater.inflate(R.layout.channel_detail_page_channel_list_item, null);
			holder.mVideoIcon = (ImageView)convertView.findViewById(R.id.video_icon);
			holder.mIsNewIcon = (ImageView)convertView.findViewById(R.id.isnew);
			holder.mIsGifIcon = (ImageView)convertView.findViewById(R.id.gif_icon);
			holder.mVideoName = (TextView)convertView.findViewById(R.id.video_name);
			holder.mVideoInfo = (TextView)convertView.findViewById(R.id.videoinfo);
			holder.mOprationLayout = convertView.findViewById(R.id.opration_layout);
			// Listeners are attached once per inflated row. The current video is put on the tags
			// at each bind, so onClick always sees the video now shown in that row.
			holder.mOprationLayout.setOnClickListener(this);
			holder.mPlayBtn = (ImageView)convertView.findViewById(R.id.play_btn);
			holder.mPlayBtn.setOnClickListener(this);
			holder.mIsSelected = (CheckBox)convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder)convertView.getTag();
		}
		FeedVideo video = getItem(position);
		if (video != null) {
			holder.mPlayBtn.setTag(video);
			holder.mOprationLayout.setTag(video);
			String imageUrl = video.getResourceImageId();
			// The URL last loaded into this recycled ImageView is stored under tag_imagepath. When
			// it matches the new URL the load is skipped, which avoids repeated image requests
			// while scrolling.
			String tagImagepath = (String)holder.mVideoIcon.getTag(R.string.tag_imagepath);
			if (TextUtils.isEmpty(imageUrl)) {
				holder.mVideoIcon.setImageResource(R.drawable.default_image);
				// Clearing the stored path makes sure the next non-empty URL bound to this view is
				// loaded again.
				holder.mVideoIcon.setTag(R.string.tag_imagepath, null);
			} else if (!imageUrl.equals(tagImagepath)) {
				ImageUtil.setImageView(mContext, holder.mVideoIcon, imageUrl, ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
				holder.mVideoIcon.setTag(R.string.tag_imagepath, imageUrl);
			}
			if (video.getType() == VideoType.GIF) {
				holder.mIsGifIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIsGifIcon.setVisibility(View.GONE);
			}
			holder.mVideoName.setText(video.getResourceName());
			String mVideoInfo = null;
			String updateNumble = video.getNumber();
			String duration = video.getDurationStr();
			VideoClass mVideoClass = video.getVideoClassEmun();
			// Short and game videos show their duration. All other classes show the update number.
			if (mVideoClass == VideoClass.SHORT_VIDEO || mVideoClass == VideoClass.GAME_VIDEO) {
				mVideoInfo = duration;
			} else {
				try {
					// A number is blanked when it is empty, contains non-digits or is "-1", and
					// also when it parses to zero or less. So "0" shows nothing, while "12" shows
					// "12".
					if (TextUtils.isEmpty(updateNumble) || !TextUtils.isDigitsOnly(updateNumble) || "-1".equals(updateNumble)) {
						updateNumble = "";
					} else {
						// A digit string too long for int throws NumberFormatException. The empty
						// catch then keeps the original string, and that string becomes the info
						// text.
						Integer numble = Integer.parseInt(updateNumble); 
						if (numble <= 0) {
							updateNumble = "";
						}
					}
				} catch (Exception e) {
				}
				mVideoInfo = updateNumble;
			} 
			// With no info text the name may wrap to two lines and the info view is hidden.
			// Otherwise the name is held to one line above the visible info.
			if (TextUtils.isEmpty(mVideoInfo)) {
				holder.mVideoName.setSingleLine(false);
				holder.mVideoName.setLines(2);
				holder.mVideoInfo.setVisibility(View.GONE);
			}  else {
				holder.mVideoName.setLines(1);
				holder.mVideoName.setSingleLine(true);
				holder.mVideoInfo.setVisibility(View.VISIBLE);
			}
			holder.mVideoInfo.setText(mVideoInfo);
			holder.mIsSelected.setTag(video);
			String videoId = video.getId();
			holder.mIsSelected.setChecked(mSelectedIds.contains(videoId));
			// Download mode shows the checkbox and hides the operation area, and online mode does
			// the reverse.
			holder.mIsSelected.setVisibility(mModel != Model.ONLINE ? View.VISIBLE : View.GONE);
			holder.mOprationLayout.setVisibility(mModel != Model.ONLINE ? View.GONE : View.VISIBLE);
			updateItemBackground(convertView, videoId, holder);
		}
		return convertView;
	}
	
	/**
	 * This colors the whole row as well as its text. The playing video gets black text on the
	 * playing drawable, a played video gets gray text on white, and an unplayed video gets black
	 * text on white.
	 */
	protected void updateItemBackground(View v, String videoId, ListItemHolder holder) {
		if (!TextUtils.isEmpty(mCurPlayingVideoId) && mCurPlayingVideoId.equals(videoId)) {
			v.setBackgroundResource(R.drawable.channel_detail_video_playing);
			holder.mVideoName.setTextColor(v.getResources().getColor(R.color.black));
			holder.mVideoInfo.setTextColor(v.getResources().getColor(R.color.black));
		} else if (mPlayerHistorys.contains(videoId)) {
			v.setBackgroundResource(android.R.color.white);
			holder.mVideoName.setTextColor(v.getResources().getColor(R.color.gray));
			holder.mVideoInfo.setTextColor(v.getResources().getColor(R.color.gray));
		} else {
			v.setBackgroundResource(android.R.color.white);
			holder.mVideoName.setTextColor(v.getResources().getColor(R.color.black));
			holder.mVideoInfo.setTextColor(v.getResources().getColor(R.color.black));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Both ids fall through to the same call, using the video that getView put on the clicked
		// view's tag.
		FeedVideo video = (FeedVideo)v.getTag();
		switch (v.getId()) {
		case R.id.opration_layout:
		case R.id.play_btn:
			mContext.palyVideo(video);
		}
	}
	
	private class ListItemHolder {
		CheckBox mIsSelected;
		ImageView mVideoIcon;
		ImageView mIsNewIcon;
		ImageView mIsGifIcon;
		TextView mVideoName;
		TextView mVideoInfo;
		View mOprationLayout;
		ImageView mPlayBtn;
	}
}
