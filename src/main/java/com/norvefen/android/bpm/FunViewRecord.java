/*
 * Lets the user edit a stored profile and saves it through a content-provider update. The profile
 * holds a name, gender, birth date, height in centimetres or feet and inches, and normal systolic
 * and diastolic pressure in mmHg or, where Global.isKPACountry() holds, also kPa. onCreate loads
 * the record from InfoValue.getInfoValue, fills the widgets and wires the listeners. Focus
 * listeners warn about unusual pressures and keep the height strings in step with the height
 * fields. The update button validates the form, then either saves through updateData and finishes
 * with RESULT_OK or shows a dialog whose buttons decide. The birth date travels as
 * myYear/myMonth/myDay and the button's yyyy/MM/dd text, which both the birth click handler and
 * updateData parse back.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Keeps the widgets and the loaded values in fields so that the many anonymous listeners created
 * in onCreate can read and change them after onCreate has returned.
 */
public class FunViewRecord extends Activity {

	/**
	 * Has the same value 0 as ID_DATEPICKER, so showDialog(DATE_DIALOG_ID) reaches the date-picker
	 * case of onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	private Activity activity;
	Spinner spinner;	
	Spinner gender_spinner, bp_unit_spinner;
	Button button_back, button_update, button_fun_view_data_record_birth;
	String sHeight;
	String sHeightFeet;
	String sHeightInch;
	int iOID; 
	/**
	 * Birth date parts shared by the picker, updateDisplay and the birth click handler. myMonth is
	 * zero-based, as DatePicker uses it, so these defaults display as 1970/01/01 when the record
	 * has no eight-character birth value.
	 */
	private int myYear = 1970, myMonth = 0, myDay = 1;
	private int myHour, myMinute;
	/**
	 * Writes at most one decimal with a '.' separator whatever the device locale. For example, 125
	 * / 7.5 = 16.666… is written as "16.7" and 120 / 7.5 = 16 as "16". updateData uses it for the
	 * derived kPa values.
	 */
	NumberFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	/**
	 * The update handler sets this to true at its start, and any warning dialog it opens clears
	 * it. The record is saved and the activity finished at the end of the handler only if the flag
	 * is still true.
	 */
	boolean bCheck = false;
	boolean bChange = false;
	ScrollView sv = null;
	/**
	 * Request code used each time FunKnowledge is started from one of the warning dialogs.
	 */
	private static final int SHOW_EDITOR = 0;
	static final int ID_DATEPICKER = 0;
	static final int ID_TIMEPICKER = 1;
	View.OnClickListener listener_update = null;
	View.OnClickListener listener_back = null;
	View.OnClickListener listener_fun_view_data_record_birth = null;
	EditText mEditText02 = null;
	EditText mEditText03 = null;
	/**
	 * The pressure strings as loaded in onCreate, in both units. The BP unit spinner writes one
	 * pair back into the fields each time the unit changes.
	 */
	String mEditText02_kpa = null;
	String mEditText03_kpa = null;
	String mEditText02_mmHg = null;
	String mEditText03_mmHg = null;
	EditText mName = null;
	EditText mHeightFeet = null;
	EditText mHeightInch = null;
	TextView mTextView12 = null;
	TextView mTextView13 = null;
	TextView mTextViewBPUnit1 = null;
	TextView mTextViewBPUnit2 = null;
	/**
	 * Value of the TEXT extra. When it is non-empty, onStart moves the user straight to the
	 * systolic field.
	 */
	String sExtraText = null;
	String sSelected = "";
	
