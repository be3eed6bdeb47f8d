package org.achartengine.chartdemo.demo.chart;

import android.content.Context;
import android.content.Intent;

/**
 * A chart interface.
 */
public interface IChart {
  /** The demo name constant. */
  public static final String NAME = "name";
  /** The demo desc constant. */
  public static final String DESC = "desc";

  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  public String getName();

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  public String getDesc();

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  public Intent execute(Context context);
}
