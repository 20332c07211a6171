/*
 * Fetches the list of timer windows from the server through a fresh SettingManager and hands it
 * straight to the listener's onFinish. Any MessageException from the fetch leaves onExecute
 * uncaught, so onFinish is then skipped and the failure goes to BaseAction.
 */
package com.rallezo.pocketplayer.setting.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.setting.data.TimeConfig;
import com.rallezo.pocketplayer.setting.manager.SettingManager;

import java.util.List;
import java.util.Map;

public class GetStartTimerConfigAction extends BaseAction<GetStartTimerConfigAction.TimerConfigRsultListener> {

    @Override
    protected void onExecute(Context context, Map<String, Object> params,
            GetStartTimerConfigAction.TimerConfigRsultListener resultListener) throws Exception {
        
        SettingManager manager = new SettingManager();
        List<TimeConfig> timeConfigs = manager.getTimeConfigs(context);
        // Reached only when the fetch and parse succeeded; a server list with no entries arrives
        // here as an empty list.
        resultListener.onFinish(timeConfigs);
    }

    public interface TimerConfigRsultListener extends IAction.IResultListener, IAction.IFailListener {
        void onFinish(List<TimeConfig> configs); 
    }

}
