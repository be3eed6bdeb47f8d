/*
 * Names the settings table and its columns, used by DbHelper's CREATE, its positional default row
 * and its kPa migration.
 */
package com.norvefen.android.bpm.db;

public interface InfoDataSchema {
	public String TABLE_NAME = "INFO_DATA_FILE";
	public String OID = "OID";
	public String SERVER_IP = "SERVER_IP";
	public String NORMAL_SYSTOLIC = "NORMAL_SYSTOLIC"; 
	public String NORMAIL_DIASTOLIC = "NORMAIL_DIASTOLIC"; 
	public String NORMAIL_PULSE = "NORMAIL_PULSE"; 
	public String NORMAIL_WEIGHT = "NORMAIL_WEIGHT"; 
	public String WEIGHT_UNIT = "WEIGHT_UNIT";// REAL
	public String ACCOUNT = "ACCOUNT"; // TEXT login帳號	
	public String NOTIFICATION_FLAG = "NOTIFICATION_FLAG";
	public String SENDMAIL_FLAG = "SENDMAIL_FLAG";
	
	public String NAME = "NAME"; // TEXT 使用者名稱	
	public String GENDER = "GENDER";// TEXT
	public String BIRTH = "BIRTH"; // TEXT 使用者生日
	public String NORMAIL_HEIGHT = "NORMAIL_HEIGHT";
	public String HEIGHT_UNIT = "HEIGHT_UNIT";// REAL
	public String MEDICATION = "MEDICATION";
	public String FIRSTTIME_FLAG = "FIRSTTIME_FLAG"; // TEXT
	/**
	 * These two constants hold each other's spelled names as values, so SQL built from
	 * NORMAIL_HEIGHT_INCH reads and writes the column named NORMAIL_HEIGHT_FEET, and the reverse.
	 */
	public String NORMAIL_HEIGHT_INCH = "NORMAIL_HEIGHT_FEET";
	public String NORMAIL_HEIGHT_FEET = "NORMAIL_HEIGHT_INCH";
	public String EXCEED_NUMBER = "EXCEED_NUMBER"; // TEXT 超過的比數
	/**
	 * BPM_UNIT holds '1' both in a new database and after migration.
	 */
	public String BPM_UNIT = "BPM_UNIT"; // TEXT
	public String NORMAL_SYSTOLIC_KPA = "NORMAL_SYSTOLIC_KPA"; // REAL
	public String NORMAIL_DIASTOLIC_KPA = "NORMAIL_DIASTOLIC_KPA";
 
}
