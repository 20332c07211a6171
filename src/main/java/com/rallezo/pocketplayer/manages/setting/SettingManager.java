/*
 * Gives callers the version check and the timer configuration lookup by passing each to the shared
 * SettingHttpManager instance, returning its results and letting its MessageException propagate.
 */
package com.rallezo.pocketplayer.manages.setting;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.setting.TimeConfig;
import com.rallezo.pocketplayer.entitys.setting.UpdateData;

import java.util.List;

public class SettingManager extends BaseManager {
	
	public UpdateData checkVersion(Context context)throws MessageException{
		
		return SettingHttpManager.getInstance().checkVersion(context);
	}
	
	
	public List<TimeConfig> getTimeConfigs(Context context)throws MessageException{
		return SettingHttpManager.getInstance().getTimeConfigs(context);
	}
	
	

}
