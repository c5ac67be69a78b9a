/*
 * Exposes one permission name as a string constant for code use.
 */
package com.dorvilia.glitterwallpapers;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dorvilia.pinkwallpapers1.permission.C2D_MESSAGE";
  }
}
