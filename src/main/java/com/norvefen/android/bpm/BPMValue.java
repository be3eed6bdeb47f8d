/*
 * Holds one blood-pressure reading as text fields and offers static queries against the app's
 * content provider. Each query first points the given activity's intent data at the provider URI
 * and reads it back. It then runs managedQuery, copies rows into String arrays whose indexes
 * follow the FROM column list, and finally stops managing and closes the cursor. getValue fetches
 * one row, while getAllValue and getValueByeDateBetween fetch lists. getAverage and getKPAAverage
 * compute column averages; their type "1" first calls getValue to find the latest reading.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class BPMValue {
private String sDate;
private String sTime;
private String sDia;
private String sSys;
private String sPulse;
private String sMemo;
private String sDiaKPA;
private String sSysKPA;
private String sUnit;

public String getDate() {
    return sDate;
}

public void setDate(String sPara) {
    this.sDate = sPara;
}

public String getTime() {
    return sTime;
}

public void setTime(String sPara) {
    this.sTime = sPara;
}

public String getDia() {
    return sDia;
}

public void setDia(String sPara) {
    this.sDia = sPara;
}

public String getSys() {
    return sSys;
}

public void setSys(String sPara) {
    this.sSys = sPara;
}

public String getPulse() {
    return sPulse;
}

public void setPulse(String sPara) {
    this.sPulse = sPara;
}

public String getMemo() {
    return sMemo;
}

public void setMemo(String sPara) {
    this.sMemo = sPara;
}

public String getDiaKPA() {
    return sDiaKPA;
}

public void setDiaKPA(String sPara) {
    this.sDiaKPA = sPara;
}

public String getSysKPA() {
    return sSysKPA;
}

public void setSysKPA(String sPara) {
    this.sSysKPA = sPara;
}

/**
 * Returns every reading as a 12-element array, in the order given by sOrder; a null sOrder leaves
 * the ordering to the provider.
 */
public static ArrayList<String[]> getAllValue(Activity activity,String sOrder) {
    // Overwrites the calling activity's intent data as a side effect, so anything that later reads
    // getIntent().getData() sees this URI.
    activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
    Uri uri_data=activity.getIntent().getData();
    ArrayList<String[]> data = new ArrayList<String[]>();        
    
    // Array indexes follow this list: 0 OID, 1 date, 2 time, 3 diastolic, 4 systolic, 5 pulse, 6
    // status, 7 input source, 8 unit, 9 memo, 10 and 11 the kPa pressures.
    String [] FROM = {"OID","DATE_DATA","TIME_DATA","DIASTOLIC","SYSTOLIC","PULSE","STATUS","INPUT_SOURCE","UNIT","MEMO","DIASTOLIC_KPA","SYSTOLIC_KPA"};
    String sSqlCondition=null ;
    Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,sOrder); 
    c.moveToFirst();
    // With no rows moveToFirst fails, but the loop runs zero times and an empty list is returned.
    for (int i=0;i< c.getCount();i++) {
        String[] sReturn = { c.getString(0),
                             c.getString(1),
                             c.getString(2),
                             c.getString(3),
                             c.getString(4),
                             c.getString(5),
                             c.getString(6),
                             c.getString(7),
                             c.getString(8),
                             c.getString(9),
                             c.getString(10),
                             c.getString(11)};
        data.add(sReturn);
        c.moveToNext();
    }
    // The cursor is released from the activity before it is closed, so the activity does not later
    // act on a closed cursor.
    activity.stopManagingCursor(c);
    c.close();
    
    return data;
}

   
/**
 * Passes a null order, so the provider decides which matching row comes first.
 */
public static String[] getValue(Activity activity,String sKey) {
    return getValue(activity, sKey, null);
}
   
public static String[] getValue(Activity activity,String sKey,String order) {
    activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
    Uri uri_data=activity.getIntent().getData();
       
    // All twelve slots stay null when nothing matches; getAverage relies on slot 0 being null in
    // that case.
    String[] sReturn = new String[12];
    
    String [] FROM = {"OID","DATE_DATA","TIME_DATA","DIASTOLIC","SYSTOLIC","PULSE","STATUS","INPUT_SOURCE","UNIT","MEMO","DIASTOLIC_KPA","SYSTOLIC_KPA"};
    String sSqlCondition=null ;
    // A null key means no filter, so the first row in the given order is returned.
    if (sKey!=null) {
        // The key needs at least 14 characters or substring throws. The three date pieces rejoin
        // to characters 0-7 for DATE_DATA, character 8 is skipped, and characters 9-13 give
        // TIME_DATA.
        sSqlCondition= "DATE_DATA = '" + sKey.substring(0,4)+sKey.substring(4,6)+sKey.substring(6,8) + "' and " +
              "TIME_DATA='" + sKey.substring(9,14) + "'" ;
      }       
    Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,order); 
    // Only the first row is copied, even when several match.
    if (c.getCount()>0) {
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
    }
    activity.stopManagingCursor(c);
    c.close();
    
    return sReturn;
}
     
