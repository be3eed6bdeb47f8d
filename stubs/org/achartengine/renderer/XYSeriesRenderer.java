// Stand-in for AChartEngine's XYSeriesRenderer (no registry here serves AChartEngine): how one
// series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.io.Serializable;

public class XYSeriesRenderer implements Serializable {
	/**
	 * Zero default; AChartEngine defaults to blue.
	 */
	private int color;
	private PointStyle pointStyle;
	private boolean displayChartValues;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}
}
