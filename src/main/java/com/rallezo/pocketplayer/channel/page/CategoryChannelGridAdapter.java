/*
 * Binds a list of CategoryChannel items to grid cells for one category type, and that type decides
 * the cell height, which labels show and what text they carry. The list given to the constructor
 * is kept by reference, so its owner can refill it and call notifyDataSetChanged without replacing
 * the adapter. getView inflates a cell once, caches its child views in an ItemHolder stored as the
 * view's tag, and rebinds those cached views each time the cell is reused.
 */
package com.rallezo.pocketplayer.channel.page;

import android.content.Context;
import android.os.Handler;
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
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.ArrayList;
import java.util.List;

public class CategoryChannelGridAdapter extends BaseAdapter {
	
	/**
	 * Chooses the getView branch: 2 and 4 give short cells, 3 gives variety cells, and any other
	 * value gives movie/TV cells, where only 0 shows the score.
	 */
	private int mCategoryType;

	private class ItemHolder {
		ImageView channelLogo;
		TextView coverLabel1;
		TextView coverLabel2;
		TextView channelName;
		TextView channelSubtitle;
	}

	private List<CategoryChannel> mChannels = new ArrayList<CategoryChannel>();
	private Context mContext;
	private LayoutInflater mInflater;

	public CategoryChannelGridAdapter(Context context,
			List<CategoryChannel> channels, int categoryType) {
		// Keeps the caller's list itself; getCount and getItem read it on every call, so passing
		// null makes them throw.
		mChannels = channels;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryType = categoryType;
	}

	private Handler mHandler = new Handler();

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
		// The channel id doubles as the row id.
		return mChannels.get(position).getChannelId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so layout params from the item XML root are dropped;
			// setLayoutParams below supplies them instead.
			convertView = mInflater.inflate(
					R.layout.category_channels_grid_item, null);
			holder = new ItemHolder();
			holder.channelLogo = (ImageView) convertView
					.findViewById(R.id.channelLogo);
			holder.channelName = (TextView) convertView
					.findViewById(R.id.channel_name);

			holder.coverLabel1 = (TextView) convertView
					.findViewById(R.id.cover_label1);
			holder.coverLabel2 = (TextView) convertView
					.findViewById(R.id.cover_label2);
			holder.channelSubtitle = (TextView) convertView
					.findViewById(R.id.channel_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		CategoryChannel channel = getItem(position);
		// A null item is returned unbound, so a recycled cell keeps whatever it showed before.
		if (channel != null) {

			// Only these two are reset on each bind; coverLabel1 and channelSubtitle keep what the
			// branch below set, which stays consistent because one adapter instance uses a single
			// category type.
			holder.channelLogo.setVisibility(View.VISIBLE);
			holder.channelName.setMaxLines(1);

			float mChannelScore = channel.getDetaildoubanScore();
			String score = "";
			// For example, 8.5 becomes "8.5分", while 0 or a negative score becomes "无评分".
			if (mChannelScore > 0) {
				score = new StringBuilder(String.valueOf(String
						.valueOf(mChannelScore))).append("分").toString();
			} else {
				score = "无评分";
			}

			String subtile = channel.getSubtitle();

			String mUpdateNumble = channel.getTvNumber();
			// A digits-only value such as "12" becomes "更新至12集", other non-empty text is shown
			// unchanged, and null or empty becomes "无更新".
			if (!TextUtils.isEmpty(mUpdateNumble)) {
				// 电视剧：更新至几集
				if (TextUtils.isDigitsOnly(mUpdateNumble)) {
					mUpdateNumble = "更新至" + mUpdateNumble + "集";
				}
			} else {
				mUpdateNumble = "无更新";
			}

			channel.getResourceName();
			String duration = channel.getDuration();

			// 当前分类
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			// The height comes from a dimension resource per branch, so each row of a category has
			// a fixed height.
			if (mCategoryType == 4
					|| mCategoryType == 2) {// 短视频/GIF
				layout.height = mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.category_channels_short_video_heigth);
				holder.coverLabel1.setVisibility(View.GONE);
				holder.coverLabel2.setText(duration);
				holder.channelSubtitle.setVisibility(View.GONE);
				holder.channelName.setMaxLines(2);
				holder.channelName.setText(channel.getName());

			} else if (mCategoryType == 3) {// 综艺
				layout.height = mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.category_channels_variety_shows_heigth);
				holder.coverLabel1.setText(mUpdateNumble);
				holder.coverLabel2.setText(duration);
				holder.channelName.setMaxLines(1);
				holder.channelName.setText(channel.getName());
				holder.channelSubtitle.setText(subtile);
			} else {// 电影/电视剧
				layout.height = mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.category_channels_item_movietv_heigth);
				holder.coverLabel1.setVisibility(View.GONE);
				holder.channelSubtitle.setVisibility(View.GONE);
				holder.channelName.setMaxLines(1);
				holder.channelName
						.setEllipsize(android.text.TextUtils.TruncateAt.END);
				holder.channelName.setText(channel.getName());
				// Of the types reaching this branch, only 0 shows the score; 1 and any other value
				// show the update text.
				if(mCategoryType == 0){
					holder.coverLabel2.setText(score);
				}else{
					holder.coverLabel2.setText(mUpdateNumble);
				}
			}

			// Applied on every bind because convertView was inflated without parent params.
			convertView.setLayoutParams(layout);
			ImageUtil.setImageView(mContext, holder.channelLogo,
					channel.getImageUrl(), false, false);

		}
		return convertView;
	}
}
