/*
 * Loads every category head through a new CategoryManager and passes the list to the listener's
 * onFinish. An exception from the manager propagates out of onExecute as declared, so BaseAction
 * and the listener's fail interface decide what happens next.
 */
package com.rallezo.pocketplayer.square.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.square.data.CategoryHead;
import com.rallezo.pocketplayer.subscription.manager.CategoryManager;

import java.util.List;
import java.util.Map;

public class SquareAllCateogriesAction extends BaseAction<SquareAllCateogriesAction.ISquareAllCateogriesListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ISquareAllCateogriesListener resultListener) throws Exception {

		CategoryManager manager = new CategoryManager();
		// The list goes straight to onFinish, so a null or empty result reaches the listener
		// unchanged.
		List<CategoryHead> squareCategorys = manager.getAllCategorys(context);
		
		resultListener.onFinish(squareCategorys);
	}
	
	public interface ISquareAllCateogriesListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(List<CategoryHead> squareCategorys);
    }


}
