/*
 * Fetches the first-level tag categories for a gender from the server and hands them to a
 * listener. onExecute validates its inputs and signals onStart. It then reads the gender from
 * params, calls ServerApiManager synchronously and passes the parsed result to onFinish.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

public class GetFirstTagsAciont extends BaseAction<GetFirstTagsAciont.IGetFirstTagsAciontListener> {

    public static final String TAG = "GetFirstTagsAciont";

    /**
     * Params key under which callers must put the gender as a String; any other value type makes
     * the cast in onExecute throw ClassCastException.
     */
    public static final String KEY_SEX = "gender";

    public static interface IGetFirstTagsAciontListener extends IAction.IResultListener, IAction.IFailListener {
        public void onFinish(FirstTagsCategoryResult respones);

        public void onStart();
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IGetFirstTagsAciontListener resultListener) throws MessageException {

        // Validation runs before onStart, so a rejected call never signals start to the listener.
        if (context == null || params == null || !params.containsKey(KEY_SEX) || resultListener == null) {
            Logger.e(TAG, "context is null, them nust has value! or KEY_SEX not exits in params");
            throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error,
                    "参数错误", "/v1_8/category/category.do", "getFirstTags");
        }
        resultListener.onStart();
        String sex = (String) params.get(KEY_SEX);
        FirstTagsCategoryResult categoriesResult = ServerApiManager.getInstance().getFirstTags(context, sex);
        resultListener.onFinish(categoriesResult);
    }

}
