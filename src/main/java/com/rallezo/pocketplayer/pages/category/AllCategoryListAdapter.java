/*
 * Binds a list of category entries to rows that show a name, a subtitle and an icon. The list
 * passed to the constructor is kept by reference, so a caller that changes it and then calls
 * notifyDataSetChanged changes what the rows show. Each row's views are looked up once and cached
 * in an ItemHolder stored as the row's tag. Icon loading is posted to a Handler instead of being
 * done inside getView.
 */
package com.rallezo.pocketplayer.pages.category;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryListAdapter extends BaseAdapter {
	
	private final String TAG = "AllCategoryListAdapter";
	
	/**
	 * Starts empty so getCount works when the constructor receives null; otherwise it is replaced
	 * by the caller's list itself, not a copy.
	 */
	private List<FeedCatagory> mCategorys = new ArrayList<FeedCatagory>();
	private Context mContext;
	
	/**
	 * Created on the thread that builds the adapter, so posted icon loads run on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();

	public AllCategoryListAdapter(Context context, List<FeedCatagory> categorys) {
		if(categorys != null) {
			mCategorys = categorys;
		}
		mContext = context;
	}
	@Override
	public int getCount() {
		return mCategorys.size();
	}

	@Override
	public FeedCatagory getItem(int position) {
		// Out-of-range positions give null instead of throwing: with 3 entries, position 3 returns
		// null.
		return mCategorys!= null && mCategorys.size() > position ? mCategorys.get(position) : null; 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		// A recycled row already carries its holder as the tag, so inflation and the findViewById
		// lookups happen only for new rows.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.allcategorylist_item, null);
			
			holder = new ItemHolder();
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.categoryIcon);
			holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);
			holder.categorySubTitle = (TextView) convertView.findViewById(R.id.categorySubTitle);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		FeedCatagory category = getItem(position);
		// For a null entry the recycled row keeps whatever text and icon it showed before.
		if(category != null) {
			holder.categoryName.setText(category.getCategoryName());
			setImageView(holder.categoryIcon, category.getImageUrl(), ImageSize.Size75_105.WIDTH, ImageSize.Size75_105.HEIGTH);
			holder.categorySubTitle.setText(category.getSubtitle());
		}
		
		return convertView;
	}
	
	private void setImageView(final ImageView imageView, final String url, final int width, final int height) {
		if(imageView != null) {
			// Posted at the front of the queue, so the load runs after getView has returned but
			// ahead of other pending messages.
			mHandler.postAtFrontOfQueue(new Runnable() {
				
				@Override
				public void run() {
					ImageUtil.setImageViewNoDefaultImage(mContext, imageView, url,width,height);
				}
			});
		}
	}

	public class ItemHolder {
		
		public ImageView categoryIcon;
		public TextView categoryName;
		public TextView categorySubTitle;
	}
}
