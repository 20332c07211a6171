/*
 * Binds a LinkedList of FeedVideo into list rows. Each row holds two alternative layouts, a
 * compact card and a full card with header, cover, comments, liker avatars and footer actions, and
 * binding picks one per row from the feed type and the played-history ids. Each row is inflated
 * once, its views cached in a FeedItemHolder kept as the row tag, and the adapter is the click
 * listener for every clickable view, dispatching on view id in onClick with the needed data read
 * back from view tags set while binding. One shared more-menu PopupWindow serves the compact cards
 * by remembering the clicked video and holder in fields until one of its boxes is pressed. A
 * Handler rotates the comment shown on each registered holder every 3 seconds, network results are
 * posted back through mHandler before touching views, and changeCardSizeAnimate animates a row
 * from the full card into the compact one.
 */
package com.rallezo.pocketplayer.pages.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.FloatEvaluator;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction.ICategoryChannelReusltListener;
import com.rallezo.pocketplayer.actions.chanage.ChannelFeedFooterAction;
import com.rallezo.pocketplayer.actions.comment.SendCommentAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.actions.search.SearchAction.ISearchActionListener;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.entitys.video.FeedType;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedWeibo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.entitys.video.VideoType;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.helper.SearchHelper;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.comment.CommentPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedListAdapter extends BaseAdapter implements OnClickListener{

	private final String TAG="FeedListAdapter";
	/**
	 * The caller's list itself, not a copy: getCount reads its size, responseChannelFooterThrow
	 * removes from it, and playVideo hands it to the player as the playlist, so changes made here
	 * are seen by the owner and the other way round.
	 */
	LinkedList<FeedVideo> feeds;
	private Activity mContext;
	/**
	 * Bound to the looper of the thread that builds the adapter; network-action callbacks post
	 * their view updates and toasts through it instead of touching views directly.
	 */
	public Handler mHandler = new Handler();
	/**
	 * The view last clicked to play, kept in a field so the animation end listener in
	 * playVideoWithAnimation can play it; a second click during the animation replaces it.
	 */
	private View mView;
	private View mFirstView;
	private AlertDialogImpl impl2;
	private Player mPlayer;
	/**
	 * The fragment passed to the constructor, cast here, so the constructor throws
	 * ClassCastException for any other fragment type; it supplies animationBg and the resources
	 * for the play animation.
	 */
	private MeTab meTab;
	private FeedVideo mVideoForPop;//便于点击完more_pop后找到所点击feed
	/**
	 * Row position read from the position tag of the more button that opened the popup.
	 */
	private int mCurrentClickedPosition;
	/**
	 * Holder of the row whose more menu is open; the popup actions put it on their own tag so the
	 * footer handlers can update that row.
	 */
	private FeedItemHolder mVideoForPopHolder;
	/**
	 * Ids of videos whose download was started here or supplied by updateDownloadList; the
	 * synchronized wrapper makes each single add, clear or contains call atomic. Binding reads it
	 * to check the footer download box.
	 */
	private List<String> mDownloadList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Ids of played videos; a row whose id is listed is bound as the compact card with a gray
	 * title and a gray cover.
	 */
	private List<String> historyIds = new ArrayList<String>();
	
	/**
	 * Replaces the reference rather than copying, so ids later added by changeCardSizeAnimate land
	 * in the caller's list too; null keeps the current list.
	 */
	public void setHistoryIds(List<String> ids) {
		if(ids!=null){
			historyIds = ids;
		}
	}

	/**
	 * A single popup shared by every row; it is built once in the constructor and only re-pointed
	 * at a row when shown.
	 */
	private PopupWindow mMorePopupWindow;
	private CheckBox guess_like;
	private CheckBox guess_share;
	private CheckBox guess_comment;
	private CheckBox guess_download;
	private TextView guess_like_count;
	
	/**
	 * The more icon that opened the popup; the dismiss listener restores its icon and undoes the
	 * margin change made when it was opened.
	 */
	private ImageView currentMenuView;
	/**
	 * The popup is built here, once, so every row shares the same instance and the same checkbox
	 * listeners.
	 */
	public FeedListAdapter(Activity context, Fragment fragment, LinkedList<FeedVideo> feeds, Player player) {
		this.feeds = feeds;
		this.mContext = context;
		this.mPlayer = player;
		isFirstView = true;
		meTab = (MeTab) fragment;
		initPopupWindow();
	}

	/**
	 * Inflates the more menu, makes the adapter the click listener of its four boxes and wraps it
	 * in a popup sized by its content (-2 is WRAP_CONTENT on both axes). Focusable plus a
	 * background drawable plus outside-touchable lets a touch outside the popup or the back key
	 * close it, which triggers the dismiss listener.
	 */
	private void initPopupWindow() {
		View popview = LayoutInflater.from(mContext).inflate(R.layout.tab_me_feed_popup_item, null);
		guess_like = (CheckBox) popview.findViewById(R.id.more_like);
		guess_share = (CheckBox) popview.findViewById(R.id.more_share);
		guess_download = (CheckBox) popview.findViewById(R.id.more_download);
		guess_comment = (CheckBox) popview.findViewById(R.id.more_comment);
		guess_like_count = (TextView) popview.findViewById(R.id.more_like_count);
		guess_like.setOnClickListener(this);
		guess_share.setOnClickListener(this);
		guess_download.setOnClickListener(this);
		guess_comment.setOnClickListener(this);
		mMorePopupWindow = new PopupWindow(popview, -2, -2);
		mMorePopupWindow.setFocusable(true);
		mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mMorePopupWindow.setOutsideTouchable(true);
		mMorePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Walks four parents up from the icon to the row's RelativeLayout and takes 30 px
				// off its bottom margin, reversing the +30 added in onClick; the two numbers must
				// stay equal or the row drifts each time the menu opens. A fresh WRAP_CONTENT
				// LayoutParams is built, so only the four margins of the old params carry over.
				currentMenuView.setImageResource(R.drawable.more_icon);
				RelativeLayout p =(RelativeLayout) currentMenuView.getParent().getParent().getParent().getParent();
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LayoutParams prl = (LayoutParams) p.getLayoutParams();
				lp.setMargins(prl.leftMargin, prl.topMargin, prl.rightMargin, prl.bottomMargin - 30);
				p.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Duplicates are kept; contains-based checks give the same result either way.
	 */
	public void addDownloadList(String videoId) {
		mDownloadList.add(videoId);
	}

	/**
	 * Clears first, so passing null leaves the list empty rather than unchanged.
	 */
	public void updateDownloadList(List<String> downloadList) {
		mDownloadList.clear();
		if (downloadList != null) {
			mDownloadList.addAll(downloadList);
		}
	}
	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public FeedVideo getItem(int position) {
		// Returns null for a position past the end instead of throwing; getView hides such a row.
		return (feeds!=null&&feeds.size()>position)?feeds.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}
	
    /**
     * Reuses the recycled view and its holder when present, otherwise inflates a row, records it
     * in itemViews and builds its holder. It then puts the row's data and position in view tags
     * and sends the row either to the compact or to the full binding, both of which reset every
     * visibility they depend on, so a recycled row keeps nothing from its last item.
     */
    @SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FeedItemHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_me_feed_item, null);
			// Every inflated row is recorded so changeCardSizeAnimate can find the row showing a
			// given video by its data tag; recycled rows are not added again, so the list grows
			// only with inflations.
			itemViews.add(convertView);
			holder = initHolder(convertView);
			convertView.setTag(holder);
			// The rotation is started only when the view for row 0 is inflated; later ticks come
			// from handleMessage re-posting itself. A pending tick is dropped first, so a row 0
			// inflated again starts no second chain.
			if (position == 0) {
				handleCommentHandler.removeMessages(0);
				handleCommentHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}else{
			holder = (FeedItemHolder) convertView.getTag();
		}

		final FeedVideo feedDatas = getItem(position);
		// A null item hides the row and clears its data tag, which makes changeCardSizeAnimate
		// skip it.
		if(feedDatas == null){
			convertView.setVisibility(View.GONE);
			convertView.setTag(R.string.feed_item_data, null);
			return convertView;
		}else{
			convertView.setVisibility(View.VISIBLE);
			convertView.setTag(R.string.feed_item_data, feedDatas);
		}
		// Counted on every bind, so a row scrolled away and back counts again.
		ApplicationManager.getInstance().addFeedViewedNum(feedDatas.getId());
		// The cover carries the video for playVideo, and the row, holder and position for
		// changeCardSizeAnimate, which reads the position back from here.
		holder.videoCover.setTag(R.string.feed_item_palybtn_holder_data, feedDatas);
		holder.videoCover.setTag(R.string.feed_item_view, convertView);
		holder.videoCover.setTag(R.string.feed_item_holder, holder);
		holder.videoCover.setTag(R.string.feed_item_position, position);
		FeedType feedType = feedDatas.getFeedTypeEmun();
		// Compact card when the feed is RECOMMENDED_TAG, when its id is in the history, or when it
		// is RECOMMENDED_SYSTEM with a channel that is not MOVIE; for example an unplayed
		// RECOMMENDED_SYSTEM movie feed gets the full card. A RECOMMENDED_SYSTEM feed has its
		// channel dereferenced here, so it must carry one.
		if(FeedType.RECOMMENDED_TAG == feedType || historyIds.contains(feedDatas.getId()) || (FeedType.RECOMMENDED_SYSTEM == feedType && feedDatas.getChannel().getVideoClassEmun() != VideoClass.MOVIE)) {
			handleGuessLikeFeedItem(holder, feedDatas, convertView, position);
		}else{
			handleNormalFeedItem(holder, feedDatas, convertView, position);
		}
		return convertView;
	}
	
	
	/**
	 * An empty or unparsable time sets blank text, so a recycled row never shows the previous
	 * comment's time.
	 */
	void updatePublishedTime(TextView tv, String time) {
		if (TextUtils.isEmpty(time)) {
			tv.setText("");
		} else {
			try {
				String dateStr = DateUtil.getMMddHHmm(time);
				tv.setText(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				tv.setText("");
			}
		}
	}

	/**
	 * Holds every holder ever built by initHolder and only grows; the rotation walks all of them,
	 * including rows off screen.
	 */
	@SuppressLint("NewApi")
	List<FeedItemHolder> scrollCommentHolders = new ArrayList<FeedListAdapter.FeedItemHolder>();
	// Every 3 seconds rotates the comment shown on each visible comment layer
	Handler handleCommentHandler = new Handler(){
		// Each tick pops the head of the row's comment list, shows it and appends it to the tail,
		// so the comments cycle: with [a, b, c] the first tick shows a and leaves [b, c, a], the
		// next shows b. The list is the feed's own comment list stored as a tag while binding, so
		// the rotation reorders that FeedVideo's comments, and that list must be a LinkedList for
		// the cast.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for(final FeedItemHolder holder : scrollCommentHolders){
				if (holder.commentLayer.getVisibility() == View.VISIBLE) {
					@SuppressWarnings("unchecked")
					final LinkedList<Comment> comments = (LinkedList<Comment>) holder.commentLayer.getTag(R.string.video_comments);
					// Rows without comments stay as they are but the loop goes on to the other
					// holders.
					if (comments == null || comments.size() == 0) {
						continue;
					}
					Comment comment = comments.pop();
					holder.commentUsercontent.setText(comment.getContent());
					String username = comment.getUserName();
					// Same fallback display name used when binding, so a nameless commenter reads
					// the same before and after a tick.
					if (username == null || "".equals(username)) {
						username = "小学生";
					}
					holder.commentUsername.setText(username);
					updatePublishedTime(holder.commentUserpublishedtime, comment.getPublishedTime());
					if (TextUtils.isEmpty(comment.getUserImg())) {
						holder.commentUseravatar.setImageResource(R.drawable.default_user_avatar);
					} else {
						// updateImage skips the reload when the avatar URL matches the image path
						// tag already on the view, so a comment whose avatar is unchanged does not
						// fetch again.
						updateImage(holder.commentUseravatar, comment.getUserImg(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1, -1, false);
					}
					holder.commentUseravatar.setTag(R.string.tag_imagepath, comment.getUserImg());
					comments.addLast(comment);
				}
			
			}
			// Re-posts itself, so after the first message from getView the rotation runs every
			// 3000 ms until MeTab's view is destroyed.
			handleCommentHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};

	/**
	 * Every inflated row view in inflation order; changeCardSizeAnimate searches it by each view's
	 * data tag.
	 */
	List<View> itemViews = new ArrayList<View>();
	private boolean isFirstView = false;

	/**
	 * Adds the video to the history before looking for its row, so even when no row shows it the
	 * next bind draws it as a compact card. The loop stops on the first row whose data id matches;
	 * rows with no data are passed over, and reaching the last row without a match returns. If the
	 * last recorded row carries no data the loop ends on it and the check below returns.
	 */
	public void changeCardSizeAnimate(final FeedVideo funcVideo) {
		if(funcVideo == null || historyIds.contains(funcVideo.getId())){
			return; 
		}
		historyIds.add(funcVideo.getId());
		View view = null;
		for(int i=0;i<itemViews.size();i++){
			view = itemViews.get(i);
			FeedVideo itemVideo = (FeedVideo)view.getTag(R.string.feed_item_data);
			if(itemVideo!=null){
				if(itemVideo.getId().equals(funcVideo.getId())){
					break;
				}else{
					if(i == itemViews.size()-1){
						return ;
					}else{
						continue;
					}
				}
			}
		}
		
		// Also covers an empty itemViews, where view is still null.
		if(view == null || view.getTag(R.string.feed_item_data) == null){
			return;
		}
		final View convertView = view;
		final FeedItemHolder holder = (FeedItemHolder) convertView.getTag();
		final int position = (Integer)holder.videoCover.getTag(R.string.feed_item_position);
		
		// Height goes from the row's current height to the compact card height over 1000 ms; the
		// 1..100 counter is turned into a fraction, so at 50 a row going from 600 px to 200 px is
		// set to 400 px. The counter starts at 1, so the first frame is already at fraction 0.01.
		final int height = convertView.getHeight();
		final int toHeight = mContext.getResources().getDimensionPixelSize(R.dimen.feed_guess_item_height);
		ValueAnimator animator = ValueAnimator.ofInt(1, 100);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			private IntEvaluator mEvaluator = new IntEvaluator();
			private FloatEvaluator mFEvaluator = new FloatEvaluator();
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animator.getAnimatedValue();
				float fraction = currentValue / 100f;
				holder.normalFeedItem.getLayoutParams().height = mEvaluator.evaluate(fraction, height, toHeight);
				holder.normalFeedItem.requestLayout();
			}
		});
		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The full card fades out while the compact card fades in over the same 1000 ms;
				// no fill-after, so both return to full opacity when the alpha animation ends. The
				// compact cover and name are blanked first so the old content of a recycled row
				// does not flash before the final bind.
				setAlphaForView(holder.normalFeedItem, 1.0f, 0.0f, false);
				setAlphaForView(holder.guessLikeFeedItem, 0.0f, 1.0f, false);
				holder.guessLikeCover.setImageBitmap(null);
				holder.guessLikeName.setText("");
				holder.guessLikeFeedItem.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Binding the compact card hides the full card, whose height is then put back to
				// WRAP_CONTENT so that a later bind of this row as a full card sizes it to its
				// content again.
				handleGuessLikeFeedItem(holder, funcVideo, convertView, position);
				holder.normalFeedItem.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				holder.normalFeedItem.requestLayout();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		animator.setDuration(1000).start();

	}
	
	/**
	 * A view animation only, it does not change the view's alpha property; with isFillAfter false
	 * the view snaps back to full opacity after 1000 ms.
	 */
	private void setAlphaForView(View v, float fa, float ta, boolean isFillAfter){
		AlphaAnimation animation = new AlphaAnimation(fa, ta);
		animation.setDuration(1000);
		animation.setFillAfter(isFillAfter);
		v.startAnimation(animation);
	}
	
	/**
	 * Shows only the compact card and tags its views: the card gets the video under the play key
	 * so a click plays it, the more icon gets video, holder and position for the popup, and the
	 * tag view gets the video for openTagPage. getTagList must not return null, since its size is
	 * read.
	 */
	private void handleGuessLikeFeedItem(FeedItemHolder holder,
			FeedVideo feedDatas, View convertView, int position) {
		holder.normalFeedItem.setVisibility(View.GONE);
		holder.guessLikeFeedItem.setVisibility(View.VISIBLE);
		holder.guessLikeFeedItem.setTag(R.string.feed_item_palybtn_holder_data, feedDatas);
		//more 菜单
		holder.guessLikeMore.setTag(feedDatas);
		holder.guessLikeMore.setTag(R.string.item_holder,holder);
		holder.guessLikeMore.setTag(R.string.item_position,position);
		
		holder.guessLikeTag.setTag(R.string.feed_item_palybtn_holder_data, feedDatas);
		holder.guessLikeTag.setTag(feedDatas);
		String resourceName = feedDatas.getResourceName();
		holder.guessLikeName.setText(resourceName);
		List<String> tagList = feedDatas.getTagList();
		// Only the first tag is shown; an empty list hides the tag view.
		if (tagList.size() > 0) {
			holder.guessLikeTag.setVisibility(View.VISIBLE);
			holder.guessLikeTag.setText(tagList
					.get(0));
		} else {
			holder.guessLikeTag.setVisibility(View.GONE);
		}
		// A played video gets the played text color and a gray cover, any other gets the normal
		// color and a colored cover; both branches set the color so a recycled row is reset.
		boolean isGray = false;
		if(this.historyIds.contains(feedDatas.getId())){
			isGray = true;
			holder.guessLikeName.setTextColor(mContext.getResources().getColor(R.color.played_video_textcolor));
		}else{
			isGray = false;
			holder.guessLikeName.setTextColor(mContext.getResources().getColor(R.color.gray_black));
		}
		updateImage(holder.guessLikeCover, feedDatas.getResourceImageId(), 
				ImageSize.Size100_100.WIDTH, ImageSize.Size100_100.HEIGTH, 0, -1, isGray);
	}

	/**
	 * Shows only the full card and fills header label, update time, tag, counts, liker avatars,
	 * comment area and footer. Weibo feeds take their title, cover and duration from
	 * handleViewFromWeibo; other feeds get them from their channel and resource here. Footer tags
	 * carry the video, holder and position the click handlers read back.
	 */
	private void handleNormalFeedItem(FeedItemHolder holder,
			FeedVideo feedDatas, View convertView, int position) {
		holder.normalFeedItem.setVisibility(View.VISIBLE);
		holder.guessLikeFeedItem.setVisibility(View.GONE);
		FeedType feedType = feedDatas.getFeedTypeEmun();
		
		setLastUpdateTimeLabel(holder.lastUpdateTimeLable, feedDatas.getUpdateTime());
		
		List<String> tagList = feedDatas.getTagList();
		if (tagList.size() > 0) {
			String tagStr = tagList.get(0);
			if (!TextUtils.isEmpty(tagStr)) {
				holder.videoTag.setVisibility(View.VISIBLE);
				holder.videoTag.setText(tagStr);
			} else {
				holder.videoTag.setVisibility(View.GONE);
			}
		} else {
			holder.videoTag.setVisibility(View.GONE);
		}
		holder.videoTag.setTag(feedDatas);
		// A count of zero or less is replaced by a position-based value: at position 2 with all
		// counts 0 the row shows 3 plays, 5 shares and 7 downloads.
		int playCount = feedDatas.getPlayNumber();
		if (playCount <= 0) {
			playCount = position + 1;
		}
		holder.playNumberTv.setText(playCount + "次播放");
		// The share number is kept as a string and must hold a decimal integer, or parseInt throws
		// NumberFormatException.
		int shareCount = Integer.parseInt(feedDatas.getShareNum());
		if (shareCount <= 0) {
			shareCount = position + 3;
		}
		holder.footerSharedCount.setText("" + shareCount);
		int downloadCount = feedDatas.getDownloadNumber();
		if (downloadCount <= 0) {
			downloadCount = position + 5;
		}
		holder.footerDownloadCount.setText("" + downloadCount);
		
		// Up to six avatars are shown, matching the six icons built in initHolder; with two likers
		// icons 0 and 1 are shown and 2 to 5 are hidden by the second loop.
		List<User> likeUsers = feedDatas.getLikeList();
		if(likeUsers != null){
			int size = likeUsers.size();
			int i = 0;
			for (i = 0; i < size; i++) {
				if(i == 6){
					break;
				}
				User user = likeUsers.get(i);
				holder.likeUsers.get(i).setVisibility(View.VISIBLE);
				String avatar = user.getAvatar();
				if (TextUtils.isEmpty(avatar)) {
					holder.likeUsers.get(i).setImageResource(R.drawable.default_user_avatar);
					// Clearing the path tag makes the next updateImage call with any URL load it,
					// instead of being skipped as already shown.
					holder.likeUsers.get(i).setTag(R.string.tag_imagepath, null);
				} else {
					updateImage(holder.likeUsers.get(i), user.getAvatar(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1, -1, false);
				}
			}
			for (int j = i; j < 6; j++) {
				holder.likeUsers.get(j).setVisibility(View.GONE);
			}
		}
			
		@SuppressWarnings("unchecked")
		List<Comment> comments = feedDatas.getComments();

		// With no comments the input field replaces the comment layer; otherwise the first comment
		// is shown and the list is stored on the layer for the 3-second rotation.
		if (comments == null || comments.size() <= 0) {
			holder.commitCommentEt.setVisibility(View.VISIBLE);
			holder.commentLayer.setVisibility(View.GONE);
		}else{
			holder.commitCommentEt.setVisibility(View.GONE);
			holder.commentLayer.setVisibility(View.VISIBLE);
			holder.commentLayer.setTag(R.string.video_comments, comments);
			holder.commentUsercontent.setText(comments.get(0).getContent());
			String cmName = comments.get(0).getUserName();
			if (TextUtils.isEmpty(cmName)) {
				cmName = "小学生";
			}
			holder.commentUsername.setText("" + cmName);
			String cmAvatar = comments.get(0).getUserImg();
			if (TextUtils.isEmpty(cmAvatar)) {
				holder.commentUseravatar.setImageResource(R.drawable.default_user_avatar);
				holder.commentUseravatar.setTag(R.string.tag_imagepath, null);
			} else {
				updateImage(holder.commentUseravatar, 
					cmAvatar, 
					ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1, -1, false);
			}
			updatePublishedTime(holder.commentUserpublishedtime, comments.get(0).getPublishedTime());
		
		}
		
		// Stored under the default key, separate from the comment list key, so a click on the
		// layer can open the comment page for this video.
		holder.commentLayer.setTag(feedDatas);
		holder.commitCommentEt.setTag(feedDatas);
		holder.commitCommentEtBottom.setTag(feedDatas);
		if(FeedType.WEIBO_RESOURCE == feedType){
			handleViewFromWeibo(holder, feedDatas, convertView);
		}else{
			FeedChannel channel = feedDatas.getChannel();
			if(channel!=null){
				// A limit above -1 forces the first label; otherwise the label follows the feed
				// type, a MOVIE channel always gets the movie label for system and manual
				// recommendations, and any other type hides the header. For example a
				// RECOMMENDED_MANUAL feed with a non-movie channel gets the third label.
				int limit = channel.getLimit();
				holder.channelHeaderLayer.setVisibility(View.VISIBLE);
				holder.itemLabel.setVisibility(View.VISIBLE);
				if(limit > -1){
					holder.itemLabel.setText("官人我要");
				}else{
					if(FeedType.RECOMMENDED_SYSTEM == feedType){
						if(channel.getVideoClassEmun() == VideoClass.MOVIE){
							holder.itemLabel.setText("首播电影");
						}else{
							holder.itemLabel.setText("猜你喜欢");
						}
						
					}else if(FeedType.RECOMMENDED_MANUAL == feedType){
						if(channel.getVideoClassEmun() == VideoClass.MOVIE){
							holder.itemLabel.setText("首播电影");
						}else{
							holder.itemLabel.setText("热门观看");
						}
					}else if(FeedType.MOVIE_CATEOGRY == feedType){
						holder.itemLabel.setText("首播电影");
					}else if(FeedType.RECOMMENDED_TAG == feedType){
						holder.itemLabel.setText("猜你喜欢");
					}else{
						holder.channelHeaderLayer.setVisibility(View.GONE);
					}
				}
				// The header click reads this tag to open a search or the channel page; the
				// no-channel branch clears it so a recycled row opens nothing.
				holder.channelHeaderLayer.setTag(R.string.feed_item_palybtn_holder_data, feedDatas);
			}else{
				holder.channelHeaderLayer.setVisibility(View.GONE);
				holder.channelHeaderLayer.setTag(R.string.feed_item_palybtn_holder_data, null);
			}
			holder.videoTitle.setVisibility(View.VISIBLE);
			holder.videoTitle.setMaxLines(4);
			// Movie channels show the channel subtitle as the title, or no title when it is empty;
			// other feeds show the resource name.
			if(channel != null && channel.getVideoClassEmun() == VideoClass.MOVIE){
				String movieSubTitle = channel.getSubtitle();
				if(TextUtils.isEmpty(movieSubTitle)){
					holder.videoTitle.setVisibility(View.GONE);
				}else{
					holder.videoTitle.setText(""+movieSubTitle);
				}
				
			}else{
				holder.videoTitle.setText(feedDatas.getResourceName());
			}
			holder.weiboVideoContext.setVisibility(View.GONE);
			updateImage(holder.videoCover, 
					feedDatas.getResourceImageId(), 
					ImageSize.Size320_180.WIDTH, ImageSize.Size320_180.HEIGTH, 0, -1, false);
				
			holder.itemShared.setTag(feedDatas);
			// Builds the cover URL at the same 320x180 size and maps it to its local save path,
			// stored on the share view for responseChannelFooterShared.
			String url = ImageUtil.getImageUrl(feedDatas
					.getResourceImageId(), 80,
					ImageSize.Size320_180.WIDTH, ImageSize.Size320_180.HEIGTH);
			String path = SavePathManager.changeURLToPath(url);
			holder.itemShared.setTag(R.string.feed_item_menu_tag_imagepath, path);
			holder.itemDownload.setTag(feedDatas);
			//视频播放时间
			if (feedDatas.getType() == VideoType.GIF) {
				holder.gifIcon.setVisibility(View.VISIBLE);
				holder.videoDuration.setVisibility(View.INVISIBLE);
			} else {
				holder.gifIcon.setVisibility(View.GONE);
				String durationStr = feedDatas.getDurationStr();
				if (TextUtils.isEmpty(durationStr)) {
					holder.videoDuration.setVisibility(View.INVISIBLE);
				} else {
					holder.videoDuration.setVisibility(View.VISIBLE);
				}
				holder.videoDuration.setText(durationStr);
			}
		}
		holder.itemLike.setTag(feedDatas);
		holder.itemLike.setTag(R.string.item_holder, holder);
		holder.itemThrowCheckBox.setTag(feedDatas);
		if (feedDatas.isLiked()) {
			holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_liked);
		} else {
			holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_like);
		}
		holder.itemLikeCount.setText(feedDatas.getLikeNum());
		
		
		// The throw handler removes the row by this stored position, so it must match the item's
		// index in feeds at click time.
		holder.itemThrow.setTag(R.string.item_position,position);
		holder.itemThrow.setTag(R.string.item_holder,holder);
		holder.itemThrow.setTag(feedDatas);
		
		holder.itemDownload.setTag(feedDatas);
		holder.itemDownload.setTag(R.string.item_holder, holder);
		// A video already in the download list shows a checked box and its footer view stops
		// taking clicks, so the footer cannot start it twice.
		boolean isDownload = mDownloadList.contains(feedDatas.getId());
		holder.itemDownloadCheckBox.setChecked(isDownload);
		holder.itemDownload.setClickable(!isDownload);
	}

	/**
	 * Uses the view's image path tag as a cache key: an empty URL clears the tag and shows the
	 * default drawable or nothing, and a URL equal to the tag is skipped. Binding the same row
	 * twice with one URL loads once, while a recycled row with a different URL loads again; the
	 * tag is updated right after the load is requested.
	 */
	private void updateImage(ImageView view, String imageUrl, int width,
			int height, int roundCorner, int defaultDrawable, boolean isGray) {
		String tagImagePath = (String) view.getTag(R.string.tag_imagepath);
		if (TextUtils.isEmpty(imageUrl)) {
			view.setTag(R.string.tag_imagepath, null);
			if (defaultDrawable != 0) {
				view.setImageResource(defaultDrawable);
			} else {
				view.setImageBitmap(null);
			}
		} else if (!imageUrl.equals(tagImagePath)) {
			ImageUtil.setImageView(mContext, view, imageUrl, width, height, defaultDrawable, roundCorner, isGray, false);
			view.setTag(R.string.tag_imagepath, imageUrl);
		}
	}

	/**
	 * Weibo feeds take their title from the weibo, falling back to its comment and then to blank
	 * text. The header is hidden and its play tag cleared, so a header click on such a row does
	 * nothing. getUserWeibo must not return null for a WEIBO_RESOURCE feed.
	 */
	private void handleViewFromWeibo(FeedItemHolder holder, FeedVideo feedDatas,
			View convertView) {
		holder.channelHeaderLayer.setTag(R.string.feed_item_palybtn_holder_data, null);
		FeedWeibo weibo = feedDatas.getUserWeibo();
		holder.videoTitle.setMaxLines(4);
		holder.videoTitle.setVisibility(View.VISIBLE);
		String commont = weibo.getComment(); //评论
		String title = weibo.getTitle();//视频title
		if(!TextUtils.isEmpty(title)){
			holder.videoTitle.setText(title);
		}else if(!TextUtils.isEmpty(commont)){
			holder.videoTitle.setText(commont);
		}else{
			holder.videoTitle.setText("");
		}
		holder.weiboVideoContext.setVisibility(View.GONE);
		updateImage(holder.videoCover, feedDatas.getResourceImageId(), 
				ImageSize.Size320_180.WIDTH, ImageSize.Size320_180.HEIGTH, 0, -1, false);
		String durationStr = feedDatas.getDurationStr();
		if (TextUtils.isEmpty(durationStr)) {
			holder.videoDuration.setVisibility(View.INVISIBLE);
		} else {
			holder.videoDuration.setVisibility(View.VISIBLE);
		}
		holder.videoDuration.setText(durationStr);
		holder.itemShared.setTag(feedDatas);
		String url = ImageUtil.getImageUrl(feedDatas
				.getResourceImageId(), 80,
				ImageSize.Size320_180.WIDTH, ImageSize.Size320_180.HEIGTH);
		String path = SavePathManager.changeURLToPath(url);
		holder.itemShared.setTag(R.string.feed_item_menu_tag_imagepath, path);
		holder.gifIcon.setVisibility(View.GONE);
		holder.channelHeaderLayer.setVisibility(View.GONE);
	}

	/**
	 * Runs once per inflated row: looks up every view, sets the adapter as click listener and
	 * registers the holder for comment rotation. One editor listener serves both comment fields
	 * and reads the target video from the field's own tag, so it stays right when the row is
	 * recycled.
	 */
	private FeedItemHolder initHolder(View convertView) {
		FeedItemHolder holder = new FeedItemHolder();
		holder.guessLikeFeedItem = convertView.findViewById(R.id.guess_like_feed_item);
		holder.guessLikeFeedItem.setOnClickListener(this);
		holder.guessLikeName = (TextView) convertView.findViewById(R.id.guess_like_name);
		holder.guessLikeTag = (TextView) convertView.findViewById(R.id.guess_like_tag);
		holder.guessLikeTag.setOnClickListener(this);
		holder.guessLikeCover = (ImageView) convertView.findViewById(R.id.guess_like_cover);
		holder.guessLikeMore = (ImageView) convertView.findViewById(R.id.guess_like_more);
		holder.guessLikeMore.setOnClickListener(this);
		
		holder.normalFeedItem = convertView.findViewById(R.id.normal_feed_item);
		holder.itemLabel = (TextView) convertView.findViewById(R.id.item_label);
		holder.channelHeaderLayer = convertView.findViewById(R.id.channel_header_layer);
		holder.channelHeaderLayer.setOnClickListener(this);
		holder.lastUpdateTimeLable = (TextView) convertView.findViewById(R.id.last_update_time);
		holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
		holder.videoBoxLayer = convertView.findViewById(R.id.video_box_layer);
		holder.weiboVideoContext = (TextView) convertView.findViewById(R.id.weibo_video_context);
		holder.videoCover = (ImageView) convertView.findViewById(R.id.cover);
		holder.videoCover.setOnClickListener(this);
		holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
		holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);
		holder.itemFooterLayout = convertView.findViewById(R.id.channel_footer_layer);
		View footerLayout = holder.itemFooterLayout;
		holder.itemLike = footerLayout.findViewById(R.id.channel_footer_like);
		holder.itemLikeCount = (TextView) footerLayout.findViewById(R.id.channel_footer_like_count);
		holder.itemLikeCheckBox = (ImageView) footerLayout.findViewById(R.id.channel_footer_like_cb);
		holder.itemShared = footerLayout.findViewById(R.id.channel_footer_shared);
		holder.itemSharedCheckBox = (CheckBox) footerLayout.findViewById(R.id.channel_footer_shared_cb);
		holder.itemDownload = footerLayout.findViewById(R.id.channel_footer_download);
		holder.itemDownloadCheckBox = (CheckBox) footerLayout.findViewById(R.id.channel_footer_download_cb);
		holder.itemThrow = footerLayout.findViewById(R.id.channel_footer_throw);
		holder.itemThrowCheckBox = (ImageView) footerLayout.findViewById(R.id.channel_footer_throw_cb);
		holder.itemLike.setOnClickListener(this);
		holder.itemShared.setOnClickListener(this);
		holder.itemDownload.setOnClickListener(this);
		holder.itemThrow.setOnClickListener(this);

		holder.videoTag = (TextView) convertView.findViewById(R.id.video_tag);
		holder.videoTag.setOnClickListener(this);
		holder.playNumberTv = (TextView)convertView.findViewById(R.id.play_number);
		holder.footerDownloadCount = (TextView)convertView.findViewById(R.id.channel_footer_download_count);
		holder.footerSharedCount = (TextView)convertView.findViewById(R.id.channel_footer_shared_count);
		holder.likeUsers.add((ImageView)convertView.findViewById(R.id.like_user_icon1));
		holder.likeUsers.add((ImageView)convertView.findViewById(R.id.like_user_icon2));
		holder.likeUsers.add((ImageView)convertView.findViewById(R.id.like_user_icon3));
		holder.likeUsers.add((ImageView)convertView.findViewById(R.id.like_user_icon4));
		holder.likeUsers.add((ImageView)convertView.findViewById(R.id.like_user_icon5));
		holder.likeUsers.add((ImageView)convertView.findViewById(R.id.like_user_icon6));
		holder.commitCommentEt = (EditText)convertView.findViewById(R.id.feed_footer_commit_comment);
		holder.commitCommentEtBottom = (EditText)convertView.findViewById(R.id.feed_footer_commit_comment_bottom);
		OnEditorActionListener oel = new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				// Only the send action is handled. Empty input shows a toast and returns true to
				// consume the event; any other path returns false.
				if(actionId == EditorInfo.IME_ACTION_SEND){
					final String content = v.getText().toString();
					if(TextUtils.isEmpty(content)){
						ToastUtil.showShort(mContext, "输入不能为空");
						return true;
					}
					StatisticsYoumentEvent.onEvent(mContext, "event_send_comment");
					final FeedVideo video = (FeedVideo)v.getTag();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("content", content);
					map.put("videoId", video.getVideoId());
					map.put("videoType", video.getVideoType());
					// On success the comment is also added locally: built with the current time
					// and the current user, appended to the feed's comment list (a new LinkedList
					// when there is none), then the field is cleared and the list rebound so the
					// comment layer appears without a reload. UserDataManager.getUser must return
					// a user here.
					ActionController.post(mContext, SendCommentAction.class, map, new SendCommentAction.ResultListener() {
						
						@Override
						public void success() {
							Comment comment = new Comment();
							comment.setContent(content);
							comment.setVideoId(video.getVideoId());
							comment.setVideoType(video.getVideoType());
							comment.setPublishedTime(DateUtil.sCurTime14lenString());
							User user = UserDataManager.getUser();
							comment.setUserName(user.getName());
							comment.setUserImg(user.getAvatar());
							@SuppressWarnings("unchecked")
							LinkedList<Comment> cs = (LinkedList<Comment>) video.getComments();
							if (cs != null) {
								cs.addLast(comment);
							} else {
								cs = new LinkedList<Comment>();
								cs.add(comment);
							}
							video.setComments(cs);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									v.setText("");
									FeedListAdapter.this.notifyDataSetChanged();
									ToastUtil.showShort(mContext, "评论成功");
								}
							});
						}
						
						@Override
						public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
							// The server's error message is shown as given, on the main thread.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									ToastUtil.showShort(mContext, getmErrorMsg);
								}
							});
						}
					}, true);
					
					// The keyboard is hidden right after the request is posted, without waiting
					// for its result.
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(holder.commitCommentEt.getWindowToken(), 0);
				}
				return false;
			}
		};
		holder.commitCommentEt.setOnEditorActionListener(oel);
		holder.commitCommentEtBottom.setOnEditorActionListener(oel);
		holder.commentUsername = (TextView) convertView.findViewById(R.id.comment_user_name);
		holder.commentUseravatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
		holder.commentUsercontent = (TextView) convertView.findViewById(R.id.comment_user_content);
		// Registering here puts every holder in the rotation, whatever it is bound to later; the
		// handler's visibility check leaves out rows without a comment layer.
		scrollCommentHolders.add(holder);
		holder.commentLayer = convertView.findViewById(R.id.video_comment_layer);
		holder.commentLayer.setOnClickListener(this);
		holder.commentUserpublishedtime = (TextView) convertView.findViewById(R.id.comment_user_time);
		return holder;
	}

	/**
	 * Any exception while parsing or formatting, including a null or malformed string, hides the
	 * label instead of showing stale text.
	 */
	private void setLastUpdateTimeLabel(TextView view, String dataStr) {
		try {
			Date updateTime = DateUtil.parseUnixtime(dataStr);
			view.setText(DateUtil.getIntervalByDay(updateTime.getTime()));
			view.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null data shows a toast and stops; otherwise opens the share page with the source value
	 * "from_feed".
	 */
	protected void shareToWeiXin(BaseData data, String imagePath) {
		if(data==null){
			ToastUtil.showShort(mContext, "无法获取视频信息!");
			return;
		}
		ShareHelper.openSharePage(mContext, data, "from_feed");
	}
	
	
	 /**
	  * Dispatches every click handled by the adapter by view id; each case reads its video, holder
	  * or position from tags set while binding, or from the fields filled when the popup opened.
	  */
	 @Override
	    public synchronized void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.guess_like_more:
	        	// Adds 30 px to the row's bottom margin while the menu is open; dismissing takes
	        	// the same 30 px away, so a margin of 10 becomes 40 and then 10 again.
	        	RelativeLayout p = (RelativeLayout) v.getParent().getParent().getParent().getParent();
	        	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	LayoutParams prl = (LayoutParams) p.getLayoutParams();
	        	lp.setMargins(prl.leftMargin, prl.topMargin, prl.rightMargin, prl.bottomMargin + 30);
	        	p.setLayoutParams(lp);
	        	currentMenuView = (ImageView) v;
	        	currentMenuView.setImageResource(R.drawable.more_icon_list);
	        	// Remembers which row opened the menu; the popup's boxes have no row of their own
	        	// and read these fields when pressed.
	        	mVideoForPop = (FeedVideo)v.getTag();
	        	mVideoForPopHolder = (FeedItemHolder)v.getTag(R.string.item_holder);
	        	mCurrentClickedPosition = (Integer)v.getTag(R.string.item_position);
        		// Like and like count reflect the video, while comment and download always start
        		// unchecked.
        		guess_like.setChecked(mVideoForPop.isLiked());
        		guess_comment.setChecked(false);
        		guess_download.setChecked(false);
        		guess_like_count.setText(mVideoForPop.getLikeNum());
        		// The popup drops below the icon, shifted 110 dp left and 5 dp up.
        		int offX =  -Tools.dip2px(mContext, 110);
        		mMorePopupWindow.showAsDropDown(v, offX, -Tools.dip2px(mContext, 5));
	        	break;
	        case R.id.more_like:
	        	// Copies the remembered video and holder onto the popup box under the keys the
	        	// footer views use, so the same footer handlers serve both.
	        	v.setTag(R.string.item_holder, mVideoForPopHolder);
	        	v.setTag(mVideoForPop);
	        	responseChannelFooterLike(v);
	        	mMorePopupWindow.dismiss();
	        	break;
	        case R.id.more_share:
	        	v.setTag(R.string.item_holder, mVideoForPopHolder);
	        	v.setTag(mVideoForPop);
	        	responseChannelFooterShared(v);
	        	mMorePopupWindow.dismiss();
	        	break;
	        case R.id.more_download:
	        	v.setTag(R.string.item_holder, mVideoForPopHolder);
	        	v.setTag(mVideoForPop);
	        	responseChannelFooterDownload(v);
	        	mMorePopupWindow.dismiss();
	        	break;
	        // The popup's comment box carries no tag, so the video falls back to the one
	        // remembered when the menu opened; a comment layer carries its own video. Dismissing a
	        // popup that is not showing does nothing.
	        case R.id.more_comment:
	        case R.id.video_comment_layer:
	        	mMorePopupWindow.dismiss();
	        	Intent intent = new Intent(mContext, CommentPage.class);
	        	FeedVideo video = (FeedVideo) v.getTag(); 
	        	if (video == null) {
	        		video = mVideoForPop;
	        	}
				intent.putExtra("feedvideo", video);
				mContext.startActivity(intent);
				break;
	        case R.id.guess_like_tag:
	        case R.id.video_tag:
				openTagPage(v);
				break;
	        // Both the compact card and the cover carry the video under the play key.
	        case R.id.guess_like_feed_item:
	        case R.id.cover:
	        	playVideoWithAnimation(v);
	            break;
	        case R.id.channel_footer_shared:
	        	responseChannelFooterShared(v);
				break;
	        case R.id.channel_footer_like:
	        	responseChannelFooterLike(v);
	            break;
	        case R.id.channel_footer_download:
				responseChannelFooterDownload(v);
				break;
	        case R.id.channel_footer_throw:
	        	responseChannelFooterThrow(v);
				break;
	        // Tag-driven feeds open a search for their first non-empty tag; all other feeds open
	        // their channel's page when they have one.
	        case R.id.channel_header_layer:
				FeedVideo videoData = (FeedVideo)v.getTag(R.string.feed_item_palybtn_holder_data);
				if(videoData != null){
					StatisticsYoumentEvent.onEvent(mContext, "feed_click_feed_item_channel_name");
					FeedType feedDateType = videoData.getFeedTypeEmun();
					if (feedDateType != null
							&& (feedDateType == FeedType.RECOMMENDED_TAG || feedDateType == FeedType.TAG_RESOURCE)) {
						if (!videoData.getTagList().isEmpty()) {
							String tag = videoData.getTagList().get(0);
							if (!TextUtils.isEmpty(tag)) {
								SearchHelper.openSearchPage(mContext,tag);
							}
						}

					}else{
						FeedChannel channel = videoData.getChannel();
						if(channel != null){
							ChannelHelper.openChannelDetailPage(mContext, channel, "feed");
						}
					}
				}
				break;
	        }
	    }


	 
	/**
	 * Searches the text shown on the tag view, starting at page 0. Results open the result page
	 * only when channels and videos are both non-null and at least one is non-empty; the channel
	 * name of the row's video is appended to the tag cloud first. Any other result shows a
	 * no-result toast on the main thread.
	 */
	private void openTagPage(View v) {
		TextView tv = (TextView) v;
		final FeedVideo video = (FeedVideo) tv.getTag();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key_word", tv.getText().toString());
		params.put("pageIndex", 0);
		ActionController.post(mContext, SearchAction.class, params,
				new ISearchActionListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish(final SearchResult searchResult,final String keyWord) {
						if (searchResult != null
								&& searchResult.getChannles() != null
								&& searchResult.getVideos() != null
								&& (!searchResult.getChannles().isEmpty() || !searchResult
										.getVideos().isEmpty())) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									List<String> tagList = searchResult.getTagClouds();
									if (tagList == null) {
										tagList = new ArrayList<String>();
									}
									FeedChannel channel = video.getChannel();
									if (channel != null) {
										String channelName = channel.getChannelName();
										tagList.add(channelName);
									}
									searchResult.setTagClouds(tagList);
									bundle.putSerializable("datas", searchResult);
									bundle.putString("keyword",keyWord);
									intent.putExtras(bundle);
									intent.setClass(mContext, SearchResultPage.class);
									mContext.startActivity(intent);
								}
							});

						} else {
							ToastUtil.showShortByMainThreadHander(
									mContext, mHandler,R.string.search_no_result);
						}
					}

					@Override
					public void onFail(final int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShort(mContext,msgStringId);
							}
						});
					}
				}, true);
	}

	/**
	 * With the player already visible the clicked view plays at once; otherwise animationBg runs
	 * four stages before playing. First it moves to the translate offset, fades in and tilts to
	 * -15 degrees together, then rises by the back height, then turns back to 0, and finally grows
	 * to screen width and player height while moving to y 0. setDuration on the set gives each
	 * child 600 ms, so the whole run takes 2400 ms before playVideo.
	 */
	private void playVideoWithAnimation(View view) {
		mView = view;
		if(mPlayer.isShown()){
			playVideo(mView);
		}else{
			int[] location = new int[2];
			mView.getLocationOnScreen(location);
			int i = location[1];
			int i1 = (int) meTab.getResources().getDimension(R.dimen.player_height);
			int i2 = (int) meTab.getResources().getDimension(R.dimen.animation_min_top);
			meTab.animationBg.setVisibility(View.VISIBLE);
			Resources resource = meTab.getResources();
			int intrinsicWidth = ApplicationManager.getInstance().getWidth();
			int intrinsicHeight = (int) meTab.getResources().getDimension(R.dimen.player_height);
			meTab.animationBg.getLayoutParams().width = (int) resource.getDimension(R.dimen.player_bg_width);
			meTab.animationBg.getLayoutParams().height = (int) resource.getDimension(R.dimen.player_bg_height);
			float f = intrinsicWidth / meTab.animationBg.getLayoutParams().width;
			float f1 = intrinsicHeight / meTab.animationBg.getLayoutParams().height;
			meTab.animationBg.requestLayout();
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(meTab.animationBg, "y", new float[]{0,resource.getDimension(R.dimen.player_bg_transy)});
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(meTab.animationBg, "alpha", new float[]{0,1.0f});
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(meTab.animationBg, "rotation", new float[]{-15});
			ObjectAnimator anim4 = ObjectAnimator.ofFloat(meTab.animationBg, "y", new float[]{resource.getDimension(R.dimen.player_bg_transy) - resource.getDimension(R.dimen.player_bg_back_height)});
			ObjectAnimator anim5 = ObjectAnimator.ofFloat(meTab.animationBg, "rotation", new float[]{0});
			ObjectAnimator anim6 = ObjectAnimator.ofInt(new ViewWrapper(meTab.animationBg), "width", new int[]{intrinsicWidth});
			ObjectAnimator anim7 = ObjectAnimator.ofInt(new ViewWrapper(meTab.animationBg), "height", new int[]{intrinsicHeight});
			ObjectAnimator anim8 = ObjectAnimator.ofFloat(meTab.animationBg, "y", new float[]{0});
			final AnimatorSet animSet = new AnimatorSet();
			animSet.play(anim1).with(anim2).with(anim3);
			animSet.play(anim4).after(anim3);
			animSet.play(anim5).after(anim4);
			animSet.play(anim6).with(anim7).with(anim8).after(anim5);
			animSet.setDuration(600);
			animSet.start();
			animSet.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {

				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					meTab.animationBg.setVisibility(View.GONE);
					playVideo(mView);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
		}
	}
	
	/**
	 * ObjectAnimator resolves "width" and "height" to setWidth and setHeight on its target; this
	 * wrapper writes them into the view's layout params and requests layout, so the animated size
	 * changes the laid-out view.
	 */
	public class ViewWrapper {
		  
	    View target;
	  
	    public ViewWrapper(View target) {
	        this.target = target;
	    }
	  
	    public void setWidth(int width) {
	        target.getLayoutParams().width = width;
	        target.requestLayout();
	    }
	  
	    public int getWidth() {
	        return target.getLayoutParams().width;
	    }
	    
	    public void setHeight(int height) {
	        target.getLayoutParams().height = height;
	        target.requestLayout();
	    }
	  
	    public int getHeight() {
	        return target.getLayoutParams().height;
	    }
	}
	 
	    
	/**
	 * Plays whatever is stored under the play key, with the whole feed list as playlist. A channel
	 * tag plays its first video or shows a toast when that is null; a video tag plays VIDEO and
	 * GIF types, and only VIDEO is counted as played. Other types and a missing tag do nothing
	 * beyond the three statistics events.
	 */
	private void playVideo(View v) {
		StatisticsYoumentEvent.onEvent(mContext, "click_paly");
		StatisticsYoumentEvent.onEvent(mContext, "play_video_feed");
		StatisticsYoumentEvent.onEvent(mContext, "play_online_count");
		final BaseData tag = (BaseData) v.getTag(R.string.feed_item_palybtn_holder_data);

		if (tag != null) {
			if(tag instanceof FeedChannel){
				FeedChannel feedMovieChannel = (FeedChannel) tag;
				if(feedMovieChannel != null){
					FeedVideo video = feedMovieChannel.getVideos().get(0);
					if(video != null){
						ApplicationManager.getInstance().addFeedPlayedNum(video.getId());
						mPlayer.playVideos(feeds, video);
						return;
					}
				}
				ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
			} 
			
			if(tag instanceof FeedVideo){
				FeedVideo video = (FeedVideo) tag;
				if(video.getType() == VideoType.VIDEO){
					if(((FeedVideo)tag).getUserWeibo() != null){
						StatisticsYoumentEvent.onEvent(mContext, "play_video_feed_weibo");
					}
					ApplicationManager.getInstance().addFeedPlayedNum(video.getId());
					mPlayer.playVideos(feeds, video);
				}else if(video.getType() == VideoType.GIF){
					StatisticsYoumentEvent.onEvent(mContext, "feed_preview_only_gif_count");
					mPlayer.playVideos(feeds, video);
				}
			}
		} 
	}
	
	/**
	 * The row is removed from the list and redrawn before the server request is sent; a failure
	 * only shows a toast and the row stays removed.
	 */
	private void responseChannelFooterThrow(View view){
		StatisticsYoumentEvent.onEvent(mContext, "feed_footer_click_throw");
		
		FeedVideo videoDatas = (FeedVideo) view.getTag();
		FeedItemHolder holder = (FeedItemHolder) view.getTag(R.string.item_holder);
		int position = (Integer) view.getTag(R.string.item_position);
		feeds.remove(position);
		notifyDataSetChanged();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mark","throw");
		map.put("holder", holder);
		map.put("videoDatas", videoDatas);
		ActionController.post(mContext, ChannelFeedFooterAction.class, map, new ChannelFeedFooterAction.IFeedFooterResultListener(){

			@Override
			public void onGetResult(boolean state) {}
			@Override
			public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "扔掉该视频失败，网络连接不佳！！！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, true);
		
	}
	
	/**
	 * Toggles the liked flag first, then reads the first run of digits in the like number as the
	 * count, 0 when there is none: "12" becomes 13 on like, and "0" on unlike gives -1, clamped to
	 * 0. Liking puts the current user first in a new list copy; unliking removes the first liker
	 * whose id equals the current user's, or who has an empty id when the current user's is empty
	 * too. The count and icon are updated on the holder directly before the request is posted.
	 */
	private void responseChannelFooterLike(View view) {
		StatisticsYoumentEvent.onEvent(mContext,"feed_footer_click_like");

		FeedVideo videoDatas = (FeedVideo) view.getTag();
		FeedItemHolder holder = (FeedItemHolder) view.getTag(R.string.item_holder);
		
		videoDatas.setLiked(!videoDatas.isLiked());
		String likeStr = videoDatas.getLikeNum();
		Matcher m = pttern.matcher(likeStr);
		int count = 0;
		if(m.find()){
			count = Integer.parseInt(m.group());
		}
		if (videoDatas.isLiked()) {
			++count;
			List<User> users = videoDatas.getLikeList();
			List<User> tmp = new ArrayList<User>();
			tmp.add(UserDataManager.getUser());
            if (users != null) {
            	tmp.addAll(users);
            }
            videoDatas.setLikeList(tmp);
            notifyDataSetChanged();
		} else {
			--count;
			List<User> users = videoDatas.getLikeList();
			if (users != null && !users.isEmpty()) {
				User preRemove = null;
				User localUser = UserDataManager.getUser();
				if(localUser != null){
					for (User user : users) {
						String uid = user.getId();
						String localUid = localUser.getId();
						if(TextUtils.isEmpty(uid) && TextUtils.isEmpty(localUid)){
							preRemove = user;
							break;
						}else if(uid!=null && localUid!=null && uid.equals(localUid)){
							preRemove = user;
							break;
						}
					}
					users.remove(preRemove);
				}
			}
			notifyDataSetChanged();
			if(count<0){
				count = 0;
			}
		}
		videoDatas.setLikeNum(count+"");
		holder.itemLikeCount.setText(videoDatas.getLikeNum());

		if (videoDatas.isLiked()) {
			holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_liked);
		} else {
			holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_like);
		}
		
		if(videoDatas.isLiked()){
			StatisticsYoumentEvent.onEvent(mContext, "feed_footer_click_like");
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mark", "like");
		map.put("holder", holder);
		map.put("videoDatas", videoDatas);
		ActionController.post(mContext, ChannelFeedFooterAction.class, map,new ChannelFeedFooterAction.IFeedFooterResultListener() {
			public void onGetResult(boolean state) {
			}

			@Override
			public void onFail(int msgStringId, String errCode,
					String getmErrorMsg, String getmModule, String getmMethod) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "网络连接不佳！！！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, true);
	}
	
	/**
	 * Starts the download, records the id and checks the footer box straight away, without waiting
	 * for the download to finish.
	 */
	private void responseChannelFooterDownload(View view) {
		StatisticsYoumentEvent.onEvent(mContext,"feed_footer_click_download");

		FeedVideo videoDatas = (FeedVideo) view.getTag();
		FeedItemHolder holder = (FeedItemHolder) view.getTag(R.string.item_holder);
		
		DownloadUtil.download(mContext, videoDatas);
		addDownloadList(videoDatas.getId());
		holder.itemDownloadCheckBox.setChecked(true);
	}
	
	/**
	 * Reads the video and the image path stored under the share keys; views that never got the
	 * path tag give null.
	 */
	private void responseChannelFooterShared(View view) {
		BaseData data = (BaseData) view.getTag();
		String imageath = (String) view.getTag(R.string.feed_item_menu_tag_imagepath);
		shareToWeiXin(data, imageath);
	}
	
	/**
	 * Caches the views of one row: the compact card, the full card's header and body, the rotating
	 * comment layer and the footer actions. likeUsers is filled by initHolder with exactly six
	 * icons, the limit the binding code loops to.
	 */
	public static class FeedItemHolder{
		
		public View guessLikeFeedItem;
		public TextView guessLikeName;
		public TextView guessLikeTag;
		public ImageView guessLikeCover;
		public ImageView guessLikeMore;
		
		
		
		public View normalFeedItem;
		public TextView itemLabel;
		
		public View channelHeaderLayer;
		
		public TextView lastUpdateTimeLable;
	
		public TextView videoTitle;
		public View videoBoxLayer;
		public TextView weiboVideoContext;
		public ImageView videoCover;
		public TextView videoDuration;
		public ImageView gifIcon;
		
		public View commentLayer;
		public TextView commentUsername;
		public ImageView commentUseravatar;
		public TextView commentUsercontent;
		public TextView commentUserpublishedtime;
		
		public View itemFooterLayout;
		
		public View itemLike;
		public TextView itemLikeCount;
		public ImageView itemLikeCheckBox;
		
		public View itemShared;
		public CheckBox itemSharedCheckBox;
		
		public View itemDownload;
		public CheckBox itemDownloadCheckBox;
		
		public View itemThrow;
		public ImageView itemThrowCheckBox;
		
		public TextView videoTag;
		public TextView playNumberTv;
		public TextView footerSharedCount;
		public TextView footerDownloadCount;
		public List<ImageView> likeUsers;
		public EditText commitCommentEt;
		public EditText commitCommentEtBottom;
		
		public FeedItemHolder() {
			likeUsers = new ArrayList<ImageView>();
		}
	}	
	
	/**
	 * The category id is passed as a string extra, next to the category name; null does nothing.
	 */
	private void openCategoryListChannelPage(FeedCatagory category) {
		if(category != null){
			Intent i = new Intent(mContext, CategoryChannelsPage.class);
			i.putExtra("category_id_key", String.valueOf(category.getCategoryId()));
			i.putExtra("category_name_key", category.getCategoryName());
			mContext.startActivity(i);
		}
	}

	/**
	 * Posts a subscription request for the channel and records statistics events picked from its
	 * current status, the cancel events when it is already subscribed. On finish the returned
	 * channel's status is copied into the local channel and mirrored on the checkbox, with a toast
	 * for subscribe or unsubscribe.
	 */
	private void subOrUnSubChannel(FeedChannel channel, CheckBox checkbox) {
		if(channel != null){
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("action", 3);
			params.put("from", "feed");
			params.put("channel", channel);
			StatisticsYoumentEvent.onEvent(mContext,channel.getSubsribedStatusEnum() == SubChannelStatus.SUBED ? "presubscript_cancel_time" : "presubscript_time");
			StatisticsYoumentEvent.onEvent(mContext, channel.getSubsribedStatusEnum() == SubChannelStatus.SUBED? "feed_click_recommended_channel_btn_cancle" : "feed_click_recommended_channel_btn");
			ActionController.post(mContext, CategoryChannelAction.class, params, new ICategoryChannelReusltListener(){

				@Override
				public void onSubOrUnSubFinish(final FeedChannel cchannel) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							SubChannelStatus subscribedStatus = cchannel.getSubsribedStatusEnum();
							channel.setSubcribedStatus(subscribedStatus.getValue());
							checkbox.setChecked(subscribedStatus == SubChannelStatus.SUBED);
							ToastUtil.showShort(mContext, subscribedStatus == SubChannelStatus.SUBED? R.string.presub_tip_sub : R.string.presub_tip_unsub);
						}
					});
				}
				
				@Override
				public void onStart() {}
				
				@Override
				public void onFinish(List<FeedChannel> cchannels) {}
				
				@Override
				public void onSubChannelStatus(int newsCount) {}
				
				@Override
				public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

				@Override
				public void onFinish() {
					
				}
			},true);
		}
	}

	/**
	 * Matches the first run of decimal digits; responseChannelFooterLike uses it to read the like
	 * count from its string.
	 */
	private Pattern pttern = Pattern.compile("\\d+");

	

}
