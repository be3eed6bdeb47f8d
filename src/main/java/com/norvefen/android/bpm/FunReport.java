/*
 * Lets the user pick a report type and a date period from two spinners, then writes a report file
 * to external storage and offers it to other apps through a send chooser. The OK handler passes
 * the period spinner's position to createHtml. createHtml maps that position to a period code and
 * gets start and end dates from Global. It collects every distinct date-time key from the
 * blood-pressure and weight tables through getReportDate, then joins each key's readings into HTML
 * rows. createCSV writes a comma-separated file from blood-pressure rows alone. getReportDate
 * reads the activity field set in onCreate, so the report methods must run after onCreate.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.norvefen.android.bpm.db.DbHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Keeps the latest spinner choices in iReportType and iDatePeroidType, which the two selection
 * listeners update whenever the user changes a spinner.
 */
public class FunReport  extends Activity
{
    /**
     * This screen, set in onCreate, so report helpers can reach a Context; getReportDate opens the
     * database with it.
     */
    private Activity activity;

    Button button_ok,button_back;
    Spinner spinner,date_period_spinner;
    View.OnClickListener listener_ok=null,listener_back=null;
    private static final int SHOW_EDITOR = 0;
    /**
     * iReportType holds the raw report spinner position; iDatePeroidType holds the period code
     * DatePeroidItemSelectedListener derives, one of 0, 1, 30, 60 or 90.
     */
    int iReportType,iDatePeroidType;

    @SuppressWarnings({ "static-access", "unused" })
	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // The custom title feature has to be requested before setContentView; setFeatureInt
        // afterwards fills the title area with the windows_title layout.
        this.requestWindowFeature(this.getWindow().FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.export_report);
        this.getWindow().setFeatureInt(this.getWindow().FEATURE_CUSTOM_TITLE, R.layout.windows_title);

        activity=this;//using for Local data function

        spinner = (Spinner) findViewById(R.id.fun_export_report_type_spinner);
        // Report type choices come from a string-array resource; the OK handler acts only on
        // position 0.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.array_report_type, R.layout.my_spinner_color);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // This spinner's positions 0 to 4 are what createHtml later maps to period codes.
        date_period_spinner= (Spinner) findViewById(R.id.fun_export_report_date_period_spinner);
        ArrayAdapter<CharSequence> date_period_adapter = ArrayAdapter.createFromResource(
                this, R.array.array_report_date_period, R.layout.my_spinner_color);
        date_period_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        date_period_spinner.setAdapter(date_period_adapter);
        date_period_spinner.setOnItemSelectedListener(new DatePeroidItemSelectedListener());

