/*
 * Android Handler base that fixes six integer codes for download lifecycle events (start, pause,
 * cancel, stop, error, finish) and makes subclasses implement one message-string callback for
 * each.
 */
package com.rallezo.pocketplayer.services.download;

import android.os.Handler;

public abstract class DownloadHandler extends Handler {
	public static final int START = 0;
	public static final int PAUSE = 1;
	public static final int CANCEL = 2;
	public static final int STOP = 3;
	public static final int ERROR = 4;
	public static final int FINISH = 5;

	public abstract void start(String msg);
	public abstract void pause(String msg);
	public abstract void cancel(String msg);
	public abstract void stop(String msg);
	public abstract void error(String msg);
	public abstract void finish(String msg);
}
