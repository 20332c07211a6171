/*
 * Declares an empty public class in the statistics package, with no members.
 */
package com.rallezo.pocketplayer.statistics;

public class EventManager {
}
