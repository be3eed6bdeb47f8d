/*
 * Content provider over a single DbHelper database. It picks the table from the URI authority and
 * passes selection, values and sort order straight to SQLite. Every write notifies observers of
 * the URI, and query registers its cursor on that URI. Cursors opened through the provider are
 * therefore told of changes made through the same URI.
 */
package com.norvefen.android.bpm.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the three tables of DbHelper: dbprovider is DATA_FILE, weightdbprovider
 * WEIGHT_DATA_FILE and infodbprovider INFO_DATA_FILE.
 */
public class DbProvider extends ContentProvider {
	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * Matched by suffix; any authority that ends in neither suffix, including the plain dbprovider
	 * one, maps to DataSchema's table.
	 */
	private String getTable(Uri uri) {
		String sAuthority = uri.getAuthority();
		if (sAuthority.endsWith(".weightdbprovider")) {
			return WeightDataSchema.TABLE_NAME;
		} else if (sAuthority.endsWith(".infodbprovider")) {
			return InfoDataSchema.TABLE_NAME;
		}
		return DataSchema.TABLE_NAME;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = dbHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long lId = dbHelper.getWritableDatabase().insert(getTable(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLite insert returns -1 on failure, which is passed back as null; otherwise the row id
		// is appended, so row 5 gives the URI plus "/5".
		return lId < 0 ? null : Uri.withAppendedPath(uri, "" + lId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int iCount = dbHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return iCount;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int iCount = dbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return iCount;
	}

	@Override
	public String getType(Uri uri) {
		// One directory MIME type per table; no single-row type is offered.
		return "vnd.android.cursor.dir/vnd.norvefen." + getTable(uri);
	}
}
