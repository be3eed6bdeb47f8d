/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper, with three tables:
 * readings keyed by date and time, weight entries, and a single settings row seeded with defaults.
 * Column names come from the schema interfaces, so SQL built elsewhere with those constants
 * matches what is created here. onUpgrade adds and backfills the kPa columns and then reruns
 * onCreate, which is why every statement in onCreate must be safe to repeat.
 */
package com.norvefen.android.bpm.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "HLMT";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 9;
 
    public DbHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    //建立所有table
    @Override
    public void onCreate(SQLiteDatabase db) {
    	String sql;
    	
    	// The UNIQUE pair makes a plain insert fail when another reading already has the same
    	// DATE_DATA and TIME_DATA, so each timestamp holds one row.
    	sql = "CREATE  TABLE  IF NOT EXISTS " + DataSchema.TABLE_NAME + " ( " + 
    			DataSchema.OID + " INTEGER primary key autoincrement ," +
    			DataSchema.DATE_DATA + " TEXT, " +// 日期
    			DataSchema.TIME_DATA + "  TEXT, " + // 時間
    			DataSchema.DIASTOLIC + "  REAL , " +
    			DataSchema.SYSTOLIC + "  REAL , " +
    			DataSchema.PULSE + "  REAL , " +
    			DataSchema.STATUS + "  TEXT, " +
    			DataSchema.INPUT_SOURCE + "  INTEGER , " +
    			DataSchema.UNIT + "  INTEGER , " +
    			DataSchema.MEMO + "  TEXT, " + // 備註
    		    DataSchema.DIASTOLIC_KPA + "  TEXT, " + // kpa
			    DataSchema.SYSTOLIC_KPA + "  TEXT, " +// kpa
    		   	" CONSTRAINT ix1 UNIQUE ( " + 
    			DataSchema.DATE_DATA + " , " + 
    			DataSchema.TIME_DATA + " )" +  " )"; 
    	db.execSQL(sql);
    	
    	sql = "CREATE  TABLE  IF NOT EXISTS " + WeightDataSchema.TABLE_NAME + " ( " + 
    			WeightDataSchema.OID + " INTEGER primary key autoincrement ," +
    			WeightDataSchema.DATE_DATA + " TEXT, " +
    			WeightDataSchema.TIME_DATA + "  TEXT, " +
    			WeightDataSchema.WEIGHT_KG + "  REAL , " +
    			WeightDataSchema.WEIGHT_LBS + "  REAL , " +
    			WeightDataSchema.STATUS + "  TEXT, " +
    			WeightDataSchema.INPUT_SOURCE + "  INTEGER , " +     			
    			WeightDataSchema.MEMO + "  TEXT, " +
    		   	" CONSTRAINT ix2 UNIQUE ( " + 
    			WeightDataSchema.DATE_DATA + " , " + 
    			WeightDataSchema.TIME_DATA + " )" +  " )"; 
    	db.execSQL(sql);
    	
    	// The default INSERT below names no columns, so its 23 values must follow this exact
    	// column order; adding or moving a column here means editing that value list too.
    	sql = "CREATE  TABLE  IF NOT EXISTS " + InfoDataSchema.TABLE_NAME + " ( " + 
    			InfoDataSchema.OID + " INTEGER primary key autoincrement ," +
    			InfoDataSchema.SERVER_IP + " TEXT,  " +
    			InfoDataSchema.NORMAL_SYSTOLIC + "  REAL , " +
    			InfoDataSchema.NORMAIL_DIASTOLIC + "  REAL , " +
    			InfoDataSchema.NORMAIL_PULSE + "  REAL , " +
    			InfoDataSchema.NORMAIL_WEIGHT + "  REAL , " +
    			InfoDataSchema.WEIGHT_UNIT + "  REAL ," +
    			InfoDataSchema.ACCOUNT + " TEXT , " +    			
    			InfoDataSchema.NOTIFICATION_FLAG + " TEXT , " + 
    			InfoDataSchema.SENDMAIL_FLAG + " TEXT , " +
    			InfoDataSchema.NAME + " TEXT , " +
    			InfoDataSchema.GENDER + " TEXT , " +

    			InfoDataSchema.BIRTH + " TEXT , " +
    			InfoDataSchema.NORMAIL_HEIGHT + " TEXT , " +
    			InfoDataSchema.HEIGHT_UNIT + " REAL , " +    			
    			InfoDataSchema.MEDICATION + " TEXT ," +
    			InfoDataSchema.FIRSTTIME_FLAG + " TEXT,  " +
    			InfoDataSchema.NORMAIL_HEIGHT_FEET + " TEXT , " +
    			InfoDataSchema.NORMAIL_HEIGHT_INCH + " TEXT,  " +
    			InfoDataSchema.EXCEED_NUMBER + " TEXT,  " +
     			InfoDataSchema.BPM_UNIT + " TEXT,  " +
     			InfoDataSchema.NORMAL_SYSTOLIC_KPA + " REAL,  " +
     			InfoDataSchema.NORMAIL_DIASTOLIC_KPA + " REAL   " +    		    			  			
    			")";     			 			
    	db.execSQL(sql);
    	
    	
    	//write default info row
    	sql = "INSERT INTO  " + InfoDataSchema.TABLE_NAME + "  " 
    			+ "VALUES (null," + "'10.192.130.2',"  
    			
    			+ "120," 
    			+ "80,"
    			+ "72,"
    			+ "0,"
    			+ "1,"
    			
    			+ "''," 
    			+ "'0'," 
    			+ "'0'," 
    			
    			+ "''," 
    			+ "'0'," 
    			    			
    			+ "'0'," 
    			+ "'0'," 
    			+ "1," 
    			+ "'',"
    			+ "'0',"
    			+ "'0',"
    			+ "'0',"
    			+ "'0',"
    			+ "'1',"
    			+ "16,"
    			+ "10.7"
    			+ ")";
    	   			 			
    	// The row count guard matters because onUpgrade reruns onCreate; without it each upgrade
    	// would add another settings row. The seeded kPa targets match the mmHg ones: 120/7.5 = 16
    	// and 80/7.5 ≈ 10.7.
    	if (DatabaseUtils.queryNumEntries(db, InfoDataSchema.TABLE_NAME) == 0) {
    	db.execSQL(sql);
    	}
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Versions before 9 lack the kPa columns; a database already at 9 has them.
    	if (oldVersion < 9) {
    	// SQLite only accepts an added NOT NULL column if it has a non-null default, and that
    	// default also fills existing settings rows: BPM_UNIT '1' and kPa targets 16 and 10.7, the
    	// same as the seeded row.
    	db.execSQL("ALTER TABLE " + InfoDataSchema.TABLE_NAME + " " + "ADD "  + InfoDataSchema.BPM_UNIT + " TEXT NOT NULL DEFAULT '1'");
	    db.execSQL("ALTER TABLE " + InfoDataSchema.TABLE_NAME + " " + "ADD "  + InfoDataSchema.NORMAL_SYSTOLIC_KPA + " REAL NOT NULL DEFAULT 16");
		db.execSQL("ALTER TABLE " + InfoDataSchema.TABLE_NAME + " " + "ADD "  + InfoDataSchema.NORMAIL_DIASTOLIC_KPA + " REAL NOT NULL DEFAULT 10.7");

		// These placeholder zeros are overwritten by the two UPDATEs below, which can only run
		// after the columns exist.
		db.execSQL("ALTER TABLE " + DataSchema.TABLE_NAME + " " + "ADD "  + DataSchema.DIASTOLIC_KPA + " REAL NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE " + DataSchema.TABLE_NAME + " " + "ADD "  + DataSchema.SYSTOLIC_KPA + " REAL NOT NULL DEFAULT 0");
    	// Converts each stored mmHg reading at 7.5 mmHg per kPa, rounded to one decimal: a
    	// diastolic of 85 gives 85/7.5 = 11.33, stored as 11.3.
    	db.execSQL("UPDATE " + DataSchema.TABLE_NAME  + " SET "  + DataSchema.DIASTOLIC_KPA + "=ROUND(" +DataSchema.DIASTOLIC + "/7.5,1)");
    	db.execSQL("UPDATE " + DataSchema.TABLE_NAME  + " SET "  + DataSchema.SYSTOLIC_KPA + "=ROUND(" +DataSchema.SYSTOLIC + "/7.5,1)");
    	}
	    // The IF NOT EXISTS clauses make the CREATEs no-ops here, and the default INSERT in
	    // onCreate only runs on an empty settings table.
	    onCreate(db); 
    }

}
