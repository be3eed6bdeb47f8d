/*
 * Checks the chart screen: a type spinner picks blood pressure (0) or weight and BMI (1), and OK
 * starts the chart activity. The test reads the y values from the dataset extra of that started
 * intent. Readings are stored first, so each test checks which ones fall in the period, their
 * order, unit conversion, a decimal-comma locale, the empty case and the remembered period.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	private Intent chart(int type) {
		FunViewChart screen = Robolectric.buildActivity(FunViewChart.class).setup().get();
		((Spinner) screen.findViewById(R.id.fun_view_chart_type_spinner)).setSelection(type);
		// idle() lets the spinner's selection event run before OK is clicked.
		idle();
		screen.findViewById(R.id.fun_view_chart_ok_button).performClick();
		// Null when nothing was started, which the empty case relies on.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static double[] values(Intent intent, int series) {
		TimeSeries s = ((XYMultipleSeriesDataset) intent.getSerializableExtra(ChartFactory.DATASET)).getSeriesAt(series);
		double[] values = new double[s.getItemCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = s.getY(i);
		}
		return values;
	}

	@Test
	public void bloodPressureChartOfThePeriod() {
		acceptEula();
		reading(daysAgo(2), "08:00", 130, 85, 72);
		reading(daysAgo(0), "08:00", 120, 80, 70);
		reading(daysAgo(20), "08:00", 160, 100, 90);
		Intent intent = chart(0);
		assertEquals(GraphicalActivity.class.getName(), intent.getComponent().getClassName());
		// The 20-day-old reading falls outside the default period; the other two come oldest
		// first, 130 from two days ago, then today's 120.
		assertArrayEquals(new double[] { 130, 120 }, values(intent, 0), 0);
		assertArrayEquals(new double[] { 85, 80 }, values(intent, 1), 0);
		assertArrayEquals(new double[] { 72, 70 }, values(intent, 2), 0);
		// Building GraphicalActivity from the intent shows its extras can be displayed without
		// throwing.
		Robolectric.buildActivity(GraphicalActivity.class, intent).setup();

		setting("BPM_UNIT", "2");
		intent = chart(0);
		// kPa values match mmHg × 0.1333 to one decimal: 130 → 17.33 → 17.3, 85 → 11.33 → 11.3, 80
		// → 10.67 → 10.7.
		assertArrayEquals(new double[] { 17.3, 16 }, values(intent, 0), 0);
		assertArrayEquals(new double[] { 11.3, 10.7 }, values(intent, 1), 0);
	}

	@Test
	public void weightAndBmiChart() {
		acceptEula();
		setting("NORMAIL_HEIGHT", "175");
		weight(daysAgo(1), "07:00", 70);
		Intent intent = chart(1);
		assertArrayEquals(new double[] { 70 }, values(intent, 0), 0);
		// The BMI series holds 22, the whole part of 70 / 1.75² = 22.86.
		assertArrayEquals(new double[] { 22 }, values(intent, 1), 0);
	}

	@Test
	public void decimalCommaLocale() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			acceptEula();
			setting("BPM_UNIT", "2");
			setting("NORMAIL_HEIGHT", "175");
			reading(daysAgo(2), "08:00", 130, 85, 72);
			weight(daysAgo(1), "07:00", 70);
			assertArrayEquals(new double[] { 17.3 }, values(chart(0), 0), 0);
			assertArrayEquals(new double[] { 22 }, values(chart(1), 1), 0);
		} finally {
			// The default locale is global to the JVM, so it is restored in finally to keep later
			// tests on the old one.
			Locale.setDefault(before);
		}
	}

	@Test
	public void noReadingsNoChart() {
		acceptEula();
		assertNull(chart(0));
		assertEquals("No Data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenPeriodIsRemembered() {
		acceptEula();
		reading(daysAgo(20), "08:00", 160, 100, 90);
		FunViewChart screen = Robolectric.buildActivity(FunViewChart.class).setup().get();
		((Spinner) screen.findViewById(R.id.fun_view_chart_date_period_spinner)).setSelection(2);
		idle();
		screen.findViewById(R.id.fun_view_chart_ok_button).performClick();
		assertArrayEquals(new double[] { 160 }, values(shadowOf(screen).getNextStartedActivity(), 0), 0);
		assertManagedCursorsOpen(screen);
		FunViewChart again = Robolectric.buildActivity(FunViewChart.class).setup().get();
		assertEquals(2, ((Spinner) again.findViewById(R.id.fun_view_chart_date_period_spinner)).getSelectedItemPosition());
	}
}
