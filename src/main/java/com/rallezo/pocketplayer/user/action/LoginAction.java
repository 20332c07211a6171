/*
 * Runs a login against the server method sinaLogin. The generic params are copied into a string
 * map, LoginManager performs the request, the returned user is stored and a logged-in broadcast is
 * sent before the listener gets the result. onStart fires before any network work. A
 * MessageException from the request skips saving, the broadcast and onFinish, and propagates to
 * the caller.
 */
package com.rallezo.pocketplayer.user.action;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.user.data.User;
import com.rallezo.pocketplayer.user.manager.LoginManager;

import java.util.HashMap;
import java.util.Map;

/***
 * 用户登录Action
 */
public class LoginAction extends BaseAction<LoginAction.ILoginListener> {
    @Override
    protected void onExecute(Context context, Map<String, Object> params, ILoginListener resultListener) throws MessageException {
        resultListener.onStart();
        LoginManager manager = new LoginManager();
        Map<String,String> paramsString = new HashMap<String,String>();
        // Null or empty params send an empty map. Each present value is cast to String, so a value
        // of another type throws ClassCastException.
        if (params != null && params.size() > 0){
            for(String key:params.keySet()){
                paramsString.put(key,(String)params.get(key));
            }
        }
        User user = manager.login(context,paramsString);
        //保存用户信息
        UserDataManager.saveUser(user);
        //发送登录成功的广播
        context.sendBroadcast(new Intent("com.rallezo.pocketplayer.intent.weibologined"));
        resultListener.onFinish(user);
    }

    /**
     * Adds start and finish callbacks to the shared result and failure listener interfaces.
     */
    public interface ILoginListener extends IAction.IResultListener,IAction.IFailListener{
        public void onStart();
        public void onFinish(User result);
    }
}
