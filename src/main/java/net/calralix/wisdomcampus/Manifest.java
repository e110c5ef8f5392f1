/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package net.calralix.wisdomcampus;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "net.calralix.wisdomcampus.permission.JPUSH_MESSAGE";
  }
}
