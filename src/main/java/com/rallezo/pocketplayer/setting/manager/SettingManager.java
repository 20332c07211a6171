/*
 * Forwards version checks and timer-config requests to the SettingHttpManager singleton, returning
 * the results unchanged and letting its MessageException propagate; the actions create one
 * instance per call.
 */
package com.rallezo.pocketplayer.setting.manager;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.setting.data.TimeConfig;
import com.rallezo.pocketplayer.setting.data.UpdateData;

import java.util.List;

public class SettingManager extends BaseManager {

    /**
     * 检验版本
     * 
     * @throws MessageException
     */
    public UpdateData checkVersion(Context context) throws MessageException {
        UpdateData data = SettingHttpManager.getInstance().checkVersion(context);
        return data;
    }
    
    /**
     * 开机自启启动APP的时间
     * 
     * @throws MessageException
     */
    public List<TimeConfig> getTimeConfigs(Context context) throws MessageException {
        return SettingHttpManager.getInstance().getTimeConfigs(context);
    }
    
}
