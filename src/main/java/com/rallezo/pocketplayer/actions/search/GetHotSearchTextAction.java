/*
 * Fetches the hot search terms as Tag objects and reports them through onFinish. When the server
 * returns null, it reports through onFail instead, with the hot-tags error string and the search
 * endpoint labels.
 */
package com.rallezo.pocketplayer.actions.search;

import android.content.Context;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.List;
import java.util.Map;

/**
 * 获取热门搜索记录
 */
public class GetHotSearchTextAction extends BaseAction<GetHotSearchTextAction.IGetHotSearchTextListener> {

    @Override
    protected void onExecute(Context context,
                             Map<String, Object> params,
                             IGetHotSearchTextListener resultListener) throws MessageException {
        // A null context is reported by throwing a MessageException rather than through the
        // listener. It carries the same resource id and endpoint labels as the onFail call below.
        if (context == null) {
            //  请求失败的时候，将错误码/错误信息向上传递
            throw new MessageException("", R.string.get_hot_tags_fail, "", "v1_8/search/search.do", "hotSearch");
        }
        List<Tag> tags = ServerApiManager.getInstance().gethotSearchText(context);
        // An empty but non-null list still counts as success and goes to onFinish.
        if (tags != null) {
            resultListener.onFinish(tags);
        } else {
            resultListener.onFail(R.string.get_hot_tags_fail, "", "", "v1_8/search/search.do", "hotSearch");
        }
    }

    /**
     * 获取 获取热门搜索记录 列表接口
     */
    public interface IGetHotSearchTextListener extends IAction.IResultListener,
            IAction.IFailListener {
        void onFinish(List<Tag> tags);
    }
}
