/*
 * Binds a mixed list of search results, channels and videos, into list rows that each hold two
 * layouts: a full video card and a compact card. getView picks the layout for each item. Channels
 * and videos whose id is in historyIds get the compact card, and other videos get the full card
 * with likers, comments and footer buttons. Views carry their data in tags set during binding, and
 * onClick and the footer handlers read those tags back, so each handler relies on the matching
 * bind step having run first. Network work goes through ActionController, and its callbacks post
 * UI changes through mHandler. changeCardSizeAnimate shrinks a full card into a compact one and
 * records the id, so later binds keep the card compact.
 */
package com.rallezo.pocketplayer.pages.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.FloatEvaluator;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.ChannelFeedFooterAction;
import com.rallezo.pocketplayer.actions.comment.SendCommentAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoType;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.comment.CommentPage;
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

/**
 * Acts as the click listener for all row and popup controls and dispatches on view id in onClick.
 * One shared popup window serves the more button of every compact card.
 */
public class SearchTabListAdapter extends BaseAdapter implements View.OnClickListener {

    private final String TAG = "SearchTabListAdapter";

    /**
     * Built once in the constructor and reused. Showing it from a compact card's more button and
     * dismissing it are paired with a 30 px bottom-margin change on that card's ancestor layout.
     */
    private PopupWindow mMorePopupWindow;
    private CheckBox guess_like;
    private CheckBox guess_share;
    private CheckBox guess_download;
    private CheckBox guess_comment;
    private TextView guess_like_count;
    /**
     * Set by the more-button click before the popup is shown. The dismiss listener restores its
     * icon and its ancestor's margin through it.
     */
    private ImageView currentMenuView;
    /**
     * Video and holder of the compact card whose popup is open. The popup's like, share, download
     * and comment entries act on these, so the more-button click must set them first.
     */
    private FeedVideo mVideoForPop;
    private FeedItemHolder mVideoForPopHolder;

    /**
     * Kept as a field because the animation end listener plays whatever view the latest
     * playVideoWithAnimation call stored here.
     */
    private View mView;

    /**
     * Created on the thread that builds the adapter. Action callbacks post to it before showing
     * toasts, refreshing the list or starting pages.
     */
    public Handler mHandler = new Handler();
    private Activity mContext;
    /**
     * Held by reference and shared with the caller. The throw handler removes items from it in
     * place.
     */
    LinkedList<BaseData> datas;
    /**
     * Ids of videos already queued for download. A video in this list shows a checked download box
     * that ignores clicks.
     */
    private List<String> mDownloadList =Collections.synchronizedList(new ArrayList<String>());
    /**
     * Ids of videos that show as compact cards. setHistoryIds replaces this list, and
     * changeCardSizeAnimate adds to it.
     */
    private List<String> historyIds=new ArrayList<String>();
    private Player mPlayer;
    /**
     * 是否是第一次进入
     * */
    private boolean isFirstView=false;
    /**
     * Finds the first run of digits in a like-count string, so a label such as "12" yields 12.
     */
    private Pattern pttern = Pattern.compile("\\d+");

    /**
     * The hosting fragment. Its animationBg view and its resources drive the play animation.
     */
    private SearchTab channelTab;

    /**
     * Stores the caller's list itself, so ids that changeCardSizeAnimate adds later are also
     * visible to the caller. A null argument keeps the current list.
     */
    public void setHistoryIds(List<String> ids){
        if(ids!=null)
            this.historyIds=ids;
    }

    /**
     * Adds without a duplicate check. Lookups use contains, so a repeated id changes nothing on
     * screen.
     */
    public void addDownloadList(String vid) {
        mDownloadList.add(vid);
    }

    /**
     * Replaces the whole set. A null argument leaves it empty, so every download box is unchecked
     * on the next bind.
     */
    public void updateDownloadList(List<String> downloadList) {
        mDownloadList.clear();
        if(downloadList!=null){
            mDownloadList.addAll(downloadList);
        }
    }

