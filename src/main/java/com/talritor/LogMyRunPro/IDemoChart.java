package com.talritor.LogMyRunPro;

import android.content.Context;
import android.content.Intent;

/**
 * Abstract demo chart interface.
 */
public interface IDemoChart {
  /**
   * The name of the demo.
   */
  public static final String NAME = "name";
  /**
   * The description of the demo.
   */
  public static final String DESC = "desc";

  /**
   * Returns the name.
   * 
   * @return the name
   */
  String getName();

  /**
   * Returns the description.
   * 
   * @return the description
   */
  String getDesc();

  /**
   * Executes the demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);

}
