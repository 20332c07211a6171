/*
 * Backs the square's sticky-header list, where each entry is either a FeedCatagory or a FeedTopic.
 * A FeedCatagory is shown as a row holding a horizontal list of its channels, and a FeedTopic as a
 * clickable topic card. Rows are cached in mViewList, keyed by category or topic id, and returned
 * again for the same entry instead of rebinding whatever recycled view arrives. Headers show a
 * logo and title per entry, and sections map two positions each. A tap on a channel cell inside
 * any horizontal list opens that channel's detail page through onItemClick.
 */
package com.rallezo.pocketplayer.pages.square;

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
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.widget.HorizontalListView;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 说明: 广场 HorizontalListView Adapter   
*/
public class HorizontalChannelAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer, AdapterView.OnItemClickListener {
	
	private class ViewHolder {
	    HorizontalListView horizontalListView;
	    TextView topicDescription;
	    TextView topicSeeDetail;
	    ImageView topicPictrue;
	      
	 }

	private List<BaseData> categorys = new ArrayList<BaseData>();
	/**
	 * Cache of inflated rows. Category rows are keyed by "" plus the category id, topic rows by
	 * the topic id. Entries are never removed, so each entry keeps one view for the life of the
	 * adapter.
	 */
	private Map<String, View> mViewList;
	private LayoutInflater mInflater;
	private Context mContext;

