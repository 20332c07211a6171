/*
 * Widget provider that builds each widget's views on update and, on a custom broadcast, asks the
 * widget manager to refresh collection data for every instance of this widget. A static
 * HandlerThread is started by the first constructed instance and shared by later ones. It runs
 * that refresh off the broadcast thread. Broadcasts with action ACTION_ON_FEEDWIDGET carry an int
 * extra under ACTION_EVENT that picks the event, and the refresh event queues the work.
 */
package com.rallezo.pocketplayer.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RemoteViews;

import com.rallezo.pocketplayer.R;

public class FeedWidgetProvider extends AppWidgetProvider {

    private static HandlerThread sWorkerThread;
    private static Handler sWorkerQueue;

    public static final String ACTION_ON_FEEDWIDGET = "action_on_feedwidget";

    public static final String ACTION_EVENT = "action_event";

    // 具体事件
    public static final int ACTION_EVENT_ONITEMCLICK = 0x00; // 点击事件
    public static final int ACTION_EVENT_REFRUSH = 0x01; // 刷新数据

    /**
     * The first instance starts the shared worker thread; later instances reuse it.
     */
    public FeedWidgetProvider() {
        // Start the worker thread
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("FeedWidgetProvider-worker");
            sWorkerThread.start();
            sWorkerQueue = new Handler(sWorkerThread.getLooper());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own views from buildLayout, which are then pushed to that widget.
        for (int i = 0; i < appWidgetIds.length; ++i) {
            RemoteViews rv = buildLayout(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews buildLayout(Context context, int appWidgetId) {
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ON_FEEDWIDGET.equals(intent.getAction())) {
            // A missing extra gives -1, which matches neither event and falls to default.
            final int event = intent.getIntExtra(ACTION_EVENT, -1);
            switch (event) {
                case ACTION_EVENT_ONITEMCLICK:

                    break;
                case ACTION_EVENT_REFRUSH:
                    notifyViewDataChanged(context);
                    break;
                default:
                    break;
            }
        }
        // Every intent still reaches the base class, which dispatches standard widget broadcasts
        // such as updates to onUpdate.
        super.onReceive(context, intent);
    }

    // 刷新数据
    @TargetApi(11)
    private void notifyViewDataChanged(final Context context) {
        // Posted Runnables are messages with what 0, so this drops a refresh still waiting in the
        // queue before the new one is added.
        sWorkerQueue.removeMessages(0);
        sWorkerQueue.post(new Runnable() {
            @Override
            public void run() {
                // notifyAppWidgetViewDataChanged exists from API 11, so older versions skip the
                // refresh.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    ComponentName cn = new ComponentName(context, FeedWidgetProvider.class);
                    // The ids come from every widget bound to this provider, so all instances
                    // refresh together.
                    mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.layout.widget_feed);
                }
            }
        });
    }
}
