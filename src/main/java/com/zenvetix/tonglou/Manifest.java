/*
 * Holds one permission name string as a nested compile-time constant.
 */
package com.zenvetix.tonglou;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
  }
}
