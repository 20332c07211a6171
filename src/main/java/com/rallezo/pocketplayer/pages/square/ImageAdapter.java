/*
 * Feeds an endlessly repeating strip of premiere posters: the count is Integer.MAX_VALUE, and each
 * position wraps onto the FeedChannel list with a modulo. Each bind stores the current channel in
 * the image's tag, and the click listener reads it back to open that channel's detail page.
 */
package com.rallezo.pocketplayer.pages.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;

import java.util.ArrayList;
import java.util.List;

/**
* 说明: 首映ImageAdapter
*   
*/
public class ImageAdapter extends BaseAdapter implements View.OnClickListener {

	private List<FeedChannel> mPremieres = new ArrayList<FeedChannel>();
	private LayoutInflater mInflater;
	private Context mContext;

	public ImageAdapter(Context localContext, List<FeedChannel> premieres) {
		this.mInflater = ((LayoutInflater) localContext
				.getSystemService("layout_inflater"));
		this.mContext = localContext;
		this.mPremieres = premieres;
	}

	@Override
	public int getCount() {
		// The count is effectively unbounded so the strip can keep scrolling. Positions stay
		// non-negative, so the modulo in getItem never yields a negative index.
		return Integer.MAX_VALUE;
	}

	@Override
	public FeedChannel getItem(int position) {
		// A null or empty list yields null, which getView checks before binding. Otherwise the
		// position wraps: with three channels, position 7 returns index 7 % 3 = 1.
		if (mPremieres == null || mPremieres.size() == 0) {
			return null;
		}
		return mPremieres.get(position % mPremieres.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	int i = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			i++;
			convertView = this.mInflater.inflate(R.layout.square_image_item, null);
			holder = new ViewHolder();
			holder.imgView = ((ImageView)convertView.findViewById(R.id.imgView));
			// The listener is attached once, at inflation. It reads the tag set on each bind, so a
			// recycled view opens the poster it currently shows.
			holder.imgView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		FeedChannel lFeedPremiere = getItem(position);
		// When there is no channel, a recycled view keeps its previous image and tag.
		if(lFeedPremiere!=null){
			ImageUtil.setImageViewNoDefaultImage(mContext,  holder.imgView, 
				 lFeedPremiere.getPoster(), ImageSize.Size360_180.WIDTH, ImageSize.Size360_180.HEIGTH);
			holder.imgView.setTag(R.string.premiere_item_image_tag_key, lFeedPremiere);
		}
		return convertView;
	}
	
	
	
	

	public class ViewHolder {
		ImageView imgView;
	}

	@Override
	public void onClick(View v) {
		// Uses the same tag key that getView writes, premiere_item_image_tag_key, and opens the
		// detail page with the source "poster".
		FeedChannel lFeedPremiere = (FeedChannel) v.getTag(R.string.premiere_item_image_tag_key);
		ChannelHelper.openChannelDetailPage(mContext, lFeedPremiere,"poster");
	}
}
