package com.rallezo.gifview;

/**
 * Receives whether parsing succeeded and the index of the frame the result refers to.
 */
public interface GifAction{
	     /**gif显示开始调用*/
public void parseOk(boolean parseStatus,int frameIndex);
}
