/*
 * Declares only an empty result interface, with no members in either type.
 */
package com.rallezo.pocketplayer.common.widget.player;

public class VideoParser {

	public interface IVideoParserResult {
	}
}
