package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for Umeng's feedback agent. The feedback service and its conversation screen can't be
 * had here, so opening the feedback screen only counts the request.
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	private static volatile int sStarts;

	public void startFeedbackActivity() {
		sStarts++;
	}

	/**
	 * Test hook (the app never calls it): how often the feedback screen was asked for.
	 */
	public static int getStartCount() {
		return sStarts;
	}
}
