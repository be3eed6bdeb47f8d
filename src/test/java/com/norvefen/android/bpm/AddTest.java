/*
 * Robolectric tests of the reading-entry screens. Each test accepts the licence, drives FunAdd or
 * FunAdd2 through its fields and buttons, and then checks toasts, dialogs, started activities and
 * the newest stored row. Helpers such as add, reading, setting, field and latestDialog come from
 * Support. The tests cover conversion between mmHg and kPa, input checks, the count of readings
 * above target, and the weight and memo paths.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTest {
	/**
	 * Sorted by date and then time, descending, so the first row is the latest; row[0] is null
	 * when the table is empty, which badEntriesAreRefused relies on.
	 */
	private static String[] last(FunAdd add) {
		return BPMValue.getValue(add, null, "DATE_DATA desc,TIME_DATA desc");
	}

	/** Leaves one high reading, five minutes old. */
	private static void highReadingFiveMinutesAgo() {
		// All readings are cleared first, so the one stored here is the latest, at five minutes
		// old.
		resolver().delete(BPM, null, null);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -5);
		reading(new SimpleDateFormat("yyyyMMdd").format(c.getTime()), new SimpleDateFormat("HH:mm").format(c.getTime()), 150, 95, 80);
	}

	@Test
	public void readingInMmHgStoresBothUnits() {
		acceptEula();
		FunAdd add = add("120", "80", "70");
		assertEquals(text(R.string.dialog_new_data_added), ShadowToast.getTextOfLatestToast());
		String[] row = last(add);
		assertEquals(Global.getCurrentDate(), row[1]);
		assertEquals("120", row[4]);
		assertEquals("80", row[3]);
		// Both units are stored: 120 mmHg is 16 kPa (120 / 7.5) and 80 mmHg is about 10.7 kPa (80
		// / 7.5 = 10.67), so row[4] and row[3] hold mmHg and row[11] and row[10] hold kPa.
		assertEquals("16", row[11]);
		assertEquals("10.7", row[10]);
		assertTrue(add.isFinishing());
	}

	@Test
	public void readingInKpaStoresBothUnits() {
		acceptEula();
		// BPM_UNIT "2" switches entry to kPa; entering 16 and 10.7 must still store the same
		// 120/80 in mmHg.
		setting("BPM_UNIT", "2");
		FunAdd add = add("16", "10.7", "70");
		assertEquals("kPa", ((TextView) add.findViewById(R.id.fun_add_units_2)).getText().toString());
		String[] row = last(add);
		assertEquals("120", row[4]);
		assertEquals("80", row[3]);
		assertEquals("16", row[11]);
		assertEquals("10.7", row[10]);
	}

	@Test
	public void badEntriesAreRefused() {
		acceptEula();
		FunAdd add = Robolectric.buildActivity(FunAdd.class).setup().get();
		field(add, R.id.fun_add_value_2).requestFocus();
		field(add, R.id.fun_add_value_2).setText("300");
		// Moving focus away runs the range check on value_2; 300 is refused, and the field is
		// empty once the dialog is dismissed.
		field(add, R.id.fun_add_value_1).requestFocus();
		assertEquals(text(R.string.dialog_systolic_not_reasonable), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", field(add, R.id.fun_add_value_2).getText().toString());

		field(add, R.id.fun_add_value_1).setText("80");
		field(add, R.id.fun_add_heart_rates_value).setText("70");
		// Systolic is still empty after the refusal, so saving asks for data.
		add.findViewById(R.id.fun_add_save_button).performClick();
		assertEquals(text(R.string.dialog_please_input_data), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

		field(add, R.id.fun_add_value_2).setText("80");
		field(add, R.id.fun_add_value_1).setText("90");
		add.findViewById(R.id.fun_add_save_button).performClick();
		// Diastolic 90 above systolic 80 is refused and nothing is stored, so last finds no row.
		assertEquals(text(R.string.dialog_dia_higher_than_sys), message(latestDialog()));
		assertNull(last(add)[0]);
	}

	@Test
	public void exceedCountFlow() {
		ConfirmEULA eula = acceptEula();
		// first reading above the targets (120/80): take a rest
		FunAdd add = add("150", "95", "80");
		assertEquals(text(R.string.dialog_higher_than_target_take_rest), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());
		assertEquals(1, InfoValue.getExceedCount(eula));
		assertTrue(Global.getNotificationFlag(eula));

		// the reading after the rest is noted as such; still high, the knowledge page opens
		highReadingFiveMinutesAgo();
		add = Robolectric.buildActivity(FunAdd.class).setup().get();
		// With a high reading five minutes old, a new entry screen pre-fills the memo with the
		// rest note.
		assertEquals(text(R.string.default_rest_note), field(add, R.id.fun_add_memo).getText().toString());
		add.finish();
		add = add("150", "95", "80");
		assertEquals(FunKnowledge.class.getName(), startedClass(add));
		assertEquals(2, InfoValue.getExceedCount(eula));

		// the fourth high reading asks to change the profile's targets
		highReadingFiveMinutesAgo();
		// Forcing the count to 3 makes the next high reading the fourth; the count then resets to
		// 0, and the dialog leads to the record screen with the "target" extra.
		InfoValue.setExceedCount(eula, 3);
		add = add("150", "95", "80");
		assertEquals(text(R.string.dialog_higher_than_target_change_profile), message(latestDialog()));
		assertEquals(0, InfoValue.getExceedCount(eula));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent profile = shadowOf((android.app.Activity) add).getNextStartedActivity();
		assertEquals(FunViewRecord.class.getName(), profile.getComponent().getClassName());
		assertEquals("target", profile.getStringExtra("TEXT"));
	}

	@Test
	public void memoTab() {
		acceptEula();
		FunAdd add = Robolectric.buildActivity(FunAdd.class).setup().get();
		add.findViewById(R.id.fun_add_note_button).performClick();
		// The note button switches to tab 1; its save button returns to tab 0 and keeps the memo
		// for the next saved reading, where it lands in row[9].
		assertEquals(1, add.getTabHost().getCurrentTab());
		field(add, R.id.fun_add_memo).setText("after a walk");
		add.findViewById(R.id.fun_add_save_button2).performClick();
		assertEquals(0, add.getTabHost().getCurrentTab());
		field(add, R.id.fun_add_value_2).setText("118");
		field(add, R.id.fun_add_value_1).setText("76");
		field(add, R.id.fun_add_heart_rates_value).setText("64");
		add.findViewById(R.id.fun_add_save_button).performClick();
		assertEquals("after a walk", last(add)[9]);
	}

	@Test
	public void weightInLbsWithMemo() {
		acceptEula();
		setting("WEIGHT_UNIT", "2");
		FunAdd add = Robolectric.buildActivity(FunAdd.class).setup().get();
		((Spinner) add.findViewById(R.id.fun_add_type_spinner)).setSelection(1);
		idle();
		Intent toWeight = shadowOf((android.app.Activity) add).getNextStartedActivity();
		assertEquals(FunAdd2.class.getName(), toWeight.getComponent().getClassName());
		FunAdd2 add2 = Robolectric.buildActivity(FunAdd2.class, toWeight).setup().get();
		idle();
		assertEquals(text(R.string.fun_add_lbs), ((TextView) add2.findViewById(R.id.fun_add_units_2)).getText().toString());
		add2.findViewById(R.id.fun_add_save_button).performClick();
		assertEquals(text(R.string.dialog_please_input_data), message(latestDialog()));
		// An empty weight is refused and the screen stays open.
		assertFalse(add2.isFinishing());
		field(add2, R.id.fun_add_value_2).setText("154");
		field(add2, R.id.fun_add_memo).setText("evening");
		add2.findViewById(R.id.fun_add_save_button).performClick();
		String[] row = WeightValue.getLastValue(add2);
		// 154 lb is stored as 69.92 kg (154 × 0.454 = 69.916, rounded) next to the raw 154, with
		// the memo in row[7].
		assertEquals("69.92", row[3]);
		assertEquals("154", row[4]);
		assertEquals("evening", row[7]);
	}
}
