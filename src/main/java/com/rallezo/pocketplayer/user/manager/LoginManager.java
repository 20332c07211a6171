/*
 * Maps the user JSON string from LoginHttpRequestManager onto a User with fastjson, matching
 * fields by name. Request and parse failures propagate unchanged as MessageException.
 */
package com.rallezo.pocketplayer.user.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.user.data.User;

import java.util.Map;

public class LoginManager extends BaseManager{
    private static final String TAG = "LoginManager";
    public User login(Context context,Map<String,String> params)throws MessageException{
        String resultJson = LoginHttpRequestManager.getInstance().login(context, params);
        User resultUser = JSONObject.parseObject(resultJson,User.class);
        return resultUser;
    }
}
