/*
 * Contract for a chart that reports a name and description and builds an Intent from day values
 * and point styles.
 */
package com.norvefen.android.chart;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.PointStyle;

public interface IChart {
	public static final String NAME = "name";
	public static final String DESC = "desc";

	public String getName();

	public String getDesc();

	public Intent execute(Context context, int[] dayList, PointStyle point[]);

}
