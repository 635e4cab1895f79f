/*
 * Holds the permission name strings for the app's provider, split into read-only and write-only
 * access.
 */
package com.ralsarex.mobile72.gs;

public final class Manifest {
  public static final class permission {
    public static final String READ_ONLY="com.ralsarex.mobile72.gs.provider.READ_ONLY";
    public static final String WRITE_ONLY="com.ralsarex.mobile72.gs.provider.WRITE_ONLY";
  }
}
