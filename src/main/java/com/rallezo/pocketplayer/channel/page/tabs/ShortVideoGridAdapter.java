/*
 * Feeds a grid of short-video items from a LinkedList of VideoResource, reusing each row's
 * inflated views through an ItemHolder kept as the row's tag. The category type fixed at
 * construction picks one of three item layouts. Each layout sets the item height from resources,
 * decides which cover labels are shown and whether the name wraps to two lines. The download flag
 * only swaps the play button image, and only when a row is first inflated.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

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
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.util.LinkedList;

public class ShortVideoGridAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list, so getCount and getItem read that list
     * directly. The list must not be null, because getCount calls size() on it unchecked.
     */
    private LinkedList<VideoResource> mVideos = new LinkedList<VideoResource>();
    private Handler mHandler = new Handler();
    private int mCategoryType;
    private boolean mIsDownload;
    public ShortVideoGridAdapter(Context ctx, LinkedList<VideoResource> videos,
            int mCategoryType, boolean mIsDownload) {
        this.mVideos = videos;
        this.mContext = ctx;
        this.mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCategoryType = mCategoryType;
        this.mIsDownload = mIsDownload;
    } 


    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public VideoResource getItem(int position) {
        // LinkedList.get walks the list from the nearer end, so each lookup takes time linear in
        // the position.
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's channel id, so items with the same channel id get equal row
        // ids.
        return mVideos.get(position).getChannelId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // A null convertView means no row can be recycled. A new row is inflated, its child views
        // are looked up once and stored as the tag. Recycled rows get the holder back from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.channel_detail_page_short_grid_item, null);
            holder = new ItemHolder();
            holder.videoLogo = (ImageView) convertView.findViewById(R.id.video_logo);
            holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            holder.coverLabel1 = (TextView) convertView.findViewById(R.id.cover_label1);
            holder.coverLabel2 = (TextView) convertView.findViewById(R.id.cover_label2);
            holder.videoSubtitle = (TextView) convertView.findViewById(R.id.video_subtitle);
            holder.downloadView = (ImageView) convertView.findViewById(R.id.play_btn);
            // This image is applied only at inflation. The flag is fixed per adapter, so recycled
            // rows already carry the right image.
            if (mIsDownload) {
                holder.downloadView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.short_vedio_download_start_btn_sec));
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        VideoResource video = getItem(position);
        if (video != null) {
            holder.videoName.setMaxLines(1);
            holder.videoName.setText(video.getName());
            // Every label is reset to visible before the category branches, because a recycled row
            // may have had labels hidden by an earlier bind.
            holder.coverLabel1.setVisibility(View.VISIBLE);
            holder.coverLabel2.setVisibility(View.VISIBLE);
            holder.videoSubtitle.setVisibility(View.VISIBLE);
            float mChannelScore = 0;
            String score;
            if (mChannelScore > 0) {
                score = mChannelScore + "分";
            } else {
                score = "无评分";
            }
            video.getVideoId();
            String updateNumble = video.getNumber();
            String duration = video.getDuration();
            Logger.d("ShortVideoGridAdapter", "item position : " + position);
            Logger.d("ShortVideoGridAdapter", "video getImageUrl : " + video.getImageUrl());
            Logger.d("ShortVideoGridAdapter", "video name : " + video.getName());

            // A fresh LayoutParams is built on each bind and its height is set in every branch
            // below. A recycled row therefore never keeps another category's height.
            AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

            // Types 2 and 4 hide the first label and the subtitle, show the duration in the second
            // label, and let the name take two lines.
            if (mCategoryType == 2 || mCategoryType==4) {
                layout.height = mContext.getResources().getDimensionPixelSize(
                        R.dimen.category_channels_short_video_heigth);
                holder.coverLabel1.setVisibility(View.GONE);
                holder.coverLabel2.setText(duration);
                holder.videoSubtitle.setVisibility(View.GONE);
                holder.videoName.setSingleLine(false);
                holder.videoName.setLines(2);
            } else if (mCategoryType == 3) {
                layout.height = mContext.getResources().getDimensionPixelSize(
                        R.dimen.category_channels_variety_shows_heigth);
                holder.coverLabel1.setText(updateNumble);
                holder.coverLabel2.setText(duration);
                holder.videoSubtitle.setVisibility(View.GONE);
                holder.videoName.setSingleLine(false);
                holder.videoName.setLines(2);
                holder.videoName.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                // mCategoryType电影和电视剧
                layout.height = mContext.getResources().getDimensionPixelSize(
                        R.dimen.category_channels_item_movietv_heigth);
                holder.coverLabel1.setVisibility(View.GONE);
                holder.videoSubtitle.setVisibility(View.GONE);
                holder.videoName.setSingleLine(true);
                // In the fallback branch, type 0 puts the score text in the second label. Every
                // other type, for example 1, puts the item's number there instead.
                if (mCategoryType == 0) {
                    holder.coverLabel2.setText(score);
                } else {
                    holder.coverLabel2.setText(updateNumble);
                }
            }
            convertView.setLayoutParams(layout);
            ImageUtil.setImageView(mContext, holder.videoLogo, video.getImageUrl(),false , false);
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row, so binding a recycled row skips findViewById.
     */
    private class ItemHolder {
        public ImageView videoLogo;
        public TextView coverLabel1;
        public TextView coverLabel2;
        public TextView videoName;
        public TextView videoSubtitle;
        public ImageView downloadView;
    }
}
