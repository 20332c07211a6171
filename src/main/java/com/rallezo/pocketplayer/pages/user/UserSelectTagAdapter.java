/*
 * Supplies one list row per tag category, showing the category name above a clickable tag list
 * colored from the category's two color strings. Each row is built once per position and kept in
 * mItemViews, so later calls return the same view and its selection state. Clicks from every row's
 * tag list arrive at onItemClickCallBack, which toggles the text in one shared set and reports the
 * new count to the owning page. The page reads that set through getSelectedTag when it submits.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.widget.tags.TagListView;
import com.rallezo.pocketplayer.entitys.tag.TagCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class UserSelectTagAdapter extends BaseAdapter implements TagListView.OnItemClickCallBack{

	private UserSelectTagsPage context;

	private LayoutInflater mInflater;
	private List<TagCategory> mTagCategories = new ArrayList<TagCategory>();
	/**
	 * Keyed by tag text alone, so the same text in two categories counts as one selection.
	 */
	private HashSet<String> mSelectedTag = new HashSet<String>();
	private Handler mHandler = new Handler();

	// Item views are cached per position so that tag selection state is kept
	private HashMap<Integer, View> mItemViews = new HashMap<Integer, View>();

	public UserSelectTagAdapter(UserSelectTagsPage context, List<TagCategory> categories) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, so when the page fills it and calls notifyDataSetChanged,
		// getCount and getItem see the new rows.
		mTagCategories = categories;
	}

	@Override
	public int getCount() {
		return mTagCategories.size();
	}

	@Override
	public TagCategory getItem(int position) {
		return mTagCategories.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The recycled convertView from the ListView is ignored, and cached views are reused by
		// position instead. A row returned early below for an empty tag list is never cached, so
		// it is inflated again on every call.
		if (!mItemViews.containsKey(position)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_select_tags_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tag_category_name);
			holder.tagListView = (TagListView) convertView.findViewById(R.id.taglist);
			TagCategory tagCategory = getItem(position);
			if (tagCategory != null) {
				holder.name.setText(tagCategory.getName());
				holder.tagListView.setSelectedAble(true);
				// Color.parseColor throws if either string is not a valid color, which stops the
				// row from being built.
				int itemColor = Color.parseColor(tagCategory.getColor());
				int itemSelectedColor = Color.parseColor(tagCategory.getBgColor());
				holder.name.setBackgroundColor(itemSelectedColor);
				holder.tagListView.setItemBackGroundColor(itemColor);
				holder.tagListView.setItemSelectedBackgroundColor(itemSelectedColor);
				holder.tagListView.setOnItemClickCallBack(this);
				String[] tags = tagCategory.getTags();
				if (tags == null || tags.length == 0) {
					holder.tagListView.setVisibility(View.GONE);
					return convertView; 
				}
				for (String tag : tagCategory.getTags()) {
					holder.tagListView.addTag(tag);
				}
				holder.tagListView.setVisibility(View.VISIBLE);
			} 
			convertView.setTag(holder);
			mItemViews.put(position, convertView);
		}else{
			convertView = mItemViews.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder{
		TextView name;
		TagListView tagListView;
	}

	public HashSet<String> getSelectedTag(){
		return mSelectedTag;
	}

	@Override
	public void onItemClickCallBack(String text) {
		// A click on a selected tag removes it and a click on an unselected tag adds it. The page
		// then enables or disables its finish button from the new size.
		if (mSelectedTag.contains(text)) {
			mSelectedTag.remove(text);
		} else {
			mSelectedTag.add(text);
		}
		context.onSelecetdSizeChanged(mSelectedTag.size());
	}

}
