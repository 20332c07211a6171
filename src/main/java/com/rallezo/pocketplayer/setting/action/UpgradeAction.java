/*
 * Asks the server for version data through a fresh SettingManager and passes the parsed UpdateData
 * to the listener's onFinish. A parse failure surfaces as a MessageException thrown out of
 * onExecute, so onFinish is not called in that case.
 */
package com.rallezo.pocketplayer.setting.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.setting.data.UpdateData;
import com.rallezo.pocketplayer.setting.manager.SettingManager;

import java.util.Map;

public class UpgradeAction extends BaseAction<UpgradeAction.IUpgradeListener> {
    
    @Override
    protected void onExecute(Context context, Map<String, Object> params,
            UpgradeAction.IUpgradeListener resultListener) throws Exception {

        SettingManager manager = new SettingManager();
        UpdateData data = manager.checkVersion(context);
        resultListener.onFinish(data);
    }
    
    public interface IUpgradeListener extends IAction.IResultListener, IAction.IFailListener {
        void onStart();
        void onFinish(UpdateData data); 
    }
}
