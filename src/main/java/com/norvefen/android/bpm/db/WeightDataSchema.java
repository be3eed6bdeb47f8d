package com.norvefen.android.bpm.db;

/**
 * Column names for the weight table. It shares the DATE_DATA/TIME_DATA unique pair with
 * DataSchema.
 */
public interface WeightDataSchema {
	public String TABLE_NAME = "WEIGHT_DATA_FILE";
	public String OID = "OID";
	public String DATE_DATA = "DATE_DATA"; // TEXT 日期
	public String TIME_DATA = "TIME_DATA"; // TEXT 時間
	/**
	 * KG and LBS are separate REAL columns, so each row stores both values.
	 */
	public String WEIGHT_KG = "WEIGHT_KG"; // REAL 體重
	public String WEIGHT_LBS = "WEIGHT_LBS"; // REAL 體重
	public String STATUS = "STATUS"; // TEXT
	public String INPUT_SOURCE = "INPUT_SOURCE";// INTEGER
	public String MEMO = "MEMO";  // TEXT 備註
}
