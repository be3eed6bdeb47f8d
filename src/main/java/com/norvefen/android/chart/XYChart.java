/*
 * Builds an AChartEngine time chart. setData stores parallel lists of series titles, dates and
 * values, and setChartSetting optionally fixes the chart titles and axis ranges. execute turns
 * these into a dataset and a renderer and returns the Intent that shows the chart. setData must be
 * called before execute; without setChartSetting, the axis settings stay at the renderer's
 * defaults.
 */
package com.norvefen.android.chart;

import android.content.Context;
import android.content.Intent;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Date;
import java.util.List;

/**
 * A time chart of one series per title; execute gives the Intent that shows it.
 */
public class XYChart implements IChart {
	private String[] titles;
	private List<Date[]> dates;
	private List<double[]> values;
	private String sChartTitle, sXTitle, sYTitle;
	private Date dXMin, dXMax;
	private double dYMin, dYMax;
	private boolean bDisplayChartValue;

	public String getName() {
		return "XY chart";
	}

	public String getDesc() {
		return "Values over time";
	}

	/**
	 * The lists are parallel and kept by reference: for series i, dates.get(i) gives each point's
	 * x, and values.get(i) needs at least as many entries.
	 */
	public void setData(String[] titles, List<Date[]> dates, List<double[]> values) {
		this.titles = titles;
		this.dates = dates;
		this.values = values;
	}

	public void setChartSetting(String sTitle, String sXTitle, String sYTitle, Date dXMin, Date dXMax, double dYMin, double dYMax) {
		this.sChartTitle = sTitle;
		this.sXTitle = sXTitle;
		this.sYTitle = sYTitle;
		this.dXMin = dXMin;
		this.dXMax = dXMax;
		this.dYMin = dYMin;
		this.dYMax = dYMax;
	}

	public void setDisplayChartValue(boolean bDisplay) {
		bDisplayChartValue = bDisplay;
	}

	public Intent execute(Context context, int[] colors, PointStyle[] styles) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			for (int j = 0; j < dates.get(i).length; j++) {
				series.add(dates.get(i)[j], values.get(i)[j]);
			}
			dataset.addSeries(series);
		}
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// One series renderer per colour; styles needs at least colors.length entries, and
		// AChartEngine pairs renderer i with series i, so colors should have one entry per title.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			seriesRenderer.setColor(colors[i]);
			seriesRenderer.setPointStyle(styles[i]);
			seriesRenderer.setDisplayChartValues(bDisplayChartValue);
			renderer.addSeriesRenderer(seriesRenderer);
		}
		// A null title means setChartSetting was never called, so every axis setting is skipped
		// and the unset dXMin and dXMax are never dereferenced.
		if (sChartTitle != null) {
			renderer.setChartTitle(sChartTitle);
			renderer.setXTitle(sXTitle);
			renderer.setYTitle(sYTitle);
			// A time axis takes milliseconds since the epoch as its x values.
			renderer.setXAxisMin(dXMin.getTime());
			renderer.setXAxisMax(dXMax.getTime());
			renderer.setYAxisMin(dYMin);
			renderer.setYAxisMax(dYMax);
		}
		return ChartFactory.getTimeChartIntent(context, dataset, renderer);
	}
}
