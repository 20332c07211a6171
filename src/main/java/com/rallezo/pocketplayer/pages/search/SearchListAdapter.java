/*
 * Adapter for a search result list that mixes FeedChannel and FeedVideo items. Each kind uses its
 * own row layout and holder class. getView reuses a recycled row only when its holder type matches
 * the item, and then fills a subtitle built from class-specific fields. The first video that
 * follows the channels shows a divider with the total set through setResultNum. Clicks shift the
 * position down by one and open the item's detail page through ChannelHelper, tagged "search".
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.entitys.video.VideoType;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.List;

public class SearchListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private final String TAG = "SearchListAdapter";
	public Handler mHandler = new Handler();

	/**
	 * Holds the views shared by both row kinds; the subclasses add the channel score, or the video
	 * divider, play button and GIF marker.
	 */
	public class ItemBaseHolder {
		public ImageView cover;
		public TextView mName;
		public TextView mSubTitleName;
	}

	public class ItemChannelHolder extends ItemBaseHolder {
		public TextView mScore;
	}

	public class ItemVideoHolder extends ItemBaseHolder {
		public ImageView mPlayBtn;
		public ImageView mGifIcon;
		public View mVideoSplite;
	}

	private List<BaseData> results;
	private Context mContext;
	private LayoutInflater mInflater;

	public SearchListAdapter(Context context, List<BaseData> results) {
		this.results = results;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	/**
	 * Total count shown in the divider above the first video row; setResultNum must be called
	 * before the rows are drawn for it to appear.
	 */
	private int mResultNum;

	public void setResultNum(int resultNum) {
		mResultNum = resultNum;
	}

	@Override
	public BaseData getItem(int position) {
		// Returns null for out-of-range positions instead of throwing, and both getView and
		// onItemClick rely on that.
		if (results != null && position >= 0 && results.size() > position) {
			return results.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseData data = getItem(position);
		ItemBaseHolder mHolder = null;
		// A null item gets a freshly inflated, hidden row with no holder tag, so the row is never
		// picked up for reuse as a holder.
		if (data == null) {
			convertView = mInflater
					.inflate(R.layout.search_page_item_video, null);
			convertView.setVisibility(View.GONE);
		} else {
			if (data instanceof FeedChannel) {
				// A recycled row is reused only when its tag is a holder of the matching type;
				// otherwise a new row is inflated, so a channel row is never filled as a video or
				// the reverse.
				if (convertView != null
						&& convertView.getTag() != null
						&& convertView.getTag() instanceof ItemChannelHolder) {
					mHolder = (ItemChannelHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.search_page_item_channel, null);
					mHolder = new ItemChannelHolder();
					((ItemChannelHolder) mHolder).mScore = (TextView) convertView
							.findViewById(R.id.channel_score);
					mHolder.cover = (ImageView) convertView
							.findViewById(R.id.cover);
					mHolder.mName = (TextView) convertView
							.findViewById(R.id.name);
					mHolder.mSubTitleName = (TextView) convertView
							.findViewById(R.id.subtitle);
					convertView.setTag(mHolder);
				}
			} else {
				if (convertView != null
						&& convertView.getTag() != null
						&& convertView.getTag() instanceof ItemVideoHolder) {
					mHolder = (ItemVideoHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.search_page_item_video, null);
					mHolder = new ItemVideoHolder();
					((ItemVideoHolder) mHolder).mVideoSplite = convertView
							.findViewById(R.id.video_splite);
					((ItemVideoHolder) mHolder).mPlayBtn = (ImageView) convertView
							.findViewById(R.id.play_btn);
					((ItemVideoHolder) mHolder).mGifIcon = (ImageView) convertView
							.findViewById(R.id.gif_icon);
					mHolder.cover = (ImageView) convertView
							.findViewById(R.id.cover);
					mHolder.mName = (TextView) convertView
							.findViewById(R.id.name);
					mHolder.mSubTitleName = (TextView) convertView
							.findViewById(R.id.subtitle);
					convertView.setTag(mHolder);
				}
			}

			if (mHolder instanceof ItemVideoHolder && data instanceof FeedVideo) {
				ItemVideoHolder holder = (ItemVideoHolder) mHolder;
				// The divider shows on the first row, or on a video right after a channel; for
				// example, with items [channel, channel, video, video] only position 2 shows it.
				if (position == 0 || getItem(position - 1) instanceof FeedChannel) {
					holder.mVideoSplite.setVisibility(View.VISIBLE);
					TextView resultNumTextView = (TextView) holder.mVideoSplite
							.findViewById(R.id.search_result_num_text);
					resultNumTextView.setText(mContext.getString(
							R.string.search_result_num_text, mResultNum));
				} else {
					holder.mVideoSplite.setVisibility(View.GONE);
				}
				FeedVideo video = (FeedVideo) data;
				ImageUtil.setImageViewNoDefaultImage(mContext,
						holder.cover, video.getResourceImageId(),
						ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
				String updateNumble = video.getNumber();
				String mVideoInfo = "";
				VideoClass mVideoClass = video.getVideoClassEmun();
				// Short and game videos show their duration; every other class shows an episode
				// count.
				if (VideoClass.SHORT_VIDEO == mVideoClass
						|| VideoClass.GAME_VIDEO == mVideoClass) {
					mVideoInfo = video.getDurationStr();
				} else {
					try {
						// A digit string such as "12" becomes "更新至12集", while "0", non-digit or
						// empty text becomes "". A digit string too long for an int makes parseInt
						// throw, and the empty catch then leaves the raw text in place.
						if (!TextUtils.isEmpty(updateNumble)
								&& TextUtils.isDigitsOnly(updateNumble)
								&& !"-1".equals(updateNumble)) {
							Integer numble = Integer.parseInt(updateNumble);
							if (numble <= 0) {
								updateNumble = "";
							} else {
								updateNumble = String.format("更新至%d集", numble);
							}
						} else {
							updateNumble = "";
						}
					} catch (Exception e) {
					}
					mVideoInfo = updateNumble;
				}
				// With no subtitle, the name may wrap onto two lines and the subtitle view is
				// hidden; with a subtitle, the name is kept to one line.
				if(TextUtils.isEmpty(mVideoInfo)){
					holder.mName.setSingleLine(false);
					holder.mName.setLines(2);
					holder.mSubTitleName.setVisibility(View.GONE);
				}else{
					holder.mName.setLines(1);
					holder.mName.setSingleLine(true);
					holder.mSubTitleName.setVisibility(View.VISIBLE);
				}
				holder.mSubTitleName.setText(mVideoInfo);
				holder.mName.setText(video.getResourceName());
				// The GIF marker has to be set in both directions, because a recycled row may
				// still be showing the previous item's marker.
				if (video.getType() == VideoType.GIF) {
					((ItemVideoHolder) mHolder).mGifIcon
							.setVisibility(View.VISIBLE);
				} else {
					((ItemVideoHolder) mHolder).mGifIcon
							.setVisibility(View.GONE);
				}
			} else {
				// Every item that is not a FeedVideo here came from the channel branch above, so
				// its holder is an ItemChannelHolder.
				ItemChannelHolder holder = (ItemChannelHolder) mHolder;
				FeedChannel channel = (FeedChannel) data;
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.cover,
						channel.getResourceImageUrl(), ImageSize.Size75_105.WIDTH,
						ImageSize.Size75_105.HEIGTH);
				((ItemChannelHolder) mHolder).mScore.setVisibility(View.GONE);
				((ItemChannelHolder) mHolder).mSubTitleName
						.setVisibility(View.VISIBLE);
				holder.mName.setText(channel.getChannelName());
				VideoClass mVideoClass = channel.getVideoClassEmun();
				String subtitle = "";
				switch (mVideoClass) {
				case TV:
				case VARIETY_SHOWS:
					String mUpdateNumble = channel
							.getTvNumber();
					// For TV and variety shows, a digit count such as "8" becomes "更新至8集", a
					// non-digit value gives an empty subtitle, and a missing value gives "无更新".
					if (!TextUtils.isEmpty(mUpdateNumble)) {
						if (TextUtils.isDigitsOnly(mUpdateNumble)) {
							subtitle = "更新至" + mUpdateNumble + "集";
						} else {
							subtitle = "";
						}
					} else {
						subtitle = "无更新";
					}
					holder.mSubTitleName.setText(subtitle);
					break;
				case MOVIE:
					String mActorName = channel
							.getDetailLeadingRoleArrayStr("|");
					// Movies list their leading actors joined by "|", or their categories when
					// there are no actors, and also show the score, which the code above hid for
					// every other class.
					if (!TextUtils.isEmpty(mActorName)) {
						subtitle = "主演:" + mActorName;
					} else {
						subtitle = "类别:"
								+ channel.getDetailMovieCategoryArrayStr("|");
					}
					holder.mSubTitleName.setText(subtitle);
					holder.mScore.setVisibility(View.VISIBLE);
					holder.mScore.setText(channel
							.getDetaildoubanScore() + "分");
					break;
				// Other classes hide the subtitle that was made visible just above.
				default:
					holder.mSubTitleName.setVisibility(View.GONE);
					break;
				}
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one ahead of the data index, so position 3 opens item 2; position 0
		// maps to -1, getItem returns null, and the failure toast is shown.
		int i = position - 1;
		try {
			BaseData data = getItem(i);
			if (data == null) {
				ToastUtil.showShort(mContext, "获取信息失败!");
			} else {
				if (data instanceof FeedChannel) {
					ChannelHelper.openChannelDetailPage(mContext,
							(FeedChannel) data, "search");
				} else {
					ChannelHelper.openChannelDetailPage(mContext,
							(FeedVideo) data, "search");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
