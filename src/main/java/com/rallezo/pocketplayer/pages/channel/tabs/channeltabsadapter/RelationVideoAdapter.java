/*
 * Lists related channels in the same row layout as the channel video list, showing each channel's
 * name, leading roles and image. The play button is hidden and the background is set to white
 * once, when the row is inflated. The adapter works directly on a list of FeedChannel and shares
 * none of the base adapter's selection or play-history state. Each position also serves as its
 * item id.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;

import java.util.List;

public class RelationVideoAdapter extends BaseAdapter {
	private Context mContext;
	private List<FeedChannel> mChannels;
	
	public RelationVideoAdapter(Context context, List<FeedChannel> channels) {
		this.mContext = context;
		// The list is stored as given, not copied, and must not be null because getCount calls
		// size on it.
		this.mChannels = channels;
	}
	
	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_detail_page_channel_list_item, null);
			// The background and the hidden play button are set at inflation only, because they do
			// not depend on the item.
			convertView.setBackgroundResource(android.R.color.white);
			holder.mVideoIcon = (ImageView)convertView.findViewById(R.id.video_icon);
			holder.mVideoName = (TextView)convertView.findViewById(R.id.video_name);
			holder.mVideoInfo = (TextView)convertView.findViewById(R.id.videoinfo);
			holder.mPlayBtn = (ImageView)convertView.findViewById(R.id.play_btn);
			holder.mPlayBtn.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		FeedChannel channel= (FeedChannel)getItem(position);
		holder.mVideoName.setText(channel.getChannelName());
		
		// Each role is followed by "、", and the last character is cut below when there are roles; for roles A and B the
		// text is "主演:A、B".
		StringBuilder builder = new StringBuilder("主演:");
		for (String role : channel.getDetailLeadingRole()) {
			builder.append(role + "、");
			
		}
		// With no roles, only the "主演:" prefix is shown, because nothing is cut from it.
		holder.mVideoInfo.setText(channel.getDetailLeadingRole().length == 0 ? builder.toString() : builder.substring(0, builder.length()-1));
		
		// The image is requested on every bind, without the URL tag check that
		// ChannelVideoListAdapter uses.
		ImageUtil.setImageViewNoDefaultImage(mContext, holder.mVideoIcon, channel.getChannelImageUrl(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
		return convertView;
	}
	
	final class ViewHolder {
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
