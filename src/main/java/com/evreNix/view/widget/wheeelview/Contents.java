/*
 * Placeholder indexes and labels read by the wheel dialog's build, selection and confirm code.
 */
package com.evreNix.view.widget.wheeelview;

public class Contents
{
  public static int FIRST_INDEX_MONTH = 6;
  public static int FIRST_INDEX_YEAR = 40;
  public static String TagMonth = "——";
  public static String TagYear = "——";
}
