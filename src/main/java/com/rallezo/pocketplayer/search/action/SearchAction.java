/*
 * Runs a keyword search. onExecute reads the keyword from the params map under KEY_WORD and
 * rejects a null or empty one with a MessageException. It then asks a fresh SearchManager for
 * matching items and passes them, with the keyword, to the listener's onFinish.
 */
package com.rallezo.pocketplayer.search.action;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.search.manager.SearchManager;

import java.util.List;
import java.util.Map;

public class SearchAction extends BaseAction<SearchAction.ISearchActionListener> {

    public static final String KEY_WORD = "key_word";

    @Override
    protected void onExecute(Context context, Map<String, Object> params,
            ISearchActionListener resultListener) throws MessageException {

        // The value must be a String; any other type stored under KEY_WORD fails this cast with a
        // ClassCastException.
        String keyWord = (String) params.get(KEY_WORD);
        if (TextUtils.isEmpty(keyWord)) {
            throw new MessageException("", R.string.search_action_no_keyword,
                    "no query keyword", "v1_6/search/search.do", "searchAll");
        }
        SearchManager searchManager = new SearchManager();
        List<BaseData> searchResult = searchManager.search(context, keyWord);
        // Reached only after search returns; a MessageException thrown by search skips this call.
        resultListener.onFinish(searchResult,keyWord);
    }

    public static interface ISearchActionListener extends IAction.IResultListener, IAction.IFailListener {
        void onFinish(List<BaseData> searchResult,String keyWord);
    }
}
