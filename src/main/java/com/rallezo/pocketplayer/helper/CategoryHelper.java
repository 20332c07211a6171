/*
 * Launches category screens, passing the chosen category's id and name as intent extras.
 */
package com.rallezo.pocketplayer.helper;

import android.app.Activity;
import android.content.Intent;

import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.pages.category.AllCategoryPage;
import com.rallezo.pocketplayer.pages.category.CategoryChannelListPage;
import com.rallezo.pocketplayer.utils.ToastUtil;

public class CategoryHelper {

	/**
	 * Starts the all-categories page first, then optionally finishes the caller so it drops off
	 * the back stack.
	 */
	public final static void openAllCategory(Activity activity, boolean isFinishThis) {
		Intent intent = new Intent(activity, AllCategoryPage.class);
		activity.startActivity(intent);
		
		if(isFinishThis) {
			activity.finish();
		}
	}
	
	public final static void openCategoryChannelListPage(Activity activity, FeedCatagory catagory) {
		if(catagory != null) {
			Intent intent = new Intent(activity, CategoryChannelListPage.class);
			// The id is sent as a String, so the receiving page must read it with getStringExtra.
			intent.putExtra("category_id_key", String.valueOf(catagory.getCategoryId()));
			intent.putExtra("category_name_key", catagory.getCategoryName());
			activity.startActivity(intent);
		} else {
			// A null category shows a short toast instead of opening anything.
			ToastUtil.showShort(activity, "无法获取分类信息");
		}
	}
}
