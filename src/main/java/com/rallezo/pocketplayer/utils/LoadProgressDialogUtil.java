/*
 * Static shortcut that asks the LPDFactory singleton to build a load-progress dialog for an
 * activity.
 */
package com.rallezo.pocketplayer.utils;

import android.app.Activity;

import com.rallezo.pocketplayer.utils.lpd.LPDFactory;
import com.rallezo.pocketplayer.utils.lpd.LoadProgressDialog;

public class LoadProgressDialogUtil {

	
	public static LoadProgressDialog createLoadProgressDialog(Activity activity){
		return LPDFactory.getInstance().createLoadProgressDialog(activity);
	}
}
