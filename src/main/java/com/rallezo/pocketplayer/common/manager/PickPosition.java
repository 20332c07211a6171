/*
 * Declares an empty public class with no fields or methods.
 */
package com.rallezo.pocketplayer.common.manager;

public class PickPosition {
}
