/*
 * Runs a paged search for a keyword through SearchManager and returns the result together with the
 * keyword it was run for. onStart fires before validation, so the listener sees a start even when
 * an empty keyword then throws a MessageException.
 */
package com.rallezo.pocketplayer.actions.search;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.manages.search.SearchManager;

import java.util.Map;

public class SearchAction extends
		BaseAction<SearchAction.ISearchActionListener> {

	public static final String KEY_WORD = "key_word";
	public static final String PAGEINDEX = "pageIndex";
	/**
	 * Items per page. The offset passed to SearchManager is pageIndex times this value.
	 */
	private static int pageSize = 20;

	@Override
	protected void onExecute(Context context, Map<String, Object> param,
			ISearchActionListener listener) throws MessageException {
		
		listener.onStart();
		// 获取查询关键字
		String keyWord = (String) param.get(KEY_WORD);
		if (TextUtils.isEmpty(keyWord)) {
			//检查查询的关键字不能为空 ,否则抛错
			throw new MessageException("", R.string.search_action_no_keyword, "no query keyword", "v1_6/search/search.do", "searchAll");
		}

		// 获取查询页数 如果 为空则 默认为第0页
		Integer pageIndex = (Integer) param.get(PAGEINDEX);
		// An absent page index means the first page. For example, pageIndex 2 gives offset 40 with
		// size 20.
		if (pageIndex == null) {
			pageIndex = 0;
		}
		SearchResult searchResult = new SearchManager().search(context, keyWord,
				pageIndex * pageSize, pageSize);
		
		// The keyword is passed back so the listener can match the result to the query that
		// produced it.
		listener.onFinish(searchResult,keyWord);
	}

	/**
	 * 搜索结果返回接口
	 */
	public interface ISearchActionListener extends IAction.IResultListener,
			IAction.IFailListener {

		/**
		 * 操作开始回调
		 */
		public void onStart();
		/**
		 * 
		 * @param result 查询结果
		 * @param keyWord 执行此次操作的关键字
		 */
		public void onFinish(SearchResult result,String keyWord);
	}
}
