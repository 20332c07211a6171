/*
 * Declares an empty public class with no fields or methods.
 */
package com.rallezo.pocketplayer.utils;

public class VideoResourceUtil {
}
