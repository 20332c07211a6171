/*
 * Binds FeedChannel items to cards in a list or grid. getView reuses a ViewHolder stored as a tag
 * on recycled views and first resets every view property that a category branch may change. It
 * then picks the card size, labels and text from mCategoryType, which setCategoryType changes for
 * all later bindings. Cover images load through ImageUtil on a Runnable posted to a Handler. Each
 * bound view also carries its channel and the category type as tags keyed by string resource ids.
 */
package com.rallezo.pocketplayer.search.page;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.List;

public class SearchChannelItemAdapter extends BaseAdapter {

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * adapter.
     */
    private Handler mHandler = new Handler();
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * change what the adapter reports.
     */
    private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
    private Context mContext;
    /**
     * Selects the card layout in getView; it starts as VideoClass.MOVIE's value.
     */
    private int mCategoryType;

    public SearchChannelItemAdapter(Context context, List<FeedChannel> objects) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mChannels = objects;
        mCategoryType = VideoClass.MOVIE.getValue();
    }

    /**
     * Only stores the value; rows already on screen keep their old layout until they are bound
     * again.
     */
    public void setCategoryType(int category) {
        mCategoryType = category;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public FeedChannel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The channel id serves as the row id, so item ids follow channel identity rather than
        // position.
        return mChannels.get(position).getChannelId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.square_channel_item, parent, false);
            holder = new ViewHolder();
            holder.channelCover = (ImageView)convertView.findViewById(R.id.channel_cover);
            holder.channelName = (TextView)convertView.findViewById(R.id.channel_name);
            holder.channelSubTitel = (TextView)convertView.findViewById(R.id.channel_subtitle);
            holder.channelCoverLable1 = (TextView)convertView.findViewById(R.id.cover_label1);
            holder.channelCoverLable2 = (TextView)convertView.findViewById(R.id.cover_label2);
            // The holder is stored under a resource id key rather than as the plain tag, so the
            // same view can also carry the channel and category tags set at the end of getView.
            convertView.setTag(R.string.square_item_tag_key, holder);
        } else {
            holder = (ViewHolder)convertView.getTag(R.string.square_item_tag_key);
        }
        // These resets undo settings left by an earlier binding of a recycled view. Without them,
        // for example, a label hidden for a category 2 card would stay hidden when the view is
        // reused for a category 3 card.
        holder.channelName.setMaxLines(1);
        holder.channelCoverLable1.setVisibility(View.VISIBLE);
        holder.channelCoverLable2.setVisibility(View.VISIBLE);
        holder.channelSubTitel.setVisibility(View.VISIBLE);
        holder.channelName.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.channelSubTitel.setGravity(Gravity.CENTER_HORIZONTAL);

        FeedChannel channel = getItem(position);
        if (channel != null) {
            String score, subtile, updateNumble, resourceName, duration;

            // The score is parsed as a float: a null or non-numeric string counts as 0. Example:
            // "8.5" shows "8.5分", and "0" shows "无评分".
            float mChannelScore = 0;
            String rawScore = channel.getDetaildoubanScore();
            if (rawScore != null) {
                try {
                    mChannelScore = Float.parseFloat(rawScore);
                } catch (NumberFormatException e) {
                    mChannelScore = 0;
                }
            }
            if (mChannelScore > 0) {
                score = String.valueOf(mChannelScore) + "分";
            } else {
                score = "无评分";
            }
            subtile = channel.getSubtitle();
            updateNumble = channel.getTvNumber();
            // For example, "12" becomes "更新至12集", a non-numeric value such as "end" is shown as it
            // is, and a null or empty value shows "无更新".
            if (!TextUtils.isEmpty(updateNumble)) {
                if (TextUtils.isDigitsOnly(updateNumble)) {
                    updateNumble = "更新至" + updateNumble + "集";
                } 
            } else {
                updateNumble = "无更新";
            }
            resourceName = channel.getChannelName();
            duration = channel.getDetailDuration();

            // The view's existing params are edited in place and set back at the end. They are
            // non-null because inflate was given the parent, which generates params even when the
            // view is not attached.
            ViewGroup.LayoutParams layout = convertView.getLayoutParams();
            // Categories 2 and 4 share the short_video card size with the duration in the second
            // label, and 3 uses the variety_shows size with subtitle and duration. Every other
            // value, including the starting one, uses the movietv size.
            if (mCategoryType == 2
                    || mCategoryType == 4) {
                layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_width);
                layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_heigth);

                holder.channelCoverLable1.setVisibility(View.GONE);
                holder.channelCoverLable2.setText(duration);
                holder.channelSubTitel.setVisibility(View.GONE);
                holder.channelName.setLines(2);
            }else if (mCategoryType == 3) {
                layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_width);
                layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_heigth);

                holder.channelName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.channelSubTitel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.channelCoverLable1.setText(subtile);
                holder.channelCoverLable2.setText(duration);
                holder.channelName.setMaxLines(1);
                holder.channelSubTitel.setText(resourceName);
            } else {
                layout.width = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_width);
                layout.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);

                holder.channelCoverLable1.setVisibility(View.GONE);
                holder.channelSubTitel.setText("");
                holder.channelName.setMaxLines(1);
                // Only category 0 shows the score; every other category in this branch shows the
                // update-count text.
                if (mCategoryType == 0) {
                    holder.channelCoverLable2.setText(score);
                } else {
                    holder.channelCoverLable2.setText(updateNumble);
                }
            }

            // In category 3 the channel name appears twice, since resourceName was also put into
            // the subtitle line.
            holder.channelName.setText(channel.getChannelName());
            final ImageView imageView = holder.channelCover;
            final String url = channel.getChannelImageUrl();
            // Deferred through the Handler, so the image request starts after getView returns
            // rather than during binding.
            setImageView(imageView, url);
            convertView.setLayoutParams(layout);

            // The data and category tags use their own keys so that they do not replace the
            // ViewHolder tag.
            convertView.setTag(R.string.square_item_tag_data_key, (Object)channel);
            convertView.setTag(R.string.square_item_tag_categorytype_key,mCategoryType);
        }
        return convertView;
    }

    private void setImageView(final ImageView imageView, final String url) {
        if (imageView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.setImageView(mContext, imageView, url);
                }
            });
        }
    }

    class ViewHolder {
        ImageView channelCover;

        TextView channelName;

        TextView channelSubTitel;
        
        TextView channelCoverLable1;
        
        TextView channelCoverLable2;
    }

}
