/*
 * Checks rules kept across the app: one reading a minute, the day bounds of date periods, BMI from
 * centimetres or inches, age from a yyyyMMdd birthday, and the profile prompt shown only once.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void oneReadingAMinute() {
		acceptEula();
		Calendar minuteAgo = Calendar.getInstance();
		minuteAgo.add(Calendar.MINUTE, -1);
		reading(new SimpleDateFormat("yyyyMMdd").format(minuteAgo.getTime()),
				new SimpleDateFormat("HH:mm").format(minuteAgo.getTime()), 118, 78, 66);
		FunAdd first = add("120", "80", "70");
		assertEquals(2, BPMValue.getAllValue(first, null).size());
		add("125", "85", "75");
		assertEquals(text(R.string.double_key_in), message(latestDialog()));
		// A reading one minute old doesn't block a new one, but a second entry in the same minute
		// is refused with a dialog and nothing is added.
		assertEquals(2, BPMValue.getAllValue(first, null).size());
	}

	@Test
	public void sevenDayPeriodBounds() {
		ConfirmEULA activity = acceptEula();
		// Period 0 spans seven days counting today, period 1 fourteen, and 90 spans 90 days.
		assertArrayEquals(new String[] { daysAgo(6), daysAgo(0) }, Global.getDatePeriod(0));
		assertArrayEquals(new String[] { daysAgo(13), daysAgo(0) }, Global.getDatePeriod(1));
		assertArrayEquals(new String[] { daysAgo(89), daysAgo(0) }, Global.getDatePeriod(90));
		reading(daysAgo(6), "09:00", 100, 60, 60);
		reading(daysAgo(7), "09:00", 200, 100, 100);
		// The seven-day average takes the day-6 reading and leaves out day 7, so it is 100, not
		// 150.
		assertEquals("100", BPMValue.getAverage(activity, "2")[1]);
	}

	@Test
	public void bmi() {
		assertEquals("22.9", Global.getBMI(70f, "175", "1"));
		// Unit "2" takes inches: 69 in = 1.7526 m, and 70 / 1.7526² = 22.79 → 22.8.
		assertEquals("22.8", Global.getBMI(70f, "69", "2"));
		assertEquals("-", Global.getBMI(70f, "0", "1"));
		assertEquals("-", Global.getBMI(70f, null, "1"));
		assertEquals("-", Global.getBMI(70f, "", "1"));
	}

	@Test
	public void ageCountsFromTheBirthday() {
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -30);
		assertEquals(30, Global.age(new SimpleDateFormat("yyyyMMdd").format(birthday.getTime())));
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		// A birthday one day later hasn't come yet this year, so the age is one less.
		assertEquals(29, Global.age(new SimpleDateFormat("yyyyMMdd").format(birthday.getTime())));
	}

	@Test
	public void profilePromptOnTheFirstMenuOnly() {
		acceptEula();
		Robolectric.buildActivity(menu2.class, new Intent()).setup();
		AlertDialog prompt = latestDialog();
		assertEquals(text(R.string.dialog_setup_profile), message(prompt));
		assertFalse(Global.isFirstTime(Robolectric.buildActivity(menu2.class, new Intent()).setup().get()));
		// The second menu2 shows no new dialog, because the first-time flag is already cleared.
		assertSame(prompt, latestDialog());
	}
}
