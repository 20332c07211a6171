/*
 * Grid adapter that shows every category entry after the first one in the given list, each as a
 * name-and-logo cell. It skips the first list element by shifting both the count and the index by
 * one. Cells whose entry is not a FeedCatagory are hidden.
 */
package com.rallezo.pocketplayer.pages.square;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;

import java.util.List;

/**
* 说明: 分类一级title
*   
*/
public class CategoryHeadImageAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	Context mContext;
	List<BaseData> mSquareCategorys;
	private Handler mHandler = new Handler();
	
	public CategoryHeadImageAdapter(Context context,
			List<BaseData> mSquareCategorys) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mSquareCategorys = mSquareCategorys;
	}

	@Override
	public int getCount() {
		// One less than the list size because element 0 is never shown; for example, five entries
		// give four cells. The list must hold at least one entry.
		return mSquareCategorys.size() - 1;
	}

	@Override
	public BaseData getItem(int position) {
		// Shifts the index by one to skip element 0: position 0 returns element 1, and position 3
		// returns element 4.
		return mSquareCategorys.get(position+1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Views are inflated only when no recycled view is passed. The holder kept in the tag
			// avoids repeating the findViewById lookups on reuse.
			convertView = inflater.inflate(R.layout.square_category_heard_griditem, null);
			holder = new ViewHolder();
			holder.categoryName = (TextView) convertView
					.findViewById(R.id.text_item);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.image_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getItem(position) instanceof FeedCatagory) {
			FeedCatagory item = (FeedCatagory) getItem(position);
			holder.categoryName.setText(item.getCategoryName());
			ImageUtil.setImageViewOriginal(mContext,holder.logoImage, item.getLogoUrl() ,false);		
			holder.categoryName.setText(item.getCategoryName());
			convertView.setVisibility(View.VISIBLE);
		} else {
			// A non-category entry still takes a grid position, but its cell is set to GONE.
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	

	
}
