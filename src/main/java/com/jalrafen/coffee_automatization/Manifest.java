/*
 * Declares permission name strings grouped in a nested permission class, following the layout of
 * Android's Manifest.
 */
package com.jalrafen.coffee_automatization;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalrafen.picasso.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.jalrafen.picasso.permission.MAPS_RECEIVE";
  }
}
