/*
 * Posts a user-entered danmu for a resource. The resource id, text and start time come from the
 * params and the sender uid from ApplicationManager. The colour, direction and font size are fixed
 * values, and everything is sent through ServerApiManager.sendDanmu.
 */
package com.rallezo.pocketplayer.actions.danmu;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashMap;
import java.util.Map;

public class SendDanmuAction extends BaseAction<IAction.IResultListener> {

    @Override
    protected void onExecute(Context context, Map params,
                             IAction.IResultListener resultListener) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("resourceId", (String) params.get("resourceId"));
        map.put("text", (String) params.get("text"));
        map.put("uuid", ApplicationManager.getInstance().getUid());
        map.put("color", "16777215");
        map.put("direct", "1");
        map.put("startTime", (String) params.get("startTime"));
        map.put("fontSize", "25");
        // The listener is never called, so a caller learns of a failure only through an exception
        // from sendDanmu.
        ServerApiManager.getInstance().sendDanmu(context, map);
    }
}