	// Callback received when the user presses "Set" in the dialog
    private DatePickerDialog.OnDateSetListener myDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                String s = 
                        "Year: " + String.valueOf(year) +
                        "\nMonth: " + String.valueOf(monthOfYear+1) + 
                        "\nDay: " + String.valueOf(dayOfMonth);
                // Stores the picked date, with the month still zero-based, and redraws the birth
                // button. The button text is where updateData later reads the date from.
                myYear = year;
                myMonth = monthOfYear;
                myDay = dayOfMonth;
                updateDisplay();
            }
    };

    // Callback when the user sets the hour and minute
    private TimePickerDialog.OnTimeSetListener myTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String s = 
                    "Hour: " + String.valueOf(hourOfDay) + 
                    "\nMinute: " + String.valueOf(minute);
            }
    };
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the form from the stored profile, then attaches listeners. Every listener reads
		// fields that are assigned here, so all findViewById calls finish before any listener can
		// run.
		super.onCreate(savedInstanceState);
		activity = this;
		sExtraText = null;
		// Puts the provider URI on the launching intent. updateData sets the same URI again and
		// uses it as the target of its update.
		getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.infodbprovider"));
		getIntent().getData();
		
        Bundle extra = getIntent().getExtras();         
        if(extra != null){
        	// If any extras are supplied they must contain TEXT, because toString is called on its
        	// value with no null check.
        	sExtraText = extra.getCharSequence("TEXT").toString();         	            
        }
        
		// A custom title feature has to be requested before setContentView, and its layout can be
		// applied with setFeatureInt only after the content view exists. That order fixes the
		// sequence of these three steps.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
        // Only the kPa layout has the BP unit spinner and the two unit captions that the kPa
        // branches below look up.
        if (Global.isKPACountry()) {
        	setContentView(R.layout.view_data_record_kpa);
        } else {
        	setContentView(R.layout.view_data_record);	
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title);	
                    
        sv = (ScrollView)findViewById(R.id.sv);
        mEditText02 = (EditText)findViewById(R.id.EditText02);
		mEditText03 = (EditText)findViewById(R.id.EditText03);
        mName = (EditText) findViewById(R.id.fun_view_data_record_name);
        mHeightFeet = (EditText) findViewById(R.id.fun_view_data_record_height_2_feet);
        mHeightInch = (EditText) findViewById(R.id.fun_view_data_record_height_2_inch);
        mTextView12 = (TextView) findViewById(R.id.textView12);
        mTextView13 = (TextView) findViewById(R.id.textView13);
                
        gender_spinner = (Spinner) findViewById(R.id.fun_view_data_record_gender);
        
        // Gender spinner positions 0 and 1 match stored gender codes 1 and 2. updateData writes
        // back position + 1.
        ArrayAdapter<CharSequence> genderadapter = 
        	ArrayAdapter.createFromResource(
    		this, R.array.array_view_record_gender, R.layout.my_spinner_color);
        genderadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        gender_spinner.setAdapter(genderadapter);
        
        // bp_unit_spinner is assigned only in this branch. Every later use of it sits behind the
        // same Global.isKPACountry() test.
        if (Global.isKPACountry()) {
        	bp_unit_spinner = (Spinner) findViewById(R.id.fun_view_data_record_bp_unit);
            
            ArrayAdapter<CharSequence> bp_unit_adapter = 
            	ArrayAdapter.createFromResource(
        		this, R.array.array_view_record_bp_unit, R.layout.my_spinner_color);
            bp_unit_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            bp_unit_spinner.setAdapter(bp_unit_adapter);
            
            bp_unit_spinner = (Spinner) findViewById(R.id.fun_view_data_record_bp_unit);
            bp_unit_spinner.setOnItemSelectedListener(new MyBPUnitOnItemSelectedListener());
        }
        
        // Height unit spinner: position 0 is centimetres and position 1 is feet and inches.
        // MyOnItemSelectedListener redraws the height fields whenever the selection changes.
        spinner = (Spinner) findViewById(R.id.fun_view_record_spinner);
		ArrayAdapter<CharSequence> adapter = 
			ArrayAdapter.createFromResource(
                this, R.array.array_view_record_weight_unit, R.layout.my_spinner_color);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());    
		
		// Record slots used here: 2 and 3 hold the mmHg systolic and diastolic, 21 and 22 their
		// kPa forms, 10 the name, and 11 the gender code. Slot 20 holds the BP unit code, 6 the
		// height unit code, 13, 17 and 18 the height strings, and 12 the birth date as eight
		// digits.
		String s[] = InfoValue.getInfoValue(this);
		mEditText02_mmHg = s[2];
		mEditText03_mmHg = s[3];
		
		mEditText02_kpa = s[21];
		mEditText03_kpa = s[22];
		
		// Concatenating with "" turns a null slot into the text "null" rather than throwing.
		mName.setText("" + s[10]);
		
		// Integer.parseInt throws NumberFormatException if the gender code is not a whole number.
		// Codes other than 1 or 2 leave the spinner on its first entry.
		if (Integer.parseInt(s[11]) == 1) {
			gender_spinner.setSelection(0);
		} else if (Integer.parseInt(s[11]) == 2) {
			gender_spinner.setSelection(1);
		}
		
		// Unit code 2 selects kPa, relabels both captions and shows the kPa pair. Code 1 and any
		// other code show the mmHg pair with mmHg selected.
		if (Global.isKPACountry()) {			
			if (Integer.parseInt(s[20]) == 1) {
				bp_unit_spinner.setSelection(0);
				mEditText02.setText("" + s[2]);
				mEditText03.setText("" + s[3]);	
			} else if (Integer.parseInt(s[20]) == 2) {
				bp_unit_spinner.setSelection(1);				
				mTextViewBPUnit1 = (TextView) findViewById(R.id.textview_bp_unit1);
				mTextViewBPUnit1.setText("kPa  ");				
				mTextViewBPUnit2 = (TextView) findViewById(R.id.textview_bp_unit2);
				mTextViewBPUnit2.setText("kPa  ");
				mEditText02.setText("" + s[21]);
				mEditText03.setText("" + s[22]);
				
			} else {
				mEditText02.setText("" + s[2]);
				mEditText03.setText("" + s[3]);
				bp_unit_spinner.setSelection(0);		
			}
		} else {
			mEditText02.setText("" + s[2]);
			mEditText03.setText("" + s[3]);
		}		
		
		// The working copy of the height. The height focus listeners update these three strings
		// and updateData saves them, so the strings, not the raw field text, are what gets stored.
		sHeight = s[13];
		sHeightFeet = s[17];
		sHeightInch = s[18];
		
		// Unit code 1 hides the feet field and its label and puts the centimetre value in the
		// second field. Code 2 shows both fields as feet and inches. Any other code leaves the
		// layout as inflated.
		if (Integer.parseInt(s[6]) == 1) {
			spinner.setSelection(0);
			mHeightFeet.setVisibility(View.INVISIBLE);
			mTextView12.setVisibility(View.INVISIBLE);
			mHeightInch.setText(sHeight);
			mTextView13.setText(
					activity.getResources().getText(R.string.unit_cm));
		} else if (Integer.parseInt(s[6]) == 2) {
			spinner.setSelection(1);
			mHeightFeet.setVisibility(View.VISIBLE);
			mTextView12.setVisibility(View.VISIBLE);
			mTextView13.setText(
					activity.getResources().getText(R.string.unit_inch));
			mHeightFeet.setText(sHeightFeet);
			mHeightInch.setText(sHeightInch);
		}
		
        // Birth is stored as yyyyMMdd. For example, "19850723" gives year 1985, zero-based month 6
        // and day 23. A null or any other length keeps the 1970 defaults.
        if ((s[12] != null) && (s[12].length() == 8)) {
        	myYear = Integer.parseInt(s[12].substring(0, 4));
        	myMonth = Integer.parseInt(s[12].substring(4, 6)) - 1;
        	myDay = Integer.parseInt(s[12].substring(6, 8));
        }
        
		// Validates before saving. Both pressures must be non-empty, and systolic must be greater
		// than diastolic. After that, only the pressure field holding focus gets its range checks.
		// With neither focused, an empty or "0" height brings up a prompt. Every warning leaves
		// the activity open, and its buttons decide whether anything is saved.
		listener_update = new View.OnClickListener() {			
			
			public void onClick(View v) {
        		// Starts by assuming the form can be saved directly. Each branch below that opens
        		// a dialog sets the flag back to false.
        		bCheck = true;
        		
        		// Clearing focus runs that height field's focus listener now. This brings sHeight,
        		// sHeightFeet and sHeightInch up to date with what was just typed before anything
        		// is saved.
        		if (mHeightFeet.isFocused()) {
        			mHeightFeet.clearFocus();
        		} else if (mHeightInch.isFocused()) {
        			mHeightInch.clearFocus();
        		}
        		        		        		
        		if (mEditText02.getText() != null && !mEditText02.getText().toString().equals("")) {
        		if ((mEditText03.getText() != null && !mEditText03.getText().toString().equals("")) ) {
        		        		
        		// Double.parseDouble throws NumberFormatException on text that is not a number,
        		// such as a lone ".". Equal values, such as 80 over 80, are rejected as well as a
        		// lower systolic.
        		if (mEditText02.getText() != null && 
        				mEditText03.getText() != null && 
        				Double.parseDouble(mEditText02.getText().toString()) <= 
        				Double.parseDouble(mEditText03.getText().toString())) {
        			bCheck = false;
        			// This dialog cannot be cancelled. Its only button clears the systolic field
        			// and returns focus to it.
        			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
	    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_cannot_higher_than_sys));
	    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {
	    	              bCheck = false;
	    	              mEditText02.setText("");
    	        		  mEditText02.requestFocus();
	    	           }
	    	        });
	    	        alertDialog.setCancelable(false);
	    	        alertDialog.show();
        		} else if (mEditText02.isFocused()) {
        			// With kPa selected, 16 kPa becomes (int)(16 * 7.5) = 120. The cast truncates,
        			// so 14.6 kPa gives 109.5 and then 109, which falls in the low band below.
        			int iSys = 0;
        			// kPa values are converted to mmHg before the range checks
        			if (Global.isKPACountry()) {
        				if (bp_unit_spinner.getSelectedItemPosition() == 1) {
        					iSys = (int) (Double.parseDouble(mEditText02.getText().toString()) * 7.5);
        				} else {
        					iSys = (int) (Double.parseDouble(mEditText02.getText().toString()));	        					
        				}
        			} else {
        				iSys = (int) (Double.parseDouble(mEditText02.getText().toString()));	
        			}
     	        		        	
		        	// Outside 80–160 only this dialog appears, because the two bands checked next
		        	// lie inside that range. A value of 110–139 opens no dialog and leaves bCheck
		        	// true, so the handler saves and finishes at its end.
		        	if (iSys <= 160 && iSys >= 80) {
		        	} else {
		        		bCheck = false;
		    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_not_reasonable));
		    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {		    	              
		        	        		mEditText02.setText("");
		        	        		mEditText02.requestFocus();
		    	           }
		    	        });
		    	        
		    	       // The negative button opens FunKnowledge without saving anything. The form
		    	       // stays open underneath with its current values.
		    	       alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	              Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
		    	              startActivityForResult(serverIntent, SHOW_EDITOR);
		    	           }
		    	        });
		    	        alertDialog.show();
		        	}
		        	
		        	// For 140–160 the user can save and leave, go back to the field, or save and
		        	// then open FunKnowledge. bCheck is already false, so saving happens only
		        	// through these buttons.
		        	if (iSys >= 140 && iSys <= 160) {
		    			bCheck = false;
		    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_much_higher));
		    	        alertDialog.setButton(
	    	        		activity.getResources().getText(R.string.funviewrecord_text_nochange), 
	    	        		new DialogInterface.OnClickListener() {		    	        
			    	           public void onClick(DialogInterface dialog, int which) {
			    	        		  // updateData reads the widgets directly, so it has to run
			    	        		  // before finish while they still hold the entered values.
			    	        		  updateData();
			                          // Set result and finish this Activity
			                          Intent intent = new Intent();
			                          setResult(RESULT_OK, intent);
			                          finish();		    	        		 
	    	                }
			    	        }
		    	        );
		    	        alertDialog.setButton3(
	    	        		activity.getResources().getText(R.string.dialog_change),
	    	        		new DialogInterface.OnClickListener() {		    	        
    	        			public void onClick(DialogInterface dialog, int which) {
    	        				{
		    	        			// The neutral button only moves focus back to the field and
		    	        			// leaves the value for the user to edit.
		    	        			mEditText02.requestFocus();		    	        			
		    	        		}
    	        			}
	    	        			});

	    	       alertDialog.setButton2(
	    	    		   activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), 
	    	    		   new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {
	    	        	   	// Saves first and then opens FunKnowledge. This activity is not
	    	        	   	// finished, so the user comes back to the form afterwards.
	    	        	   	updateData();
		                    Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
		                    startActivityForResult(serverIntent, SHOW_EDITOR);	    	    	              				
	    	           }
	    	        });
	    	        
	    	        alertDialog.show();
		        	}
		        	
		        	// The low band 80–109 offers the same three choices with the low-pressure
		        	// message.
		        	if (iSys >= 80 && iSys <= 109) {
		        		bCheck = false;
		    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_lower_than_normal));
		    	        alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	            		updateData();
			                         
			                          // Set result and finish this Activity
			                          Intent intent = new Intent();
			                          setResult(RESULT_OK, intent);
			                          finish();
		    	           }
		    	        });		    	       
		    	        
		    	       alertDialog.setButton3(
	    	        		activity.getResources().getText(R.string.dialog_change),
	    	        		new DialogInterface.OnClickListener() {
    	        			public void onClick(DialogInterface dialog, int which) {
    	        				{
		    	        			mEditText02.requestFocus();		
		    	        		}
    	        			}
	    	        			});
		    	       
		    	       alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	        	   		updateData();
		                            Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
		                            startActivityForResult(serverIntent, SHOW_EDITOR);
		    	                 
		    	           }
		    	        });
		    	        
		    	        alertDialog.show();
		        	} 
        		} else if (mEditText03.isFocused()) {
        			if (mEditText03.isFocused()) {
		        			// A kPa diastolic is scaled the same way as systolic. For example, 12
		        			// kPa gives 90, which lands in the high band below.
		        			int iDia = 0;
		        			// kPa values are converted to mmHg before the range checks
		        			if (Global.isKPACountry()) {
		        				if (bp_unit_spinner.getSelectedItemPosition() == 1) {
		        					iDia = (int) (Double.parseDouble(mEditText03.getText().toString()) * 7.5);	        					
		        				} else {
		        					iDia = (int) (Double.parseDouble(mEditText03.getText().toString()));		        					
		        				}
		        			} else {
		        				iDia = (int) (Double.parseDouble(mEditText03.getText().toString()));
		        			}
			    		
				    	// The accepted range is 60 to 110 inclusive, written as < 111. Values of
				    	// 70–89 open no dialog and let the save at the end go ahead.
				    	if (iDia >= 60 && iDia < 111) {
				    	} else {
				    		bCheck = false;
			    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
			    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_not_reasonable));
			    	        
			    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {			    	                  
			        	        		// Clears the value so the user re-enters it, unlike the
			        	        		// neutral buttons of the band warnings, which keep it.
			        	        		mEditText03.setText("");
				                        mEditText03.requestFocus();
			    	           }
			    	        });
			    	        
			    	       alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
			                            // Opens FunKnowledge without saving.
			                            Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
			                            startActivityForResult(serverIntent, SHOW_EDITOR);
			    	                 
			    	           }
			    	        });
			    	        
			    	        alertDialog.show();
				    	
				    	}
				    	        		  
				    	// The 60–69 and 90–110 bands each offer save and leave, edit, or save and
				    	// open FunKnowledge.
				    	if (iDia >= 60 && iDia <= 69) {
			    			bCheck = false;
			    	        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
			    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_so_lower_than_normal));
			    	        alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
			    	            		// The activity closes only after this save, because bCheck
			    	            		// stayed false when the dialog opened.
			    	            		updateData();
				                        
				                          // Set result and finish this Activity
				                          Intent intent = new Intent();
				                          setResult(RESULT_OK, intent);
				                          finish();
			    	           }
			    	        });			    	   
			    	        
			    	        alertDialog.setButton3(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {			    			    	        			
			    	        			mEditText03.requestFocus();
			    	        		}
			    	        }
			    	        			);
			    	        
				    	    alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int which) {		
				    	        	   	updateData();
				                        Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
			    	        			startActivityForResult(serverIntent, SHOW_EDITOR);
				    	           }
				    	        });
			    	        
			    	        alertDialog.show();
				    	}
				    	
				    	// This band overlaps none of the others except the accepted range, so at
				    	// most one dialog opens for a diastolic value.
				    	if (iDia >= 90 && iDia <= 110) {
			    			bCheck = false;
			    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
			    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_a_little_high));
			    	        alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
		    	            		updateData();
		    	        			
			                          // Set result and finish this Activity
			                          Intent intent = new Intent();
			                          setResult(RESULT_OK, intent);
		                			  finish();
			    	           }
			    	        });		    	        
				    	        
			    	        alertDialog.setButton3(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {			    	        	          
			    	        			mEditText03.requestFocus();
			    	        		}
			    	        }
			    	        			);
			    	        
				    	   alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int which) {				    	        	   	
				    	        	   	updateData();
					                    Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
				    	        		startActivityForResult(serverIntent, SHOW_EDITOR);
				    	        	   
				    	           }
				    	        });
			    	        
			    	        alertDialog.show();
				    	}
        			}		        		        			
        		} else if (mHeightInch.getText() == null || 
        				mHeightInch.getText().toString().equals("") || 
        				mHeightInch.getText().toString().trim().equals("0")) {
        			// Reached only when both pressures are filled, systolic is higher and neither
        			// pressure field has focus. An empty or "0" height brings up a prompt: Yes
        			// returns to the height field, and No saves without a height and leaves.
        			bCheck = false;
        			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
	    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_no_high_no_bmi));
	    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {		    	        	   
    	        		  // This returns focus only; nothing has been saved at this point.
    	        		  mHeightInch.requestFocus();
	    	           }
	    	        });
	    	        alertDialog.setButton2(activity.getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {	    	        	   	
	    	        	   	// The height strings saved here are whatever the height focus
	    	        	   	// listeners last stored, which is "0" or the loaded value when nothing
	    	        	   	// was entered.
	    	        	   	updateData();
	                        // Set result and finish this Activity
	                          Intent intent = new Intent();
	                          setResult(RESULT_OK, intent);
	                          finish();
    	        		  
	    	           }
	    	        });	    	   
	    	        alertDialog.show();
        		}
        		
				} else {
					// Diastolic is empty. A non-cancelable dialog clears the diastolic field and
					// focuses it.
					bCheck = false;
	    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
	    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_not_correct));
	    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {
	    	              bCheck = false;
	    	              mEditText03.setText("");
		                  mEditText03.requestFocus();
	    	           }
	    	        });
	    	        alertDialog.setCancelable(false);
	    	        alertDialog.show();
				}
        		} else {
        			// Systolic is empty. It is tested before diastolic, so when both are empty
        			// only this message appears.
        			bCheck = false;
	    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
	    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_not_correct));
	    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {
	    	              bCheck = false;
	    	              mEditText02.setText("");
    	        			mEditText02.requestFocus();
	    	           }
	    	        });
	    	        alertDialog.setCancelable(false);
	    	        alertDialog.show();        			
        		}
        		
				// The dialogs above return at once and act later through their buttons. Only the
				// flag shows whether any of them opened. If none did, the form is saved and the
				// activity closes here.
				if (bCheck) {
					updateData();
			          // Set result and finish this Activity
			          Intent intent = new Intent();
			          setResult(RESULT_OK, intent);
					  finish();
				}		
			}			
		};		

        // Repeats the systolic range checks each time the field loses focus. Here the "no change"
        // buttons only dismiss the dialog, and nothing is saved from this listener.
        mEditText02.setOnFocusChangeListener(new View.OnFocusChangeListener () {
        	
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus) {
	    			sv.scrollTo(0, 150);
	    		}
            	
            	// Gaining focus with text present does nothing beyond the scroll above. Only the
            	// loss of focus triggers the checks.
            	if (mEditText02.getText() != null && !mEditText02.getText().toString().equals("")) {
	            	if (hasFocus) {
	            		
	            	} else {
	            		int iSys = 0;
		        		if (Global.isKPACountry()) {
		        			
		        			// Same conversion as in the update handler: with kPa selected, for
		        			// example, 20 kPa gives 150 and brings up the high warning.
		        			if (bp_unit_spinner.getSelectedItemPosition() == 1) {
		        				iSys = (int) (Double.parseDouble(mEditText02.getText().toString())* 7.5);	        				
		        			} else {
		        				iSys = (int)Double.parseDouble(mEditText02.getText().toString());
		        			}	
		        		} else {	        		
		        			iSys = (int)Double.parseDouble(mEditText02.getText().toString());
		        		}
	    		
			    	// Values below 80 or above 160 show only the out-of-range dialog. Its Change
			    	// button clears the field.
			    	if (iSys >= 80 && iSys <= 160) {
			    	} else {
		    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_not_reasonable));
		    	        
		    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	        	   		mEditText02.requestFocus();
	        			    	        mEditText02.setText("");		    	        
		    	           }
		    	        });
		    	        
		    	        alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {	    	        	   
	                          Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
    	        			  startActivityForResult(serverIntent, SHOW_EDITOR);
		    	           }
		    	        });
		    	        
		    	        alertDialog.show();
			    	
			    	}
			    	        		  
			    	// Unlike the update handler, the "no change" button here has an empty body, so
			    	// the value simply stays in the field until the user saves.
			    	if (iSys >= 140 && iSys <= 160) {
	        			
		    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_a_little_high));
		    	        alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	           }
		    	        });
		    	        
		    	        alertDialog.setButton3(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {        			       			    	        			
	        			    	   		mEditText02.requestFocus();
		    	        	 	}
		    	        }
	    	        			);
		    	        
		    	        // Opens FunKnowledge directly, without the save that the matching button
		    	        // in the update handler performs first.
		    	        alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
	                            Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
    	        			    startActivityForResult(serverIntent, SHOW_EDITOR);	        			    	        			   
		    	           }
		    	        });
		    	        
		    	        alertDialog.show();
		        	}
			    	
			    	// The low band 80–109 shows its warning with the same three buttons. 110–139
			    	// passes silently.
			    	if (iSys >= 80 && iSys <= 109) {
	        			
		    			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_so_lower_than_normal));
		    	        alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	           }
		    	        });
		    	        
		    	        alertDialog.setButton3(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	        		mEditText02.requestFocus();
		    	           }
		    	        }
	    	        			);
		    	        
		    	        alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
	                            Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
    	        			    startActivityForResult(serverIntent, SHOW_EDITOR);
		    	           }
		    	        });
		    	        
		    	        alertDialog.show();
		        	}        		    	
	            }
            	} else {
            		// Leaving the field empty shows a non-cancelable dialog. Its OK button clears
            		// the field and puts focus back, so the user cannot leave it blank without
            		// seeing this again.
            		if (!hasFocus) {
            			
            			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
    	    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
    	    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_sys_not_correct));
    	    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
    	    	           public void onClick(DialogInterface dialog, int which) {
    	    	              bCheck = false;
    	    	              mEditText02.setText("");
        	        	      mEditText02.requestFocus();
    	    	           }
    	    	        });
    	    	        alertDialog.setCancelable(false);
    	    	        alertDialog.show();
            		}
            	}        
            }        
        });
        
        // Mirrors the systolic listener for diastolic. It uses the 60–110 range and the 60–69 and
        // 90–110 warnings, and it also never saves.
        mEditText03.setOnFocusChangeListener(new View.OnFocusChangeListener () {
        	
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus) {
	    			sv.scrollTo(0, 150);
	    		}
            	
            	if (mEditText03.getText() != null && !mEditText03.getText().toString().equals("")) {
	            	if (hasFocus) {
	            		
	            	} else {
	            		int iDia = 0;
		        		if (Global.isKPACountry()) {
		        			if (bp_unit_spinner.getSelectedItemPosition() == 1) {
		        				iDia = (int) (Double.parseDouble(mEditText03.getText().toString())* 7.5);
		        			} else {
		        				iDia = (int) Double.parseDouble(mEditText03.getText().toString());
		        			}		        			
		        		} else {
		        			iDia = (int)Double.parseDouble(mEditText03.getText().toString());		        			
		        		}
	    		
			    	// Values below 60 or from 111 up show only the out-of-range dialog, whose
			    	// Change button clears the field.
			    	if (iDia >= 60 && iDia < 111) {
			    		
			    	} else {
	        			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_not_reasonable));
		    	        
		    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
            	        		  		mEditText03.setText("");
	                                mEditText03.requestFocus();	                
		    	           }
		    	        });
		    	        
		    	        alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
			    	        	   Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
			               	     	startActivityForResult(serverIntent, SHOW_EDITOR);
		    	           }
		    	        });
		    	        
		    	        alertDialog.show();
	                            
			    	}
			    	        		  
			    	// The low band 60–69 warns without clearing the value. Only the neutral button
			    	// moves focus back.
			    	if (iDia >= 60 && iDia <= 69) {	        			
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    	    alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
			    	    alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_so_lower_than_normal));
			    	    alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
	                            			    	           }
	                            			    	        });
			    	    
			    	    alertDialog.setButton3(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {			    	        	   		
			    	        	   		mEditText03.requestFocus();
			    	           }
			    	        }
		        			);
	                    
			    	    alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {			    	        	   	
			                    Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
			    	        		startActivityForResult(serverIntent, SHOW_EDITOR);			    	                
			    	           }
			    	        });
			    	    
			    	    alertDialog.show();
		        	}
			    	
			    	// The high band 90–110 works the same way as the low band, with a different
			    	// message.
			    	if (iDia >= 90 && iDia <= 110) {
			    		
			    		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    	    alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
			    	    alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_a_little_high));
			    	    alertDialog.setButton(activity.getResources().getText(R.string.funviewrecord_text_nochange), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
	                            			    	           }
	                            			    	        });
			    	    
			    	    alertDialog.setButton3(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {			    	        	   		
			    	        	   		mEditText03.requestFocus();
			    	           }
			    	        }
		        			);
	                    
			    	    alertDialog.setButton2(activity.getResources().getText(R.string.funviewrecord_text_refer_acknowledge), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
			                        Intent serverIntent = new Intent(FunViewRecord.this, FunKnowledge.class);
			    	        		startActivityForResult(serverIntent, SHOW_EDITOR);			    	                
			    	           }
			    	        });
		        	
			    	    alertDialog.show();
		    		        		  
			    	}
			    	        	    	
	            }
            	} else {
            		// An empty diastolic on focus loss gets the same non-cancelable
            		// clear-and-refocus dialog as an empty systolic.
            		if (!hasFocus) {
            			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    	    alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
			    	    alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_dia_not_correct));
			    	    alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
			    	        	   bCheck = false;
			    	        	   mEditText03.setText("");
				    	        	mEditText03.requestFocus();
			    	           }
			    	        });
			    	    alertDialog.setCancelable(false);
			    	    alertDialog.show();
                	}            		
            	}
            }
        });
        
        // When the feet field loses focus with both fields filled, this recomputes the stored
        // height. Unlike the inch listener, it does not check the unit spinner.
        mHeightFeet.setOnFocusChangeListener(new View.OnFocusChangeListener () {
        	
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus) {
	    			sv.scrollTo(0, 150);
	    		}
            	
            	if (mHeightFeet.getText() != null && !mHeightFeet.getText().toString().equals("")) {
	            	if (hasFocus) {
	            		
	            	} else if (!mHeightInch.getText().toString().equals("")) {	            		
	            		String sFeetValue = mHeightFeet.getText().toString();
	        			String sInchValue = mHeightInch.getText().toString();
	        			// Feet and inches are converted to whole centimetres, truncating: (5*12 +
	        			// 10) * 2.54 = 177.8, which is saved as 177. An empty inch field leaves the
	        			// height as it was.
	        			int iHeight = (int) ((Double.parseDouble(sFeetValue) * 12 + Double.parseDouble(sInchValue)) * 2.54);
	        			// sHeight always holds whole centimetres here, while the feet and inch
	        			// copies keep the typed text.
	        			sHeight = ""+iHeight;
	        			sHeightFeet = sFeetValue;
	        			sHeightInch = sInchValue;
	        		}
            	}
            }
        });
        
        mHeightInch.setOnFocusChangeListener(new View.OnFocusChangeListener () {
        	
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus) {
	    			sv.scrollTo(0, 150);
	    		}
            	
	            	// Runs on every focus loss; an empty field (feet or inches) leaves the height as
	            	// it was.
	            	if (hasFocus) {
	            		
	            	} else if (!mHeightInch.getText().toString().equals("")) {
	            		
	            		// In feet-and-inches mode both fields are needed, and the conversion
	            		// matches the feet listener. An empty feet field leaves all three strings
	            		// unchanged.
	            		if (spinner.getSelectedItemPosition() == 1 && !mHeightFeet.getText().toString().equals("")) { // feet and inches
		        			String sFeetValue = mHeightFeet.getText().toString();
		        			String sInchValue = mHeightInch.getText().toString();
		        			int iHeight = (int) ((Double.parseDouble(sFeetValue) * 12 + Double.parseDouble(sInchValue)) * 2.54);
		        			sHeight = ""+iHeight;
		        			sHeightFeet = sFeetValue;
		        			sHeightInch = sInchValue;
	            		} else if (spinner.getSelectedItemPosition() == 0) { // cm
	        					// Centimetre mode derives the feet and inch copies from the typed
	        					// value. For 180 cm, 180 / 2.54 = 70.87 inches, and (int) binds
	        					// before the division, so feet = 70 / 12 = 5. Inches = 70.87 − 60
	        					// = 10.87, formatted as "10.9". sHeight becomes "180.0" because it
	        					// is built from a double.
	        					String sValue = mHeightInch.getText().toString();
								double iHeight = Double.parseDouble(sValue);
								NumberFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));								
								formatter.format(iHeight / 2.54);
								double dTotalInch = iHeight / 2.54;
								int iFeet = (int) dTotalInch / 12;																
								double dInch = dTotalInch - 12 * iFeet;								
								sHeightInch = formatter.format(dInch);
								sHeightFeet = formatter.format(iFeet);																																										
								sHeight = "" + iHeight;
	            		
	            			}
	            	}
            }
        });
         
         listener_back = new View.OnClickListener() {			
 			
 			public void onClick(View v) {	
 				// Back warns when height is empty or "0".
 				// Choosing "No" leaves without saving, and choosing "Yes" returns to the height
 				// field.
 				if (mHeightInch.getText() == null || 
 	        				mHeightInch.getText().toString().equals("") || 
 	        				mHeightInch.getText().toString().trim().equals("0")) {
 	        			
	        			// Same "no height" message as the update path, but here No leaves without
	        			// calling updateData.
	        			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    	        alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		    	        alertDialog.setMessage(activity.getResources().getText(R.string.funviewrecord_text_no_high_no_bmi));
		    	        alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
	    	        		  mHeightInch.requestFocus();
		    	           }
		    	        });
		    	        alertDialog.setButton2(activity.getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {		    	   		        			         
	                            // Set result and finish this Activity
	                              Intent intent = new Intent();
	                              setResult(RESULT_OK, intent);
	    	        		  	  finish();
		    	           }
		    	        });	    	   
		    	        alertDialog.show();
	        		} else {
	        			// With a height present, Back leaves at once without saving and still
	        			// reports RESULT_OK.
	        			Intent intent = new Intent();	        			          
	                    setResult(RESULT_OK, intent);
	                    finish();
	        		}
 			}			
 		};
 		
 		listener_fun_view_data_record_birth = new View.OnClickListener() {
 			public void onClick(View v) {
                // open the date picker at the date currently shown
 	        	myYear = Integer.parseInt(button_fun_view_data_record_birth.getText().toString().substring(0, 4));
 	        	myMonth = Integer.parseInt(button_fun_view_data_record_birth.getText().toString().substring(5, 7)) - 1;
 	        	myDay = Integer.parseInt(button_fun_view_data_record_birth.getText().toString().substring(8, 10));
 	        	
                showDialog(DATE_DIALOG_ID);
            }		
        };
        
        button_update = (Button)findViewById(R.id.Button01);
        button_update.setOnClickListener(listener_update);
 		button_back = (Button)findViewById(R.id.Button02);
		button_fun_view_data_record_birth = (Button)findViewById(R.id.fun_view_data_record_birth);
		// Only scrolls the form when the birth button takes focus. The date itself changes only
		// through the picker.
		button_fun_view_data_record_birth.setOnFocusChangeListener(new View.OnFocusChangeListener () {
        	
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus) {
	    			sv.scrollTo(0, 100);
	    		}
            }        
        });
 		button_back.setOnClickListener(listener_back);
 		button_fun_view_data_record_birth.setOnClickListener(listener_fun_view_data_record_birth);
		// Writes the loaded birth date onto the button. The birth click handler and updateData
		// both read the date from this text, so it has to be set before either can run.
		updateDisplay();
	}

	// updates the birth date shown on the button
    private void updateDisplay() {
    	// Zero-pads month and day so the text keeps the fixed yyyy/MM/dd positions the parsers
    	// depend on. For example, year 1970, myMonth 0 and myDay 5 give "1970/01/05".
    	String sMonth = "";
    	String sDay = "";
    	
    	if (myMonth+1 < 10) {
    		sMonth = "0" + (myMonth+1);
    	} else {
    		sMonth = "" + (myMonth+1);
    	}
    	if (myDay < 10) {
    		sDay = "0" + myDay;
    	} else {
    		sDay = "" + myDay;
    	}
        button_fun_view_data_record_birth.setText(
            new StringBuilder()
                    .append(myYear).append("/")
                    .append(sMonth).append("/")
                    .append(sDay));
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Builds the picker from the current myYear, myMonth and myDay, which the birth click
    	// handler refreshes just before calling showDialog. An unknown id returns null.
    	Dialog dialog = null;
    	
        switch (id) {
        case ID_DATEPICKER:
               dialog = new DatePickerDialog(this, myDateSetListener, myYear, myMonth, myDay);
            break;
        case ID_TIMEPICKER:
            dialog = new TimePickerDialog(this, myTimeSetListener, myHour, myMinute, false);
         break;    
        }
        return dialog;
    }

    /**
     * Switches the height fields between units using the saved strings rather than converting the
     * field text. The conversion done by the inch focus listener is therefore what appears after a
     * switch: a 180 cm entry shows as 5 and 10.9.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(
        		AdapterView<?> parent, View view, int position, long id) {
        	
        	if (position == 0) {
        		mHeightFeet.setVisibility(View.INVISIBLE);
    			mTextView12.setVisibility(View.INVISIBLE);
    			// In centimetre mode the second field holds sHeight, which may carry a ".0" when
    			// it came from the centimetre conversion.
    			mHeightInch.setText(sHeight);
    			mTextView13.setText(
    					activity.getResources().getText(R.string.unit_cm));
        	} else if (position == 1) {
    			mHeightFeet.setVisibility(View.VISIBLE);
    			mTextView12.setVisibility(View.VISIBLE);
    			mTextView13.setText(
    					activity.getResources().getText(R.string.unit_inch));
    			mHeightFeet.setText(sHeightFeet);
    			mHeightInch.setText(sHeightInch);
        	}  	        	
        }

        public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
        }
    }
    
    /**
     * Puts the mmHg or kPa pair loaded in onCreate into the pressure fields. Anything typed before
     * switching is overwritten by the stored values, not converted.
     */
    public class MyBPUnitOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(
        		AdapterView<?> parent, View view, int position, long id) {
        	
        	if (position == 0) {
        		mTextViewBPUnit1 = (TextView) findViewById(R.id.textview_bp_unit1);
        		mTextViewBPUnit1.setText("mmHg  ");
        		mTextViewBPUnit2 = (TextView) findViewById(R.id.textview_bp_unit2);
        		mTextViewBPUnit2.setText("mmHg  ");
        		mEditText02 = (EditText) findViewById(R.id.EditText02);
        		mEditText02.setText(mEditText02_mmHg);
        		mEditText03 = (EditText) findViewById(R.id.EditText03);
        		mEditText03.setText(mEditText03_mmHg);
        	} else if (position == 1) {
        		mTextViewBPUnit1 = (TextView) findViewById(R.id.textview_bp_unit1);
        		mTextViewBPUnit1.setText("kPa  ");
        		mTextViewBPUnit2 = (TextView) findViewById(R.id.textview_bp_unit2);
        		mTextViewBPUnit2.setText("kPa  ");        		
        		mEditText02 = (EditText) findViewById(R.id.EditText02);
        		mEditText02.setText(mEditText02_kpa);
        		mEditText03 = (EditText) findViewById(R.id.EditText03);
        		mEditText03.setText(mEditText03_kpa);
        	}
        }

        public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
        }
    }
    
    /**
     * Gathers every form value into one ContentValues and sends a single update to the provider
     * URI. Empty inputs are stored as "0". Each pressure is stored in both units using the 7.5
     * factor. The toast appears only when the birth text could be split.
     */
    private void updateData() { 
    	boolean bSuccess = true;
    	getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.infodbprovider"));
		Uri uri_data = getIntent().getData();
		ContentValues values = new ContentValues();
		button_fun_view_data_record_birth.getText();
		
		// An empty name is stored as the text "0".
		if (mName.getText() != null && !mName.getText().toString().equals("")) {
			values.put("NAME", mName.getText().toString());
		} else {
			values.put("NAME", "0");
		}
		
		// Saves the working height strings kept by the focus listeners, not the current field
		// text.
		if (sHeight != null && !sHeight.equals("")) {
			values.put("NORMAIL_HEIGHT", sHeight.toString());
		} else {
			values.put("NORMAIL_HEIGHT", "0");
		}

		if (sHeightFeet != null && !sHeightFeet.equals("")) {
			values.put("NORMAIL_HEIGHT_INCH", sHeightFeet);
		} else {
			values.put("NORMAIL_HEIGHT_INCH", "0");
		}
		
		if (sHeightInch != null && !sHeightInch.equals("")) {
			values.put("NORMAIL_HEIGHT_FEET", sHeightInch);
		} else {
			values.put("NORMAIL_HEIGHT_FEET", "0");
		}
			
		// Spinner positions are stored one-based, matching the codes read in onCreate.
		values.put("GENDER", "" + (gender_spinner.getSelectedItemPosition()+1));
				
		if (Global.isKPACountry()) {
			// The unit code is written only when the BP unit spinner exists.
			values.put("BPM_UNIT", "" + (bp_unit_spinner.getSelectedItemPosition()+1));
			
			// For kPa input, the typed text is kept as the kPa value and the mmHg form is
			// truncated. For example, 16.5 kPa gives (int)123.75 = 123.
			if (bp_unit_spinner.getSelectedItemPosition() == 1) {
				if (mEditText02.getText() != null && !mEditText02.getText().toString().equals("")) {
					values.put("NORMAL_SYSTOLIC_KPA", mEditText02.getText().toString());
					values.put("NORMAL_SYSTOLIC", "" + (int) (Double.parseDouble(mEditText02.getText().toString()) * 7.5));					
				} else {
					values.put("NORMAL_SYSTOLIC", "0");
					values.put("NORMAL_SYSTOLIC_KPA", "0");
				}
				
				if (mEditText03.getText() != null && !mEditText03.getText().toString().equals("")) {
					values.put("NORMAIL_DIASTOLIC_KPA", mEditText03.getText().toString());
					values.put("NORMAIL_DIASTOLIC", "" + (int) (Double.parseDouble(mEditText03.getText().toString())* 7.5));
				} else {
					values.put("NORMAIL_DIASTOLIC_KPA", "0");
					values.put("NORMAIL_DIASTOLIC", "0");
				}
			} else {
				if (mEditText02.getText() != null && !mEditText02.getText().toString().equals("")) {
					// For mmHg input, the typed text is kept and the kPa form is rounded to one
					// decimal. For example, 125 gives "16.7" and 120 gives "16".
					values.put("NORMAL_SYSTOLIC_KPA", formatter.format(Double.parseDouble(mEditText02.getText().toString())/7.5));
					values.put("NORMAL_SYSTOLIC", mEditText02.getText().toString());					
				} else {
					values.put("NORMAL_SYSTOLIC", "0");
					values.put("NORMAL_SYSTOLIC_KPA", "0");
				}
				
				if (mEditText03.getText() != null && !mEditText03.getText().toString().equals("")) {
					values.put("NORMAIL_DIASTOLIC_KPA", formatter.format(Double.parseDouble(mEditText03.getText().toString())/7.5));
					values.put("NORMAIL_DIASTOLIC", mEditText03.getText().toString());
				} else {
					values.put("NORMAIL_DIASTOLIC_KPA", "0");
					values.put("NORMAIL_DIASTOLIC", "0");
				}
			}		
		} else {
			// Outside kPa countries no BPM_UNIT is written, but both pressure units still are.
			if (mEditText02.getText() != null && !mEditText02.getText().toString().equals("")) {
				values.put("NORMAL_SYSTOLIC_KPA", formatter.format(Double.parseDouble(mEditText02.getText().toString())/7.5));
				values.put("NORMAL_SYSTOLIC", mEditText02.getText().toString());					
			} else {
				values.put("NORMAL_SYSTOLIC", "0");
				values.put("NORMAL_SYSTOLIC_KPA", "0");
			}
			
			if (mEditText03.getText() != null && !mEditText03.getText().toString().equals("")) {
				values.put("NORMAIL_DIASTOLIC_KPA", formatter.format(Double.parseDouble(mEditText03.getText().toString())/7.5));
				values.put("NORMAIL_DIASTOLIC", mEditText03.getText().toString());
			} else {
				values.put("NORMAIL_DIASTOLIC_KPA", "0");
				values.put("NORMAIL_DIASTOLIC", "0");
			}
		}
		
		// Stores the height unit spinner as code 1 or 2, the same code onCreate reads to choose
		// centimetres or feet and inches.
		values.put("WEIGHT_UNIT", "" + (spinner.getSelectedItemPosition()+1));
		
		// Turns "1985/07/23" into "19850723", the form onCreate expects. Text too short for the
		// substrings throws. In that case 19700101 is stored and the success toast is skipped.
		if (button_fun_view_data_record_birth.getText() != null && !button_fun_view_data_record_birth.getText().toString().equals("")) {
			String sTemp = button_fun_view_data_record_birth.getText().toString();
	    	try {
	    		values.put("BIRTH", sTemp.substring(0, 4) + sTemp.substring(5, 7) + sTemp.substring(8, 10));
	    	} catch (Exception ex) {
	    		bSuccess = false;
	    		values.put("BIRTH", "19700101");
	    		ex.printStackTrace();
	    	}
		}
	
		// The selection "1=1" puts no restriction on the rows. Which rows the update touches is
		// decided by the provider behind the URI.
		String where = "1=1";				
		getContentResolver().update(uri_data, values, where, null);	
		
		// A failed birth parse still sends the update; only the confirmation toast is skipped.
		if (bSuccess) {
			Toast.makeText(activity, activity.getResources().getText(R.string.funviewrecord_text_profile_data_updated), Toast.LENGTH_SHORT).show();  		
		}
		
    }    
    
    /**
     * onStart runs after onCreate and again each time the activity returns to view, for example
     * after FunKnowledge closes. Whenever TEXT was supplied, focus moves back to the systolic
     * field each time.
     */
    @Override
    public void onStart() {
        super.onStart();
    	if(sExtraText != null && !sExtraText.equals("")){
    		sv.scrollTo(0, 150);
    		mEditText02.requestFocus();    		
    	}
    }
    
	/**
	 * Only delegates to the base class, so the hardware Back key closes the screen without the
	 * height prompt that listener_back shows.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
