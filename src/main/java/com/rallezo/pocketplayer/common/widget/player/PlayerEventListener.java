/*
 * Player callbacks for switching between full screen and the mini player, for showing or hiding
 * the player, and for each FeedVideo's download, error, completion and prepare events.
 */
package com.rallezo.pocketplayer.common.widget.player;

import com.rallezo.pocketplayer.entitys.video.FeedVideo;

public interface PlayerEventListener {
	public void onFullScreen();
	public void onMiniPlayer();

	public void onPlayerShown(FeedVideo feedVideo);
	public void onPlayerHiden(FeedVideo feedVideo);

	public void onDownload(FeedVideo feedVideo);

	public void onError(FeedVideo feedVideo);

	public void onComplete(FeedVideo feedVideo);

	public void onPrepare(FeedVideo feedVideo);
}
