/*
 * Holds the app's custom permission name as a string constant for code.
 */
package com.milarix.easy;

public final class Manifest {
  public static final class permission {
    public static final String easy="getui.permission.GetuiService.com.milarix.easy";
  }
}
