/*
 * Backs a grid of episode buttons, one CheckBox per VideoResource, each labeled with the item's
 * number or its 1-based position. The adapter itself listens to every button. Each bind stores the
 * button's VideoResource as its tag, and a click reads that tag and logs statistics. It then
 * either downloads the item or opens it in the online player, as chosen by the flag given to the
 * constructor.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.utils.DownloadUtil;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.List;

public class TVPlayOnlineGridAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<VideoResource> mVideoResources = new ArrayList<VideoResource>(); 
	private boolean mIsPlayOnline = true;
	public TVPlayOnlineGridAdapter(Context context,List<VideoResource> mVideos,boolean mIsPlayOnline) {
		this.mVideoResources = mVideos;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIsPlayOnline = mIsPlayOnline;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no buttons instead of failing.
		return mVideoResources != null ? mVideoResources.size() : 0;
	}

	@Override
	public VideoResource getItem(int position) {
		return mVideoResources != null ? mVideoResources.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
                    R.layout.channel_detail_page_tv_play_grid_item, null);
            holder = new ItemHolder();
            holder.palyBtn = (CheckBox) convertView.findViewById(R.id.paly_btn);
            // The listener is attached once, at inflation. The item it acts on comes from the tag
            // set on every bind, so a recycled button acts on its current item.
            holder.palyBtn.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
		VideoResource vedioResource = (VideoResource) getItem(position);
		if (vedioResource != null) {
			String numble = vedioResource.getNumber();
			// An item without a number falls back to its 1-based position. For example, the third
			// item with an empty number is labeled "3".
			if (TextUtils.isEmpty(numble)) {
				numble = (position + 1) + "";
			}
			holder.palyBtn.setText(numble);
			holder.palyBtn.setTag(vedioResource);
		}
		return convertView;
	}
	
	private class ItemHolder {
		public CheckBox palyBtn;
    }
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==R.id.paly_btn) {
		    StatisticsYoumentEvent.onEvent(mContext, "click_paly");
            // The second event name depends on the mode, so play counts and download counts are
            // logged separately.
            StatisticsYoumentEvent.onEvent(mContext, mIsPlayOnline ? "tv_channel_detail_play_count"
                    : "tv_channel_detail_download_count");
		    VideoResource vedioResource = (VideoResource) v.getTag();
            // Asks the grid to rebind its buttons. This runs whether or not the tag holds an item.
            this.notifyDataSetChanged();
            if (vedioResource != null) {
            	if (!mIsPlayOnline) {
            	    // Download mode casts the context to Activity, so the adapter must be built
            	    // with an Activity context when the flag is false.
            	    DownloadUtil.download((Activity) mContext, vedioResource);
                } else {
                	PlayerHelper.openPlayerOnline(mContext, vedioResource,1);
                }
			}
		}
	}
	
}
