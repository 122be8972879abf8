package com.caltanix.sdk.account;

/**
 * The ids of the data-binding variables of this module's layouts.
 */
public class BR {
  /**
   * _all (0) stands for every variable in a change notice; stringBean is 1.
   */
  public static final int _all = 0;

  public static final int stringBean = 1;
}
