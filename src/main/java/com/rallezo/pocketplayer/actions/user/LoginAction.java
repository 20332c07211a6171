/*
 * Logs a user in and publishes the result. onExecute signals onStart, copies params into a
 * String-valued map for LoginManager and sets the avatar on the returned User from the caller's
 * params. It then saves the user through UserDataManager, broadcasts LOGIN_RECEIVER, and finally
 * calls onFinish.
 */
package com.rallezo.pocketplayer.actions.user;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.SystemConstant;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.manages.user.LoginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginAction extends BaseAction<LoginAction.ILoginListener> {

    public static interface ILoginListener extends IAction.IResultListener, IAction.IFailListener {
        public void onFinish(User user);

        public void onStart();

    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, ILoginListener resultListener) throws MessageException {
        resultListener.onStart();
        LoginManager manager = new LoginManager();

        Map<String, String> paramsString = new HashMap<String, String>();
        // Every value is cast to String, so a non-String entry throws ClassCastException; null or
        // empty params yield an empty map.
        if (params != null && params.size() > 0) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                paramsString.put(key, (String) params.get(key));
            }
        }

        User user = manager.login(context, paramsString);
        // The avatar comes from the caller's "sinaProfile_image_url" entry and replaces whatever
        // login returned; if the key is absent the avatar is set to null.
        user.setAvatar((String) params.get("sinaProfile_image_url"));
        UserDataManager.saveUser(user);
        context.sendBroadcast(new Intent(SystemConstant.SystemIntent.LOGIN_RECEIVER));
        resultListener.onFinish(user);
    }

}
