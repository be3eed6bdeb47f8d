/*
 * Static helpers that read and update the settings row behind the info content provider. Each call
 * first points the given activity's intent data at that provider's URI, replacing any URI the
 * caller had set there. getInfoValue returns the first row's 23 columns as strings by position,
 * and getBPUnit and getExceedCount parse two of those positions, falling back to 0 when null.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class InfoValue {

	/**
	 * Sets Exceed Count
	 * 
	 * @param iCount
	 *            exceed count
	 */
	public static void setExceedCount(Activity activity, int iCount) {
		activity.getIntent().setData(
				Uri.parse("content://com.norvefen.android.bpm.db.infodbprovider"));
		Uri uri_data = activity.getIntent().getData();
		ContentValues values = new ContentValues();
		values.put("EXCEED_NUMBER", "" + iCount);
		// The condition "1=1" matches every row, so each row's EXCEED_NUMBER gets the count as
		// text, e.g. 3 is stored as "3".
		String where = "1=1";
		activity.getContentResolver().update(uri_data, values, where,
				null);
	}

	/**
	 * Returns BP Unit
	 * 
	 * @param activity
	 * @return the BP unit, 0 if not set
	 */
	public static int getBPUnit(Activity activity) {
		String[] s=getInfoValue(activity);
		int iBPUnit = 0;
		// Index 20 is BPM_UNIT; FunViewChart treats 2 as kPa.
		if( s[20] != null ){
			iBPUnit = Integer.parseInt(s[20]);
		}
		return iBPUnit;
	}
	
	public static int getExceedCount(Activity activity) {
		String[] s=getInfoValue(activity);
		int iExcessNum = 0;
		// Index 19 is EXCEED_NUMBER, the column setExceedCount writes.
		if( s[19] != null ){
			iExcessNum = Integer.parseInt(s[19]);
		}
		return iExcessNum;
	}
	
	/**
	 * Returns info value
	 * 
	 * @param activity
	 * @return the stored info columns, in query order
	 */
	public static String[] getInfoValue(Activity activity) {
		activity.getIntent().setData(
				Uri.parse("content://com.norvefen.android.bpm.db.infodbprovider"));
		Uri uri_data = activity.getIntent().getData();
		// Slot k holds column FROM[k], so callers index the result by this order.
		String sReturn[] = new String[23];
		String[] FROM = { "OID", "SERVER_IP",
				"NORMAL_SYSTOLIC", "NORMAIL_DIASTOLIC",
				"NORMAIL_PULSE", "NORMAIL_WEIGHT",
				"WEIGHT_UNIT", "ACCOUNT",
				"NOTIFICATION_FLAG", "SENDMAIL_FLAG",
				"NAME", "GENDER", "BIRTH",
				"NORMAIL_HEIGHT", "HEIGHT_UNIT",
				"MEDICATION", "FIRSTTIME_FLAG",
				"NORMAIL_HEIGHT_INCH", "NORMAIL_HEIGHT_FEET",
				"EXCEED_NUMBER", "BPM_UNIT", "NORMAL_SYSTOLIC_KPA", "NORMAIL_DIASTOLIC_KPA" };
		Cursor c = activity.managedQuery(uri_data, FROM, null, null, null);
		// Only the first row is read.
		c.moveToFirst();
		sReturn[0] = c.getString(0);
		sReturn[1] = c.getString(1);
		sReturn[2] = c.getString(2);
		sReturn[3] = c.getString(3);
		sReturn[4] = c.getString(4);
		sReturn[5] = c.getString(5);
		sReturn[6] = c.getString(6);
		sReturn[7] = c.getString(7);
		sReturn[8] = c.getString(8);
		sReturn[9] = c.getString(9);
		sReturn[10] = c.getString(10);
		sReturn[11] = c.getString(11);
		sReturn[12] = c.getString(12);
		sReturn[13] = c.getString(13);
		sReturn[14] = c.getString(14);
		sReturn[15] = c.getString(15);
		sReturn[16] = c.getString(16);
		sReturn[17] = c.getString(17);
		sReturn[18] = c.getString(18);
		sReturn[19] = c.getString(19);
		sReturn[20] = c.getString(20);
		sReturn[21] = c.getString(21);
		sReturn[22] = c.getString(22);
		activity.stopManagingCursor(c);
		c.close();
		return sReturn;

	}

}
