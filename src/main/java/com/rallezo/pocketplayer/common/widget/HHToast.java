/*
 * Toast that lays its view out horizontally and, when an icon resource is set, puts that icon
 * before the existing content.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class HHToast extends Toast {
	private int iconResId;

	public HHToast(Context context) {
		super(context);
	}
	
	public void setIconResId(int iconResId){
		this.iconResId = iconResId;
	}
	
	public void show(){
		// Needs a LinearLayout view set before show is called; each call to show inserts one more
		// icon.
		LinearLayout toastView = (LinearLayout) this.getView();
		toastView.setPadding(5, 5, 5, 5);
		toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		toastView.setOrientation(LinearLayout.HORIZONTAL);
		if(iconResId>0){
			ImageView iconView = new ImageView(this.getView().getContext());
			iconView.setImageResource(iconResId);  
			toastView.addView(iconView,0);
		}
		super.show();
	}
}
