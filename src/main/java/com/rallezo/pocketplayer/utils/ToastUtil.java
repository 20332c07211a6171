/*
 * Shows Android toasts built from a plain string or a string resource, optionally with a leading
 * icon. The handler-based methods may be called from any thread, but they need a handler bound to
 * the main looper and post the toast to it. The other methods must run on the main thread and post
 * through a new Handler there. Requests that fail these checks are logged and dropped rather than
 * thrown.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallezo.pocketplayer.common.Logger;

public class ToastUtil {
	private static final String TAG = "ToastUtil";

	public static void showByMainThreadHander(final Context c,final Handler mainThreadHandler,final String s,final int duration){
		// The check is on the handler's looper, not on the calling thread, which is what lets
		// background threads use these methods.
		if(mainThreadHandler!=null && Looper.getMainLooper() == mainThreadHandler.getLooper()){
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(c, s, duration).show();
				}
			});
		}else {
			Logger.e(TAG, "mainThreadHandler 为空 或 mainThreadHandler为非Ui 线程调用，Toast 将不予显示.");
		}
	}

	public static void showShortByMainThreadHander(final Context c,final Handler mainThreadHandler,final int resourceId,final Object... strings) {
		showByMainThreadHander(c, mainThreadHandler, Toast.LENGTH_SHORT, resourceId, strings);
	}
	public static void showLongByMainThreadHander(final Context c,final Handler mainThreadHandler,final int resourceId,final Object... strings) {
		showByMainThreadHander(c, mainThreadHandler, Toast.LENGTH_LONG, resourceId, strings);
	}
	public static void showByMainThreadHander(final Context c,final Handler mainThreadHandler,final int type,final int resourceId,final Object... strings) {
		if(mainThreadHandler!=null && Looper.getMainLooper() == mainThreadHandler.getLooper()) {
			if (mainThreadHandler != null) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						String res ;
						// Format arguments fill placeholders in the resource; for example, a "%1$d
						// items" resource with the argument 3 gives "3 items".
						if(strings!=null && strings.length!=0){
							res = getString(c,resourceId,strings);
						}else {
							res = getString(c,resourceId);
						}
						Toast.makeText(c, res, type).show();
					}
				});
			}
		}else {
			Logger.e(TAG, "mainThreadHandler 为空 或 mainThreadHandler为非Ui 线程调用，Toast 将不予显示.");
		}
	}

	public static void showShort(Context c,String s){
		show(c, s, Toast.LENGTH_SHORT, 0);
	}
	public static void showLong(Context c,String s){
		show(c, s, Toast.LENGTH_LONG, 0);
	}
	public static void showShort(Context c,int stringId){
		// Ids of zero or below are ignored, with no toast and no log.
		if(stringId>0)
			show(c, getString(c,stringId), Toast.LENGTH_SHORT, 0);
	}
	public static void showLong(Context c,int stringId){
		if(stringId>0)
			show(c, getString(c,stringId), Toast.LENGTH_LONG, 0);
	}

	private static String getString(Context c,int stringId, Object... strings) {
		return c.getResources().getString(stringId, strings);
	}

	private static void show(final Context c,final String s,final int type,final int iconResId){
		// Looper.myLooper() is null on a thread without a looper, so such threads also fail this
		// check.
		if(Looper.getMainLooper() != Looper.myLooper()){
			Logger.e(TAG, "ToastUtil 必须在ui线程被调用, 当前为非Ui 线程调用，Toast 将不予显示.");
			return;
		}
		if(c!=null) {
			// new Handler() binds to the current looper, which is the main one after the check
			// above; posting defers the toast to a later turn of the main loop.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
                    // A positive icon id puts an ImageView at index 0 of the toast's view. Because
                    // the view is set horizontal, the icon sits left of the text, and the tab
                    // before the text spaces it from the icon.
                    if(iconResId > 0 ) {
                        Toast toast = Toast.makeText(c, "\t" + s, type);

                        LinearLayout toastView = (LinearLayout) toast.getView();
                        toastView.setGravity(Gravity.CENTER);
                        toastView.setOrientation(LinearLayout.HORIZONTAL);

                        ImageView iconView = new ImageView(c);
                        iconView.setImageResource(iconResId);
                        toastView.addView(iconView, 0);
                        toast.show();
                    } else {
                        Toast.makeText(c, s, type).show();
                    }
				}
			});
		}
	}

    public static void showToastWithIcon(Context c,int stringId,int iconResId){
        if(stringId>0)
            show(c, getString(c,stringId), Toast.LENGTH_SHORT, iconResId);
    }

    public static void showToastWithIcon(Context c,String s,int iconResId){
        show(c, s, Toast.LENGTH_SHORT, iconResId);
    }
}
