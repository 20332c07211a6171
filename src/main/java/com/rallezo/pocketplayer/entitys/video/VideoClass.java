/*
 * Maps video categories to fixed int codes, with NO at -1, and turns a stored code back into its
 * constant.
 */
package com.rallezo.pocketplayer.entitys.video;

public enum VideoClass {

	NO(-1),
	MOVIE(0),
	TV(1),
	SHORT_VIDEO(2), 
	VARIETY_SHOWS(3), // variety shows 综艺
	GAME_VIDEO(4);
	
	VideoClass(int value){
		this.value = value;
	}
	
    final int value;
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Linear search over all constants; returns null for a code with no constant, e.g. 5.
	 */
	public static VideoClass parseVideoClass(int videoClassVal) {
		VideoClass videoClass = null;
		for(VideoClass vc : VideoClass.values()) {
			if(videoClassVal == vc.getValue()) { 
				videoClass = vc;
				break;
			}
		}
		
		return videoClass;
	}
	
}
