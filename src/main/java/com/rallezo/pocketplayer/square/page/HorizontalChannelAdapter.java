/*
 * Shows the square as a sticky-header list with one row per category. Each row holds a horizontal
 * strip of channel tiles backed by its own SquareChannelItemAdapter. Headers show the category
 * logo and name. Row views are cached by category id, so each category keeps its inflated row.
 * Tapping a tile reads the channel and type tags that SquareChannelItemAdapter set on it, then
 * opens the detail page that matches the type.
 */
package com.rallezo.pocketplayer.square.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsMoviePage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsShortVideoPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsTVPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsVarietyShowPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.widget.HorizontalListView;
import com.rallezo.pocketplayer.square.data.SquareCategoryChannel;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalChannelAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, AdapterView.OnItemClickListener {

	private List<SquareCategoryChannel> categorys = new ArrayList<SquareCategoryChannel>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Maps a category id to the row view built for it; the map only grows, with one entry per
	 * distinct id shown.
	 */
	private Map<String,View> mViewList;
	
	public HorizontalChannelAdapter(Context context, List<SquareCategoryChannel> categorys) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.categorys = categorys;
		mViewList = new HashMap<String, View>();
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public SquareCategoryChannel getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    ViewHolder holder;
	    SquareCategoryChannel category=null;
	    View itemView =null;
	    
	    category =  getItem(position);
	    
	    // A new row is built when there is no convertView or no cached row for this id. Otherwise
	    // the cached row for this category is returned, not convertView.
	    if(convertView == null || !mViewList.containsKey(category.getCategoryID())){
	    	 itemView = mInflater.inflate(R.layout.square_category_item,null);
		    
		    holder = new ViewHolder();
	    	holder.horizontalListView = (HorizontalListView)itemView.findViewById(R.id.hlvList);
	    	SquareChannelItemAdapter adapter = new SquareChannelItemAdapter(mContext,0);
	    	holder.horizontalListView.setAdapter(adapter);
	    	// Tile taps in every row are routed to this adapter's onItemClick.
	    	holder.horizontalListView.setOnItemClickListener(this);
	    	// The holder is stored under a keyed tag; the tiles inside use the same key on their
	    	// own views, so the two do not collide.
	    	itemView.setTag(R.string.square_item_tag_key, holder);
	    	mViewList.put(category.getCategoryID(), itemView);
	    } else {
	    	itemView = mViewList.get(category.getCategoryID());
	    	holder = (ViewHolder)itemView.getTag(R.string.square_item_tag_key);
	    }
	    
	    // Types 0 and 1 use the movie/TV height, 2 and 4 the short-video height, and 3 the variety
	    // height. Any other value leaves the height as it was, which for a cached row is its last
	    // height.
	    int type = category.getCategoryAttribute();
	    
	    ViewGroup.LayoutParams ly = holder.horizontalListView.getLayoutParams();
	    switch (type) {
		case 0:
			//电影
			ly.height=mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);
			break;
		case 1:
			//电视剧
			ly.height=mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);
			break;
		case 2:
			//微电影
			ly.height=mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_heigth);
			break;
		case 3:
			//综艺
			ly.height=mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_heigth);
			break;

		case 4:
			ly.height=mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_heigth);
			break;
		}
	    holder.horizontalListView.setLayoutParams(ly);
	    
	    SquareChannelItemAdapter adapter = (SquareChannelItemAdapter)holder.horizontalListView.getAdapter();
	    // The type is set before the data is replaced and refreshed, so the tiles bind with this
	    // category's layout rather than a previous one.
	    adapter.setCategoryType(type);
	    // replaceAll stores the category's list reference; notifyDataSetChanged then redraws the
	    // strip.
	    adapter.replaceAll(category.getChannels());    
	    adapter.notifyDataSetChanged();
	    
		return itemView;
	}


	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HeaderViewHolder holder;
		// Header views use normal convertView recycling with a plain tag, unlike the rows.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.square_category_item_header, parent, false);
			holder.categoryLogo = (ImageView)convertView.findViewById(R.id.channel_icon);
			holder.categoryName = (TextView)convertView.findViewById(R.id.category_name);
			holder.moreBtn = (TextView)convertView.findViewById(R.id.category_more);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		SquareCategoryChannel category = getItem(position); 
		
		if (category != null) {
			ImageUtil.setImageViewOriginal(mContext, holder.categoryLogo, category.getCategoryLogo(), false);
			holder.categoryName.setText(category.getCategoryName());
			// The category is attached to the "more" button's tag so a click on it can tell which
			// category it belongs to.
			holder.moreBtn.setTag(category);
		}
		return convertView; 
	}
	
	class HeaderViewHolder {
		ImageView categoryLogo;
		TextView  categoryName;
		TextView  moreBtn;
	}

	private class ViewHolder {
		HorizontalListView horizontalListView;
    }

	@Override
	public long getHeaderId(int position) {
		SquareCategoryChannel category = getItem(position);
		// The category id string must parse as a long, for example "12" gives 12; a non-numeric id
		// throws NumberFormatException.
		return Long.parseLong(category.getCategoryID());
	}

	@Override
	public int getPositionForSection(int section) {
		// One row per section: section 3 maps to position 3, and position 5 maps to section 5.
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		// One slot per row, all null, matching the identity mapping between sections and
		// positions.
		return new String[getCount()];
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Both tags are set in SquareChannelItemAdapter.getView on each bound tile.
		CategoryChannel channel = (CategoryChannel)view.getTag(R.string.square_item_tag_data_key);
		Integer categoryType = (Integer)view.getTag(R.string.square_item_tag_categorytype_key);
		
		Class<?> pageClass;
		// 0 opens the movie page, 1 the TV page, 2 and 4 the short-video page, 3 the variety page,
		// and any other value the TV page.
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
	     // The channel id is sent as a string. "is_from" marks this launch as coming from the
	     // square, where ImageAdapter sends "poster".
	     i.putExtra("channel_id_key", String.valueOf(channel.getChannelId()));
	     i.putExtra("channel_name_key", channel.getName());
	     i.putExtra("category_type_key", categoryType);
	     i.putExtra("is_from", "square");
	     mContext.startActivity(i);
	}

}
