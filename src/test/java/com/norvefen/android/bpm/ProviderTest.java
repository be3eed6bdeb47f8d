/*
 * Checks the stored-value helpers: blood pressure averages over periods "1" to "3", the dashes
 * given when there are no readings, the exceed count kept in settings, and a weight saved from
 * FunAdd2.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	@Test
	public void averagesOfStoredReadings() {
		acceptEula();
		reading(daysAgo(3), "07:00", 130, 90, 80);
		reading(daysAgo(40), "07:00", 150, 100, 90);
		FunAdd add = add("120", "80", "70");
		// Arrays read diastolic, systolic, pulse. "1" takes today's entry alone; "2" adds the
		// 3-day-old one, (80+90)/2 = 85 and (120+130)/2 = 125; "3" adds the 40-day-old one,
		// (120+130+150)/3 = 133.3 → "133".
		assertArrayEquals(new String[] { "80", "120", "70" }, BPMValue.getAverage(add, "1"));
		assertArrayEquals(new String[] { "85", "125", "75" }, BPMValue.getAverage(add, "2"));
		assertArrayEquals(new String[] { "90", "133", "80" }, BPMValue.getAverage(add, "3"));
		// kPa averages convert only the pressures, 80 → 10.7 and 120 → 16; pulse stays 70.
		assertArrayEquals(new String[] { "10.7", "16", "70" }, BPMValue.getKPAAverage(add, "1"));
	}

	@Test
	public void noReadingsGiveDashes() {
		ConfirmEULA activity = acceptEula();
		for (String type : new String[] { "1", "2", "3" }) {
			assertArrayEquals(new String[] { "-", "-", "-" }, BPMValue.getAverage(activity, type));
			assertArrayEquals(new String[] { "-", "-", "-" }, BPMValue.getKPAAverage(activity, type));
		}
	}

	@Test
	public void exceedCountIsKeptInTheSettings() {
		ConfirmEULA activity = acceptEula();
		InfoValue.setExceedCount(activity, 3);
		assertEquals(3, InfoValue.getExceedCount(activity));
	}

	@Test
	public void weightStoredByFunAdd2() {
		acceptEula();
		FunAdd2 add = Robolectric.buildActivity(FunAdd2.class).setup().get();
		((EditText) add.findViewById(R.id.fun_add_value_2)).setText("70");
		add.findViewById(R.id.fun_add_save_button).performClick();
		String[] last = WeightValue.getLastValue(add);
		assertEquals(Global.getCurrentDate(), last[1]);
		assertEquals("70", last[3]);
		assertEquals("154.19", last[4]);
	}
}
