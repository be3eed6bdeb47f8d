/*
 * Exercises the profile screen and reads results back through InfoValue's settings array and a
 * reopened screen. Each spinner change is followed by idle() so its listener runs before the next
 * step. Tests cover saving and reloading name, gender, birth date, targets and height in
 * centimetres or feet and inches, the checks on height and target pressures, and the kPa unit
 * under a Chinese locale.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private static FunViewRecord profile() {
		FunViewRecord screen = Robolectric.buildActivity(FunViewRecord.class).setup().get();
		idle();
		return screen;
	}

	private static void select(FunViewRecord screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		idle();
	}

	@Test
	public void profileIsSavedAndReadBack() {
		ConfirmEULA eula = acceptEula();
		FunViewRecord screen = profile();
		field(screen, R.id.fun_view_data_record_name).setText("Ann");
		select(screen, R.id.fun_view_data_record_gender, 1);
		field(screen, R.id.EditText02).setText("130");
		field(screen, R.id.EditText03).setText("85");
		screen.findViewById(R.id.fun_view_data_record_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is stored as 05 and shown as /05/.
		picker.updateDate(1980, 4, 17);
		click(picker, DatePickerDialog.BUTTON_POSITIVE);
		field(screen, R.id.fun_view_data_record_height_2_inch).requestFocus();
		field(screen, R.id.fun_view_data_record_height_2_inch).setText("170");
		screen.findViewById(R.id.Button01).performClick();
		assertTrue(screen.isFinishing());
		String[] s = InfoValue.getInfoValue(eula);
		assertEquals("Ann", s[10]);
		// Gender spinner position 1 is stored as "2".
		assertEquals("2", s[11]);
		assertEquals("19800517", s[12]);
		assertEquals("130", s[2]);
		assertEquals("85", s[3]);
		// A centimetre height is kept as a float string, "170.0", with unit "1" at index 6.
		assertEquals("170.0", s[13]);
		assertEquals("1", s[6]);
		assertTrue(Global.isHeightInfoInputted(eula));

		screen = profile();
		assertEquals("Ann", field(screen, R.id.fun_view_data_record_name).getText().toString());
		assertEquals(1, ((Spinner) screen.findViewById(R.id.fun_view_data_record_gender)).getSelectedItemPosition());
		assertEquals("1980/05/17", ((TextView) screen.findViewById(R.id.fun_view_data_record_birth)).getText().toString());
		assertEquals("170.0", field(screen, R.id.fun_view_data_record_height_2_inch).getText().toString());

		select(screen, R.id.fun_view_record_spinner, 1);
		field(screen, R.id.fun_view_data_record_height_2_feet).setText("5");
		field(screen, R.id.fun_view_data_record_height_2_inch).requestFocus();
		field(screen, R.id.fun_view_data_record_height_2_inch).setText("7");
		screen.findViewById(R.id.Button01).performClick();
		s = InfoValue.getInfoValue(eula);
		assertEquals("2", s[6]);
		// 5 ft 7 in = 67 in × 2.54 = 170.18 cm, stored as "170" with unit "2"; feet and inches are
		// kept at indexes 17 and 18.
		assertEquals("170", s[13]);
		assertEquals("5", s[17]);
		assertEquals("7", s[18]);
		screen = profile();
		assertEquals("5", field(screen, R.id.fun_view_data_record_height_2_feet).getText().toString());
		assertEquals("7", field(screen, R.id.fun_view_data_record_height_2_inch).getText().toString());
	}

	@Test
	public void emptyHeightIsAskedFor() {
		acceptEula();
		FunViewRecord screen = profile();
		field(screen, R.id.fun_view_data_record_height_2_inch).requestFocus();
		field(screen, R.id.fun_view_data_record_height_2_inch).setText("");
		screen.findViewById(R.id.Button01).performClick();
		// An empty height is answered with a dialog, and the screen stays open.
		assertEquals(text(R.string.funviewrecord_text_no_high_no_bmi), message(latestDialog()));
		assertFalse(screen.isFinishing());

		select(screen, R.id.fun_view_record_spinner, 1);
		EditText feet = field(screen, R.id.fun_view_data_record_height_2_feet);
		EditText inch = field(screen, R.id.fun_view_data_record_height_2_inch);
		feet.requestFocus();
		feet.setText("5");
		inch.setText("");
		inch.requestFocus();
		inch.setText("7");
		// Emptying feet after inches are set, then moving focus back, must not close the screen.
		feet.setText("");
		feet.requestFocus();
		assertFalse(screen.isFinishing());
	}

	@Test
	public void targetChecks() {
		ConfirmEULA eula = acceptEula();
		FunViewRecord screen = profile();
		field(screen, R.id.EditText02).setText("80");
		field(screen, R.id.EditText03).setText("90");
		screen.findViewById(R.id.Button01).performClick();
		// A diastolic target above the systolic one is caught on save.
		assertEquals(text(R.string.funviewrecord_text_dia_cannot_higher_than_sys), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

		field(screen, R.id.EditText02).requestFocus();
		field(screen, R.id.EditText02).setText("170");
		field(screen, R.id.EditText03).requestFocus();
		// The unreasonable-systolic check fires when focus leaves the field, before any save.
		assertEquals(text(R.string.funviewrecord_text_sys_not_reasonable), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Dismissing that dialog saves nothing: the stored target is still 120.
		assertEquals("120", InfoValue.getInfoValue(eula)[2]);

		field(screen, R.id.EditText03).setText("85");
		field(screen, R.id.EditText02).requestFocus();
		field(screen, R.id.EditText02).setText("150");
		screen.findViewById(R.id.Button01).performClick();
		assertEquals(text(R.string.funviewrecord_text_sys_much_higher), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// The much-higher warning only warns: after OK, 150 is saved.
		assertEquals("150", InfoValue.getInfoValue(eula)[2]);
	}

	@Test
	public void kpaUnitInChina() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			ConfirmEULA eula = acceptEula();
			FunViewRecord screen = profile();
			select(screen, R.id.fun_view_data_record_bp_unit, 1);
			// Switching the unit converts the shown target, so 120 mmHg appears as "16" kPa.
			assertEquals("16", field(screen, R.id.EditText02).getText().toString());
			assertEquals("kPa  ", ((TextView) screen.findViewById(R.id.textview_bp_unit1)).getText().toString());
			field(screen, R.id.EditText02).setText("17");
			field(screen, R.id.fun_view_data_record_height_2_inch).setText("170");
			screen.findViewById(R.id.Button01).performClick();
			String[] s = InfoValue.getInfoValue(eula);
			assertEquals("2", s[20]);
			assertEquals("17", s[21]);
			// Index 20 holds the unit and 21 the kPa value, while index 2 stays in mmHg: 17 kPa ≈
			// 127.5 mmHg, stored as 127.
			assertEquals("127", s[2]);
		} finally {
			Locale.setDefault(before);
		}
	}
}
