/*
 * Declares two custom permission names as string constants in a nested permission class.
 */
package com.dorsavia.eventcast;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorsavia.days_of_prayer.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.dorsavia.eventcast.permission.MAPS_RECEIVE";
  }
}
