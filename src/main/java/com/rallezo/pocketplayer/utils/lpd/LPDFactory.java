/*
 * Builds a LoadProgressDialog by reflection from a name prefix held in a lazily created shared
 * instance. The class name is this package plus the prefix plus "LoadProgressDialog", so the
 * default "Blue" yields BlueLoadProgressDialog. That class needs a public constructor taking an
 * Activity.
 */
package com.rallezo.pocketplayer.utils.lpd;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class LPDFactory {
	
	private String dialog = "Blue"; // 默认，Blue
	
	public String getDialog() {
		return dialog;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
	}

	private static LPDFactory instance;

	public static LPDFactory getInstance(){
		if (instance == null) {
			instance = new LPDFactory();
		}
		return instance;
	}
	
	public LoadProgressDialog createLoadProgressDialog(Activity activity){
		LoadProgressDialog loadProgressDialog = null;
		try {
			// 完整名称，反射实例
			Class<?> c = Class.forName("com.rallezo.pocketplayer.utils.lpd"+"."+
					dialog + "LoadProgressDialog");
			// 拿到有参的构造函数
			Constructor<?> con = c.getConstructor(Activity.class);
			// 拿到实例
			loadProgressDialog = (LoadProgressDialog) con.newInstance(activity);
		} catch (Exception e) {
			// Any lookup, cast or constructor failure ends here, and the method returns null.
			e.printStackTrace();
		}
		return loadProgressDialog;
	}
	
}
