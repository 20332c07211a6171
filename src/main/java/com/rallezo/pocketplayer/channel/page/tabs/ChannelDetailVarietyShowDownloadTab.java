/*
 * Provides the channel-detail tab for downloading variety-show videos, which uses the same paged
 * grid as the short-video tabs and differs only in its title and statistics event. newInstance
 * returns one static instance, ignoring new arguments while it exists, and onDestroyView clears it
 * so the next call creates a fresh tab. Tapping an item downloads that video through DownloadUtil.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.utils.DownloadUtil;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

public class ChannelDetailVarietyShowDownloadTab extends ChannelDetailShortVideoBaseTab{

    private static ChannelDetailVarietyShowDownloadTab instance;
    
    public static ChannelDetailVarietyShowDownloadTab newInstance(int layoutResId, ChannelDetail channelDetail){
        if (instance == null) {
            instance = new ChannelDetailVarietyShowDownloadTab();
            Bundle bundle = new Bundle();
            bundle.putInt("layoutResource",layoutResId);
            instance.mChannelId = channelDetail.getChannelId();
            instance.setArguments(bundle);
            instance.setTitle(HHApplication.getContext().getString(R.string.channeldetail_varietyShow_download_title));
            instance.mCategoryType = channelDetail.getChannelAttribute();
            instance.mChannelDetail = channelDetail;
            // mIsDownload true puts the shared adapter into its download mode.
            instance.mIsDownload = true;
        }
        return instance;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static instance means the next newInstance call takes new channel detail
        // instead of returning the old tab.
        instance = null;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // A tap is ignored unless channel detail was supplied, and each download adds one count to
        // the variety-show download event.
        if(mChannelDetail!=null){
            VideoResource video = mAdapter.getItem(position);
            DownloadUtil.download(mContext, video);
            StatisticsYoumentEvent.onEvent(mContext, "varietyshow__channel_detail_download_count");
        }
	}
}
