/*
 * Checks the health knowledge page and the exported reports built from stored readings and weight.
 * The knowledge page's HTML is taken from the WebView's last loaded data. The report writes an
 * HTML file to external storage and starts a share chooser for it, and it can also write a CSV
 * file.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Test
	public void knowledgePageShowsTheLatestValues() {
		acceptEula();
		setting("NORMAIL_HEIGHT", "175");
		reading(daysAgo(1), "08:00", 118, 76, 60);
		reading(daysAgo(0), "08:00", 150, 95, 80);
		weight(daysAgo(0), "07:00", 70);
		FunKnowledge page = Robolectric.buildActivity(FunKnowledge.class).setup().get();
		String html = shadowOf((WebView) page.findViewById(R.id.webkitWebView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains(text(R.string.funview_text_bmi)));
		// The latest reading, 150 rather than yesterday's 118, is shown in a coloured cell.
		assertTrue(html.contains("BGCOLOR=#e22d2d><font color=white>150</font>"));
		// Pulse 80, then the weight and its BMI: 70 / 1.75² = 22.86 → 22.9.
		assertTrue(html.contains("<td>80</td><td>70 KG</td><td>22.9</td>"));
		assertManagedCursorsOpen(page);
	}

	@Test
	public void htmlReportIsWrittenAndShared() throws Exception {
		acceptEula();
		// External storage is marked mounted before the report runs, since the test reads the
		// files back from it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setting("NAME", "Ann");
		setting("BIRTH", "19800517");
		setting("NORMAIL_HEIGHT", "175");
		reading(daysAgo(1), "08:00", 131, 86, 72);
		weight(daysAgo(1), "07:00", 70);
		reading(daysAgo(10), "08:00", 160, 100, 90);
		FunReport report = Robolectric.buildActivity(FunReport.class).setup().get();
		report.findViewById(R.id.fun_export_report_ok_button).performClick();
		String html = new String(Files.readAllBytes(new File(Global.getHTMLReportPath()).toPath()), "UTF-8");
		assertTrue(html.contains("Ann"));
		assertTrue(html.contains("<td align='right'>131</td><td align='right'>86</td><td align='right'>72</td>"));
		assertTrue(html.contains("<td align='right'>70</td><td>22.9</td><td align='center'>" + text(R.string.funview_text_normalweight)));
		// The 10-day-old reading lies outside the report's period, so its 160 never appears.
		assertFalse(html.contains(">160<"));
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(Global.getHTMLReportPath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertManagedCursorsOpen(report);

		// Called directly with 0; each CSV line reads "yyyyMMdd HH:mm,systolic,diastolic,pulse".
		report.createCSV(report, 0);
		String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DailyChek/bp_csv.txt").toPath()), "UTF-8");
		assertTrue(csv.contains(daysAgo(1) + " 08:00,131,86,72"));
		assertFalse(csv.contains(",160,"));
	}
}
