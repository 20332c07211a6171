/*
 * Backs a poster carousel that looks endless. getCount reports Integer.MAX_VALUE and getItem wraps
 * each position around the premiere list. getView binds a poster image and puts the channel in the
 * image's tag. The image's click handler reads that tag back and starts the detail page that
 * matches the channel's category attribute.
 */
package com.rallezo.pocketplayer.square.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsMoviePage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsShortVideoPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsTVPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsVarietyShowPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.square.data.PremiereChannel;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter implements View.OnClickListener{

	private List<PremiereChannel> mPremieres = new ArrayList<PremiereChannel>(0);
	private LayoutInflater mInflater;
	private Context mContext;
	
	public ImageAdapter(Context context, List<PremiereChannel> premieres) {
		 mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 mContext = context;
		 this.mPremieres = premieres;
	}
	
	@Override
	public int getCount() {
		// Reporting the largest int lets the carousel scroll almost without end; getItem maps
		// every position back into the real list.
		return Integer.MAX_VALUE;
	}

	@Override
	public PremiereChannel getItem(int position) {
		// Wraps by modulo; with 3 premieres, position 7 gives 7 % 3 = 1. A null or empty list
		// returns null, and getView then skips binding.
		return  mPremieres == null || mPremieres.size() == 0 ? null : mPremieres.get(position % mPremieres.size());
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.square_image_item,null);
			holder = new ViewHolder();
			holder.imgView = (ImageView)convertView.findViewById(R.id.imgView);
			// The listener is attached once at inflation; which channel a click opens comes from
			// the tag refreshed on every bind.
			holder.imgView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
			
		PremiereChannel channel = getItem(position);
			
		if(channel!=null){
			ImageUtil.setImageView(mContext, holder.imgView,channel.getPosterImageUrl(),false, false);
			// This tag is what onClick reads; an image that was never bound has no tag.
			holder.imgView.setTag(R.string.premiere_item_image_tag_key, channel);
		}
		
		return convertView;
	}

	public class ViewHolder {
		ImageView imgView;
	}

	@Override
	public void onClick(View v) {
		PremiereChannel channel = (PremiereChannel)v.getTag(R.string.premiere_item_image_tag_key);
		// A tap on an image without a bound channel does nothing.
		if (channel == null) {
			return;
		}
		
		int categoryType = channel.getCategoryAttribute();
		Class<?> pageClass;
		// Same mapping as the square tiles: 0 movie, 1 TV, 2 and 4 short video, 3 variety, and any
		// other value TV.
		switch (categoryType) {
		case 0:
			pageClass = ChannelDetailsMoviePage.class;
			break;
		case 1:
			pageClass = ChannelDetailsTVPage.class;
			break;
		case 2:
		case 4:
			pageClass = ChannelDetailsShortVideoPage.class;
			break;
		case 3:
			pageClass = ChannelDetailsVarietyShowPage.class;
			break;
		default:
			pageClass = ChannelDetailsTVPage.class;
			break;
		}
		
		 Intent i = new Intent(mContext, pageClass);
	     i.putExtra("channel_id_key", String.valueOf(channel.getChannelId()));
	     i.putExtra("channel_name_key", channel.getName());
	     i.putExtra("category_type_key", categoryType);
	     // Marks this launch as coming from the poster carousel.
	     i.putExtra("is_from", "poster");
	     mContext.startActivity(i);
	}
}
