/*
 * Checks the app's database against older and current schemas: a version 8 database built by hand
 * must be upgraded when BPMValue and InfoValue read it, and running the helper's upgrade step from
 * 9 to 10 again must still leave the info row readable. A third test captures what
 * HexToInteger.main prints and checks its hex-to-text conversion.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galvevo.android.tools.HexToInteger;
import com.norvefen.android.bpm.db.DbHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Test
	public void version8DatabaseIsUpgraded() {
		ConfirmEULA eula = acceptEula();
		// The file is created at the app's database path as HLMT, with the three tables and
		// version 8 set by hand, before any app code opens it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(eula.getDatabasePath("HLMT"), null);
		db.execSQL("CREATE TABLE DATA_FILE (OID INTEGER primary key autoincrement, DATE_DATA TEXT, TIME_DATA TEXT, DIASTOLIC REAL, SYSTOLIC REAL, PULSE REAL, STATUS TEXT, INPUT_SOURCE INTEGER, UNIT INTEGER, MEMO TEXT)");
		db.execSQL("CREATE TABLE WEIGHT_DATA_FILE (OID INTEGER primary key autoincrement, DATE_DATA TEXT, TIME_DATA TEXT, WEIGHT_KG REAL, WEIGHT_LBS REAL, STATUS TEXT, INPUT_SOURCE INTEGER, MEMO TEXT)");
		db.execSQL("CREATE TABLE INFO_DATA_FILE (OID INTEGER primary key autoincrement, SERVER_IP TEXT, NORMAL_SYSTOLIC REAL, NORMAIL_DIASTOLIC REAL, NORMAIL_PULSE REAL, NORMAIL_WEIGHT REAL, WEIGHT_UNIT REAL, ACCOUNT TEXT, NOTIFICATION_FLAG TEXT, SENDMAIL_FLAG TEXT, NAME TEXT, GENDER TEXT, BIRTH TEXT, NORMAIL_HEIGHT TEXT, HEIGHT_UNIT REAL, MEDICATION TEXT, FIRSTTIME_FLAG TEXT, NORMAIL_HEIGHT_FEET TEXT, NORMAIL_HEIGHT_INCH TEXT, EXCEED_NUMBER TEXT)");
		ContentValues info = new ContentValues();
		info.put("NAME", "Ann");
		info.put("WEIGHT_UNIT", 1);
		db.insert("INFO_DATA_FILE", null, info);
		ContentValues values = new ContentValues();
		values.put("DATE_DATA", "20120315");
		values.put("TIME_DATA", "08:30");
		values.put("SYSTOLIC", 120);
		values.put("DIASTOLIC", 85);
		values.put("PULSE", 70);
		db.insert("DATA_FILE", null, values);
		db.setVersion(8);
		db.close();

		// Readings are looked up by date and time joined with a space. The expected 16 and 11.3
		// match the conversion in Support.reading: 120 / 0.75 = 160, rounded and divided by 10,
		// gives 16; 85 / 0.75 = 113.3, rounded to 113, gives 11.3.
		String[] row = BPMValue.getValue(eula, "20120315 08:30");
		assertEquals("120", row[4]);
		assertEquals("16", row[11]);
		assertEquals("11.3", row[10]);
		// The info row inserted at version 8 keeps its name through the upgrade.
		assertEquals("Ann", InfoValue.getInfoValue(eula)[10]);
		assertEquals(1, InfoValue.getBPUnit(eula));
	}

	@Test
	public void currentDatabaseIsUpgradedAgain() {
		ConfirmEULA eula = acceptEula();
		DbHelper helper = new DbHelper(eula);
		// Runs the 9 to 10 step on the database the helper has just opened; the test fails if it
		// throws.
		helper.onUpgrade(helper.getWritableDatabase(), 9, 10);
		assertEquals("120", InfoValue.getInfoValue(eula)[2]);
	}

	@Test
	public void hexToInteger() {
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally even if main throws, so later
		// tests print normally; trim drops the line ending.
		System.setOut(new PrintStream(out, true));
		try {
			HexToInteger.main(new String[0]);
		} finally {
			System.setOut(before);
		}
		assertEquals("83", out.toString().trim());
		assertEquals("Hello", HexToInteger.getHexToString("48656c6c6f"));
	}
}