	public HorizontalChannelAdapter(Context context,List<BaseData> categorys) {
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
	public BaseData getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseData item = getItem(position);
		ViewHolder holder;
		if (item instanceof FeedCatagory) {
			final FeedCatagory catagory = (FeedCatagory) item;

			// A cached category row is handed out only when the list also passes a recycled view.
			// The recycled view is then dropped in favour of this category's own row, so each
			// inner adapter keeps serving the same category.
			if (convertView != null && mViewList.containsKey("" + catagory.getCategoryId())) {
				convertView = mViewList.get("" + catagory.getCategoryId());
				// The holder is stored under the key square_item_tag_key, not in the plain tag, so
				// it must be read back with that same key.
				holder = (ViewHolder) convertView.getTag(R.string.square_item_tag_key);
			} else {
				// inflate new view and setup the view holder for future use
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.square_category_item,
						null);
				holder.horizontalListView = (HorizontalListView) convertView
						.findViewById(R.id.hlvList);
				// Each category row gets its own SquareChannelItemAdapter, and this adapter
				// listens for that list's item clicks.
				SquareChannelItemAdapter adapter = new SquareChannelItemAdapter(
						mContext);
				holder.horizontalListView.setAdapter(adapter);
				holder.horizontalListView.setOnItemClickListener(this);
				convertView.setTag(R.string.square_item_tag_key, holder);
				mViewList.put("" + catagory.getCategoryId(), convertView);
			}
			VideoClass videoClass = catagory.getVideoClassEmun();
			ViewGroup.LayoutParams ly = holder.horizontalListView.getLayoutParams();
			// Row height depends on the category's video class. MOVIE and TV share one dimension,
			// GAME_VIDEO and SHORT_VIDEO share another, and VARIETY_SHOWS uses a third; any other
			// value leaves the height as it already was.
			switch(videoClass){
			
			case MOVIE:
				ly.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);
				break;			
			case GAME_VIDEO:
			case SHORT_VIDEO:
				ly.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_short_video_heigth);
				break;
			case TV:
				ly.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_movietv_heigth);
				break;
			case VARIETY_SHOWS:
				ly.height = mContext.getResources().getDimensionPixelSize(R.dimen.square_item_variety_shows_heigth);
				break;
			}
			holder.horizontalListView.setLayoutParams(ly);
			
			// The cast holds because the adapter was set when the row was inflated. Its data is
			// replaced on every bind.
			SquareChannelItemAdapter adapter = (SquareChannelItemAdapter) holder.horizontalListView
					.getAdapter();
			adapter.setVideoClass(videoClass);
			adapter.replaceAll(catagory.getChannels());
			adapter.notifyDataSetChanged();
		} else if (item instanceof FeedTopic) {
			// topic ui
			final FeedTopic feedTopic = (FeedTopic) item;
			// Topic rows ignore convertView altogether and come only from the cache or from fresh
			// inflation.
			if (!mViewList.containsKey(feedTopic.getId())) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.square_topic_item, null);
				holder.topicPictrue = (ImageView)convertView.findViewById(R.id.topic_iv);
				// The picture width is two thirds of what remains after subtracting three times
				// topic_item's left offset from the screen width, and the height keeps a 16:9
				// ratio. For example, width 1080 and offset 20 give (1080 - 60) / 3 * 2 = 680, and
				// 680 * 9 / 16 = 382 with integer division.
				int w = ((ApplicationManager.getInstance().getWidth() - convertView.findViewById(R.id.topic_item).getLeft()*3)/3)*2;
				int h = w * 9 / 16;
				holder.topicPictrue.getLayoutParams().height = h;

				holder.topicDescription = (TextView)convertView.findViewById(R.id.topic_tv);
				holder.topicSeeDetail = (TextView)convertView.findViewById(R.id.topic_detail_iv);
				ImageView divider_iv = (ImageView)convertView.findViewById(R.id.divider_iv);
				divider_iv.setVisibility(View.INVISIBLE);
				
				convertView.setTag(holder);
				// The listener captures this feedTopic. That is consistent because the view is
				// cached under this topic's id and only ever returned for it.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatisticsYoumentEvent.onEvent(mContext, "square_click_topic_count");
						Intent i = new Intent(mContext,TopicDetailPage.class);
						i.putExtra("feedTopic", feedTopic);
						mContext.startActivity(i);
					}
				});
				mViewList.put(feedTopic.getId(), convertView);
			}else{
				convertView = mViewList.get(feedTopic.getId());
				holder = (ViewHolder)convertView.getTag();
			}
			// Text and picture are rebound on every call, whether the view is cached or new.
			holder.topicDescription.setText(feedTopic.getDescription());

			ImageUtil.setImageViewNoDefaultImage(mContext,holder.topicPictrue, feedTopic.getPicture(),ImageSize.Size160_90.WIDTH,ImageSize.Size160_90.HEIGTH);

		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Header views are recycled the usual way through convertView, with the holder kept in the
		// plain tag.
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(
					R.layout.square_category_item_header, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.channel_icon);
			holder.name = (TextView) convertView.findViewById(R.id.category_name);
			holder.moreBtn = (TextView)convertView.findViewById(R.id.category_more);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		if(getItem(position) instanceof FeedCatagory ){
			FeedCatagory item = (FeedCatagory) getItem(position);
			if(item!=null){
				ImageUtil.setImageViewOriginal(mContext, holder.logo,
						item.getLogoUrl(), false);
				holder.name.setText(item.getCategoryName());
			}
		}else if (getItem(position) instanceof FeedTopic) {
			FeedTopic topic= (FeedTopic) getItem(position);
			if(topic!=null){
				// A topic header borrows the logo of the entry at position 2, cast to
				// FeedCatagory, and uses the new_topic string as its title.
				FeedCatagory feedCatagory = (FeedCatagory) getItem(2);
				ImageUtil.setImageViewOriginal(mContext, holder.logo,
						feedCatagory.getLogoUrl(), false);
				holder.name.setText(mContext.getString(R.string.new_topic));
			}
		}
		
		return convertView;
	}

	class HeaderViewHolder {
		ImageView logo;
		TextView name;
		TextView moreBtn;
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky list groups consecutive rows with the same header id under one header.
		// Category rows use their category id, and other rows use their position.
		if (getItem(position) instanceof FeedCatagory) {
			FeedCatagory item = (FeedCatagory) getItem(position);
			return item.getCategoryId();
		}
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Sections are two positions wide: section 3 starts at position 6, and position 5 maps
		// back to section 2.
		return section * 2;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position / 2;
	}

	@Override
	public Object[] getSections() {
		// Returns an array of getCount() null entries, giving one section slot per item and no
		// labels.
		return new String[getCount()];
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the FeedChannel stored under square_item_tag_data_key on the tapped cell and opens
		// its detail page with the source "square".
		FeedChannel channel  = (FeedChannel)view.getTag(R.string.square_item_tag_data_key);
		ChannelHelper.openChannelDetailPage(mContext, channel,"square");
	}
}
