/*
 * Fetches the square's categories through CategoryManager.getSquareCategoryChannels and reports
 * them with onStart, then onFinish; params is not read.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.manages.category.CategoryManager;

import java.util.List;
import java.util.Map;

public class SquareCategoryChannelAction
		extends
		BaseAction<SquareCategoryChannelAction.ISquareCategoryChannelListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ISquareCategoryChannelListener resultListener) throws Exception {
		// The listener must be non-null; it is used without a check.
		resultListener.onStart();

		CategoryManager categoryManager = new CategoryManager();
		// The list goes to onFinish unchanged, with no filtering and no null replacement.
		List<FeedCatagory> squareCategorys = categoryManager.getSquareCategoryChannels(context);

		resultListener.onFinish(squareCategorys);

	}

	public interface ISquareCategoryChannelListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onStart();

		public void onFinish(List<FeedCatagory> categories);

	}

}
