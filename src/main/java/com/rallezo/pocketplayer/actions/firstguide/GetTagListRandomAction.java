/*
 * Requests a random set of recommended tags for first-install setup and delivers them as a Tag
 * list. onRequestStart fires first. The server's JSONArray is then turned back into text and
 * parsed with fastjson into Tag objects. onFinish receives an empty list when the server returns
 * null or empty text.
 */
package com.rallezo.pocketplayer.actions.firstguide;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 首次安装获取推荐标签 随机
 */

public class GetTagListRandomAction extends BaseAction<GetTagListRandomAction.IGetTagListListener> {
	
	private static final String TAG = GetTagListRandomAction.class.getSimpleName();
	/**
     * 返回的tag数量参数
     */
    public static final String KEY_SIZE = "size";
    
    @Override
    protected void onExecute(Context context,
    		Map<String, Object> params,
                             IGetTagListListener resultListener) throws MessageException {
    	resultListener.onRequestStart();
        if (context == null || resultListener == null) {
            throw new IllegalArgumentException("GetTagListRandomAction: context or params is null, you must set context and resultListener and params!");
        }

        // If this is null, tags stays the empty ArrayList created on the next line.
        JSONArray resultJson = ServerApiManager.getInstance().getTagListRandom(context);
        List<Tag> tags = new ArrayList<Tag>();
        if (null != resultJson) {
        	String resultStr = resultJson.toString();
        	// The JSONArray's text form is only an intermediate string, so that fastjson can map
        	// each element onto a Tag.
        	if (!TextUtils.isEmpty(resultStr)) {
        		tags = JSON.parseArray(resultStr, Tag.class);
        	}
		}
        resultListener.onFinish(tags);
    }
    
    /**
     * 
     * 实现 IGetTagListListener 接口 获取tag 列表（首次安装）
     *
     */
	public interface IGetTagListListener extends IAction.IResultListener,
		IAction.IFailListener {
		/**
		 * 操作开始回调
		 */
		void onRequestStart();
		void onFinish(List<Tag> tags);
	}
}
