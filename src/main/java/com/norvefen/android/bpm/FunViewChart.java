/*
 * Lets the user pick a chart kind (blood pressure, or weight with BMI) and a date period. It then
 * queries the matching content provider for rows in that period, fills per-series date and value
 * arrays, and hands them to XYChart, which returns an intent for the chart screen. The period
 * listener turns a spinner position into a day count in iDatePeroidType and saves the position in
 * shared preferences, and onCreate restores it on the next start. buildChart reads the chart kind
 * from the spinner position and the period from iDatePeroidType, and InfoValue supplies the user's
 * BP and weight units.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvefen.android.chart.XYChart;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.chart.PointStyle;

public class FunViewChart extends Activity {
	/**
	 * This screen, set in onCreate, so the inner listeners and buildChart can reach resources and
	 * preferences.
	 */
	private Activity activity;
	Spinner spinner;
	Spinner date_period_spinner;
	Button button_ok;
	Button button_back;
	private static final int SHOW_EDITOR = 0;
	/**
	 * Set by MyOnItemSelectedListener to the position chosen in the chart type spinner.
	 */
	int iDataType;
	/**
	 * Day count passed to Global.getDatePeriod, set by the period listener: positions 0 to 4 map
	 * to 0, 1, 30, 60 and 90.
	 */
	int iDatePeroidType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and setFeatureInt then
		// applies the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.view_chart);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.windows_title);

		// Must be set before the period listener is built below, because that listener's field
		// initializer calls activity.getSharedPreferences.
		activity = this;
		spinner = (Spinner) findViewById(R.id.fun_view_chart_type_spinner);
		ArrayAdapter<CharSequence> adapter;
		// A BP unit of 2 selects the kPa wording for the chart type list; any other value,
		// including 0 when unset, uses the default list.
		if (InfoValue.getBPUnit(activity)==2){
			adapter = ArrayAdapter.createFromResource(this,
				R.array.array_device_view_chart_type_kpa, R.layout.my_spinner_color);
		}else{
			adapter = ArrayAdapter.createFromResource(this,
					R.array.array_device_view_chart_type, R.layout.my_spinner_color);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		date_period_spinner = (Spinner) findViewById(R.id.fun_view_chart_date_period_spinner);
		ArrayAdapter<CharSequence> date_period_adapter = ArrayAdapter
				.createFromResource(this, R.array.array_chart_date_period,
						R.layout.my_spinner_color);
		date_period_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		date_period_spinner.setAdapter(date_period_adapter);
		date_period_spinner.setOnItemSelectedListener(new DatePeroidItemSelectedListener());
		
		// get last user selection
		int iDefaultSelection = 0;
		SharedPreferences preferences = activity.getSharedPreferences("chart_selection", Context.MODE_PRIVATE);
		iDefaultSelection = preferences.getInt("chart_selection", 0);
		// Restores the saved period position; the period listener derives iDatePeroidType from it
		// when its selection callback runs.
		date_period_spinner.setSelection(iDefaultSelection);
		// OK button
		listener_ok = new View.OnClickListener() {
			public void onClick(View v) {
				// Each press queries again and starts a new chart screen.
				buildChart();

			}
		};
		button_ok = (Button) findViewById(R.id.fun_view_chart_ok_button);
		button_ok.setOnClickListener(listener_ok);

		listener_back = new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				// Leaving by this button always reports RESULT_OK with an empty intent to a caller
				// that started this screen for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		button_back = (Button) findViewById(R.id.fun_view_chart_back_button);
		button_back.setOnClickListener(listener_back);
	}

	OnClickListener listener_back = null;

	OnClickListener listener_ok = null;

	/**
	 * Position 0 of the chart type spinner charts systolic, diastolic and pulse against time, and
	 * position 1 charts weight and BMI; any other position does nothing. Both branches show a "No
	 * Data" toast when the period query returns no rows.
	 */
	private void buildChart() {
		if (spinner.getSelectedItemPosition() == 0) {
			// bp chart

			// Collect data for the multiple series chart
			String[] titles = new String[] {
					(String) activity.getResources().getText(
							R.string.funview_text_sys),
					(String) activity.getResources().getText(
							R.string.funview_text_dia),
					(String) activity.getResources().getText(
							R.string.funview_text_pulse) };
			List<Date[]> dates = new ArrayList<Date[]>();
			List<double[]> values = new ArrayList<double[]>();
			int length = titles.length;

			// Elements 0 and 1 become the lower and upper bounds of an SQL between on DATE_DATA,
			// which includes both ends.
			String[] sDatePeriod = Global.getDatePeriod(iDatePeroidType);

			// Get values from DB
			getIntent().setData(
					Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
			Uri uri_data = getIntent().getData();
			String[] FROM = { "OID", "DATE_DATA",
					"TIME_DATA", "DIASTOLIC",
					"SYSTOLIC", "PULSE", "STATUS",
					"INPUT_SOURCE", "UNIT", "MEMO", "DIASTOLIC_KPA", "SYSTOLIC_KPA" };
			String sSqlCondition = "DATE_DATA" + " between '"
					+ sDatePeriod[0] + "' and '" + sDatePeriod[1] + "'";
			// Rows come sorted by date ascending, so the first and last dates later bound the
			// chart's x axis.
			Cursor c = managedQuery(uri_data, FROM, sSqlCondition, null,
					"DATE_DATA" + " asc ");

			c.moveToFirst();
			if (c.getCount() != 0) {
				// Only the length of list is used: one slot per returned row.
				CharSequence[] list = new CharSequence[c.getCount()];
				// One date array and one value array per title, so series 0, 1 and 2 line up with
				// systolic, diastolic and pulse.
				for (int i = 0; i < length; i++) {
					dates.add(new Date[list.length]);
					values.add(new double[list.length]);

				}
				// Each row fills slot i of every series, and all three series share the timestamp
				// built from DATE_DATA and TIME_DATA. The cursor moves once per pass, so slot i
				// holds row i.
				for (int i = 0; i < list.length; i++) {
					dates.get(0)[i] = Global.converToDate(
							c.getString(1),
							c.getString(2));
					dates.get(1)[i] = Global.converToDate(
							c.getString(1),
							c.getString(2));
					dates.get(2)[i] = Global.converToDate(
							c.getString(1),
							c.getString(2));
					
					// Column indexes follow FROM: 4 is SYSTOLIC, 3 DIASTOLIC, 11 SYSTOLIC_KPA, 10
					// DIASTOLIC_KPA and 5 PULSE. The BP unit is read from InfoValue again on each
					// row.
					if( InfoValue.getBPUnit(activity) ==2 ){
						// Rounds kPa to one decimal, e.g. 16.2666 formats as "16.3" and parses
						// back to 16.3; Locale.US keeps a dot separator so parseDouble accepts the
						// text.
						NumberFormat formatter = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US)); 
						values.get(0)[i] = Double.parseDouble(formatter.format(c.getDouble(11)));
						values.get(1)[i] = Double.parseDouble(formatter.format(c.getDouble(10)));
					}else{
						values.get(0)[i] = c.getDouble(4);
						values.get(1)[i]= c.getDouble(3);
					}
					
					values.get(2)[i] = c.getDouble(5);
					c.moveToNext();
				}

				// The cursor is closed by hand once read, so it is first removed from the
				// activity's management.
				stopManagingCursor(c);
				c.close();

				int[] colors = new int[] { Color.GREEN, Color.YELLOW,
						0xFFF218B4 };
				PointStyle[] styles = new PointStyle[] { PointStyle.DIAMOND,
						PointStyle.TRIANGLE, PointStyle.SQUARE };

				XYChart aChart = new XYChart();
				aChart.setData(titles, dates, values);
				// The y axis spans 0 to 220 in either unit; only the chart title changes with the
				// kPa setting.
				if (InfoValue.getBPUnit(activity)==2){
					aChart.setChartSetting(
							(String) activity.getResources().getText(R.string.funviewchart_text_bp_chart_kpa),
							(String) activity.getResources().getText(R.string.funviewchart_text_date),
							(String) activity.getResources().getText(R.string.funviewchart_text_value),
							dates.get(0)[0],
							dates.get(0)[list.length - 1], 0, 220);
				}else{
					aChart.setChartSetting(
							(String) activity.getResources().getText(R.string.funviewchart_text_bp_chart),
							(String) activity.getResources().getText(R.string.funviewchart_text_date),
							(String) activity.getResources().getText(R.string.funviewchart_text_value),
							dates.get(0)[0],
							dates.get(0)[list.length - 1], 0, 220);
				}
				// Point values are hidden on the BP chart but shown on the weight chart.
				aChart.setDisplayChartValue(false);
				Intent intent = aChart.execute(this, colors, styles);
				startActivity(intent);
			}else{
				Toast.makeText(this, "No Data", Toast.LENGTH_LONG).show();
			}

		} else if (spinner.getSelectedItemPosition() == 1) {
			// WT and BMI chart
			String[] titles = new String[] {
					(String) activity.getResources().getText(
							R.string.funview_text_weight),
					(String) activity.getResources().getText(
							R.string.funview_text_bmi) };
			List<Date[]> dates = new ArrayList<Date[]>();
			List<double[]> values = new ArrayList<double[]>();
			int length = titles.length;

			String[] sDatePeriod = Global.getDatePeriod(iDatePeroidType);
			// Read before the intent is pointed at the weight provider below, because getInfoValue
			// sets the intent data to the info provider. Index 6 is WEIGHT_UNIT, 13 NORMAIL_HEIGHT
			// and 14 HEIGHT_UNIT.
			String[] s=  InfoValue.getInfoValue(activity);
			// Get values from DB
			getIntent().setData(
					Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
			Uri uri_data = getIntent().getData();
			String[] FROM = { "OID", "DATE_DATA",
					"TIME_DATA", "WEIGHT_KG",
					"WEIGHT_LBS", "STATUS",
					"INPUT_SOURCE", "MEMO" };
			String sSqlCondition = "DATE_DATA" + " between '"
					+ sDatePeriod[0] + "' and '" + sDatePeriod[1] + "'";
			Cursor c = managedQuery(uri_data, FROM, sSqlCondition, null,
					"DATE_DATA" + " asc ");

			c.moveToFirst();
			if (c.getCount() != 0) {
				CharSequence[] list = new CharSequence[c.getCount()];
				for (int i = 0; i < length; i++) {
					dates.add(new Date[list.length]);
					values.add(new double[list.length]);
				}
				for (int i = 0; i < list.length; i++) {
					dates.get(0)[i] = Global.converToDate(
							c.getString(1),
							c.getString(2));
					dates.get(1)[i] = Global.converToDate(
							c.getString(1),
							c.getString(2));

					// WEIGHT_UNIT "1" plots WEIGHT_KG (column 3) and "2" plots WEIGHT_LBS (column
					// 4); any other value leaves the slot at its default 0.0.
					if (s[6]!=null&&s[6].equals("1")){
						values.get(0)[i] = c.getDouble(3);
					}else if (s[6]!=null&&s[6].equals("2")){
						values.get(0)[i] = c.getDouble(4);
					}
					// BMI always uses the kg column with the stored height and height unit; "-"
					// plots as 0, otherwise the value is truncated, e.g. "23.7" plots as 23.
					String sBMI=Global.getBMI(c.getFloat(3),s[13],s[14]);
					if (sBMI.equals("-")){
						values.get(1)[i] = 0;
					}else{
						values.get(1)[i] = (int)Float.parseFloat(sBMI);
					}
					c.moveToNext();
				}

				stopManagingCursor(c);
				c.close();

				int[] colors = new int[] { Color.YELLOW, Color.GREEN};
				PointStyle[] styles = new PointStyle[] { PointStyle.DIAMOND, PointStyle.SQUARE };

				XYChart aChart = new XYChart();
				aChart.setData(titles, dates, values);
				// The y axis tops out at 150 for kg and 330 for lbs.
				if (s[6]!=null&&s[6].equals("1")){
					aChart.setChartSetting((String) activity.getResources()
									.getText(R.string.funviewchart_text_wt_kg),
							(String) activity.getResources().getText(R.string.funviewchart_text_date),
							(String) activity.getResources().getText(R.string.funviewchart_text_value),
							dates.get(0)[0],
							dates.get(0)[list.length - 1], 0, 150);
				}else if (s[6]!=null&&s[6].equals("2")){
					aChart.setChartSetting((String) activity.getResources()
									.getText(R.string.funviewchart_text_wt_lbs),
							(String) activity.getResources().getText(R.string.funviewchart_text_date),
							(String) activity.getResources().getText(R.string.funviewchart_text_value),
							dates.get(0)[0],
							dates.get(0)[list.length - 1], 0, 330);
				}
				aChart.setDisplayChartValue(true);
				Intent intent = aChart.execute(this, colors, styles);
				startActivity(intent);
			}else{
				Toast.makeText(this, "No Data", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Records the chart type position; a cleared selection changes nothing.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			iDataType = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	/**
	 * Maps the period position to a day count and saves the position so the next onCreate can
	 * restore it.
	 */
	public class DatePeroidItemSelectedListener implements OnItemSelectedListener {
		/**
		 * Initialized when the listener is constructed, so activity must already be set by then.
		 */
		final SharedPreferences  preferences = activity.getSharedPreferences("chart_selection", Context.MODE_PRIVATE);
		
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// commit writes the position synchronously before iDatePeroidType changes; positions
			// outside 0 to 4 change neither.
			if (position == 4){
				preferences.edit().putInt("chart_selection", 4).commit();
				iDatePeroidType = 90;
			}else if (position == 3){
				preferences.edit().putInt("chart_selection", 3).commit();
				iDatePeroidType = 60;
			}
			else if (position == 2){
				preferences.edit().putInt("chart_selection", 2).commit();
				iDatePeroidType = 30;
			}
			else if (position == 1){
				preferences.edit().putInt("chart_selection", 1).commit();
				iDatePeroidType = 1;
			}
			else if (position == 0){
				preferences.edit().putInt("chart_selection", 0).commit();
				iDatePeroidType = 0;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
