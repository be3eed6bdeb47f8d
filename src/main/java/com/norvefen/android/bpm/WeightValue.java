package com.norvefen.android.bpm;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads weight records from the weight content provider, using the column order OID, DATE_DATA,
 * TIME_DATA, WEIGHT_KG, WEIGHT_LBS, STATUS, INPUT_SOURCE, MEMO.
 */
public class WeightValue {
	// Methods
	public static String[] getLastValue (Activity activity)
	{
		// uri_data is used for connecting to content provider
		activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
		// The URI is stored on the activity's intent, which replaces any data the intent held
		// before.
		Uri uri_data = activity.getIntent().getData();
		
		// Stays null when the table is empty, so callers must check for null.
		String[] sReturn = null;
		// FROM specifies the columns of the database you are interested in. Only matched columns are returned
		String[] FROM = { "OID", "DATE_DATA", "TIME_DATA", "WEIGHT_KG", "WEIGHT_LBS", "STATUS", "INPUT_SOURCE", "MEMO" };
		
		// c is a Cursor, used to iterate through the results
		@SuppressWarnings("deprecation")
		Cursor c = activity.managedQuery(
				uri_data, 
				FROM, 
				null, 
				null, 
				"DATE_DATA desc,TIME_DATA desc");	
		c.moveToFirst();
		// Take the first result (it should be the last datetime stamp)
		if (c.getCount() > 0)
		{
			// Element indexes follow the FROM column order.
			sReturn = new String[8];
			sReturn[0] = c.getString(0);
			sReturn[1] = c.getString(1);
			sReturn[2] = c.getString(2);
			sReturn[3] = c.getString(3);
			sReturn[4] = c.getString(4);
			sReturn[5] = c.getString(5);
			sReturn[6] = c.getString(6);
			sReturn[7] = c.getString(7);
		}
		
		// Close cursor
		activity.stopManagingCursor(c);
		c.close();
		
		return sReturn;
	}
	
	/**
	 * Returns the first row matching sKey in the given sort order, or null when nothing matches. A
	 * non-null sKey must be at least 14 characters: positions 0-7 give DATE_DATA, 9-13 give
	 * TIME_DATA, and position 8 is skipped. For example, "20120315 08:30" selects DATE_DATA
	 * '20120315' and TIME_DATA '08:30'.
	 */
	public static String[] getValue (Activity activity, String sKey, String order)
	{
		String sSqlCondition = null;
		
		// uri_data is used for connecting to content provider
		activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
		Uri uri_data = activity.getIntent().getData();
		
		String sReturn[] = null;
		// FROM specifies the columns of the database you are interested in. Only matched columns are returned
		String[] FROM = { "OID", "DATE_DATA", "TIME_DATA", "WEIGHT_KG", "WEIGHT_LBS", "STATUS", "INPUT_SOURCE", "MEMO" };
		// A null sKey means no condition, so the first row of the whole table under the given
		// order is returned.
		if (sKey != null)
			sSqlCondition = "DATE_DATA = '" + sKey.substring(0,4) + sKey.substring(4,6) + sKey.substring(6,8) + "' and TIME_DATA='" + sKey.substring(9,14) + "'"; 
				
		// c is a Cursor, used to iterate through the results
		@SuppressWarnings("deprecation")
		Cursor c = activity.managedQuery(
				uri_data, 
				FROM, 
				sSqlCondition, 
				null, 
				order);	
		// Take the first result
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			sReturn = new String[8];
			sReturn[0] = c.getString(0);
			sReturn[1] = c.getString(1);
			sReturn[2] = c.getString(2);
			sReturn[3] = c.getString(3);
			sReturn[4] = c.getString(4);
			sReturn[5] = c.getString(5);
			sReturn[6] = c.getString(6);
			sReturn[7] = c.getString(7);
		}
		
		// Close cursor
		activity.stopManagingCursor(c);
		c.close();
		
		return sReturn;
	}
}
