/*
 * Shared helpers for the Robolectric tests: accepting the agreement, filling in screens and
 * pressing their buttons, reading dialogs and started Intents, and writing rows straight into the
 * app's content providers. Writes go through the application's ContentResolver to the three
 * provider URIs, so data is in place before the screen under test is built. click and add run the
 * main looper after acting, so the work the app posts has finished before the caller checks
 * results.
 */
package com.norvefen.android.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Helpers of the tests: the agreement, the provider's tables and the dialogs. */
class Support {
	/**
	 * Authorities of the app's providers for readings, weights and settings; reading, weight and
	 * setting write through them.
	 */
	static final Uri BPM = Uri.parse("content://com.norvefen.android.bpm.db.dbprovider");
	static final Uri WEIGHT = Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider");
	static final Uri INFO = Uri.parse("content://com.norvefen.android.bpm.db.infodbprovider");

	/** Every test starts behind the agreement: the launcher shows it and the user accepts. */
	static ConfirmEULA acceptEula() {
		// the splash timers are not run unless a test runs them
		ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
		// Must be the first launch in a test: the agreement dialog has to appear, and accepting it
		// must start main.
		ConfirmEULA eula = Robolectric.buildActivity(ConfirmEULA.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// This consumes the Intent to main, so a caller's next startedClass sees only later
		// starts.
		assertEquals(main.class.getName(), startedClass(eula));
		return eula;
	}

	/** Types a blood-pressure reading into FunAdd and saves it. */
	static FunAdd add(String sys, String dia, String pulse) {
		FunAdd add = Robolectric.buildActivity(FunAdd.class).setup().get();
		// Systolic goes into fun_add_value_2 and diastolic into fun_add_value_1.
		field(add, R.id.fun_add_value_2).setText(sys);
		field(add, R.id.fun_add_value_1).setText(dia);
		field(add, R.id.fun_add_heart_rates_value).setText(pulse);
		add.findViewById(R.id.fun_add_save_button).performClick();
		// Runs the work the save posts before the activity is returned.
		idle();
		return add;
	}

	static android.widget.EditText field(Activity activity, int id) {
		return (android.widget.EditText) activity.findViewById(id);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the button's handler and whatever it posts finish before the caller checks
		// state.
		idle();
	}

	static AlertDialog latestDialog() {
		// Null when no dialog has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A device requeries the cursors that a screen manages when the user comes back to it. */
	static void assertManagedCursorsOpen(Activity activity) {
		// Fails at the first closed cursor; an activity with no managed cursors passes.
		for (android.database.Cursor c : shadowOf(activity).getManagedCursors()) {
			assertFalse(c.isClosed());
		}
	}

	static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String startedClass(Activity activity) {
		// getNextStartedActivity takes the Intent off the queue, so each call returns the next
		// started screen, or null once none is left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void reading(String date, String time, int sys, int dia, int pulse) {
		ContentValues values = new ContentValues();
		values.put("DATE_DATA", date);
		values.put("TIME_DATA", time);
		values.put("SYSTOLIC", sys);
		values.put("DIASTOLIC", dia);
		values.put("PULSE", pulse);
		// kPa values are mmHg / 7.5 to one decimal: 120 gives round(160) / 10 = 16.0, and 85 gives
		// round(113.3) / 10 = 11.3.
		values.put("SYSTOLIC_KPA", Math.round(sys / 0.75) / 10.0);
		values.put("DIASTOLIC_KPA", Math.round(dia / 0.75) / 10.0);
		values.put("MEMO", " ");
		resolver().insert(BPM, values);
	}

	static void weight(String date, String time, double kg) {
		ContentValues values = new ContentValues();
		values.put("DATE_DATA", date);
		values.put("TIME_DATA", time);
		values.put("WEIGHT_KG", kg);
		// Pounds to two decimals: 70 kg / 0.454 = 154.185..., which times 100 rounds to 15419,
		// giving 154.19.
		values.put("WEIGHT_LBS", Math.round(kg / 0.454 * 100) / 100.0);
		values.put("MEMO", " ");
		resolver().insert(WEIGHT, values);
	}

	static void setting(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// The where clause 1=1 matches every row, so every settings row takes the value.
		resolver().update(INFO, values, "1=1", null);
	}

	/** yyyyMMdd of today minus the given days. */
	static String daysAgo(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Calendar.add rolls back across month and year ends; both the Calendar and the format use
		// the default time zone.
		c.add(java.util.Calendar.DAY_OF_MONTH, -days);
		return new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}
}
