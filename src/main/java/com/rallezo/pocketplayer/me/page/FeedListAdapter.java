/*
 * Binds a caller-supplied list of FeedVideo items into feed rows and reacts to taps on parts of
 * each row. getView inflates or reuses a row and fills it in one of two ways. Reposts show the
 * poster's avatar, name and comment around an embedded resource. Other items show a channel
 * header, a label chosen from the feed type and video class, and a subscribe checkbox. The data
 * each tap needs is stored as view tags while binding, and onClick reads those tags back to play
 * on the shared FeedPlayer, open a channel or category page, open the share page, or toggle a
 * subscription whose result is posted back through mHandler.
 */
package com.rallezo.pocketplayer.me.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.CategoryChannelsPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsMoviePage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsShortVideoPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsTVPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsVarietyShowPage;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.common.widget.FeedPlayer;
import com.rallezo.pocketplayer.me.data.FeedCatagory;
import com.rallezo.pocketplayer.me.data.FeedChannel;
import com.rallezo.pocketplayer.me.data.FeedType;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.me.data.FeedWeibo;
import com.rallezo.pocketplayer.me.data.VideoClass;
import com.rallezo.pocketplayer.me.data.VideoType;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.subscription.action.CategoryChannelAction;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every tappable view in each row; onClick tells them apart by
 * view id and reads the data getView bound to them.
 */
