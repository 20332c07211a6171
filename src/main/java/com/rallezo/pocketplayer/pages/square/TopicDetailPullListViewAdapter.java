/*
 * Turns each FeedTopicDetail into a row of the square_topic_channel_item layout, in one of two
 * shapes chosen by the item's type. Channel rows show a one-line name, a formatted score and up to
 * three category tags. Other rows are videos, with a two-line name, no score and up to three tags
 * from their tag list. Rows are recycled through a ViewHolder stored as the view's tag, so each
 * branch sets every property the other branch changes.
 */
package com.rallezo.pocketplayer.pages.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.category.FeedTopicDetail;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;

import java.text.DecimalFormat;
import java.util.List;

public class TopicDetailPullListViewAdapter extends BaseAdapter {
	private List<FeedTopicDetail> mBaseDatas;
	int i = 0;
	/**
	 * Drops trailing zeros and keeps at most two decimals, so 7.0 prints as "7" and 8.5 as "8.5".
	 */
	DecimalFormat mFormat = new DecimalFormat("#.##");
	private Context mContext;

	public TopicDetailPullListViewAdapter(Context context,
			List<FeedTopicDetail> datas) {
		this.mContext = context;
		// The caller's list is kept as is, so items added to it appear once notifyDataSetChanged
		// is called.
		this.mBaseDatas = datas;
	}

	@Override
	public int getCount() {
		return mBaseDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mBaseDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedTopicDetail topicDetail = (FeedTopicDetail) getItem(position);
		ViewHolder holder = null;
		// Inflates and looks up child views only for a fresh row. A recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.square_topic_channel_item, null);
			holder = new ViewHolder();
			holder.channelNameTv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_top_name);
			holder.channelScoreTv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_top_score);
			holder.tag1Tv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_center_tag1);
			holder.tag2Tv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_center_tag2);
			holder.tag3Tv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_center_tag3);
			holder.tag4Tv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_center_tag4);
			holder.recReasonTv = (TextView) convertView.findViewById(R.id.channel_item_center_detail_bottom_des);
			holder.channelImageIv = (ImageView) convertView.findViewById(R.id.channel_item_left_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Empty defaults mean a tag slot stays hidden when the source has fewer than three
		// entries.
		String tag1 = "";
		String tag2 = "";
		String tag3 = "";
		if ("channel".equals(topicDetail.getType())) {
			FeedChannel channel = topicDetail.getChannel();
			// Single line, wrap-content width and a visible score undo whatever a recycled video
			// row set.
			holder.channelNameTv.setSingleLine(true);
			holder.channelScoreTv.setVisibility(View.VISIBLE);
			holder.channelNameTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.channelNameTv.setText(channel.getChannelName());
			holder.recReasonTv.setText(channel.getRecReason());
			ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelImageIv, channel.getChannelImageUrl(), ImageSize.Size75_105.WIDTH, ImageSize.Size75_105.HEIGTH);
			String score = channel.getDetaildoubanScore();
			// A missing, empty or -1 score shows the no-score placeholder text. Otherwise the
			// value is formatted and a suffix appended, so "8.5" becomes "8.5分".
			if (score == null || "".equals(score) || Double.parseDouble(score) == -1) {
				score = "暂无评分";
			} else {
				score = mFormat.format(Double.parseDouble(score)) + "分";
			}
			holder.channelScoreTv.setText(score);
			// Copies at most the first three categories into tag1 to tag3. An array of two leaves
			// tag3 empty and its label hidden.
			for (int i = 0; i < channel.getDetailMovieCategory().length; i++) {
				if (i == 0) {
					tag1 = channel.getDetailMovieCategory()[i];
				}
				if (i == 1) {
					tag2 = channel.getDetailMovieCategory()[i];
				}
				if (i == 2) {
					tag3 = channel.getDetailMovieCategory()[i];
				}
				if (i >= 3) {
					break;
				}
			}
		} else {
			FeedVideo feedVideo = topicDetail.getResource();
			// Video rows allow a two-line, full-width name and hide the score, the reverse of the
			// channel branch.
			holder.channelNameTv.setSingleLine(false);
			holder.channelNameTv.setMaxLines(2);
			holder.channelScoreTv.setVisibility(View.GONE);
			holder.channelNameTv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.channelNameTv.setText(feedVideo.getResourceName());
			holder.recReasonTv.setText(feedVideo.getRecReason());
			ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelImageIv, feedVideo.getResourceImageId2(), ImageSize.Size75_105.WIDTH, ImageSize.Size75_105.HEIGTH);
			// Same first-three rule as above, applied to the video's tag list.
			for (int i = 0; i < feedVideo.getTagList().size(); i++) {
				if (i == 0) {
					tag1 = feedVideo.getTagList().get(i);
				}
				if (i == 1) {
					tag2 = feedVideo.getTagList().get(i);
				}
				if (i == 2) {
					tag3 = feedVideo.getTagList().get(i);
				}
				if (i >= 3) {
					break;
				}
			}
		}
		// Each tag label is shown only when its text is non-empty and is set to GONE otherwise, so
		// a recycled row never keeps an old tag.
		if (tag1 != null && !"".equals(tag1)) {
			holder.tag1Tv.setText(tag1);
			holder.tag1Tv.setVisibility(View.VISIBLE);
		} else {
			holder.tag1Tv.setVisibility(View.GONE);
		}
		if (tag2 != null && !"".equals(tag2)) {
			holder.tag2Tv.setText(tag2);
			holder.tag2Tv.setVisibility(View.VISIBLE);
		} else {
			holder.tag2Tv.setVisibility(View.GONE);
		}
		if (tag3 != null && !"".equals(tag3)) {
			holder.tag3Tv.setText(tag3);
			holder.tag3Tv.setVisibility(View.VISIBLE);
		} else {
			holder.tag3Tv.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView channelNameTv;
		TextView channelScoreTv;
		TextView recReasonTv;
		TextView tag1Tv;
		TextView tag2Tv;
		TextView tag3Tv;
		TextView tag4Tv;
		ImageView channelImageIv;
	}
}
