/*
 * Binds a list of FeedChannel entries into square item views, choosing size, cover image, labels
 * and text layout from the VideoClass given to setVideoClass. getView inflates or recycles a row,
 * resets every view it may change, then takes one of three branches: short or game video, variety
 * shows, or the default movie/TV layout. replaceAll swaps the backing list that getCount, getItem
 * and getItemId read. The row view carries two keyed tags: its ViewHolder and the bound channel.
 */
package com.rallezo.pocketplayer.pages.square;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.List;

public class SquareChannelItemAdapter extends BaseAdapter{
	/**
	 * Caches the six child views found once per inflated row, so a recycled row is bound without
	 * calling findViewById again.
	 */
	class ViewHolder {
		ImageView channelCover;
		TextView channelName;
		TextView resolution;
		TextView channelSubTitel;
		TextView channelCoverLable1;
		TextView channelCoverLable2;
	}
	
	private Context mContext;
	private Handler mHandler = new Handler();
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until replaceAll supplies a list.
	 */
	private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
	
	/**
	 * Selects the layout branch in getView; a null value matches neither of the first two branches
	 * and gets the movie/TV layout.
	 */
	private VideoClass mVideoClass;

	public SquareChannelItemAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
	}
	
	public void setVideoClass(VideoClass videoClass) {
		this.mVideoClass = videoClass;
	}

	@Override
	public FeedChannel getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the channel id, so two entries for one channel report the same id.
		return mChannels.get(position).getChannelId();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.square_channel_item, parent, false);
			holder = new ViewHolder();
			holder.channelCover = (ImageView)convertView.findViewById(R.id.channel_cover);
			holder.channelName = (TextView)convertView.findViewById(R.id.channel_name);
			holder.resolution = (TextView)convertView.findViewById(R.id.resolution);
			holder.channelSubTitel =(TextView) convertView.findViewById(R.id.channel_subtitle);
			holder.channelCoverLable1 = (TextView)convertView.findViewById(R.id.cover_label1);
			holder.channelCoverLable2 = (TextView)convertView.findViewById(R.id.cover_label2);
			// A keyed tag is used because the same view also holds the bound channel under
			// square_item_tag_data_key.
			convertView.setTag(R.string.square_item_tag_key, holder);
		} else {
			holder = (ViewHolder)convertView.getTag(R.string.square_item_tag_key);
		}
		
		// A recycled view keeps whatever the previous item's branch set, so visibility, line count,
		// gravity, cover and cover label are reset to defaults before each bind.
		holder.resolution.setVisibility(View.GONE);
		holder.channelName.setLines(1);
		holder.channelCover.setImageDrawable(null);
		holder.channelCoverLable2.setText("");
		holder.channelCoverLable1.setVisibility(View.VISIBLE);
		holder.channelCoverLable2.setVisibility(View.VISIBLE);
		holder.channelSubTitel.setVisibility(View.VISIBLE);
		holder.channelName.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.channelSubTitel.setGravity(Gravity.CENTER_HORIZONTAL);
		FeedChannel channel  = getItem(position);
		if (channel != null) {
			String score = channel.getDetaildoubanScore(), subtile = channel.getSubtitle(), mUpdateNumble = channel.getTvNumber();
			// A digits-only count such as "12" is wrapped in the update prefix and suffix; a value
			// such as "-1" contains a minus sign, so it is kept as it is; null or empty becomes
			// the no-update text.
			if (!TextUtils.isEmpty(mUpdateNumble)) {
				if (TextUtils.isDigitsOnly(mUpdateNumble)) {
					mUpdateNumble = "更新至" + mUpdateNumble +"集";
				}
			} else {
				mUpdateNumble = "无更新";
			}
			
			FeedVideo firstVideo = channel.getFirstVideo();
			
			if (firstVideo != null) {
				// The resolution badge appears only for values above 1; otherwise the reset above
				// leaves it hidden.
				if (firstVideo.getResolution() > 1) {
					holder.resolution.setVisibility(View.VISIBLE);
				}
			}
			
			// The params are changed in place and applied back to the view after the branch, so
			// each class gets its own item size.
			LayoutParams layout = convertView.getLayoutParams();
			if (mVideoClass == VideoClass.SHORT_VIDEO || mVideoClass == VideoClass.GAME_VIDEO) {
				layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_width);
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_heigth);
				holder.channelCoverLable1.setVisibility(View.GONE);
				if (firstVideo != null) {
					// Any exception while formatting the duration puts the failure text in the
					// label instead of aborting the bind.
					try {
						String durationStr = firstVideo.getDurationStr();
						holder.channelCoverLable2.setText(durationStr);
					} catch (Exception e) {
						holder.channelCoverLable2.setText("获取时长失败");
						e.printStackTrace();
					}		
				}
				holder.channelSubTitel.setVisibility(View.GONE);
				holder.channelName.setLines(2);
				// Short and variety items use the resource image at the 160x90 size, while the
				// movie/TV branch uses the channel image at 100x140.
				ImageUtil.setImageViewNoDefaultImage(mContext,holder.channelCover, channel.getResourceImageUrl(), 
						ImageSize.Size160_90.WIDTH, ImageSize.Size160_90.HEIGTH);
			} else if (mVideoClass == VideoClass.VARIETY_SHOWS) {
				layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_width);
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_heigth);
				holder.channelName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.channelSubTitel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				
				holder.channelCoverLable1.setText(subtile); 
				// The raw TV number is the fallback only when the subtitle is empty and the number
				// is neither "-1" nor "0"; for example, an empty subtitle with number "15" shows
				// "15".
				if (TextUtils.isEmpty(subtile) && !"-1".equals(channel.getTvNumber()) && !"0".equals(channel.getTvNumber())) {
					holder.channelCoverLable1.setText(channel.getTvNumber());
				}
				
				// Cleared first, so an item without a first video never shows the previous row's
				// subtitle.
				holder.channelSubTitel.setText("");
				if (firstVideo != null) {
					try {
						String durationStr = firstVideo.getDurationStr();
						holder.channelCoverLable2.setText(durationStr);
					} catch (Exception e) {
						holder.channelCoverLable2.setText("获取时长失败");
						e.printStackTrace();
					}
					holder.channelSubTitel.setText(firstVideo.getResourceName());
				}
				holder.channelName.setMaxLines(1);
				ImageUtil.setImageViewNoDefaultImage(mContext,holder.channelCover, channel.getResourceImageUrl(), 
						ImageSize.Size160_90.WIDTH, ImageSize.Size160_90.HEIGTH);
			}  else {
				layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_width);
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);
				holder.channelCoverLable1.setVisibility(View.GONE);
				holder.channelSubTitel.setText("");
				holder.channelName.setMaxLines(1);
				// Movies show the score; other classes show the formatted update text, such as the
				// wrapped form of "12".
				if (mVideoClass == VideoClass.MOVIE) { // 电影的评分
					holder.channelCoverLable2.setText(score);
				} else {
					holder.channelCoverLable2.setText(mUpdateNumble);
				}
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelCover, channel.getChannelImageUrl(), 
						ImageSize.Size100_140.WIDTH, ImageSize.Size100_140.HEIGTH);
			}
			holder.channelName.setText(channel.getChannelName());

			convertView.setLayoutParams(layout);
			// Stores the bound channel on the row so code that holds only the view can get it
			// back.
			convertView.setTag(R.string.square_item_tag_data_key, channel);
		}
		return convertView;
	}
	
	private void setImageView(final ImageView imageView, final String url, long channelId) {
		if(imageView != null){
			// Posting at the front of the queue runs the load before messages that are already
			// waiting; a null view posts nothing.
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					ImageUtil.setImageView(mContext,imageView, url);
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void replaceAll(List<FeedChannel> items) {
		// Keeps the caller's list by reference, so later changes to that list change getCount; no
		// change notification is sent here.
		this.mChannels = items;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

}
