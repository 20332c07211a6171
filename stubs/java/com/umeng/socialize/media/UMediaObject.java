package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's shared media type.
 */
public interface UMediaObject {
}
