package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for Umeng's feedback agent. The feedback service and its conversation screen can't be
 * had here, so opening the feedback screen does nothing.
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
