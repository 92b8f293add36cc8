/*
 * Gives each bindable variable name a fixed integer id. _all is 0, and the other ten names take
 * the values 1 through 10.
 */
package com.elbelio.mollier_h_x;

public class BR {
  public static final int _all = 0;

  public static final int airTransition = 6;

  public static final int airflow = 4;

  public static final int adapter = 3;

  public static final int context = 7;

  public static final int diagram = 1;

  public static final int weather = 8;

  public static final int transition = 10;

  public static final int wellness = 5;

  public static final int user = 9;

  public static final int fragment = 2;
}
