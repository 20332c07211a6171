package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Umeng analytics' MobclickAgent. There is no analytics service here, so events are
 * only kept in memory, and the online config answers "" for every key (no config server exists),
 * which makes the app fall back to its own resources, unless a test sets a value.
 */
public class MobclickAgent {

	private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, String> sConfig = new ConcurrentHashMap<String, String>();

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
		String value = sConfig.get(key);
		return value == null ? "" : value;
	}

	/** Test hook (the app never calls it): the online config value of a key; null removes it. */
	public static void setConfigParams(String key, String value) {
		if (value == null) {
			sConfig.remove(key);
		} else {
			sConfig.put(key, value);
		}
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