    /**
     * The fragment must be a SearchTab or the cast throws ClassCastException. The popup is built
     * here, once, before any row can open it.
     */
    public SearchTabListAdapter(Activity context, Fragment _channelTab, LinkedList<BaseData> _datas, Player player) {
        datas = _datas;
        mContext = context;
        mPlayer = player;
        isFirstView = true;
        channelTab = (SearchTab)_channelTab;
        initPopupWindow();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns null for a position past the end of the list, and getView turns that into a hidden
     * row.
     */
    @Override
    public BaseData getItem(int position) {
        return datas != null && datas.size() > position ? datas.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the popup content and routes its four checkboxes to this adapter's onClick. Setting
     * focusable, a background drawable and outside-touchable lets a touch outside the popup close
     * it, which runs the dismiss listener.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_me_feed_popup_item, null);
        guess_like = (CheckBox) view.findViewById(R.id.more_like);
        guess_share = (CheckBox) view.findViewById(R.id.more_share);
        guess_download = (CheckBox) view.findViewById(R.id.more_download);
        guess_comment = (CheckBox) view.findViewById(R.id.more_comment);
        guess_like_count = (TextView)view.findViewById(R.id.more_like_count);
        guess_like.setOnClickListener(this);
        guess_share.setOnClickListener(this);
        guess_download.setOnClickListener(this);
        guess_comment.setOnClickListener(this);
        mMorePopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mMorePopupWindow.setFocusable(true);
        mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMorePopupWindow.setOutsideTouchable(true);
        mMorePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the more-button click. The icon goes back to its closed state, and the
                // ancestor four levels up loses the 30 px bottom margin it gained, for example 40
                // back to 10. The fresh wrap-content LayoutParams keeps only the four margins of
                // the old one.
                currentMenuView.setImageResource(R.drawable.more_icon);
                RelativeLayout p = (RelativeLayout)currentMenuView.getParent().getParent().getParent().getParent();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams prl = (RelativeLayout.LayoutParams) p.getLayoutParams();
                lp.setMargins(prl.leftMargin, prl.topMargin, prl.rightMargin, prl.bottomMargin - 30);
                p.setLayoutParams(lp);
            }
        });
    }

    /**
     * Rows are reused. A new row gets a holder and is remembered in itemViews, and a recycled row
     * reuses the holder stored in its tag. The row's search_video_item tag holds the video only
     * for video rows, and changeCardSizeAnimate uses that tag to find a row.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.f_search_tab_item, null);
            holder = initHolder(convertView);
            // Only newly inflated rows are added, so a recycled row is never listed twice.
            itemViews.add(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeedItemHolder) convertView.getTag();
        }

        BaseData data = getItem(position);
        if (data == null) {
            convertView.setVisibility(View.GONE);
            // A null item hides the row and clears its video tag, so changeCardSizeAnimate cannot
            // match it.
            convertView.setTag(R.string.search_video_item, null);
        } else {
            convertView.setVisibility(View.VISIBLE);
            if (data instanceof FeedChannel) {
                convertView.setTag(R.string.search_video_item, null);
                handleChannelItem(holder, (FeedChannel) data, convertView,position);
            } else {
                FeedVideo feedVideo=(FeedVideo)data;
                convertView.setTag(R.string.search_video_item, feedVideo);
                // Videos already in historyIds get the compact card, and all other videos get the
                // full card.
                if(historyIds.contains(feedVideo.getId()))
                    handleSmallVideoItem(holder, feedVideo, convertView, position);
                else
                    handleVideoItem(holder, (FeedVideo)data, convertView, position);
            }
        }
        return convertView;
    }

    /**
     * Feed流播放了的状态显示
     * */
    private void handleSmallVideoItem(FeedItemHolder holder,FeedVideo feedVideo,View convertView,int position){
        // 已经播放的了。
        holder.normalFeedItem.setVisibility(View.GONE);
        // These tags let the click handlers work. The card tag routes a tap to playback. The more
        // button carries the video, holder and position for the popup. The tag label carries the
        // video for openTagPage.
        holder.guessLikeFeedItem.setVisibility(View.VISIBLE);
        holder.guessLikeMore.setVisibility(View.VISIBLE);
        holder.guessLikeFeedItem.setTag(R.string.search_video_item, feedVideo);
        holder.guessLikeMore.setTag(feedVideo);
        holder.guessLikeMore.setTag(R.string.item_holder, holder);
        holder.guessLikeMore.setTag(R.string.item_position, position);
        holder.guessLikeTag.setTag(feedVideo);

        String name = feedVideo.getResourceName();
        holder.guessLikeName.setText(name);
        List<String> tagList= feedVideo.getTagList();
        // Only the first tag is shown, and an empty list hides the label.
        if(tagList.size()>0){
            holder.guessLikeTag.setVisibility(View.VISIBLE);
            holder.guessLikeTag.setText(tagList.get(0));
        }else{
            holder.guessLikeTag.setVisibility(View.GONE);
        }
        // Compact video cards use the played text colour and a gray image (last argument true),
        // while channel cards keep the normal colour.
        holder.guessLikeName.setTextColor(mContext.getResources().getColor(R.color.played_video_textcolor));
        updateImage(holder.guessLikeCover, feedVideo.getResourceImageId(), ImageSize.Size100_100.WIDTH, ImageSize.Size100_100.HEIGTH, 0, -1, true);
    }

    /**
     * 占位动画
     * */
    private void setAlphaForView(View v, float fa, float ta, boolean isFillAfter) {
        // Runs a one-second fade from fa to ta. When isFillAfter is false, the view goes back to
        // its own drawn state once the fade ends.
        AlphaAnimation animation = new AlphaAnimation(fa, ta);
        animation.setDuration(1000);
        animation.setFillAfter(isFillAfter);
        v.startAnimation(animation);
    }

    /**
     * 处理频道 显示
     * @param holder
     * @param channel
     * @param convertView
     */
    private void handleChannelItem(FeedItemHolder holder, FeedChannel channel, View convertView, int position) {
        // Channel cards reuse the compact card without the more button. Clearing search_video_item
        // makes a tap go to searchAndRedirect, and the null tag on the label makes openTagPage
        // skip adding a channel name.
        holder.normalFeedItem.setVisibility(View.GONE);
        holder.guessLikeFeedItem.setVisibility(View.VISIBLE);
        holder.guessLikeFeedItem.setTag(R.string.search_channel_item, channel);
        holder.guessLikeFeedItem.setTag(R.string.search_video_item, null);
        holder.guessLikeTag.setTag(null);
        holder.guessLikeMore.setVisibility(View.GONE);

        String channelName = channel.getChannelName();
        holder.guessLikeName.setText(channelName);
        holder.guessLikeName.setTextColor(mContext.getResources().getColor(R.color.gray_black));

        List<String> tagList = channel.getTagList();
        // A tag is shown only if the list is non-null and non-empty and its first entry has text.
        if (tagList != null && tagList.size() != 0 && !TextUtils.isEmpty(tagList.get(0))) {
            holder.guessLikeTag.setVisibility(View.VISIBLE);
            holder.guessLikeTag.setText(tagList.get(0));
        } else {
            holder.guessLikeTag.setVisibility(View.GONE);
        }

        updateImage(holder.guessLikeCover, channel.getChannelImageUrl(), ImageSize.Size100_100.WIDTH, ImageSize.Size100_100.HEIGTH, 0, -1, false);
    }

    /**
     * 处理feed显示
     * @param holder
     * @param video
     * @param convertView
     */
    private void handleVideoItem(FeedItemHolder holder, FeedVideo video, View convertView, int position) {
        // feed 正常情况情况界面
        holder.videoCover.setTag(R.string.search_video_item, video);
        // The cover carries the video, row, holder and position. playVideo reads the video from
        // here, and changeCardSizeAnimate reads the position from here.
        holder.videoCover.setTag(R.string.feed_item_view, convertView);
        holder.videoCover.setTag(R.string.feed_item_holder, holder);
        holder.videoCover.setTag(R.string.feed_item_position, position);
        holder.normalFeedItem.setVisibility(View.VISIBLE);
        holder.guessLikeFeedItem.setVisibility(View.GONE);
        // The update-time label is shown or hidden again on every bind, so a recycled row never
        // keeps a stale time.
        setLastUpdateTimeLabel(holder.lastUpdateTimeLable, video.getUpdateTime());

        List<String> tagList = video.getTagList();
        if (tagList != null && tagList.size() != 0) {
            holder.videoTag.setVisibility(View.VISIBLE);
            holder.videoTag.setText(video.getTagList().get(0));
        } else {
            holder.videoTag.setVisibility(View.GONE);
        }
        holder.videoTag.setTag(video);
        // A play count of zero or below falls back to position + 1, so a row at position 4 with 0
        // plays shows 5. Downloads fall back to position + 2 and shares to position + 1.
        int playCount = video.getPlayNumber();
        if (playCount <= 0)
            playCount = position + 1;
        holder.playNumberTv.setText(playCount + "次播放");
        int downloadCount = video.getDownloadNumber();
        if (downloadCount <= 0)
            downloadCount = position + 2;
        holder.footerDownloadCount.setText(downloadCount + "");
        // The share number goes through Integer.parseInt, so a null or non-numeric value throws
        // NumberFormatException out of getView.
        int shareCount = Integer.parseInt(video.getShareNum());
        if (shareCount <= 0)
            shareCount = position + 1;
        holder.footerSharedCount.setText(shareCount + "");

        List<User> likeUsers = video.getLikeList();
        if (likeUsers != null) {
            int size = likeUsers.size();
            int i;
            // Shows at most six liker avatars, one per icon, and i ends at min(size, 6). With 4
            // likers, icons 0 to 3 are shown and the second loop hides 4 and 5. With 9 likers, six
            // icons are shown and none are hidden.
            for (i = 0; i < size; i++) {
                if (i == 6) {
                    break;
                }
                User user = likeUsers.get(i);
                holder.likeUsers.get(i).setVisibility(View.VISIBLE);
                String avatar = user.getAvatar();
                // An empty avatar uses the default image and clears the cached path, so a real URL
                // bound later to this recycled icon still loads.
                if (TextUtils.isEmpty(avatar)) {
                    holder.likeUsers.get(i).setImageResource(R.drawable.default_user_avatar);
                    holder.likeUsers.get(i).setTag(R.string.tag_imagepath, null);
                } else {
                    updateImage(holder.likeUsers.get(i), user.getAvatar(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1, -1, false);
                }
            }

            for (int j = i; j < 6; j++) {
                holder.likeUsers.get(j).setVisibility(View.GONE);
            }
        } else {
            for (int j = 0; j < 6; j++) {
                holder.likeUsers.get(j).setVisibility(View.GONE);
            }
        }

        // 设置评论信息
        List<Comment> comments = video.getComments();
        // Only the first comment is shown. Without comments, the inline input field appears in
        // place of the comment block.
        if (comments != null && comments.size() > 0) {
            holder.commitCommentEt.setVisibility(View.GONE);
            holder.commentLayer.setVisibility(View.VISIBLE);
            holder.commentUsercontent.setText(comments.get(0).getContent());
            String cmName = comments.get(0).getUserName();
            if (TextUtils.isEmpty(cmName)) {
                // Comments without a user name get a fixed placeholder name.
                cmName = "小学生";
            }
            holder.commentUsername.setText("" + cmName);
            String cmAvatar = comments.get(0).getUserImg();
            if (TextUtils.isEmpty(cmAvatar)) {
                holder.commentUseravatar.setImageResource(R.drawable.default_user_avatar);
                holder.commentUseravatar.setTag(R.string.tag_imagepath, null);
            } else {
                updateImage(holder.commentUseravatar, cmAvatar, ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1, -1, false);
            }

            String publishedTime = comments.get(0).getPublishedTime();
            if (TextUtils.isEmpty(publishedTime)) {
                holder.commentUserpublishedtime.setText("");
            } else {
                // A publish time that fails to parse blanks the label and does not fail the row.
                try {
                    String dateStr = DateUtil.getMMddHHmm(publishedTime);
                    holder.commentUserpublishedtime.setText(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.commentUserpublishedtime.setText("");
                }
            }
        } else {
            holder.commitCommentEt.setVisibility(View.VISIBLE);
            holder.commentLayer.setVisibility(View.GONE);
        }

        // Both inputs and the comment block carry the video. The editor listener posts the comment
        // for it, and the comment block opens CommentPage with it.
        holder.commitCommentEt.setTag(video);
        holder.commitCommentEtBottom.setTag(video);
        holder.commentLayer.setTag(video);

        holder.videoTitle.setText(video.getResourceName());
        holder.weiboVideoContext.setVisibility(View.GONE);
        updateImage(holder.videoCover, video.getResourceImageId(), ImageSize.Size320_180.WIDTH, ImageSize.Size320_180.HEIGTH, 0, -1, false);

        holder.itemShared.setTag(video);
        // FIXME 这个分享是分享图片的code 改掉改掉！！！
        String url = ImageUtil.getImageUrl(video.getResourceImageId(), 80, ImageSize.Size320_180.WIDTH, ImageSize.Size320_180.HEIGTH);
        // The share button gets the local path that SavePathManager maps from the cover URL built
        // at the 320x180 size.
        String path = SavePathManager.changeURLToPath(url);
        holder.itemShared.setTag(R.string.feed_item_menu_tag_imagepath, path);
        holder.itemDownload.setTag(video);

        // gif、video 显示不同的图标
        if (video.getType() == VideoType.GIF) {
            holder.gifIcon.setVisibility(View.VISIBLE);
            holder.videoDuration.setVisibility(View.INVISIBLE);
        } else {
            holder.gifIcon.setVisibility(View.GONE);
            String durationStr = video.getDurationStr();
            if (TextUtils.isEmpty(durationStr))
                holder.videoDuration.setVisibility(View.INVISIBLE);
            else
                holder.videoDuration.setVisibility(View.VISIBLE);
            // The text is set even when it is empty, so a recycled row shows no stale duration.
            holder.videoDuration.setText(durationStr);
        }
        holder.itemLike.setTag(video);
        holder.itemLike.setTag(R.string.item_holder, holder);
        holder.itemThrowCheckBox.setTag(video);
        // The like icon follows the video's liked flag on every bind, matching what
        // responseChannelFooterLike sets after a tap.
        if (video.isLiked()) {
            holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_liked);
        } else {
            holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_like);
        }
        holder.itemLikeCount.setText(video.getLikeNum());
        // The throw handler needs these position and holder tags, and it removes datas at this
        // bound position.
        holder.itemThrow.setTag(R.string.item_position, position);
        holder.itemThrow.setTag(R.string.item_holder, holder);
        holder.itemThrow.setTag(video);

        holder.itemDownload.setTag(video);
        holder.itemDownload.setTag(R.string.item_holder, holder);
        // A queued download shows checked and ignores clicks until updateDownloadList drops its
        // id.
        boolean isDownload=mDownloadList.contains(video.getId());
        holder.itemDownloadCheckBox.setChecked(isDownload);
        holder.itemDownload.setClickable(!isDownload);
    }

    /**
     * 加载图片
     * @param view
     * @param imageUrl
     * @param width
     * @param height
     * @param roundCorner
     * @param defaultDrawable
     */
    private void updateImage(ImageView view, String imageUrl, int width, int height, int roundCorner, int defaultDrawable, boolean isGray) {
        // The last loaded URL is cached in the view's tag_imagepath, so rebinding a recycled view
        // to the same URL skips the reload. An empty URL clears both the image and the cache.
        String tagImagePath = (String) view.getTag(R.string.tag_imagepath);
        if (TextUtils.isEmpty(imageUrl)) {
            view.setImageBitmap(null);
            view.setTag(R.string.tag_imagepath, null);
        } else if (!imageUrl.equals(tagImagePath)) {
            ImageUtil.setImageView(mContext, view, imageUrl, width, height, defaultDrawable, roundCorner,isGray, false);
            view.setTag(R.string.tag_imagepath, imageUrl);
        }
    }

    /**
     * 初始化Holder
     * @param convertView
     * @return
     */
    private FeedItemHolder initHolder(View convertView) {
        // Looks up the views of both card layouts once per inflated row and wires their listeners
        // to this adapter. After that, the handlers differ only by the data found in tags.
        FeedItemHolder holder = new FeedItemHolder();
        // 主推相关
        holder.guessLikeFeedItem = convertView.findViewById(R.id.guess_like_feed_item);
        holder.guessLikeFeedItem.setOnClickListener(this);
        holder.guessLikeName = (TextView) convertView.findViewById(R.id.guess_like_name);
        holder.guessLikeTag = (TextView) convertView.findViewById(R.id.guess_like_tag);
        holder.guessLikeTag.setOnClickListener(this);
        holder.guessLikeCover = (ImageView) convertView.findViewById(R.id.guess_like_cover);
        holder.guessLikeMore = (ImageView) convertView.findViewById(R.id.guess_like_more);
        holder.guessLikeMore.setOnClickListener(this);

        // Feed 流相关
        holder.normalFeedItem = convertView.findViewById(R.id.normal_feed_item);
        holder.itemLabel = (TextView) convertView.findViewById(R.id.item_label);
        holder.lastUpdateTimeLable = (TextView) convertView.findViewById(R.id.last_update_time);
        holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
        holder.videoBoxLayer = convertView.findViewById(R.id.video_box_layer);
        holder.weiboVideoContext = (TextView) convertView.findViewById(R.id.weibo_video_context);

        holder.videoCover = (ImageView) convertView.findViewById(R.id.cover);
        holder.videoCover.setOnClickListener(this);
        holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);

        holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);

        // FooterLayer Feed流最下面一条数据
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
        // 播放次数
        holder.playNumberTv = (TextView) convertView.findViewById(R.id.play_number);
        // Footer下载、分享次数
        holder.footerDownloadCount = (TextView) convertView.findViewById(R.id.channel_footer_download_count);
        holder.footerSharedCount = (TextView) convertView.findViewById(R.id.channel_footer_shared_count);

        // 喜欢该视频的用户Icon
        holder.likeUsers.add((ImageView) convertView.findViewById(R.id.like_user_icon1));
        holder.likeUsers.add((ImageView) convertView.findViewById(R.id.like_user_icon2));
        holder.likeUsers.add((ImageView) convertView.findViewById(R.id.like_user_icon3));
        holder.likeUsers.add((ImageView) convertView.findViewById(R.id.like_user_icon4));
        holder.likeUsers.add((ImageView) convertView.findViewById(R.id.like_user_icon5));
        holder.likeUsers.add((ImageView) convertView.findViewById(R.id.like_user_icon6));
        // 评论
        holder.commitCommentEt = (EditText) convertView.findViewById(R.id.feed_footer_commit_comment);
        holder.commitCommentEtBottom = (EditText) convertView.findViewById(R.id.feed_footer_commit_comment_bottom);
        // One listener serves both comment inputs and reads the video from the tag of whichever
        // input fired.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean isEnter = false;
                    // Only the send action is handled. Empty text shows a toast and returns true,
                    // which keeps the event. Other actions, and comments that were sent, return
                    // false.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        String content = v.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.showShort(mContext, "输入不能为空");
                            isEnter = true;
                        } else {
                            FeedVideo video = (FeedVideo) v.getTag();
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("content", content);
                            map.put("videoId", video.getVideoId());
                            map.put("videoType", video.getVideoType());
                            ActionController.post(mContext, SendCommentAction.class, map, new SendCommentAction.ResultListener() {

                                @Override
                                public void onFail(int msgStringId, String errCode, final String getmErrorMsg, String getmModule, String getmMethod) {
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, getmErrorMsg);
                                        }
                                    });
                                }

                                @Override
                                public void success() {
                                    // 发送成功显示一条Comment
                                    Comment comment = new Comment();
                                    comment.setContent(content);
                                    comment.setVideoId(video.getVideoId());
                                    comment.setVideoType(video.getVideoType());
                                    comment.setPublishedTime(DateUtil.sCurTime14lenString());
                                    User user = UserDataManager.getUser();
                                    comment.setUserName(user.getName());
                                    comment.setUserImg(user.getAvatar());
                                    List<Comment> comments = new ArrayList<Comment>();
                                    comments.add(comment);
                                    video.setComments(comments);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears the input, then rebinds, so handleVideoItem
                                            // hides the input and shows the new comment.
                                            v.setText("");
                                            notifyDataSetChanged();
                                            ToastUtil.showShort(mContext, "评论成功");
                                        }
                                    });
                                }
                            }, true);
                            // The keyboard is hidden with the top input's window token, whichever
                            // input sent the comment. Both inputs sit in the same row window.
                            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(holder.commitCommentEt.getWindowToken(), 0);
                        }
                    }
                    return isEnter;
                }
            };
        holder.commitCommentEt.setOnEditorActionListener(editorActionListener);
        holder.commitCommentEtBottom.setOnEditorActionListener(editorActionListener);
        // 评论相关
        holder.commentUsername = (TextView) convertView.findViewById(R.id.comment_user_name);
        holder.commentUseravatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
        holder.commentUsercontent = (TextView) convertView.findViewById(R.id.comment_user_content);
        holder.commentLayer = convertView.findViewById(R.id.video_comment_layer);
        holder.commentLayer.setOnClickListener(this);
        holder.commentUserpublishedtime = (TextView) convertView.findViewById(R.id.comment_user_time);
        return holder;
    }

    /**
     * 跳转标签页
     * @param v
     */
    private void openTagPage(View v) {
        TextView tv = (TextView)v;
        // v must be a TextView; the video tags bind it with its FeedVideo, a channel card's tag
        // carries none. The keyword is the displayed tag text, page 0.
        final FeedVideo video = (FeedVideo)tv.getTag();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key_word", tv.getText().toString());
        params.put("pageIndex", 0);
        // Searches page 0 for the label text. A non-empty result opens SearchResultPage, and
        // failure shows the message id in a toast.
        ActionController.post(mContext, SearchAction.class, params, new SearchAction.ISearchActionListener() {

            @Override
            public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showShort(mContext, msgStringId);
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(final SearchResult searchResult, String keyWord) {
                // A null result, a missing channel or video list, or both lists empty all count as
                // no result. That case shows a toast and opens no page.
                if (searchResult == null || searchResult.getChannles() == null || searchResult.getVideos() == null || (searchResult.getChannles().isEmpty() && searchResult.getVideos().isEmpty())) {
                    ToastUtil.showShortByMainThreadHander(mContext, mHandler, R.string.search_no_result);
                    return;
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // A missing tag cloud becomes an empty list so the channel name can be
                        // appended. For example, tags [a, b] with channel C become [a, b, C].
                        List<String> tagList = searchResult.getTagClouds();
                        if(tagList==null){
                            tagList = new ArrayList<String>();
                        }

                        FeedChannel channel = video == null ? null : video.getChannel();
                        if(channel!=null){
                            String channelName = channel.getChannelName();
                            tagList.add(channelName);
                        }
                        searchResult.setTagClouds(tagList);

                        bundle.putSerializable("datas", searchResult);
                        bundle.putString("keyword", keyWord);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, SearchResultPage.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        },true);
    }

    /**
     * 显示feed更新时间
     * @param textView
     * @param dataStr
     */
    private void setLastUpdateTimeLabel(TextView textView, String dataStr) {
        // Any failure, including a null or unparseable date, hides the label.
        try {
            Date updateTime = DateUtil.parseServerDateStr(dataStr);
            textView.setText(DateUtil.getIntervalByDay(updateTime.getTime()));
            textView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开分享页面
     * */
    protected void shareToWeiXin(BaseData data, String imagePath) {
        // Null data shows an error toast and opens no share page.
        if (data == null) {
            ToastUtil.showShort(mContext, "无法获取视频信息!");
        } else {
            ShareHelper.openSharePage(mContext, data, "from_feed");
        }
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_tag:
            case R.id.guess_like_tag:
                openTagPage(v);
                break;
            case R.id.video_comment_layer:
            case R.id.more_comment:
                // Dismissing first restores the card that opened the popup. The comment block's
                // tag holds the video, while the popup checkbox has no video tag, so that path
                // falls back to mVideoForPop.
                mMorePopupWindow.dismiss();
                // 跳转到comment页面
                Intent intent = new Intent(mContext, CommentPage.class);
                FeedVideo vi = (FeedVideo) v.getTag();
                if(vi == null)
                    vi = mVideoForPop;
                intent.putExtra("feedvideo", vi);
                mContext.startActivity(intent);
                break;
            case R.id.channel_footer_download:
                responseChannelFooterDownload(v);
                break;
            case R.id.channel_footer_like:
                responseChannelFooterLike(v);
                break;
            case R.id.channel_footer_shared:
                responseChannelFooterShared(v);
                break;
            case R.id.channel_footer_throw:
                responseChannelFooterThrow(v);
                break;
            case R.id.guess_like_more:
                // Adds 30 px to the bottom margin of the ancestor four levels up while the popup
                // is open. onDismiss takes the same 30 px back, so the two changes must stay
                // paired.
                RelativeLayout p = (RelativeLayout)v.getParent().getParent().getParent().getParent();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams prl = (RelativeLayout.LayoutParams) p.getLayoutParams();
                lp.setMargins(prl.leftMargin, prl.topMargin, prl.rightMargin, prl.bottomMargin + 30);
                p.setLayoutParams(lp);

                currentMenuView = (ImageView)v;
                currentMenuView.setImageResource(R.drawable.more_icon_list);
                // Needs the tags that handleSmallVideoItem set on the button. The like state and
                // count come from the video, while the comment and download boxes always start
                // unchecked.
                mVideoForPop = (FeedVideo) v.getTag();
                mVideoForPopHolder = (FeedItemHolder) v.getTag(R.string.item_holder);
                guess_like.setChecked(mVideoForPop.isLiked());
                guess_comment.setChecked(false);
                guess_download.setChecked(false);
                guess_like_count.setText(mVideoForPop.getLikeNum());
                // Anchors the popup below the button, shifted 110 dp left and 5 dp up.
                mMorePopupWindow.showAsDropDown(v, -Tools.dip2px(mContext, 110), -Tools.dip2px(mContext, 5));
                break;
            case R.id.guess_like_feed_item:
                // Compact video cards hold a video and start playback. Channel cards hold none and
                // search the channel name instead.
                FeedVideo video = (FeedVideo)v.getTag(R.string.search_video_item);
                if(video!=null)
                    playVideoWithAnimation(v);
                else
                    searchAndRedirect(v);
                break;
            case R.id.cover:
                playVideoWithAnimation(v);
                break;
            case R.id.more_like:
                // Copies the popup's video and holder onto this checkbox's tags, so the footer
                // handlers read them the same way as from a full card's buttons.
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
            default:
                break;
        }
    }

    private void searchAndRedirect(View view) {
        // Searches page 0 by the name of the channel tagged on the card, and uses that name as the
        // result page's keyword. A null, partial or empty result shows a toast and opens no page.
        FeedChannel channel = (FeedChannel)view.getTag(R.string.search_channel_item);
        final String channelName = channel.getChannelName();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key_word", channelName);
        params.put("pageIndex", 0);
        ActionController.post(mContext, SearchAction.class, params, new SearchAction.ISearchActionListener() {

            @Override
            public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showShort(mContext, msgStringId);
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(final SearchResult searchResult, String keyWord) {
                if (searchResult == null || searchResult.getChannles() == null || searchResult.getVideos() == null || (searchResult.getChannles().isEmpty() && searchResult.getVideos().isEmpty())) {
                    ToastUtil.showShortByMainThreadHander(mContext, mHandler, R.string.search_no_result);
                    return;
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("datas", searchResult);
                        bundle.putString("keyword", channelName);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, SearchResultPage.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        }, true);
    }

    /**
     * If the player is already on screen, the video plays at once. Otherwise the fragment's
     * animationBg plays a staged animation, and the video starts when it ends.
     */
    private void playVideoWithAnimation(View view) {
        mView=view;
        if (mPlayer.isShown()) {
            playVideo(mView);
        } else {
            int locationY = 0;
            int[] location = new int[2];
            mView.getLocationOnScreen(location);
            locationY = location[1];

            int playerHeight = (int) channelTab.getResources().getDimension(R.dimen.player_height);
            int animationMinTop = (int) channelTab.getResources().getDimension(R.dimen.animation_min_top);
            channelTab.animationBg.setVisibility(View.VISIBLE);
            Resources resources = channelTab.getResources();
            // The background grows to the application's stored width and to the player height.
            int targetWidth = ApplicationManager.getInstance().getWidth();
            int targetHeight = (int)channelTab.getResources().getDimension(R.dimen.player_height);
            channelTab.animationBg.getLayoutParams().width = (int)resources.getDimension(R.dimen.player_bg_width);
            channelTab.animationBg.getLayoutParams().height = (int)resources.getDimension(R.dimen.player_bg_height);
            channelTab.animationBg.requestLayout();
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(channelTab.animationBg, "y", 0, resources.getDimension(R.dimen.player_bg_transy));
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(channelTab.animationBg, "alpha",  0, 1);
            ObjectAnimator tiltUp = ObjectAnimator.ofFloat(channelTab.animationBg, "rotation", -15);
            ObjectAnimator moveBack = ObjectAnimator.ofFloat(channelTab.animationBg, "y", 
                    resources.getDimension(R.dimen.player_bg_transy) - resources.getDimension(R.dimen.player_bg_back_height));
            ObjectAnimator tiltBack = ObjectAnimator.ofFloat(channelTab.animationBg, "rotation", 0);
            // ViewWrapper gives the animator width and height setters that write the layout
            // params. With only one value given, the animator reads the start from the matching
            // getter.
            ObjectAnimator resizeWidth = ObjectAnimator.ofInt(new ViewWrapper(channelTab.animationBg), "width", targetWidth);
            ObjectAnimator resizeHeight = ObjectAnimator.ofInt(new ViewWrapper(channelTab.animationBg), "height",  targetHeight);;
            ObjectAnimator resetY = ObjectAnimator.ofFloat(channelTab.animationBg, "y", 0);
            // The order runs in four steps: rise, fade in and tilt together; then move back; then
            // tilt back; then grow to the target size while y returns to 0. Each step lasts 600
            // ms, so playback starts about 2.4 s after the tap.
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(moveUp).with(fadeIn).with(tiltUp);
            animSet.play(moveBack).after(tiltUp);
            animSet.play(tiltBack).after(moveBack);
            animSet.play(resizeWidth).with(resizeHeight).with(resetY).after(tiltBack);
            animSet.setDuration(600);
            animSet.start();
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    channelTab.animationBg.setVisibility(View.GONE);
                    // Plays mView rather than this call's own view, so a newer call made before
                    // the end decides which video plays.
                    playVideo(mView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        }
    }

    private void playVideo(View v) {
        // Only views tagged with a video play anything. Videos are counted as played in
        // ApplicationManager before they play, GIFs simply play, and other types do nothing.
        FeedVideo video = (FeedVideo) v.getTag(R.string.search_video_item);
        if (video != null) {
            if (video.getType() == VideoType.VIDEO) {
                if (video.getUserWeibo() != null) {
                }
                ApplicationManager.getInstance().addFeedPlayedNum(video.getId());
                mPlayer.playVideos(null, video);
            } else if (video.getType() == VideoType.GIF) {
                mPlayer.playVideos(null, video);
            }
        }
    }

    private void responseChannelFooterThrow(View view) {
        // Removes the video right away, then sends the throw action. A failed request shows a
        // toast, but the item stays removed.
        StatisticsYoumentEvent.onEvent(mContext, "feed_footer_click_throw");
        FeedVideo videoDatas = (FeedVideo) view.getTag();
        FeedItemHolder holder = (FeedItemHolder) view.getTag(R.string.item_holder);
        // Requires the item_position tag that handleVideoItem sets; the Integer unboxing fails
        // without it. The thrown video leaves the list at once.
        int position = (Integer) view.getTag(R.string.item_position);
        // Removing by bound position shifts later items up by one. The refresh then rebinds them
        // with their new positions.
        datas.remove(position);
        notifyDataSetChanged();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mark", "throw");
        map.put("holder", holder);
        map.put("videoDatas", videoDatas);
        ActionController.post(mContext, ChannelFeedFooterAction.class, map, new ChannelFeedFooterAction.IFeedFooterResultListener() {
            @Override
            public void onGetResult(boolean isLike) {

            }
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
     * 喜欢有关的网络操作
     *
     * @param view
     */
    private void responseChannelFooterLike(View view) {
        // Toggles the like locally first, updating the count, the liker list and the footer icon,
        // and then sends the action. A failed request only shows a toast and leaves the local
        // change in place.
        StatisticsYoumentEvent.onEvent(mContext, "feed_footer_click_like");
        FeedVideo videoDatas = (FeedVideo) view.getTag();
        FeedItemHolder holder = (FeedItemHolder) view.getTag(R.string.item_holder);

        videoDatas.setLiked(!videoDatas.isLiked());
        String likeStr = videoDatas.getLikeNum();
        // The count is the first run of digits in the like label, and a label with no digits gives
        // 0.
        Matcher m = pttern.matcher(likeStr);
        int count = 0;
        if (m.find()) {
            count = Integer.parseInt(m.group());
        }

        if (videoDatas.isLiked()) {
            // Liking builds a new list with the local user first, followed by the earlier likers.
            count++;
            List<User> users = videoDatas.getLikeList();
            List<User> tmp = new ArrayList<User>();
            tmp.add(UserDataManager.getUser());
            if (users != null) {
                tmp.addAll(users);
            }
            videoDatas.setLikeList(tmp);
            notifyDataSetChanged();
        } else {
            count--;
            List<User> users = videoDatas.getLikeList();
            if (users != null && !users.isEmpty()) {
                User preRemove = null;
                User localUser = UserDataManager.getUser();
                if (localUser != null) {
                    // Removes the first liker whose id equals the local id, or whose id is empty
                    // when the local id is empty too. Only that first match is removed.
                    for (User user : users) {
                        String uid = user.getId();
                        String localUid = localUser.getId();
                        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(localUid)) {
                            preRemove = user;
                            break;
                        }
                        if (uid != null && localUid != null && uid.equals(localUid)) {
                            preRemove = user;
                            break;
                        }
                    }
                    users.remove(preRemove);
                }
            }
            notifyDataSetChanged();

            // Floors the count at 0. For example, unliking with a digit-free label gives -1, which
            // is stored as 0.
            if (count < 0)
                count = 0;
        }
        videoDatas.setLikeNum(count + "");

        // On the popup path, the holder belongs to a compact card whose full-card footer is
        // hidden, and these updates still go to that holder's views.
        holder.itemLikeCount.setText(videoDatas.getLikeNum());
        if (videoDatas.isLiked()) {
            holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_liked);
        } else {
            holder.itemLikeCheckBox.setImageResource(R.drawable.feed_footer_like);
        }

        // When the toggle lands on liked, this event is recorded again, so a like logs it twice
        // and an unlike logs it once.
        if (videoDatas.isLiked()) {
            StatisticsYoumentEvent.onEvent(mContext, "feed_footer_click_like");
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mark", "like");
        map.put("holder", holder);
        map.put("videoDatas", videoDatas);
        ActionController.post(mContext, ChannelFeedFooterAction.class, map, new ChannelFeedFooterAction.IFeedFooterResultListener() {
            @Override
            public void onGetResult(boolean isLike) {

            }
            @Override
            public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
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
     * 下载有关的网络操作
     *
     * @param view
     */
    private void responseChannelFooterDownload(View view) {
        // Starts the download, records the id and checks the box right away. The box stops taking
        // clicks only on the next bind.
        StatisticsYoumentEvent.onEvent(mContext, "feed_footer_click_download");
        FeedVideo videoDatas = (FeedVideo) view.getTag();
        FeedItemHolder holder = (FeedItemHolder) view.getTag(R.string.item_holder);
        DownloadUtil.download(mContext,videoDatas);
        addDownloadList(videoDatas.getId());
        holder.itemDownloadCheckBox.setChecked(true);

    }

    /**
     * 分享有关的操作
     *
     * @param view
     */
    private void responseChannelFooterShared(View view) {
        // Shares the tagged data. The footer button carries a cover image path from binding, while
        // popup entries carry none.
        BaseData data = (BaseData) view.getTag();
        String imageath = (String) view.getTag(R.string.feed_item_menu_tag_imagepath);
        shareToWeiXin(data, imageath);
    }

    /**
     * One per inflated row, stored in the row tag. It holds the views of both card layouts because
     * a recycled row can switch between them.
     */
    public static class FeedItemHolder {
        // feed流更新时间标签提示
        public TextView lastUpdateTimeLable;


        // 主推卡片相关
        public View guessLikeFeedItem;
        public TextView guessLikeName;
        public TextView guessLikeTag;
        public ImageView guessLikeCover;
        public ImageView guessLikeMore;

        // feed流卡片预览
        public View normalFeedItem;
        // item标签
        public TextView itemLabel;
        public TextView videoTag;
        public TextView videoTitle;
        public View videoBoxLayer;
        public TextView weiboVideoContext;
        public ImageView videoCover;
        public TextView videoDuration;

        // Feed流播放次数
        public TextView playNumberTv;

        public ImageView gifIcon;
        // Feed流下面一条数据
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

        // Footer下载、分享次数显示
        public TextView footerDownloadCount;
        public TextView footerSharedCount;

        // 使用集合来保存喜欢此feed的人
        public List<ImageView> likeUsers = new ArrayList<ImageView>();

        // 评论
        public View commentLayer;
        public EditText commitCommentEt;
        public EditText commitCommentEtBottom;
        public ImageView commentUseravatar;
        public TextView commentUserpublishedtime;
        public TextView commentUsername;
        public TextView commentUsercontent;
    }

    /**
     * Every row that getView has inflated, in creation order. It is only ever added to, so it
     * grows to the number of rows ever created.
     */
    List<View> itemViews=new ArrayList<View>();
    /**
     * Shrinks the full card showing funcVideo into a compact card. A null video, or one already in
     * historyIds, does nothing. Otherwise the id is recorded first, so later binds use the compact
     * card even if no row is found.
     */
    public void changeCardSizeAnimate(final FeedVideo funcVideo) {
        if(funcVideo==null||historyIds.contains(funcVideo.getId()))
            return;
        historyIds.add(funcVideo.getId());
        View view=null;
        // Searches every row ever inflated for the one now bound to funcVideo, using the row tag
        // that getView sets. The loop stops on a match. If no row holds it, nothing is animated.
        for(int i=0;i<itemViews.size();i++){
            FeedVideo itemVideo=(FeedVideo)itemViews.get(i).getTag(R.string.search_video_item);
            if(itemVideo!=null&&itemVideo.getId().equals(funcVideo.getId())){
                view=itemViews.get(i);
                break;
            }
        }
        if(view==null)
            return;

        final View convertView=view;
        final FeedItemHolder holder = (FeedItemHolder) convertView.getTag();
        // Reads the position that handleVideoItem stored on the cover, for the compact bind at the
        // end.
        final int position = (Integer) holder.videoCover.getTag(R.string.feed_item_position);

        // Starts from the whole row's current height and ends at the compact card height.
        final int height = convertView.getHeight();
        int toHeight = mContext.getResources().getDimensionPixelSize(R.dimen.feed_guess_item_height);
        // Counts from 1 to 100 over 1000 ms, and value / 100 is the fraction, so the first frame
        // is already 1% along. For example, shrinking from 600 px to 200 px at value 50 gives 400
        // px.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();
            private FloatEvaluator mFEvaluator = new FloatEvaluator();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animator.getAnimatedValue();
                float fraction = (float)currentValue / 100f;
                holder.normalFeedItem.getLayoutParams().height = mEvaluator.evaluate(fraction, height, toHeight);
                holder.normalFeedItem.requestLayout();
            }

        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Cross-fades the two cards over one second and shows the compact card blank
                // first, so no image or name from an earlier binding appears during the shrink.
                setAlphaForView(holder.normalFeedItem, 1.0f, 0.0f, false);
                setAlphaForView(holder.guessLikeFeedItem, 0.0f, 1.0f, false);

                holder.guessLikeCover.setImageBitmap(null);
                holder.guessLikeName.setText("");
                holder.guessLikeFeedItem.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Binds the compact card, which hides the full card. The full card's height then
                // goes back to wrap content, so a recycled row shows it at full size again.
                handleSmallVideoItem(holder,funcVideo,convertView,position);
                holder.normalFeedItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.normalFeedItem.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        animator.setDuration(1000).start();
    }

    /**
     * Exposes a view's layout-param width and height as getter and setter pairs so ObjectAnimator
     * can animate them by name. Each setter requests a new layout.
     */
    public class ViewWrapper{
        View target;
        public ViewWrapper(View target){
            this.target = target;
        }
        public void setWidth(int width){
            target.getLayoutParams().width = width;
            target.requestLayout();
        }
        public int getWidth(){
            return target.getLayoutParams().width;
        }
        public void setHeight(int height){
            target.getLayoutParams().height = height;
            target.requestLayout();
        }
        public int getHeight(){
            return target.getLayoutParams().height;
        }
    }
}
