/*
 * Activity with no members, so it only has the base Activity's behaviour.
 */
package com.rallezo.pocketplayer.widget;

import android.app.Activity;

public class FeedAppWidgetConfigure extends Activity {
}
