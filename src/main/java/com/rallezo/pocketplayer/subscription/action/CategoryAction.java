/*
 * Fetches the category list through CategoryManager on the calling thread and hands it to the
 * listener. A background thread meanwhile replaces the locally stored categories with the same
 * list.
 */
package com.rallezo.pocketplayer.subscription.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.subscription.data.Category;
import com.rallezo.pocketplayer.subscription.manager.CategoryManager;

import java.util.List;
import java.util.Map;

public class CategoryAction extends BaseAction<CategoryAction.ICategoryListener>{
	private static final String TAG = "CategoryAction";

	public interface ICategoryListener extends IAction.IResultListener, IAction.IFailListener{
		void onStart();
		void onFinish(List<Category> categorys);
	};
	
	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ICategoryListener callback) throws Exception {
		// Both are required, and the check runs before onStart, so a bad call never starts the
		// listener.
		if(context == null ||  callback == null) {
			throw new IllegalArgumentException("context or callback is null, them nust has value!");
		}
		
		callback.onStart();
		final List<Category> categorys = new CategoryManager().getCategorys(context);
		
		// The write is not awaited, so onFinish can run before the table has been rewritten.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The class lock makes overlapping executions take turns, so one run's
				// delete-then-insert cannot interleave with another's.
				synchronized (CategoryAction.class) {
					DbHelper<Category, String> db = new DbHelper<Category, String>();
					// Every stored category is deleted before the fresh list is inserted.
					db.remove(db.queryForAll(Category.class));
					for (Category c : categorys) {
						db.create(c);
					}
				}
			}
		}).start();
		
		callback.onFinish(categorys);
	}
	
	
}