/**
 * sSqlCondition is passed as the raw selection, so callers write the whole WHERE text; null
 * returns every row, just as getAllValue does.
 */
public static ArrayList<String[]> getValueByeDateBetween(Activity activity,String sSqlCondition,String sOrder) {
    activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
    Uri uri_data=activity.getIntent().getData();
    ArrayList<String[]> data = new ArrayList<String[]>();        
    
    String [] FROM = {"OID","DATE_DATA","TIME_DATA","DIASTOLIC","SYSTOLIC","PULSE","STATUS","INPUT_SOURCE","UNIT","MEMO","DIASTOLIC_KPA","SYSTOLIC_KPA"};
    Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,sOrder); 
    c.moveToFirst();
    for (int i=0;i< c.getCount();i++) {
        String[] sReturn = { c.getString(0),
                             c.getString(1),
                             c.getString(2),
                             c.getString(3),
                             c.getString(4),
                             c.getString(5),
                             c.getString(6),
                             c.getString(7),
                             c.getString(8),
                             c.getString(9),
                             c.getString(10),
                             c.getString(11)};
        data.add(sReturn);
        c.moveToNext();
    }
    activity.stopManagingCursor(c);
    c.close();
    
    return data;
}

/**
 * Returns diastolic, systolic and pulse averages as whole-number strings, or "-" when there is no
 * data. sType "1" averages the latest reading only, "2" the rows dated within
 * Global.getDatePeriod(0), and "3" all rows. Any other sType leaves slots 0 and 1 as "-" and slot
 * 2 null.
 */
public static  String[] getAverage(Activity activity,String sType) {
    activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
    Uri uri_data=activity.getIntent().getData();
       
    String[] sReturn=new String[3];
    sReturn[0]="-";
    sReturn[1]="-";
    String [] FROM = {"avg(DIASTOLIC)","avg(SYSTOLIC)","avg(PULSE)"};
    String sSqlCondition=null ;
    if (sType.equals("1")) {
         // Sorting by date and then time, both descending, makes the first row the newest reading.
         String[] aLast=BPMValue.getValue(activity,null,"DATE_DATA desc,TIME_DATA desc");
        // aLast[0] is null only when the table is empty, because getValue leaves its array untouched
        // then.
        if (aLast[0]!=null) {
            // Filtering on that OID makes the average equal that single reading's values.
            sSqlCondition= "OID = '" + aLast[0] + "'";
            Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,null); 
            if (c.getCount()>0) {
                c.moveToFirst();
                // Only a positive diastolic average is treated as data. The int cast truncates, so
                // an average of 79.8 becomes "79".
                if (c.getFloat(0)>0) {
                    sReturn[0]=""+(int)c.getFloat(0);
                    sReturn[1]=""+(int)c.getFloat(1);
                    sReturn[2]=""+(int)c.getFloat(2);
                } else {                    
                    sReturn[0]="-";
                    sReturn[1]="-";
                    sReturn[2]="-";
                }
            } else {                    
                sReturn[0]="-";
                sReturn[1]="-";
                sReturn[2]="-";
            } 
            activity.stopManagingCursor(c);
            c.close();
        } else {
            sReturn[0]="-";
            sReturn[1]="-";
            sReturn[2]="-";
        } 
     
    } 
    else if (sType.equals("2")) {
        // SQL between includes both bounds, which come from two separate calls to
        // Global.getDatePeriod(0).
        sSqlCondition= "DATE_DATA between '" + Global.getDatePeriod(0)[0] + "' and '" + Global.getDatePeriod(0)[1] + "'";
        Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,null); 
        if (c.getCount()>0) {
            c.moveToFirst();
            if (c.getFloat(0)>0) {
                sReturn[0]=""+(int)c.getFloat(0);
                sReturn[1]=""+(int)c.getFloat(1);
                sReturn[2]=""+(int)c.getFloat(2);
            } else {                    
                sReturn[0]="-";
                sReturn[1]="-";
                sReturn[2]="-";
            }
        } else {                    
            sReturn[0]="-";
            sReturn[1]="-";
            sReturn[2]="-";
        } 
        activity.stopManagingCursor(c);
        c.close();
    } 
    else if (sType.equals("3")) {
        // The condition is still null here, so the average covers every row.
        Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,null); 
        if (c.getCount()>0) {
            c.moveToFirst();
            if (c.getFloat(0)>0) {
                sReturn[0]=""+(int)c.getFloat(0);
                sReturn[1]=""+(int)c.getFloat(1);
                sReturn[2]=""+(int)c.getFloat(2);
            } else {                    
                sReturn[0]="-";
                sReturn[1]="-";
                sReturn[2]="-";
            }
        } else {                    
            sReturn[0]="-";
            sReturn[1]="-";
            sReturn[2]="-";
        } 
        activity.stopManagingCursor(c);
        c.close();
    } 
    return sReturn;        
}

