/*
 * Provides the online-play tab of a channel detail page. A static factory hands out one shared
 * tab, filled from a ChannelDetail, and onDestroyView clears it so that the next call builds a
 * fresh one. Tapping a grid item records two statistics events and starts VideoPlayer with that
 * item's resource id, path, video id, name and type, flagged as online.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.player.VideoPlayer;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

public class ChannelDetailVarietyShowOnlineTab extends ChannelDetailShortVideoBaseTab {

    /**
     * Cached tab returned by newInstance. It stays set from the first call until onDestroyView
     * clears it.
     */
    private static ChannelDetailVarietyShowOnlineTab instance;

    public static ChannelDetailVarietyShowOnlineTab newInstance(int layoutResource,ChannelDetail channelDetail) {
        // Only the first call after a reset builds and fills the tab. While instance is set, later
        // calls return it unchanged and ignore their layoutResource and channelDetail arguments.
        if (instance == null) {
            instance = new ChannelDetailVarietyShowOnlineTab();
            Bundle args = new Bundle();
            args.putInt("layoutResource", layoutResource);
            // Only the layout id goes into the arguments bundle. The channel id, category type and
            // detail are written straight to the fields.
            instance.mChannelId = channelDetail.getChannelId();
            instance.setArguments(args);
            instance.setTitle(HHApplication.getContext().getString(
                    R.string.channeldetail_varietyShow_play_online_title));
            instance.mCategoryType = channelDetail.getChannelAttribute();
            instance.mChannelDetail = channelDetail;
            instance.mIsDownload = false;
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cached tab here makes the next newInstance call build a new tab instead of
        // returning one whose view is gone.
        instance = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click before the adapter is set, or on a position whose item is null, starts nothing
        // and logs no events.
        if (mAdapter != null) {
            VideoResource video = (VideoResource) mAdapter.getItem(position);
            if (video != null) {
                StatisticsYoumentEvent.onEvent(mContext, "click_paly");
                StatisticsYoumentEvent.onEvent(mContext, "varietyshow__channel_detail_play_count");
                // Each extra is copied from the tapped item, and "online" is always true from this
                // tab.
                Intent i = new Intent(mContext.getApplicationContext(), VideoPlayer.class);
                i.putExtra("video_resource_id", video.getResourceId());
                i.putExtra("paths", video.getPath());
                i.putExtra("video_id", video.getVideoId());
                i.putExtra("video_name", video.getName());
                i.putExtra("video_type", video.getVideoType());
                i.putExtra("online", true);
                mContext.startActivity(i);
            }
        }
    }
}
