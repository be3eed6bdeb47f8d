package com.norvefen.android.bpm.db;

/**
 * Column names for the blood-pressure table; the DbHelper.onCreate statement uses these constants,
 * so renaming a value changes the SQL column.
 */
public interface DataSchema {
	public String TABLE_NAME = "DATA_FILE";
	public String OID = "OID";
	public String DATE_DATA = "DATE_DATA"; // TEXT 日期
	public String TIME_DATA = "TIME_DATA"; // TEXT 時間
	public String DIASTOLIC = "DIASTOLIC"; // REAL 舒張壓
	public String SYSTOLIC = "SYSTOLIC"; // REAL 收縮壓
	public String PULSE = "PULSE"; // REAL 脈搏
	public String STATUS = "STATUS"; // TEXT
	public String INPUT_SOURCE = "INPUT_SOURCE";// INTEGER
	public String UNIT = "UNIT"; // INTEGER
 	public String MEMO = "MEMO";  // TEXT 備註
 	/**
 	 * onCreate declares the two kPa columns as TEXT, while onUpgrade adds them as REAL.
 	 */
 	public String DIASTOLIC_KPA = "DIASTOLIC_KPA"; // 舒張壓kpa
	public String SYSTOLIC_KPA = "SYSTOLIC_KPA"; // 收縮壓kpa
 

}
