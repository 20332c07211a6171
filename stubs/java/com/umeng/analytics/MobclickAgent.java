package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent. There is no analytics service here, so events are
 * only kept in memory, and the online config answers "" for every key (no config server exists),
 * which makes the app fall back to its own resources.
 */
public class MobclickAgent {

	private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		sEvents.add(eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		sEvents.add(eventId + " " + map);
	}

	public static void onKillProcess(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	/**
	 * Test hook (the app never calls it): the events sent so far, each as its id, followed by
	 * " " and the map when one was sent.
	 */
	public static List<String> getEvents() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}
}
