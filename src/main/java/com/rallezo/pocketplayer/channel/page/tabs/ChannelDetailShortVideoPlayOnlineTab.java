/*
 * Provides the channel-detail tab that plays a short video online when its grid item is tapped,
 * using the shared paged grid of the base class. newInstance keeps one static instance, which
 * later calls return unchanged until onDestroyView clears it. Tapping an item records two
 * statistics events and opens the player with the channel's attribute as the category type.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

public class ChannelDetailShortVideoPlayOnlineTab extends ChannelDetailShortVideoBaseTab {


    private static ChannelDetailShortVideoPlayOnlineTab instance;
    
    public static ChannelDetailShortVideoPlayOnlineTab newInstance(int layoutResId, ChannelDetail channelDetail){
        if (instance == null) {
            instance = new ChannelDetailShortVideoPlayOnlineTab();
            Bundle bundle = new Bundle();
            bundle.putInt("layoutResource",layoutResId);
            // The fields are assigned directly on the new fragment; mIsDownload false gives the
            // adapter its play-online mode.
            instance.mChannelId = channelDetail.getChannelId();
            instance.setArguments(bundle);
            instance.setTitle(HHApplication.getContext().getString(R.string.channeldetail_shortvideo_play_online_title));
            instance.mCategoryType = channelDetail.getChannelAttribute();
            instance.mChannelDetail = channelDetail;
            instance.mIsDownload = false;
        }
        return instance;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the static reference here makes the next newInstance build a new tab.
        instance = null;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter != null) {
			VideoResource video = mAdapter.getItem(position);
			// A missing adapter or a null item makes the tap do nothing, so no events are counted
			// for it.
			if (video != null) {
				StatisticsYoumentEvent.onEvent(mContext, "click_paly");
				StatisticsYoumentEvent.onEvent(mContext, "shortvideo__channel_detail_play_count");
				// mCategoryType comes from the channel's attribute, as set in newInstance.
				PlayerHelper.openPlayerOnline(mContext, video, mCategoryType);
			}
		}
	}


}