/**
 * Uses the same sType rules and "-" fallbacks as getAverage, but averages the kPa pressure columns
 * and keeps up to one decimal place.
 */
public static String[] getKPAAverage(Activity activity,String sType) {
    activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
    Uri uri_data=activity.getIntent().getData();
       
    String[] sReturn=new String[3];
    sReturn[0]="-";
    sReturn[1]="-";
    String [] FROM = {"avg(DIASTOLIC_KPA)","avg(SYSTOLIC_KPA)","avg(PULSE)"};
    String sSqlCondition=null ;
    if (sType.equals("1")) {
        String[] aLast=BPMValue.getValue(activity,null,"DATE_DATA desc,TIME_DATA desc");
        if (aLast[0]!=null) {
            sSqlCondition= "OID = '" + aLast[0] + "'";
            Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,null); 
            if (c.getCount()>0) {
                c.moveToFirst();
                if (c.getFloat(0)>0) {
                  // The pattern "#.#" keeps one decimal and drops a trailing zero, so 10.66 gives
                  // "10.7" and 12.0 gives "12". Pulse is formatted the same way.
                  NumberFormat formatter = new DecimalFormat("#.#");
                    sReturn[0]=formatter.format(c.getFloat(0));
                    sReturn[1]=formatter.format(c.getFloat(1));
                    sReturn[2]=formatter.format(c.getFloat(2));
                } else {                    
                    sReturn[0]="-";
                    sReturn[1]="-";
                    sReturn[2]="-";
                }
            } else {                    
                sReturn[0]="-";
                sReturn[1]="-";
                sReturn[2]="-";
            } 
            activity.stopManagingCursor(c);
            c.close();
        } else {
            sReturn[0]="-";
            sReturn[1]="-";
            sReturn[2]="-";
        } 
     
    } 
    else if (sType.equals("2")) {        
        // Uses the same inclusive period as getAverage type "2".
        sSqlCondition= "DATE_DATA between '" + Global.getDatePeriod(0)[0] + "' and '" + Global.getDatePeriod(0)[1] + "'";
        Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,null);
        if (c.getCount()>0) {
            c.moveToFirst();
            NumberFormat formatter = new DecimalFormat("#.#");
            if (c.getFloat(0)>0) {
                sReturn[0]=formatter.format(c.getFloat(0));
                sReturn[1]=formatter.format(c.getFloat(1));
                sReturn[2]=formatter.format(c.getFloat(2));
            } else {                    
                sReturn[0]="-";
                sReturn[1]="-";
                sReturn[2]="-";
            }
        } else {                    
            sReturn[0]="-";
            sReturn[1]="-";
            sReturn[2]="-";
        } 
        activity.stopManagingCursor(c);
        c.close();
    } 
    else if (sType.equals("3")) {
        // No condition is set, so all rows are averaged.
        Cursor c =activity.managedQuery(uri_data, FROM, sSqlCondition, null,null); 
        if (c.getCount()>0) {
            NumberFormat formatter = new DecimalFormat("#.#");
            c.moveToFirst();
            if (c.getFloat(0)>0) {
                sReturn[0]=formatter.format(c.getFloat(0));
                sReturn[1]=formatter.format(c.getFloat(1));
                sReturn[2]=formatter.format(c.getFloat(2));
            } else {                    
                sReturn[0]="-";
                sReturn[1]="-";
                sReturn[2]="-";
            }
        } else {           
            sReturn[0]="-";
            sReturn[1]="-";
            sReturn[2]="-";
        } 
        activity.stopManagingCursor(c);
        c.close();
    } 
    return sReturn;        
}

}
