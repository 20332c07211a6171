/*
 * Checks for a newer app version through SettingManager and passes the resulting UpdateData to
 * onFinish.
 */
package com.rallezo.pocketplayer.actions.setting;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.setting.UpdateData;
import com.rallezo.pocketplayer.manages.setting.SettingManager;

import java.util.Map;

/**
 * 检测更新版本
 */
public class UpgradeAction extends BaseAction<UpgradeAction.IUpgradeListener> {

    @Override
    protected void onExecute(Context context,
                             Map<String, Object> params,
                             IUpgradeListener resultListener) throws MessageException {
        // A MessageException from checkVersion propagates out of onExecute rather than reaching
        // onFinish.
        SettingManager manager = new SettingManager();
        UpdateData data = manager.checkVersion(context);
        // The data is handed over without a null check, so the listener must handle whatever
        // checkVersion returns.
        resultListener.onFinish(data);
    }

    /**
     * 检测版本更新数据接口
     */
    public interface IUpgradeListener extends IAction.IResultListener,
            IAction.IFailListener {

        /**
         * 操作开始回调
         */
        void onStart();

        /**
         * 版本检测完成回调，返回更新数据
         */
        void onFinish(UpdateData data);
    }
}
