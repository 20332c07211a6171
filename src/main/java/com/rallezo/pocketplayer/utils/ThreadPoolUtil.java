/*
 * Hands out one shared single-thread executor, so tasks submitted through it run one at a time in
 * submission order.
 */
package com.rallezo.pocketplayer.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 		按名称返回线程池，未知名称时返回默认的 Pool。
 *
 */
public class ThreadPoolUtil {

	public static final String SINGLE_THREAD_POOL = "SINGLE_THREAD_POOL";

	public static ExecutorService singlePool = Executors.newSingleThreadExecutor();

	public static ExecutorService get(String tag) {

		// A null tag throws NullPointerException here at the switch.
		switch (tag) {
			case SINGLE_THREAD_POOL:
				return singlePool;
		}

		return singlePool;
	}

	public static ExecutorService getSinglePool() {
		return singlePool;
	}
}
