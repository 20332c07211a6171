/*
 * Reads the cache preload time options from SettingManager and hands them to the listener
 * unchanged.
 */
package com.rallezo.pocketplayer.actions.setting;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.setting.TimeConfig;
import com.rallezo.pocketplayer.manages.setting.SettingManager;

import java.util.List;
import java.util.Map;

/**
 * 获取缓存预读时间设置类
 */
public class GetStartTimerConfigAction extends BaseAction<GetStartTimerConfigAction.TimerConfigRsultListener> {
    @Override
    protected void onExecute(Context context,
                             Map<String, Object> params,
                             TimerConfigRsultListener resultListener) throws Exception {
        // Nothing is caught here. Failures from getTimeConfigs propagate out of onExecute, which
        // declares Exception.
        SettingManager manager = new SettingManager();
        List<TimeConfig> timeConfigs = manager.getTimeConfigs(context);
        resultListener.onFinish(timeConfigs);
    }

    /**
     * onFinish receives the list exactly as SettingManager returned it, without filtering or null
     * checks.
     */
    public static interface TimerConfigRsultListener extends IAction.IResultListener, IAction.IFailListener {
        public void onFinish(List<TimeConfig> timeConfigs);
    }
}
