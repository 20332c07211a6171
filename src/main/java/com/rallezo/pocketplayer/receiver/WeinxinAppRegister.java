/*
 * Registers the app with the WeChat SDK each time the broadcast arrives, creating an IWXAPI
 * instance and calling registerApp with the same app id.
 */
package com.rallezo.pocketplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeinxinAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
    	// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
	}

}
