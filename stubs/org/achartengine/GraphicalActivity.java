// Stand-in for AChartEngine's chart renderer activity (no registry here serves AChartEngine):
// draws each series as a line of its colour over the ranges set, under the chart's title.
package org.achartengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		setTitle(renderer.getChartTitle());
		setContentView(new ChartView(this, dataset, renderer));
	}

	static class ChartView extends View {
		private final XYMultipleSeriesDataset dataset;
		private final XYMultipleSeriesRenderer renderer;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
			super(context);
			this.dataset = dataset;
			this.renderer = renderer;
			paint.setTextSize(20);
			paint.setStrokeWidth(3);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.BLACK);
			paint.setColor(Color.WHITE);
			canvas.drawText(renderer.getChartTitle(), 10, 25, paint);
			float left = 40, top = 40, right = getWidth() - 10, bottom = getHeight() - 30;
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawText(renderer.getXTitle(), right - 80, getHeight() - 5, paint);
			canvas.drawText(renderer.getYTitle(), 2, top - 5, paint);
			double xSpan = Math.max(1, renderer.getXAxisMax() - renderer.getXAxisMin());
			double ySpan = Math.max(1, renderer.getYAxisMax() - renderer.getYAxisMin());
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				TimeSeries series = dataset.getSeriesAt(s);
				XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
				paint.setColor(seriesRenderer.getColor());
				float lastX = 0, lastY = 0;
				for (int i = 0; i < series.getItemCount(); i++) {
					float x = (float) (left + (series.getX(i) - renderer.getXAxisMin()) / xSpan * (right - left));
					float y = (float) (bottom - (series.getY(i) - renderer.getYAxisMin()) / ySpan * (bottom - top));
					if (i > 0) {
						canvas.drawLine(lastX, lastY, x, y, paint);
					}
					// Every point is a filled circle of radius 4 in this stub, and the PointStyle
					// set on XYSeriesRenderer is never read, unlike AChartEngine, which draws
					// points in the style set.
					canvas.drawCircle(x, y, 4, paint);
					if (seriesRenderer.isDisplayChartValues()) {
						canvas.drawText("" + series.getY(i), x + 5, y - 5, paint);
					}
					lastX = x;
					lastY = y;
				}
			}
		}
	}
}