        listener_ok = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any report type other than position 0 makes the button do nothing.
                if(spinner.getSelectedItemPosition()==0)
                {
                    // createHtml writes the file synchronously before the intent is built, so the
                    // attachment already exists when the chooser opens; a write error inside it is
                    // only printed.
                    createHtml(FunReport.this, date_period_spinner.getSelectedItemPosition());

                    //send the HTML report through a chooser
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, "DailyChek Report(HTML)");
                    i.putExtra(Intent.EXTRA_TEXT   , "FYI.");
                    // The attachment path comes from Global.getHTMLReportPath() and must name the
                    // same file createHtml writes, or the chooser sends a missing or older file.
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(Global.getHTMLReportPath())));
                    i.setType("text/plain");

                    startActivity(Intent.createChooser(i, activity.getResources().getText(R.string.dialog_sending_file)));
                }
            }
        };
        button_ok = (Button) findViewById(R.id.fun_export_report_ok_button);
        button_ok.setOnClickListener(listener_ok);

        listener_back = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();

                // Returns RESULT_OK with an empty intent, so a caller that started this screen for
                // a result sees a normal close.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };

        button_back = (Button) findViewById( R.id.fun_export_report_back_button );
        button_back.setOnClickListener(listener_back);
    }
    
    /**
     * Writes one header line plus one line per blood-pressure record in the period, newest first,
     * to bp_csv.txt in a folder on external storage. iDateType goes straight to
     * Global.getDatePeriod, without the position-to-code mapping createHtml performs. When the
     * storage state is MEDIA_REMOVED nothing is written; any exception during writing is printed
     * and swallowed.
     */
    public void createCSV(Activity activity,int iDateType)
    {
        String sResults = "";
        
        // Only MEDIA_REMOVED skips the export; every other storage state goes on to the try block,
        // whose catch absorbs a failed write.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) 
        {
            // no SD card: nothing to write
        }
        else {
            try
            {
                sResults = "日期,Systolic,Diastolic,Pulse,Unit,Memo"; //header
                
                //Get SD Card path and create a text file to save
                File SDCardpath = Environment.getExternalStorageDirectory();
                
                //Create a new "DailyChek" folder if necessary
                File myDataPath = new File (SDCardpath.getAbsolutePath() + "/DailyChek");	    	        
                if (!myDataPath.exists())
                {
                    // mkdirs also creates any missing parent folders; its result is not checked,
                    // so a failure surfaces as an exception from the FileWriter below.
                    myDataPath.mkdirs();
                }

                // FileWriter opened without the append flag truncates the file, so each export
                // replaces the previous contents.
                FileWriter myFile = new FileWriter(SDCardpath.getAbsolutePath()+ "/DailyChek/bp_csv.txt");
                
                //Append all data
                String[] aDatePeriod = Global.getDatePeriod(iDateType);
                // BETWEEN includes both ends; the dates are eight-digit year-month-day strings, as
                // the slicing into 0-4, 4-6 and 6-8 in createHtml shows.
                String sSqlCondition="DATE_DATA between '"+aDatePeriod[0]+"' and '"+aDatePeriod[1]+"'";
                
                ArrayList<String[]> aData = BPMValue.getValueByeDateBetween(activity, sSqlCondition, "DATE_DATA desc,TIME_DATA desc");
                for (int i=0; i<aData.size(); i++)
                {
                    String[] aTemp=aData.get(i);

                    // Each row begins with CRLF, so the header stays on the first line and no
                    // trailing newline is written. Index 4 is written before index 3 to match the
                    // header's Systolic then Diastolic order.
                    sResults +=  "\r\n"+ aTemp[1]+" "+ aTemp[2] + "," + aTemp[4]+"," +aTemp[3]+"," + aTemp[5]+","+aTemp[8]+","+aTemp[9]; //date time, systolic, diastolic, pulse, unit, memo
                }

                myFile.write(sResults);
                myFile.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } 
    }

    /**
     * Builds a full HTML page with a profile header and one table row per distinct date-time key,
     * then writes it to bp_csv.html on external storage, replacing any earlier output. Each row
     * merges that key's blood-pressure and weight readings and keeps &nbsp; in any cell with no
     * data. Rows are newest first, and the date appears only on the first row of each day. As in
     * createCSV, MEDIA_REMOVED means nothing is written and exceptions are swallowed.
     */
    public void createHtml(Activity activity,int iDateType)
    {
        String sResults = "";
        String sGroupKey="";
        int iDataId=0;
        // Today's date, shown later as the print date by slicing it into year, month and day.
        String s1=Global.getCurrentDate();
        String sAge,sHeight,sGender,sWeightUnit,sBPUnit,sReportInfo;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) 
        {
            // no SD card: nothing to write
        }
        else {
            try
            {
                //Get SD Card path and create a text file to save
                File SDCardpath = Environment.getExternalStorageDirectory();
                
                //Create a new "DailyChek" folder if necessary
                File myDataPath = new File (SDCardpath.getAbsolutePath() + "/DailyChek");	    	        
                if (!myDataPath.exists())
                {
                    myDataPath.mkdirs();
                }

                FileWriter myFile = new FileWriter(SDCardpath.getAbsolutePath()+ "/DailyChek/bp_csv.html");
                
                //Map the spinner position to a date period type
                if(iDateType==0)
                {
                    // Positions 0 and 1 pass through unchanged, and 2, 3 and 4 become 30, 60 and
                    // 90; any other position leaves iDataId at 0. For example, position 3 asks
                    // Global.getDatePeriod for code 60.
                    iDataId=iDateType;
                }
                else if(iDateType==1)
                {
                    iDataId=iDateType;
                }
                else if(iDateType==2)
                {
                    iDataId=30;
                }
                else if(iDateType==3)
                {
                    iDataId=60;
                }
                else if(iDateType==4)
                {
                    iDataId=90;
                }

                // aDatePeriod[0] is the start date and aDatePeriod[1] the end date; both are
                // sliced as eight-digit dates in the header.
                String[] aDatePeriod = Global.getDatePeriod(iDataId);

                //To build HTML Header,
                String[] sInfo = InfoValue.getInfoValue(activity);
                // Index 12 holds the birth date; null or a value beginning with 1970 leaves the
                // age cell blank, and otherwise Global.age turns the date into the age shown.
                if(sInfo[12]==null||sInfo[12].substring(0,4).equals("1970"))
                {
                    sAge="&nbsp;";
                }
                else
                {
                    sAge=(new StringBuilder()).append(Global.age(sInfo[12])).toString();
                }

                String[] aTemp;
                String sSqlCondition="DATE_DATA between '"+aDatePeriod[0]+"' and '"+aDatePeriod[1]+"'";
                // sKey holds distinct "date time" strings from both tables, newest first, and each
                // one becomes a single table row.
                String[] sKey=getReportDate(sSqlCondition);
                // The eight columns per row are key, systolic, diastolic, pulse, note, weight, BMI
                // and BMI category, in the same order as the header cells built below.
                String[][] sReportData=new String[sKey.length][8];
                
                //Get BP and Weight,BMI values
                for(int i=0;i<sKey.length;i++)
                {
                    sReportData[i][0]= sKey[i];
                    // Each cell starts as &nbsp;, so a key with only a weight or only a
                    // blood-pressure reading still renders empty bordered cells.
                    sReportData[i][1]= "&nbsp;";
                    sReportData[i][2]= "&nbsp;";
                    sReportData[i][3]="&nbsp;";
                    sReportData[i][4]="&nbsp;";
                    sReportData[i][5]="&nbsp;";
                    sReportData[i][6]="&nbsp;";
                    sReportData[i][7]="&nbsp;";

                    // The reading is looked up by the full date-time key; a null at index 0 is
                    // taken to mean there is no blood-pressure record for this key.
                    aTemp= BPMValue.getValue(activity,sKey[i]);
                    if(aTemp[0]!=null)
                    {
                        // BP unit 2 reads indices 11 and 10 instead of 4 and 3; the header labels
                        // that unit kPa.
                        if(InfoValue.getBPUnit(activity)==2)
                        {
                        	sReportData[i][1]= aTemp[11];
                        	sReportData[i][2]= aTemp[10];
                        }
                        else
                        {
                        	sReportData[i][1]= aTemp[4];
                        	sReportData[i][2]= aTemp[3];
                        }
                        sReportData[i][3]=aTemp[5];
                        // A blank or whitespace-only note keeps the &nbsp; placeholder.
                        if(aTemp[9]!=null && !aTemp[9].trim().equals(""))
                        {
                            sReportData[i][4]=aTemp[9];
                        }
                    }
                    
                    aTemp=WeightValue.getValue(activity,sKey[i],null);
                    if(aTemp!=null && aTemp[0]!=null)
                    {
                        // sInfo[6] equal to "1" selects the metric unit, the same test the cm
                        // height branch uses below; in that case index 3 is shown, otherwise index
                        // 4.
                        if(sInfo[6].equals("1"))
                        {
                            sReportData[i][5]= aTemp[3];
                        }
                        else
                        {
                            sReportData[i][5]= aTemp[4];
                        }

                        // BMI is always computed from index 3, whatever the display unit, together
                        // with the height fields at indices 13 and 14.
                        sReportData[i][6]= Global.getBMI(Float.parseFloat(aTemp[3]),sInfo[13],sInfo[14]);

                        String sCategory=null;
                        // The BMI string is parsed back to choose a category. For example, 24.95
                        // is not below 18.5, not at or below 24.9, but at or below 29.9, so it is
                        // overweight; 18.5 itself counts as normal.
                        float fBMI=Float.parseFloat(sReportData[i][6]);

                        if(fBMI < 18.5)
                        {
                            sCategory=activity.getResources().getText(R.string.funview_text_underweight).toString();
                        }
                        else if(fBMI <= 24.9)
                        {
                            sCategory=activity.getResources().getText(R.string.funview_text_normalweight).toString();
                        }
                        else if(fBMI <= 29.9)
                        {
                            sCategory=activity.getResources().getText(R.string.funview_text_overweight).toString();                    
                        }
                        else
                        {
                            sCategory=activity.getResources().getText(R.string.funview_text_obesity).toString();
                        }
                        
                        sReportData[i][7]= sCategory;
                    }
                }

                //Append all data
                for(int i=0;i<sKey.length;i++)
                {
                    // Because keys are sorted newest first, readings from one day are adjacent.
                    // The first eight characters (the date) act as the group key, and only the
                    // first row of a group prints the date. substring(9,14) skips the space at
                    // index 8 and takes the five time characters.
                    if(!sGroupKey.equals(sReportData[i][0].substring(0,8)))
                    {
                        sGroupKey=sReportData[i][0].substring(0,8);
                        sResults= sResults+ "<tr><td align='center' width='23%'><table border=0 width=100%><tr><td align='center' width=65%>"+sReportData[i][0].substring(0,4)+"/"+sReportData[i][0].substring(4,6)+"/"+sReportData[i][0].substring(6,8)+"</td><td align='center' width=35%>"+sReportData[i][0].substring(9,14)+"</td></tr></table></td>";
                        sResults= sResults+ "<td align='right'>"+sReportData[i][1]+"</td><td align='right'>"+sReportData[i][2]+"</td><td align='right'>"+sReportData[i][3]+"</td><td>"+sReportData[i][4]+"</td>";                

                        sResults= sResults+ "<td align='right'>"+sReportData[i][5]+"</td><td>"+sReportData[i][6]+"</td><td align='center'>"+sReportData[i][7]+"</td></tr>";
                    }
                    else
                    {
                        // Later rows of the same day print a run of &nbsp; in place of the date,
                        // so the date column stays the same width.
                        sResults= sResults+ "<tr><td align='center' width='23%'><table border=0 width=100%><tr><td align='center' width=65%>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td><td align='center' width=35%>"+sReportData[i][0].substring(9,14)+"</td></tr></table></td>";
                        sResults= sResults+ "<td align='right'>"+sReportData[i][1]+"</td><td align='right'>"+sReportData[i][2]+"</td><td align='right'>"+sReportData[i][3]+"</td><td>"+sReportData[i][4]+"</td>";                

                        sResults= sResults+ "<td align='right'>"+sReportData[i][5]+"</td><td>"+sReportData[i][6]+"</td><td align='center'>"+sReportData[i][7]+"</td></tr>";
                    }
                }
                //End of appending data

                if(sInfo[11].equals("1"))
                {
                    sGender=activity.getResources().getText(R.string.male).toString();
                }
                else
                {
                    sGender=activity.getResources().getText(R.string.female).toString();
                }

                if(sInfo[6].equals("1"))//cm unit
                {
                    // A height of zero or less leaves the height blank; parseDouble throws on a
                    // null or non-numeric value, which ends the export in the catch.
                    if(Double.parseDouble(sInfo[13])>0)
                    {
                        sHeight=sInfo[13]+" "+activity.getResources().getText(R.string.unit_cm);//"cm";
                    }
                    else
                    {
                        sHeight="";
                    }
                    
                    sWeightUnit=activity.getResources().getText(R.string.fun_add_kg).toString();//"Kg";
                }
                else//Feet/Inches unit
                {
                    // The feet branch reads feet and inches from indices 17 and 18, and only the
                    // feet value decides whether a height is shown.
                    if(Double.parseDouble(sInfo[17])>0)
                    {
                        sHeight=sInfo[17]+" "+activity.getResources().getText(R.string.unit_feet)+" "+sInfo[18]+" "+activity.getResources().getText(R.string.unit_inch);
                    }
                    else
                    {
                        sHeight="";
                    }

                    sWeightUnit=activity.getResources().getText(R.string.fun_add_lbs).toString();//"Lbs";
                }

                if(InfoValue.getBPUnit(activity)==2)
                {
                    sBPUnit="kPa";
                }
                else
                {
                    sBPUnit="mmHg";
                }

                // Each header row pairs a profile field on the left with report information on the
                // right; the period is printed from start to end using the same year/month/day
                // slicing as the rows.
                sReportInfo=
                        "<tr><td>"+activity.getResources().getText(R.string.fun_view_data_record_name)+":</td><td>"+sInfo[10]+"</td><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>" +
                        "<td><a href='https://market.android.com/details?id=com.norvefen.android.bpm&feature=search_result'>https://market.android.com/details?id=com.norvefen.android.bpm</a></td></tr>"+
                        "<tr><td>"+activity.getResources().getText(R.string.fun_view_data_record_gender)+":</td><td>"+sGender+"</td><td>&nbsp;&nbsp;&nbsp;&nbsp;</td>"+
                        "<td>"+activity.getResources().getText(R.string.text_print_date)+": "+s1.substring(0,4)+"/"+s1.substring(4,6)+"/"+s1.substring(6,8)+"</td></tr>" +
                        "<tr><td>"+activity.getResources().getText(R.string.text_age)+":</td><td>"+sAge+"</td><td>&nbsp;</td><td>"+activity.getResources().getText(R.string.text_data_period)+": "+aDatePeriod[0].substring(0,4)+"/"+aDatePeriod[0].substring(4,6)+"/"+aDatePeriod[0].substring(6,8)+" ~ "+aDatePeriod[1].substring(0,4)+"/"+aDatePeriod[1].substring(4,6)+"/"+aDatePeriod[1].substring(6,8)+"</td></tr>"+
                        "<tr><td>"+activity.getResources().getText(R.string.fun_view_data_record_height)+":</td><td>"+sHeight+"</td><td>&nbsp;</td><td>&nbsp;</td></tr>" +
                        "<tr><td>"+activity.getResources().getText(R.string.fun_view_data_record_bp_unit)+":</td><td colspan='2'> "+sBPUnit+" "+
                        "</td><td>"+activity.getResources().getText(R.string.fun_view_record_para5)+": "+sWeightUnit+"</td></tr>";

                // sResults is reused here: the data rows built above are wrapped inside the page,
                // after the header table and the column-title row.
                sResults =
                        "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>DailyChek-Report</title></head><body><center><font color=\"#0000FF\"><font size=\"6\">DailyChek&reg; Cardiovascular Health Report</font><font size=\"7\"></font></font><br><br> "+
                        "<table width=640>"+sReportInfo+"</table> <br>" +
                        "<table border=1  width=640><tr  align='center'><td><font color='#266F91'>"+activity.getResources().getText(R.string.report_date)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.text_systolic)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.text_diastolic)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.text_pulse)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.report_bp_note)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.text_weight)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.report_bmi)+"</font></td><td><font color='#266F91'>"+activity.getResources().getText(R.string.report_bmi_category)+"</font></td></tr>"+sResults+"</table></center>"+
                        "</body>" +
                        "</html>";

                myFile.write(sResults);
                myFile.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } 
    }
    
    /**
     * Returns every distinct date-time pair found in either the blood-pressure table or the weight
     * table for the given condition, as "date time" strings sorted newest first. The condition is
     * inserted into both selects, so every column it names must exist in both tables. The method
     * opens its own readable database from the activity field and closes it before returning.
     */
    public String[] getReportDate(String sCondition)
    {
        String[] subQueries=new String[2];

        subQueries[0]="select DATE_DATA,TIME_DATA from DATA_FILE where "+sCondition;
        subQueries[1]="select DATE_DATA,TIME_DATA from WEIGHT_DATA_FILE where "+sCondition;

        // Uses the activity field, so it must run after onCreate has set it.
        DbHelper databaseHelper = new DbHelper(activity);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("WEIGHT_DATA_FILE,DATA_FILE");
        // With distinct set, buildUnionQuery joins the subqueries with UNION rather than UNION
        // ALL, so a date-time present in both tables yields a single key.
        qb.setDistinct(true);

        // The sort order applies to the whole union; the limit is null.
        String sSqlCmd=qb.buildUnionQuery(subQueries,"DATE_DATA desc,TIME_DATA desc",null);

        Cursor c = db.rawQuery(sSqlCmd,null);
        c.moveToFirst();

        // The array is sized from getCount, so the loop reads exactly that many rows; an empty
        // result gives an empty array, and createHtml then writes a table with only the title row.
        CharSequence[] list = new CharSequence[c.getCount()];
        String[] sReturn=new String[list.length];

        for(int i=0;i<list.length;i++)
        {
            // The key is the date, a space and then the time; createHtml depends on the date
            // occupying the first eight characters and the time starting at index 9.
            sReturn[i]=c.getString(0)+" "+ c.getString(1);
            c.moveToNext();
        }
        c.close();
        db.close();

        return sReturn;
    }
    
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id)
        {
        	// Stores the report spinner position unchanged.
        	iReportType=pos;
        }

        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }

    public class DatePeroidItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        /**
         * Maps period positions to codes: 0 and 1 keep their value, and 2, 3 and 4 become 30, 60
         * and 90, the same mapping createHtml applies to a position.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            if(position==4)
            {
                iDatePeroidType=90;
            }
            else if(position==3)
            {
                iDatePeroidType=60;
            }
            else if(position==2)
            {
                iDatePeroidType=30;
            }
            else if(position==1)
            {
                iDatePeroidType=1;
            }
            else if(position==0)
            {
                iDatePeroidType=0;
            }            
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
            // Do nothing.
        }
    }
}
