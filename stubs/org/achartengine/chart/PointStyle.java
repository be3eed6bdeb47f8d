// Stand-in for AChartEngine's PointStyle (no registry here serves AChartEngine): the point
// shapes this project's charts name.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Fewer than AChartEngine.
	 */
	DIAMOND, TRIANGLE, SQUARE
}
