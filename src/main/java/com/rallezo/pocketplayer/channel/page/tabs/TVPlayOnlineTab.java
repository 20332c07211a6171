/*
 * Shows a channel's episodes as a grid of play buttons in a tab titled for online play.
 * newInstance stores the list and the layout id. initViews binds that list to the grid through an
 * adapter in online mode, so a click opens the player instead of starting a download.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.download.data.VideoResource;

import java.util.ArrayList;
import java.util.List;

public class TVPlayOnlineTab extends BaseTabFragment {

	private GridView mGridView;
	private TVPlayOnlineGridAdapter mAdapter;
	/**
	 * newInstance replaces this default with the list it is given, even a null one, which the
	 * adapter then shows as empty.
	 */
	private List<VideoResource> mVideos = new ArrayList<VideoResource>();
	
    /**
     * Builds a new tab on each call, so each page shows its own list.
     */
    public static TVPlayOnlineTab newInstance(int layoutResource,List<VideoResource> mVideo) {
        TVPlayOnlineTab instance = new TVPlayOnlineTab();
        Bundle args = new Bundle();
        args.putInt("layoutResource", layoutResource);
        instance.mVideos = mVideo;
        instance.setArguments(args);
        instance.setTitle(HHApplication.getContext().getString(
					R.string.channeldetail_tv_play_online));
        return instance;
    }

    @Override
    public void initViews(View v) {
    	mGridView = (GridView) v.findViewById(R.id.tv_paly_list);
    	// true selects online play. Each call builds a new adapter around the same stored list.
    	mAdapter = new TVPlayOnlineGridAdapter(mContext,mVideos,true);
    	mGridView.setAdapter(mAdapter);
    }
    
}
