/*
 * Contract for a load indicator that start() shows and stop() hides.
 */
package com.rallezo.pocketplayer.utils.lpd;

public interface LoadProgressDialog {
	public void start();

	public void stop();
}