public class FeedListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private final String TAG = "FeedListAdapter";
	
	/**
	 * The constructor keeps the caller's list itself, not a copy, so the caller's changes show up
	 * on the next layout pass; getCount expects it to be non-null.
	 */
	LinkedList<FeedVideo> feeds;
	private Activity mContext;
	public Handler mHandler = new Handler();
    public View videoLayout;
    public View curPlayerCoverPlayPause;
    /**
     * The one player that cover and preview taps hand videos or GIFs to; rows never hold a player
     * of their own.
     */
    private FeedPlayer mPlayer;
    /**
     * Quality passed to ImageUtil.getImageUrl when working out the share-image path; the
     * constructor replaces the 80 with the application setting.
     */
    private int quality = 80;
    
	public FeedListAdapter(Activity context,
			LinkedList<FeedVideo> feeds, FeedPlayer player) {
		this.feeds = feeds;
		mContext = context;
		mPlayer = player;
		quality = ApplicationManager.getInstance().getImageQuality();
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public FeedVideo getItem(int position) {
		// A position past the end yields null instead of throwing, and getView turns a null item
		// into a hidden row.
		return feeds == null ? null
				: (feeds.size() > position ? feeds.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedItemolder holder;
		// Child views are looked up and listeners attached only when a row is first inflated. A
		// recycled row reuses the holder kept as its tag, so each bind below must reset every view
		// another feed type may have changed.
		if (null == convertView) {
			convertView = ((LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.tab_me_feed_item, null);
			holder = new FeedItemolder();
			holder.itemLabelLayout = convertView.findViewById(R.id.item_label_layout);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.item_label);
			holder.channelHeaderLayer = convertView.findViewById(R.id.channel_header_layer);
			holder.channelHeaderLayer.setOnClickListener(this);
			holder.channelIcon = (ImageView) convertView.findViewById(R.id.channel_icon);
			holder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			holder.lastUpdateTimeLable = (TextView) convertView.findViewById(R.id.last_update_time);
			holder.mChannelSubscrib = (CheckBox) convertView.findViewById(R.id.channel_subscribed);
			holder.mChannelSubscrib.setOnClickListener(this);
			holder.weiboContext = (TextView) convertView.findViewById(R.id.weibo_context);
			holder.videoBoxLayer = convertView.findViewById(R.id.video_box_layer);
			holder.weiboVideoContext = (TextView) convertView.findViewById(R.id.weibo_video_context);
			holder.videoCover = (ImageView) convertView.findViewById(R.id.cover);
			holder.videoCover.setOnClickListener(this);
			holder.menus = (ImageButton) convertView.findViewById(R.id.menus);
			holder.menus.setOnClickListener(this);
			holder.feedPreviewBtn = (ImageButton) convertView.findViewById(R.id.feed_preview);
			holder.feedPreviewBtn.setOnClickListener(this);
			holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
			holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);
			convertView.setTag(holder);
		} else {
			holder = (FeedItemolder) convertView.getTag();
		}
		FeedVideo feedDatas = getItem(position);
		if (feedDatas == null) {
			// The row is hidden rather than dropped, because the list still needs a view for every
			// counted position.
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			FeedType feedType = feedDatas.getFeedTypeEmun();
			// Reposts clear the header tag, so a header tap does nothing for them, and load the
			// poster's avatar at the icon's current size, which is 0 on a row not yet laid out.
			if (FeedType.WEIBO_RESOURCE == feedType) {
				// 微博主题
				holder.channelHeaderLayer.setTag(null);
				FeedWeibo weibo = feedDatas.getUserWeibo();
				ImageUtil.setImageView(convertView.getContext(),
							holder.channelIcon, weibo.getFriendProfileImageUrl(),
							holder.channelIcon.getWidth(),
							holder.channelIcon.getHeight(),
							R.drawable.default_image, holder.channelIcon.getWidth(),
							false, mLoadItemImageUseAnimation);
				
				holder.channelName.setText(weibo.getFriendScreenName());
				// 取消或者预约
				holder.mChannelSubscrib.setVisibility(View.GONE);
				// 设置内容
				holder.weiboContext.setMaxLines(5);
				holder.weiboContext.setVisibility(View.VISIBLE);
				holder.lastUpdateTimeLable.setVisibility(View.VISIBLE);
				// Made visible before formatting because setLastUpdateTimeLabel hides it again
				// when the time cannot be turned into text.
				setLastUpdateTimeLabel(holder.lastUpdateTimeLable,feedDatas.getUpdateTime());
				
				String commont = weibo.getComment();
				// An empty comment falls back to a fixed label, so the body line is never blank.
				if (TextUtils.isEmpty(commont)) {
					commont = "转发";
				}
				holder.weiboContext.setText(commont);
				
				FeedVideo weiboFeedVideo = weibo.getResource();
				// When the repost carries no resource, the feed item itself supplies the cover,
				// duration, play data and menu data.
				if (weiboFeedVideo == null) {
					weiboFeedVideo = feedDatas;
				}
				holder.videoBoxLayer.setBackgroundResource(R.drawable.feed_weibo_arrowhead_box_bg);
				holder.weiboVideoContext.setVisibility(View.VISIBLE);
				holder.weiboVideoContext.setText(weibo.getTitle());
				
				ImageUtil.setImageView(mContext, holder.videoCover,
						weiboFeedVideo.getResourceImageId(), false, mLoadItemImageUseAnimation);
				//设置播放数据holder
				holder.videoCover.setTag(R.string.feed_item_palybtn_holder_data,
						weiboFeedVideo);
				//设置视频时长
				holder.videoDuration.setVisibility(View.VISIBLE);
				holder.videoDuration.setText(weiboFeedVideo.getDuration());
				//设置菜单holder
				holder.menus.setTag(weiboFeedVideo);
				
				// Rebuilds the cover URL from the same image id and quality and maps it to a local
				// path, kept as a second keyed tag on the menu button. A menu tap then passes both
				// the data tag set just above and this path.
				String url = ImageUtil.getImageUrl(
						weiboFeedVideo.getResourceImageId(),
						quality,
						holder.videoCover.getWidth(),
						holder.videoCover.getHeight());
				final String path = SavePathManager.changeURLToPath(url);
				holder.menus.setTag(R.string.feed_item_menu_tag_imagepath, path);
				
				//隐藏gifIcon和预览按钮
				holder.gifIcon.setVisibility(View.GONE);
				// The preview tag is cleared along with hiding the button, so a recycled row keeps
				// no earlier video.
				holder.feedPreviewBtn.setVisibility(View.GONE);
				holder.feedPreviewBtn.setTag(null);
				
				// 隐藏标题
				holder.itemLabelLayout.setVisibility(View.GONE);
				holder.itemLabel.setText(null);
			} else {
				// For every other item, the label text and whether the update time or the
				// subscribe box appears depend on the feed type and on whether the channel is a
				// movie.
				FeedChannel channel = feedDatas.getChannel();
				if (channel != null) {
					holder.itemLabelLayout.setVisibility(View.VISIBLE);
					// 设置主题和最新更新
					if (FeedType.RECOMMENDED_SYSTEM == feedType) {
						// System and manual recommendations share one shape. A movie channel shows
						// the first-run label with the update time and no subscribe box. Any other
						// channel shows a recommendation label and a subscribe box instead of the
						// time.
						if (feedDatas.getChannel().getVideoClassEmun() == VideoClass.MOVIE) {
							holder.itemLabel.setText("首播电影");
							Logger.d(TAG, "RECOMMENDED_SYSTEM : movie");
							// 取消或者预约
							holder.mChannelSubscrib.setVisibility(View.GONE);
							holder.lastUpdateTimeLable.setVisibility(View.VISIBLE);
							setLastUpdateTimeLabel(holder.lastUpdateTimeLable,feedDatas.getUpdateTime());
						} else {
							holder.itemLabel.setText("猜你喜欢");
							Logger.d(TAG, "RECOMMENDED_SYSTEM : not movie");
							// 取消或者预约
							holder.lastUpdateTimeLable.setVisibility(View.GONE);
							holder.mChannelSubscrib.setVisibility(View.VISIBLE);
							// The checked state is set on both paths because a recycled checkbox
							// may still hold the previous row's state.
							if (channel.getSubsribedStatusEnum() == FeedChannel.SubChannelStatus.SUBED) {
								holder.mChannelSubscrib.setChecked(true);
							} else {
								holder.mChannelSubscrib.setChecked(false);
							}
						}
					} else if (FeedType.RECOMMENDED_MANUAL == feedType) {
						if (feedDatas.getChannel().getVideoClassEmun() == VideoClass.MOVIE) {
							holder.itemLabel.setText("首播电影");
							holder.lastUpdateTimeLable.setVisibility(View.VISIBLE);
							setLastUpdateTimeLabel(holder.lastUpdateTimeLable,feedDatas.getUpdateTime());
							// 取消或者预约
							holder.mChannelSubscrib.setVisibility(View.GONE);
							Logger.d(TAG, "RECOMMENDED_MANUAL : movie");
						} else {
							Logger.d(TAG, "RECOMMENDED_MANUAL : not movie");
							holder.itemLabel.setText("热门观看");
							holder.lastUpdateTimeLable.setVisibility(View.GONE);
							// 取消或者预约
							holder.mChannelSubscrib.setVisibility(View.VISIBLE);
							if (channel.getSubsribedStatusEnum() == FeedChannel.SubChannelStatus.SUBED) {
								holder.mChannelSubscrib.setChecked(true);
							} else {
								holder.mChannelSubscrib.setChecked(false);
							}
						}
					} else if (FeedType.MOVIE_CATEOGRY == feedType) {
						Logger.d(TAG, "MOVIE_CATEOGRY :  movie");
						// MOVIE_CATEOGRY items use the first-run label whatever the channel's
						// class.
						holder.itemLabelLayout.setVisibility(View.VISIBLE);
						holder.itemLabel.setText("首播电影");
						holder.lastUpdateTimeLable.setVisibility(View.VISIBLE);
						// 更新时间
						setLastUpdateTimeLabel(holder.lastUpdateTimeLable,
								feedDatas.getUpdateTime());
						// 取消或者预约
						holder.mChannelSubscrib.setVisibility(View.GONE);
					} else {
						// Any other feed type is shown as a subscribed channel: no label and no
						// subscribe box, only the update time.
						Logger.d(TAG, "SUBSCRIPED_CHANNEL : ");
						holder.itemLabelLayout.setVisibility(View.GONE);
						holder.itemLabel.setText(null);
						// 取消或者预约
						holder.mChannelSubscrib.setVisibility(View.GONE);
						holder.lastUpdateTimeLable.setVisibility(View.VISIBLE);
						// 更新时间
						setLastUpdateTimeLabel(holder.lastUpdateTimeLable,
								feedDatas.getUpdateTime());
					}
					// 频道信息
					holder.channelHeaderLayer.setTag(channel);
					// The header and the checkbox both carry the channel as their tag; onClick
					// uses it to open the detail page or to send the subscribe request.
					holder.channelName.setText(channel.getChannelName());
					ImageUtil.setImageView(convertView.getContext(),
							holder.channelIcon, channel.getChannelImageUrl(),
							R.drawable.default_image, mLoadItemImageUseAnimation);
					holder.mChannelSubscrib.setTag(channel);
				} else {
					// Without a channel the header is blanked and its tag cleared, so header taps
					// do nothing and no earlier channel shows through.
					holder.lastUpdateTimeLable.setVisibility(View.GONE);
					// 取消或者预约
					holder.mChannelSubscrib.setVisibility(View.GONE);
					holder.channelHeaderLayer.setTag(null);
					holder.channelName.setText(null);
					holder.channelIcon.setImageResource(R.drawable.default_image);
					holder.itemLabelLayout.setVisibility(View.GONE);
					holder.itemLabel.setText(null);
				}
				// 设置内容
				holder.weiboContext.setMaxLines(2);
				// Reset to visible on every bind, since the movie branch below may hide it.
				holder.weiboContext.setVisibility(View.VISIBLE);
				// A movie channel's subtitle becomes the body text, and the line is hidden when
				// the subtitle is empty; every other item shows its resource name.
				if (channel != null && channel.getVideoClassEmun() == VideoClass.MOVIE) {
					// 频道的子标题作为电影的内容
					String movieSubTitle = channel.getSubtitle();
					// 设置内容
					if (TextUtils.isEmpty(movieSubTitle)) {
						holder.weiboContext.setVisibility(View.GONE);
					} else {
						holder.weiboContext.setText(movieSubTitle);
					}
				} else {
					// 视频主题
					// 设置内容
					holder.weiboContext.setText(feedDatas.getResourceName());
				}
				// The background and the repost title line are switched back because a recycled
				// row may last have shown a repost.
				holder.videoBoxLayer.setBackgroundResource(R.drawable.feed_arrowhead_box_bg);
				holder.weiboVideoContext.setVisibility(View.GONE);
				// 显示视频图片
				ImageUtil.setImageView(mContext, holder.videoCover,
						feedDatas.getResourceImageId(), false, mLoadItemImageUseAnimation);
				// 设置播放数据holder
				holder.videoCover.setTag(R.string.feed_item_palybtn_holder_data,
						feedDatas);
				holder.menus.setTag(feedDatas);
				
				String url = ImageUtil.getImageUrl(
						feedDatas.getResourceImageId(),
						quality,
						holder.videoCover.getWidth(),
						holder.videoCover.getHeight());
				// Same share-image path as in the repost branch, built here from the item's own
				// image id.
				final String path = SavePathManager.changeURLToPath(url);
				holder.menus.setTag(R.string.feed_item_menu_tag_imagepath, path);
				
				// 视频主题,或者动图 时长
				if (feedDatas.getType() == VideoType.GIF) {
					//设置gif显示，视频时长隐藏，预览按钮隐藏
					holder.gifIcon.setVisibility(View.VISIBLE);
					holder.videoDuration.setVisibility(View.GONE);
					holder.feedPreviewBtn.setVisibility(View.GONE);
				} else {
					// A non-GIF item shows its duration, and the preview button appears only when
					// a GIF URL exists. Its tag then holds the item, so a preview tap plays that
					// GIF.
					holder.gifIcon.setVisibility(View.GONE);
					holder.videoDuration.setVisibility(View.VISIBLE);
					holder.videoDuration.setText(feedDatas.getDuration());
					if (TextUtils.isEmpty(feedDatas.getGifUrl())) {
						holder.feedPreviewBtn.setVisibility(View.GONE);
						holder.feedPreviewBtn.setTag(null);
					} else {
						holder.feedPreviewBtn.setVisibility(View.VISIBLE);
						holder.feedPreviewBtn.setTag(feedDatas);
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Turns the server date string into relative text. DateUtil.getInterval gives the count as its
	 * first element and the unit as its second. A negative count is printed without its sign and
	 * followed by one suffix; any other count keeps its text and takes the other suffix. For
	 * example {"-3", unit} gives "3", the unit, then the first suffix.
	 */
	private void setLastUpdateTimeLabel(TextView textView, String dataStr) {
		try {
			Date updateTime = DateUtil.parseServerDateStr(dataStr);
			StringBuffer ret = new StringBuffer();
			String[] dataArr = DateUtil.getInterval(System.currentTimeMillis(),
					updateTime.getTime());
			if (Integer.valueOf(dataArr[0]) < 0) {
				ret.append(-Integer.valueOf(dataArr[0])).append(dataArr[1]).append("后");
			} else {
				ret.append(dataArr[0]).append(dataArr[1]).append("前");
			}
			textView.setText(ret.toString());
		} catch (Exception e) {
			e.printStackTrace();
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the share page with a channel id, a resource id, a display name, the image path and,
	 * when one is found, the FeedVideo under feedvideokey. The three instanceof checks run
	 * independently; each type fills the fields it knows, and the rest stay empty strings.
	 */
	protected void shareToWeiXin(BaseData data,String imagePath) {
		if (data == null) {
			ToastUtil.showShort(mContext, "无法获取视频信息!");
			return;
		}
		Intent iShare = new Intent(mContext, DownloadOrShareMaskPage.class);
		String channelId = "";
		String resourceId = "";
		String name = "";

		// A channel shares its first video if it has any, plus its own id and name; the resource
		// id stays empty.
		if (data instanceof FeedChannel) {
			FeedChannel channel = (FeedChannel) data;
			List<FeedVideo> videos = channel.getVideos();
			if (videos != null && !videos.isEmpty()) {
				FeedVideo video = videos.get(0);
				iShare.putExtra("feedvideokey", video);
			}
			channelId = String.valueOf(channel.getChannelId());
			name = channel.getChannelName();
		}

		if (data instanceof FeedVideo) {
			FeedVideo video = (FeedVideo) data;
			channelId = String.valueOf(video.getChannelId());
			resourceId = video.getId();
			name = video.getResourceName();
			iShare.putExtra("feedvideokey", video);
		}

		// A repost's name and video are used only when its resource exists and has a name.
		// Otherwise a toast is shown, only the resource id is filled, and the share page still
		// opens.
		if (data instanceof FeedWeibo) {
			FeedWeibo weibo = (FeedWeibo) data;
			resourceId = weibo.getResourceId();
			FeedVideo video = weibo.getResource();
			if (video != null && !TextUtils.isEmpty(video.getResourceName())) {
				name = video.getResourceName();
				iShare.putExtra("feedvideokey", video);
			} else {
				ToastUtil.showShort(mContext, "无法获取视频信息!");
			}
		}
		Logger.e(TAG, "imagePath: " + imagePath);
		iShare.putExtra("key_channel_id", channelId);
		iShare.putExtra("key_resource_id", resourceId);
		iShare.putExtra("key_image_path", imagePath);
		iShare.putExtra("key_text", name);
		mContext.startActivity(iShare);
	}

	@Override
	public synchronized void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover:
			// 视频播放
			// 统计
			StatisticsYoumentEvent.onEvent(mContext, "click_paly");
			StatisticsYoumentEvent.onEvent(mContext, "play_video_feed");
			StatisticsYoumentEvent.onEvent(mContext, "play_online_count");
			// 获取封面上存储的播放数据
			BaseData tag_tagdata = (BaseData) v
					.getTag(R.string.feed_item_palybtn_holder_data);
			// Three tag types are handled: a channel plays its first video, a FeedVideo plays as a
			// video or a GIF by its type, and a repost plays its resource. The three stats events
			// above fire before this check, even when the tag is empty.
			if (tag_tagdata != null) {
				if (tag_tagdata instanceof FeedChannel) {
					FeedChannel feedMovieChannel = (FeedChannel) tag_tagdata;
					if (feedMovieChannel != null) {
						FeedVideo feedDatas = (FeedVideo) feedMovieChannel.getVideos().get(0);
						if (feedDatas != null) {
							mPlayer.setFeedVideoAndPlay(feedDatas);
							// Playback leaves the switch here; reaching the toast means the
							// channel's first video was null.
							break;
						}
					}
					ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
				}
				if (tag_tagdata instanceof FeedVideo) {
					FeedVideo feedDatas = (FeedVideo) tag_tagdata;
					// Types other than VIDEO and GIF are ignored.
					if (feedDatas.getType() == VideoType.VIDEO) {
						mPlayer.setFeedVideoAndPlay(feedDatas);
					} else if (feedDatas.getType() == VideoType.GIF) {
						StatisticsYoumentEvent.onEvent(mContext, "feed_preview_only_gif_count");
						mPlayer.setFeedAndPlayGif(feedDatas);
					}
					break;
				}
				if (tag_tagdata instanceof FeedWeibo) {
					//设置微博视频统计
					StatisticsYoumentEvent.onEvent(mContext, "play_video_feed_weibo");
					
					FeedWeibo feedMovieChannel = (FeedWeibo) tag_tagdata;
					FeedVideo feedDatas =feedMovieChannel.getResource();
					mPlayer.setFeedVideoAndPlay(feedDatas);
				}
			}
			break;

		case R.id.channel_header_layer:
			// getView sets only a FeedChannel or null on the header; a FeedCatagory tag would open
			// the category list instead.
			BaseData tag_headdata = (BaseData) v.getTag();
			if (tag_headdata != null) {
				//此处数据统计
				StatisticsYoumentEvent.onEvent(mContext, "feed_click_feed_item_channel_name");
				if (tag_headdata instanceof FeedChannel) {
					FeedChannel channel = (FeedChannel) tag_headdata;
					openChannelDetailPage(channel);
		        }
                if (tag_headdata instanceof FeedCatagory) {
                	FeedCatagory category = (FeedCatagory) tag_headdata;
                	openCategoryListChannelPage(category);
                }
			}
			break;

		case R.id.channel_subscribed:
			// 订阅
			BaseData tag_subscribedata = (BaseData) v.getTag();
			if (tag_subscribedata != null) {
				// By the time this listener runs the CheckBox has already flipped its own state.
				// subOrUnSubChannel then sets it from the server result or flips it back on
				// failure.
				FeedChannel channel = (FeedChannel) tag_subscribedata;
				CheckBox checkbox = (CheckBox) v;
				subOrUnSubChannel(channel, checkbox);
			}
			break;

		case R.id.menus:
            // 更多功能弹出
			BaseData tag_menudata = (BaseData) v.getTag();
			if (tag_menudata != null) {
				// The image path is the second, keyed tag set alongside the data tag in getView.
				String imagePath = (String) v.getTag(R.string.feed_item_menu_tag_imagepath);
				shareToWeiXin(tag_menudata,imagePath);
			}
			break;
			
		case R.id.feed_preview:
			//预览
			//此处数据统计
			BaseData tag_previewdata = (BaseData) v.getTag();
			// GIF items and videos with a GIF preview are counted under different events, but both
			// play through setFeedAndPlayGif.
			if (tag_previewdata != null && tag_previewdata instanceof FeedVideo) {
				FeedVideo feedVideo = (FeedVideo)tag_previewdata;
				if (feedVideo.getType() == VideoType.GIF) {
					StatisticsYoumentEvent.onEvent(mContext, "feed_preview_only_gif_count");
				} else {
					StatisticsYoumentEvent.onEvent(mContext, "feed_preview_video_gif_count");
				}
				mPlayer.setFeedAndPlayGif(feedVideo);
			}
			break;
		}
	}
	
	/**
	 * Opens the channel list of one category; the category type sent from here is always 0.
	 */
	private void openCategoryListChannelPage(FeedCatagory category) {
		if (category != null) {
			Intent i = new Intent(mContext, CategoryChannelsPage.class);
			i.putExtra("category_id_key",
					String.valueOf(category.getCategoryId()));
			i.putExtra("category_name_key",
					category.getCategoryName());
			i.putExtra("category_type_key", 0);
			mContext.startActivity(i);
		}
	}
	  /**
     * 打开频道详情页
     */
	private void openChannelDetailPage(FeedChannel channel) {
		// Picks the detail page from the channel's video class. SHORT_VIDEO and VARIETY_SHOWS
		// share one page, and any class not listed falls back to the TV page. The class value and
		// an is_from marker travel with the id and name.
		if (channel != null) {
			Class<?> pageClass;
			switch (channel.getVideoClassEmun()) {
			case MOVIE:
				pageClass = ChannelDetailsMoviePage.class;
				break;
			case TV:
				pageClass = ChannelDetailsTVPage.class;
				break;
			case SHORT_VIDEO: 
			case VARIETY_SHOWS:
				pageClass = ChannelDetailsShortVideoPage.class;
				break;
			case GAME_VIDEO:
				pageClass = ChannelDetailsVarietyShowPage.class;
				break;

			default:
				pageClass = ChannelDetailsTVPage.class;
				break;
			}
			Intent i = new Intent(mContext, pageClass);
			i.putExtra("channel_id_key", String.valueOf(channel.getChannelId()));
			i.putExtra("channel_name_key", channel.getChannelName());
			i.putExtra("category_type_key", channel.getVideoClassEmun().getValue());
			i.putExtra("is_from", "feed");
			mContext.startActivity(i);
		}
	}

	/**
	 * Sends a toggle request made of action 3 and the channel converted to a CategoryChannel. Both
	 * stats events are chosen from the status held before the request.
	 */
	private void subOrUnSubChannel(final FeedChannel channel,
			final CheckBox checkbox) {
		if (channel != null) {
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("action", 3);
			params.put("channel",
					channel.toCategoryChannel());
			
			StatisticsYoumentEvent.onEvent(
					mContext,
					channel.getSubsribedStatusEnum() == FeedChannel.SubChannelStatus.SUBED ? "presubscript_cancel_time"
							: "presubscript_time");
			StatisticsYoumentEvent.onEvent(
					mContext,
					channel.getSubsribedStatusEnum() == FeedChannel.SubChannelStatus.SUBED ? "feed_click_recommended_channel_btn_cancle"
							: "feed_click_recommended_channel_btn");
			
			// Only onSubOrUnSubFinish and onFail act. Both post to mHandler, which was created
			// with the adapter, so the views change on that thread's looper.
			ActionController.post(mContext, CategoryChannelAction.class,
					params,
					new CategoryChannelAction.ICategoryChannelReusltListener() {

						@Override
						public void onSubNewChannelStatus(int subNewChannelCount) {
						}

						@Override
						public void onSubOrUnSubFinish(
								final CategoryChannel cchannel) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// The server's status replaces the local one, and a status of
									// 1 counts as subscribed for both the checkbox and the toast.
									channel.setSubcribedStatus(cchannel
											.getSubsribeStatus());
									checkbox.setChecked(cchannel
											.getSubsribeStatus() == 1);
									ToastUtil
											.showShort(
													mContext,
													cchannel.getSubsribeStatus() == 1 ? R.string.presub_tip_sub
															: R.string.presub_tip_unsub);
								}
							});
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onSubChannelStatus(int newsCount) {

						}

						@Override
						public void onFinish(List<CategoryChannel> categorys) {

						}

						@Override
						public void onFail(final int msgStringId,
								final String errCode,
								final String getmErrorMsg,
								final String getmModule,
								final String getmMethod) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// On failure the checkbox is set back to the channel's stored
									// status, which was never changed, undoing the flip the tap
									// made.
									checkbox.setChecked(channel.getSubsribedStatusEnum() == FeedChannel.SubChannelStatus.SUBED);
								}
							});
						}

						@Override
						public void onFinish() {

						}

					}, true);
		}
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById; one is made per inflated
	 * row and kept as that row's tag.
	 */
	public class FeedItemolder {
		public View itemLabelLayout;
		public TextView itemLabel;
		public View channelHeaderLayer;
		public ImageView channelIcon;
		public TextView channelName;
		public TextView lastUpdateTimeLable;
		public CheckBox mChannelSubscrib;
		public View videoBoxLayer;
		public TextView weiboContext;
		public TextView weiboVideoContext;
		public ImageView videoCover;
		public TextView videoDuration;
		public ImageButton menus;
		public ImageButton feedPreviewBtn;
		//GIF图标
		public ImageView gifIcon;
	}
	
	/**
	 * getView reads the flag on every bind, so a change affects only rows bound after the call.
	 */
	public void setLoadItemImageUseAnimation(boolean useAnimation) {
		this.mLoadItemImageUseAnimation = useAnimation;
	}
	
	/**
	 * Starts false; every ImageUtil.setImageView call in getView receives it.
	 */
	private boolean mLoadItemImageUseAnimation = false;

}
