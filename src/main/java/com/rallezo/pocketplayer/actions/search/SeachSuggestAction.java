/*
 * Queries the search-suggestion service for a keyword and hands the parsed SearchSuggestResult to
 * the listener. The keyword comes from params under KEY_WORD. A client_id is read from the Umeng
 * online config, falling back to a string resource. It is then added to the same params map that
 * HttpManager sends as the GET query.
 */
package com.rallezo.pocketplayer.actions.search;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.search.SearchSuggestResult;

import java.util.Map;

/**
 * 搜萤自动联想api
 */
public class SeachSuggestAction extends
		BaseAction<SeachSuggestAction.ISearchSuggestActionListener> {

	/**
	 * 自动联想关键字
	 */
	public static final String KEY_WORD = "keyword";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ISearchSuggestActionListener resultListener)
			throws MessageException {
		// A missing listener, params map or keyword ends the call silently, with no callback at
		// all.
		if (resultListener == null || params == null || params.isEmpty()
				|| !params.containsKey(KEY_WORD)) {
			return;
		}

		// The cast throws ClassCastException if KEY_WORD maps to something other than a String.
		String keyWord = (String) params.get(KEY_WORD);
		if (TextUtils.isEmpty(keyWord)) {
			return;
		}
		
		String youkuAppId = MobclickAgent.getConfigParams(context, "youku_search_suggest_appid");
		// An empty online value falls back to the bundled resource, so a client_id is always sent.
		if (TextUtils.isEmpty(youkuAppId)) {
			youkuAppId = context.getString(R.string.youku_search_suggest_appid);
		}
		// This mutates the caller's map, so client_id stays in it and is sent along with the
		// keyword.
		params.put("client_id", youkuAppId);
		String result = HttpManager.getInstance().get(ServerAddressUtil.SEARCH_SUGGEST_URL, params);
		SearchSuggestResult resultObj = JSON.parseObject(result,
				SearchSuggestResult.class);
		resultListener.onFinish(resultObj);
	}

	/**
	 * 搜萤自动联想api结果返回接口
	 */
	public interface ISearchSuggestActionListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onFinish(SearchSuggestResult result);
	}
}
