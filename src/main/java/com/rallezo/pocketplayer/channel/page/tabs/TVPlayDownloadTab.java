package com.rallezo.pocketplayer.channel.page.tabs;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.download.data.VideoResource;

import java.util.List;

/**
 * Tab that lists a series' episodes as buttons which start downloads.
 */
public class TVPlayDownloadTab extends BaseTabFragment{
	
	private GridView mGridView;
	private TVPlayOnlineGridAdapter mAdapter;
	private List<VideoResource> mVideos;
	
    /**
     * Builds a new tab on each call, so each page shows its own list. The list is kept by
     * reference, not put in the arguments bundle.
     */
    public static TVPlayDownloadTab newInstance(int layoutResource,List<VideoResource> mVideo) {
        TVPlayDownloadTab instance = new TVPlayDownloadTab();
        Bundle args = new Bundle();
        args.putInt("layoutResource", layoutResource);
        instance.mVideos = mVideo;
        instance.setArguments(args);
        instance.setTitle(HHApplication.getContext().getString(
					R.string.channeldetail_tv_download));
        return instance;
    }

    @Override
    public void initViews(View v) {
    	mGridView = (GridView) v.findViewById(R.id.tv_paly_list);
		// Passing false makes the adapter's buttons download instead of playing online.
		mAdapter = new TVPlayOnlineGridAdapter(mContext,mVideos,false);
		mGridView.setAdapter(mAdapter);
    }
}
