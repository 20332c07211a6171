/*
 * Holds that permission name string as a constant too.
 */
package se.emilsjolander.stickylistheaders;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.rallezo.pocketplayer.permission.JPUSH_MESSAGE";
  }
}
