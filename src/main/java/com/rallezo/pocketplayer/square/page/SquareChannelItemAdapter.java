/*
 * Binds the channels of one category to tiles in a horizontal strip. The tile size, its labels and
 * text alignment depend on the category type set through setCategoryType. Because tiles are
 * recycled, getView first resets every setting that any type branch changes, then applies the
 * current type. Cover images load later through a Handler. The channel and the type are stored in
 * tags for the row adapter's click handler.
 */
package com.rallezo.pocketplayer.square.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.ArrayList;
import java.util.List;

public class SquareChannelItemAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * new Handler() binds to the Looper of the thread that builds the adapter, so posted image
	 * loads run there.
	 */
	private Handler mHandler = new Handler();
	private List<CategoryChannel> mChannels =  new ArrayList<CategoryChannel>();
	private Context mContext;
	/**
	 * 2 and 4 give short-video tiles, 3 variety tiles, and every other value movie/TV tiles; 0
	 * also selects the score label.
	 */
	private int mCategoryType;

	public SquareChannelItemAdapter(Context context,int categoryType) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mCategoryType = categoryType;
	}

	public void setCategoryType(int mCategoryType) {
		this.mCategoryType = mCategoryType;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public CategoryChannel getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the channel id, so two tiles of the same channel share an id.
		return mChannels.get(position).getChannelId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.square_channel_item, parent,false);
			holder = new ViewHolder();
			holder.channelCover = (ImageView)convertView.findViewById(R.id.channel_cover);
			holder.channelName = (TextView)convertView.findViewById(R.id.channel_name);
			holder.channelSubTitel = (TextView)convertView.findViewById(R.id.channel_subtitle);
			holder.channelCoverLable1 = (TextView)convertView.findViewById(R.id.cover_label1);
			holder.channelCoverLable2 = (TextView)convertView.findViewById(R.id.cover_label2);
			// A keyed tag holds the holder so the plain tag stays free and the data tags set later
			// do not overwrite it.
			convertView.setTag(R.string.square_item_tag_key, holder);
		} else {
			holder = (ViewHolder)convertView.getTag(R.string.square_item_tag_key);
		}
		
		// Resets what the type branches change. For example, a recycled short-video tile comes
		// back with two name lines, a hidden first label and a hidden subtitle.
		holder.channelName.setLines(1);
		holder.channelCoverLable1.setVisibility(View.VISIBLE);
		holder.channelCoverLable2.setVisibility(View.VISIBLE);
		holder.channelSubTitel.setVisibility(View.VISIBLE);
		holder.channelName.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.channelSubTitel.setGravity(Gravity.CENTER_HORIZONTAL);
		 
		CategoryChannel channel = getItem(position);
		if (channel != null) {
			String score;
			float mChannelScore = channel.getDetaildoubanScore();
			
			// For example, 8.5 becomes "8.5分"; zero or a negative score shows "无评分".
			if (mChannelScore > 0.0f) {
                score =  String.valueOf(mChannelScore) + "分";
            } else {
                score = "无评分";
            }
			
			String subtile = channel.getSubtitle();
	        String updateNumble; // 更新集数
	        String mUpdateNumble = channel.getTvNumber();
	        // "12" becomes "更新至12集". Non-digit text is shown as it is, and null or empty shows
	        // "无更新".
	        if (!TextUtils.isEmpty(mUpdateNumble)) {
	            if (TextUtils.isDigitsOnly(mUpdateNumble)){
	                updateNumble = "更新至" + mUpdateNumble + "集";
	            } else {
	                updateNumble = mUpdateNumble;
	            }
	        } else {
	            updateNumble = "无更新";
	        }
	        
			String resourceName = channel.getResourceName();
			String duration = channel.getDuration(); 		  //播放时间
			
			// The view was inflated with the parent and not attached, so it already has layout
			// params to resize.
			ViewGroup.LayoutParams layout = convertView.getLayoutParams();
			
			// Short-video tiles hide the first label and the subtitle, show the duration, and
			// allow a two-line name.
			if(mCategoryType == 2 || mCategoryType == 4){
				//微电影
				layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_width);
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_heigth);
				holder.channelCoverLable1.setVisibility(View.GONE);
				holder.channelCoverLable2.setText(duration);
				holder.channelSubTitel.setVisibility(View.GONE);
				holder.channelName.setLines(2);
				
			}else if(mCategoryType == 3) {
				//综艺
				layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_width);
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_heigth);
				holder.channelName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.channelSubTitel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.channelCoverLable1.setText(subtile);
				holder.channelCoverLable2.setText(duration);
				holder.channelName.setMaxLines(1);
				holder.channelSubTitel.setText(resourceName);
				
			}else{
				//电影、电视剧
				layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_width);
				layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);
				holder.channelCoverLable1.setVisibility(View.GONE);
				// The subtitle stays visible but is empty for movie and TV tiles.
				holder.channelSubTitel.setText("");
				holder.channelName.setMaxLines(1);
				
				// Only type 0 shows the score; type 1 and any other value reaching this branch
				// show the update count.
				if(mCategoryType == 0){
					holder.channelCoverLable2.setText(score);
				}else {
					holder.channelCoverLable2.setText(updateNumble);
				}
			}
			
			holder.channelName.setText(channel.getName());
			setImageView(holder.channelCover, channel.getImageUrl(), channel.getChannelId());
			convertView.setLayoutParams(layout);
			// HorizontalChannelAdapter.onItemClick reads these two tags to choose and fill the
			// detail page.
			convertView.setTag(R.string.square_item_tag_data_key, channel);
			convertView.setTag(R.string.square_item_tag_categorytype_key, mCategoryType);
		}
		
		return convertView;
	}

	private  void setImageView(final ImageView imageView, final String url,long channelId){
		if(imageView != null && URLUtil.isValidUrl(url)) {
			// Loading runs later on the handler's thread, in the order posted. An invalid URL
			// skips loading and clears the previous image.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ImageUtil.setImageView(mContext, imageView, url);
				}
			});
		} else if (imageView != null) {
			imageView.setImageDrawable(null);
		}
	}

	class ViewHolder {
		ImageView channelCover;
		TextView  channelName;
		TextView  channelSubTitel;
		TextView  channelCoverLable1;
		TextView  channelCoverLable2;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy; the view only changes after
	 * notifyDataSetChanged, which HorizontalChannelAdapter calls right after.
	 */
	@SuppressLint("NewApi")
	public void replaceAll(List<CategoryChannel> items) {
        mChannels = items;
    }
}
