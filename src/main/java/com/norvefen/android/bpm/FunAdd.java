/*
 * Shows a two-tab screen for entering a blood pressure and pulse reading, with a memo on the
 * second tab, and saves the reading as a row through the app's content provider. onCreate builds
 * the tabs, the device-type spinner and the buttons, and attaches focus listeners that range-check
 * each field as the user leaves it. The save listener validates the fields, writes one row with
 * both the integer pressure columns and the _KPA text columns, and bumps a persisted exceed count.
 * When the reading is above the stored targets, that count picks a sequence of dialogs leading to
 * the target settings, the knowledge page or a delayed reminder posted by NotificationTask.
 * Spinner position 1 hands off to FunAdd2, and positions 2 and 3 show a notice and reset the
 * spinner to 0.
 */
package com.norvefen.android.bpm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class FunAdd extends TabActivity implements TabHost.OnTabChangeListener {
	
	/**
	 * Id handled by onCreateDialog to build the memo dialog.
	 */
	static final int DIALOG_NOTES	= 0;
	
	private Context CONTEXT; 

	View.OnClickListener listener_save = null;
	View.OnClickListener listener_cancel = null;
	View.OnClickListener listener_back = null;
	Button button_save, button_save2, button_cancel, button_time, button_note;
	/**
	 * Read once in onCreate from InfoValue.getInfoValue. Only index 6 is used, by the spinner
	 * listener to choose between the kg and lbs labels.
	 */
	String[] s;
	int iOID;	

	/**
	 * Custom tab indicator views for the data tab and the notes tab. onTabChanged swaps their
	 * colours to mark the selected tab.
	 */
	TextView aTV = null, aTV2 = null;
	boolean bCheck = false;
	/**
	 * The data tab's root view. Each focus listener scrolls it to y 50 when its field gains focus.
	 */
	ScrollView aSV = null;

	NotificationManager notificationManager;	
	
	TextView mTextView01Title = null;
	TextView mTextView02Title = null;
	TextView mTextView03Title = null;

	Spinner spinner;
	EditText mEditText01 = null;
	EditText mEditText02 = null;
	EditText mEditText03 = null;
	
	TextView mTextView01 = null;
	TextView mTextView02 = null;
	TextView mTextView03 = null;
	
	EditText MemoeditText = null;
	EditText mEditTextMemo = null;
	
	int iWeightUnit = 1;
	
	/**
	 * Same object as this, kept so the anonymous listeners and NotificationTask can reach the
	 * activity without qualifying this.
	 */
	private TabActivity activity;
	
	TabHost.TabSpec firstTabSpec = null;	
	TabHost.TabSpec secondTabSpec = null;
	TabHost tabHost = null;
	
	String sSelected = "";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		CONTEXT = this;        
        activity = this;
        
        tabHost = getTabHost();
        
		aTV = new TextView(this);
		aTV.setText(R.string.dialog_text_data);
		aTV.setHeight(30);
		aTV.setTextColor(0xff266f91);
		aTV.setBackgroundColor(0xffc0e0e6);
		aTV2 = new TextView(this);
		aTV2.setText(R.string.dialog_text_notes);
		aTV2.setHeight(30);
		aTV2.setTextColor(0xffffffff);
		aTV2.setBackgroundColor(0xff888888);
		// The add_data layout must be inflated into the tab content view before the tab specs are
		// added, because setContent(R.id.tab1) and setContent(R.id.tab2) look those ids up in that
		// view.
		LayoutInflater.from(this).inflate(R.layout.add_data, tabHost.getTabContentView(), true);
        
		firstTabSpec = tabHost.newTabSpec("tab1");
		secondTabSpec = tabHost.newTabSpec("tab2");
        tabHost.addTab(firstTabSpec.setIndicator(aTV).setContent(R.id.tab1));
        tabHost.addTab(secondTabSpec.setIndicator(aTV2).setContent(R.id.tab2));
        tabHost.setOnTabChangedListener(this);
        
		// tab1 is the root of the data tab and is cast to ScrollView here, so the layout must keep
		// that view type.
		aSV = (ScrollView) this.findViewById(R.id.tab1);
        
		s = InfoValue.getInfoValue(activity);
        
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification this app has posted, including the reminder from
		// NotificationTask, whose tap reopens this activity.
		notificationManager.cancelAll();

		spinner = (Spinner) findViewById(R.id.fun_add_type_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.array_device_type, R.layout.my_spinner_color);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		mTextView01Title = (TextView) findViewById(R.id.fun_add_value_1_title);
		mTextView02Title = (TextView) findViewById(R.id.fun_add_value_2_title);
		mTextView03Title = (TextView) findViewById(R.id.fun_add_heart_rates_title);

		mEditText01 = (EditText) findViewById(R.id.fun_add_value_1);
		mEditText02 = (EditText) findViewById(R.id.fun_add_value_2);
		mEditText03 = (EditText) findViewById(R.id.fun_add_heart_rates_value);

		// Systolic field. When focus leaves a non-empty value, the value is converted to the
		// integer scale and an out-of-range value brings up a dialog that clears the field and
		// refocuses it.
		mEditText02.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int iSys;

				if (!hasFocus) {
					String sValue = mEditText02.getText().toString();
					if (!sValue.trim().equals("")) {
						if (InfoValue.getBPUnit(activity) == 2) {
							// In kPa mode the entry is multiplied by 7.5 and truncated. For
							// example, 16 kPa becomes 120 and 9 kPa becomes 67, which is below 70
							// and is rejected.
							iSys = (int) (Double.parseDouble(mEditText02.getText().toString()) * 7.5);
						}else
						{
							iSys = (int) (Double.parseDouble(mEditText02.getText().toString()));
						}
						// Accepted systolic range is 70 to 250 inclusive, checked after scaling.
						if (iSys < 70 || iSys > 250) {
							AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setTitle(R.string.dialog_notification);
							alertDialog.setMessage(activity.getResources().getText(R.string.dialog_systolic_not_reasonable));
							alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mEditText02.setText("");
									mEditText02.requestFocus();
								}
							});
							// Not cancelable, so the only way out is the button, and that button
							// always clears the value.
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				}else
				{
					aSV.scrollTo(0, 50);
				}
			}

		});
		// Diastolic field, checked the same way as systolic but against 40 to 150 inclusive after
		// the same 7.5 scaling in kPa mode.
		mEditText01.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int iDia;

				if (!hasFocus) {
					String sValue = mEditText01.getText().toString();
					if (!sValue.trim().equals("")) {
						if (InfoValue.getBPUnit(activity) == 2) {
							iDia = (int) (Double.parseDouble(mEditText01.getText().toString()) * 7.5);
						}else
						{
							iDia = (int) (Double.parseDouble(mEditText01.getText().toString()));
						}
						if (iDia < 40 || iDia > 150) {
							AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
							alertDialog.setMessage(activity.getResources().getText(R.string.dialog_diastolic_not_reasonable));
							alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mEditText01.setText("");
									mEditText01.requestFocus();
								}
							});
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				}else
				{
					aSV.scrollTo(0, 50);
				}
			}

		});
		// Pulse field, parsed as an integer with no unit scaling and accepted from 40 to 200
		// inclusive.
		mEditText03.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String sValue = mEditText03.getText().toString();
					if (!sValue.trim().equals("")) {
						if (Integer.parseInt(sValue) < 40 || Integer.parseInt(sValue) > 200) {
							AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
							alertDialog.setMessage(activity.getResources().getText(R.string.dialog_pulse_not_reasonable));
							alertDialog.setButton(activity.getResources().getText(R.string.dialog_change), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mEditText03.setText("");
									mEditText03.requestFocus();
								}
							});
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				}else
				{
					aSV.scrollTo(0, 50);
				}
			}

		});

		mTextView01 = (TextView) findViewById(R.id.fun_add_units_1);
		mTextView02 = (TextView) findViewById(R.id.fun_add_units_2);
		// Only the kPa labels are set here. In the other mode the layout's own text stays until
		// the spinner listener sets it for position 0.
		if (InfoValue.getBPUnit(activity) == 2) {
			mTextView01.setText("kPa");
			mTextView02.setText("kPa");
		}
		mTextView03 = (TextView) findViewById(R.id.fun_add_heart_rates_units);
		
		mEditTextMemo = (EditText) findViewById(R.id.fun_add_memo);
		// Counts 1 and 3 are the counts at which a rest dialog is shown after a high reading. If
		// the user comes back within 20 minutes at either count, the memo is prefilled with the
		// default rest note.
		if ((InfoValue.getExceedCount(activity) == 1 || InfoValue.getExceedCount(activity) == 3) && Global.distanceFromLastBPMByMin(activity) < 20) {
			mEditTextMemo.setText(activity.getResources().getText(R.string.default_rest_note));
		}
        
      	// Save handler. It validates the data, inserts the row, and then runs the exceed-count
      	// logic, which decides whether the activity finishes, shows a dialog or moves to another
      	// screen.
      	listener_save = new Button.OnClickListener() {	
      		
      		public void onClick(View v)
      		{
      			bCheck = true;
      			
      			int iSys = 0, iDia = 0;
      			
      			ContentValues values = new ContentValues();      			                  
      			String[] Info = InfoValue.getInfoValue(activity);
      			
      			int iSelected = spinner.getSelectedItemPosition();
      			if (iSelected == 0) {
	      			// Clearing focus makes that field's focus listener run its range check on the
	      			// last typed value before the values are read below. Saving continues even if
	      			// that check opens its dialog.
	      			if(mEditText02.isFocused() == true)
	      			{
	      				mEditText02.clearFocus();
	      			}else if(mEditText01.isFocused() == true)
	      			{
	      				mEditText01.clearFocus();
	      			}else if(mEditText03.isFocused() == true)
	      			{
	      				mEditText03.clearFocus();
	      			}      			
	      			
	      			String sSystolic = mEditText02.getText().toString();
	      			String sDiastolic = mEditText01.getText().toString();
	      			// iSys and iDia stay 0 unless both fields are filled. The empty-field branch
	      			// below catches that case before they are compared.
	      			if (!sSystolic.trim().equals("") && !sDiastolic.trim().equals("")) {
		      			if (InfoValue.getBPUnit(activity) == 2) {
		      				iSys = (int) (Double.parseDouble(mEditText02.getText().toString()) * 7.5);
		      				iDia = (int) (Double.parseDouble(mEditText01.getText().toString()) * 7.5);
		      			}else
		      			{
		      				iSys = (int) (Double.parseDouble(mEditText02.getText().toString()));
		      				iDia = (int) (Double.parseDouble(mEditText01.getText().toString()));
		      			}
	      			}
	      			String sPulse = mEditText03.getText().toString();
	      			
	      			if (Global.distanceFromLastBPMByMin(activity) == 0) {		//refuse a second entry within the same minute
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
						alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
						alertDialog.setMessage(activity.getResources().getText(R.string.double_key_in));
				        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				        	// Returning only closes the dialog, so nothing is saved.
				        	return;
				          }
				        }
				        );
				        alertDialog.setCancelable(false);
				        alertDialog.show();
					}
	      			else
	      			{      			
		      			// All three fields are required. Switching to tab 0 makes the empty fields
		      			// visible if the user pressed save from the notes tab.
		      			if (sSystolic.trim().equals("") || sDiastolic.trim().equals("") || sPulse.trim().equals("")) {
							AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
							alertDialog.setMessage(activity.getResources().getText(R.string.dialog_please_input_data));
							tabHost.setCurrentTab(0);
					        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					        	return;
					          }
					        }
					        );
					        alertDialog.setCancelable(false);
					        alertDialog.show();
						}else 
						{
							// Compares the scaled integers, so equal values such as 80 and 80 are
							// rejected too. The dialog then clears only the systolic field.
							if (iSys <= iDia) {
								AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
								alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
								alertDialog.setMessage(activity.getResources().getText(R.string.dialog_dia_higher_than_sys));
						        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						        	mEditText02.setText("");
									mEditText02.requestFocus();
						          }
						        }
						        );
						        alertDialog.setCancelable(false);
						        alertDialog.show();
							}else 
							{		
	                			// Captured before the insert below, and used only by the exceed
	                			// count 2 branch.
	                			long lDiff = Global.distanceFromLastBPMByMin(activity);
	            				// Puts the provider URI on this activity's intent and reads it
	            				// back to use as the insert target.
	            				getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
	            				Uri uri_data = getIntent().getData();
	            				values.put("DATE_DATA", Global.getCurrentDate());
	            				values.put("TIME_DATA", Global.getCurrentTime());
	            				if (InfoValue.getBPUnit(activity) == 2) {
	            					// Locale.US keeps '.' as the decimal separator whatever the
	            					// device locale. In kPa mode the typed text is stored as the
	            					// _KPA value, rounded to one decimal, and the integer columns
	            					// get the value times 7.5. For example, "16" gives "16" and
	            					// 120.
	            					NumberFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	            					values.put("DIASTOLIC_KPA", formatter.format(Double.parseDouble(mEditText01.getText().toString())));
	            					values.put("SYSTOLIC_KPA", formatter.format(Double.parseDouble(mEditText02.getText().toString())));
	            					values.put("DIASTOLIC", (int) (Double.parseDouble(mEditText01.getText().toString()) * 7.5));
	            					values.put("SYSTOLIC", (int) (Double.parseDouble(mEditText02.getText().toString()) * 7.5));
	            				}else
	            				{
	            					NumberFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	            					// In the other mode the kPa text is derived by dividing by 7.5
	            					// and formatting to one decimal. For example, 125 / 7.5 =
	            					// 16.666... is stored as "16.7", and 120 is stored as "16".
	            					values.put("DIASTOLIC_KPA", (formatter.format(Double.parseDouble(mEditText01.getText().toString())/7.5)));
	            					values.put("SYSTOLIC_KPA", (formatter.format(Double.parseDouble(mEditText02.getText().toString())/7.5)));
	            					values.put("DIASTOLIC", (int)Double.parseDouble(mEditText01.getText().toString()));
	            					values.put("SYSTOLIC", (int)Double.parseDouble(mEditText02.getText().toString()));
	            				}
	            				values.put("PULSE", Integer.parseInt(mEditText03.getText().toString()));
        					
	            				String sStatus = "00001";
	            				values.put("STATUS", sStatus);

        						values.put("INPUT_SOURCE", 1);
        	            		
        	            		// UNIT is written as 1 in both unit modes, since both the integer
        	            		// and _KPA columns are always filled.
        	            		values.put("UNIT", 1);
        	            		
        	            		// A blank memo is stored as a single space, never as an empty
        	            		// string.
        	            		if(mEditTextMemo.getText() == null || mEditTextMemo.getText().toString().trim().equals(""))
        	            		{       	            			
        	            			values.put("MEMO", " ");
        	            		}else 
        	            		{
        	            			values.put("MEMO", mEditTextMemo.getText().toString());
        	            		}
        		            	getContentResolver().insert(uri_data, values);
        		            	Toast.makeText(activity, activity.getResources().getText(R.string.dialog_new_data_added), Toast.LENGTH_SHORT).show();
        		            	// Incremented before the threshold checks, so every branch below
        		            	// sees the count that includes this reading. For example, the
        		            	// first high reading after a reset sees 1.
        		            	InfoValue.setExceedCount(activity, InfoValue.getExceedCount(activity) + 1);
								// Info[2] and Info[3], re-read on each save, are the upper bounds
								// for systolic and diastolic. Exceeding either one counts as high.
								if (iSys > Double.parseDouble(Info[2]) || iDia > Double.parseDouble(Info[3])) {
									// The count-driven sequence for consecutive high readings
									// starting from 0 goes like this. At 1, with the flag off, the
									// flag is set and a rest dialog is shown. At 2, with the flag
									// on, the knowledge page opens if the last reading was within
									// 20 minutes. At 3, the rest dialog is shown again. At 4 or
									// more, the flag and count are reset and the user is offered
									// the target settings.
									if (InfoValue.getExceedCount(activity) >= 4) {
										Global.setNotificationFlag(activity, false);
										//reset exceed count
										InfoValue.setExceedCount(activity, 0);
										//dialog -> yes/no
										AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
										alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
										alertDialog.setMessage(activity.getResources().getText(R.string.dialog_higher_than_target_change_profile));
								        // Yes opens FunViewRecord with TEXT set to "target". No
								        // opens the knowledge page. Both finish this activity.
								        alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int which) {
								            //change target value
								        	  Intent serverIntent = new Intent(FunAdd.this, FunViewRecord.class);
								        	  serverIntent.putExtra("TEXT", "target");
								        	  startActivity(serverIntent);
								            finish();
								          }
								        }
								        );
								        // setButton3 and setButton2 are both used in this file for
								        // the No choice; each registers a second button beside the
								        // Yes button.
								        alertDialog.setButton3(activity.getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int which) {
								            //goto knowledge page
						        			Intent intent = new Intent(FunAdd.this, FunKnowledge.class);
						        			startActivity(intent);
						        			finish();
								          }
								        }
								        );
								        alertDialog.setCancelable(false);
								        alertDialog.show();
									}else if (InfoValue.getExceedCount(activity) == 3) {
										//dialog -> yes/no
										AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
										alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
										alertDialog.setMessage(activity.getResources().getText(R.string.dialog_higher_than_target_take_rest));
								        alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int which) {
								            //schedule the delayed reminder notification
			        							new NotificationTask().execute();
						        			Intent intent = new Intent();
						        			setResult(RESULT_OK, intent);
						        			finish();
								          }
								        });
								        alertDialog.setButton2(activity.getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int which) {
								            //goto knowledge page
						        			Intent intent = new Intent(FunAdd.this, FunKnowledge.class);
						        			startActivity(intent);
						        			finish();
								          }
								        }
								        );
								        alertDialog.setCancelable(false);
								        alertDialog.show();
									}else if (InfoValue.getExceedCount(activity) == 1 && !Global.getNotificationFlag(activity)) {
										Global.setNotificationFlag(activity, true);
										//dialog -> yes/no
										AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
										alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
										alertDialog.setMessage(activity.getResources().getText(R.string.dialog_higher_than_target_take_rest));
								        alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int which) {
								            //schedule the delayed reminder notification
			        							new NotificationTask().execute();
						        			Intent intent = new Intent();
						        			setResult(RESULT_OK, intent);
						        			finish();
								          }
								        });
								        alertDialog.setButton2(activity.getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int which) {
								            //goto knowledge page
								        	  Global.setNotificationFlag(activity, false);
											  //reset exceed count
											  InfoValue.setExceedCount(activity, 0);

						        			Intent intent = new Intent(FunAdd.this, FunKnowledge.class);
						        			startActivity(intent);
						        			finish();
								          }
								        }
								        );
								        alertDialog.setCancelable(false);
								        alertDialog.show();
									}else if (InfoValue.getExceedCount(activity) == 2 && Global.getNotificationFlag(activity)) {
										// At 20 minutes or less the knowledge page opens and the
										// count stays at 2 with the flag on. Beyond 20 minutes the
										// sequence is reset but the activity is not finished, so
										// the screen stays open with the entered values.
										if (lDiff <= 20) {
											//goto knowledge page
											Intent intent = new Intent(FunAdd.this, FunKnowledge.class);
				        					startActivity(intent);
				        					finish();
										} else {
											Global.setNotificationFlag(activity, false);
											//reset exceed count
											InfoValue.setExceedCount(activity, 0);
										}
									}else 
									{
										Global.setNotificationFlag(activity, false);
										//reset exceed count
										InfoValue.setExceedCount(activity, 0);
										
										Intent intent = new Intent();
					        			setResult(RESULT_OK, intent);
					        			finish();
									}
								} else {
									// A reading within both targets always resets the sequence and
									// closes the screen.
									Global.setNotificationFlag(activity, false);
									//reset exceed count
									InfoValue.setExceedCount(activity, 0);

				        			Intent intent = new Intent();
				        			setResult(RESULT_OK, intent);
				        			finish();
								}       		            	
								}
							}
	      				}
					}else if (iSelected == 2) {
					
					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
					alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
			        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			        	spinner.setSelection(0);
			          }
			        });
			        alertDialog.setCancelable(false);
			        alertDialog.show();
					}else if (iSelected == 3) {
						
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
						alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
						alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
				        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				        	spinner.setSelection(0);
				          }
				        });
				        alertDialog.setCancelable(false);
				        alertDialog.show();
							}
				}
		};	
		
		// Closes without saving, but still reports RESULT_OK to the caller.
		listener_cancel = new View.OnClickListener() {	
		public void onClick(View v)
		{				
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			}
		};
		
		listener_back = new View.OnClickListener() {	
			
			public void onClick(View v)
			{	
				tabHost.setCurrentTab(0);
			}
		};

		button_save = (Button) findViewById(R.id.fun_add_save_button);
		button_save.setOnClickListener(listener_save);

		button_save2 = (Button) findViewById(R.id.fun_add_save_button2);
		// Despite its name, this second save button is on the notes tab and only returns to the
		// data tab. Saving happens from the data tab's button.
		button_save2.setOnClickListener(listener_back);
		
		button_cancel = (Button) findViewById(R.id.fun_add_cancel_button);
		button_cancel.setOnClickListener(listener_cancel);
		
		button_time = (Button) findViewById(R.id.fun_add_time_button);
		// Shows today's date as the button text. No click listener is attached to this button.
		button_time.setText(Global.getCurrentDate("yyyy/MM/dd"));
		
		button_note = (Button) findViewById(R.id.fun_add_note_button);
		button_note.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				tabHost.setCurrentTab(1);
			}
		});
    }

	/**
	 * The selected tab's indicator gets the colour pair that aTV is given in onCreate, and the
	 * other tab gets the grey pair. Any other tab id leaves the colours unchanged.
	 */
	public void onTabChanged(String tabId) {
		  if (tabId.equals("tab1")) {
			  aTV.setBackgroundColor(0xffc0e0e6);
			  aTV.setTextColor(0xff266f91);
			  aTV2.setBackgroundColor(0xff888888);
			  aTV2.setTextColor(0xffffffff);
			  }
			  else if (tabId.equals("tab2")) {
			  aTV.setBackgroundColor(0xff888888);
			  aTV.setTextColor(0xffffffff);
			  aTV2.setBackgroundColor(0xffc0e0e6);	
			  aTV2.setTextColor(0xff266f91);
			  }		
	}	  
	
    @Override
    public void onStart() {
        super.onStart();

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();  

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Button btn1, btn2;
        Dialog dialog = null;

        switch(id) {
        case DIALOG_NOTES:
        {
        	dialog = new Dialog(this);

        	dialog.setContentView(R.layout.add_memo_diag);
        	dialog.setTitle(activity.getResources().getText(R.string.dialog_text_notes));
        	MemoeditText = (EditText) dialog.findViewById(R.id.editText1);
        	btn1 = (Button) dialog.findViewById(R.id.button1);
        	btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	// Both buttons reset the exceed count and close the activity with RESULT_OK.
		        	// The first button also writes a non-empty memo onto the newest record.
		        	MemoeditText.clearFocus();

		        	if (MemoeditText.getText() != null && !MemoeditText.getText().toString().equals("")) {
		        		//Update the last record
		        		updateLastRecordMemo(MemoeditText.getText().toString());
					}
					InfoValue.setExceedCount(activity, 0);
	    			Intent intent = new Intent();
	    			setResult(RESULT_OK, intent);
	    			finish();
				}
			});
        	
        	btn2 = (Button) dialog.findViewById(R.id.button2);
        	btn2.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					InfoValue.setExceedCount(activity, 0);
	    			Intent intent = new Intent();
	    			setResult(RESULT_OK, intent);
	    			finish();
				}
			});
        	break;
        }
        default:
            break;
        }
        return dialog;
    }

    private void updateLastRecordMemo(String sMemo)
	{
    	// Sorting by date then time, both descending, puts the newest record first, and its
    	// element 0 is used as the OID of the row to update. This local s hides the field of the
    	// same name.
    	String[] s = BPMValue.getValue(activity, null, "DATE_DATA desc,TIME_DATA desc");		            	
    	
		activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
		Uri uri_data = getIntent().getData();

		ContentValues values = new ContentValues();
		values.put("MEMO", sMemo);
	    // The OID is placed in quotes inside the where clause, and no selection arguments are
	    // passed.
	    String where = "OID='" + s[0] + "'";
		getContentResolver().update(uri_data, values, where, null);
	}
    /**
     * Waits in the background and then posts a status-bar notification whose tap starts FunAdd in
     * a new task.
     */
    private class NotificationTask extends AsyncTask<Void, Void, Void> 
    {			    		

        private Exception exception;
        
        protected Void doInBackground(Void... urls) 
        {
            try 
            {
        		// Sleeps 290000 ms (4 minutes 50 seconds) on the background thread before building
        		// the notification.
        		Thread.sleep(290000);
        		
            	if (notificationManager == null) {        		
        			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				}
				
				Intent notifyIntent = new Intent(activity, FunAdd.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent appIntent = PendingIntent.getActivity(activity, 0, notifyIntent, 0);

				// This first Notification only holds the icon and ticker text until the builder
				// reads them back. It is then replaced by the built notification.
				Notification notification = new Notification();
				notification.icon = R.drawable.icon;
				notification.tickerText = activity.getResources().getText(R.string.notification_status_bar);
				notification = new Notification.Builder(activity).setSmallIcon(notification.icon).setTicker(notification.tickerText).setContentTitle(getResources().getString(R.string.notification_title)).setContentText(getResources().getString(R.string.notification_content)).setContentIntent(appIntent).build();
				
				// Uses id 0, so a later reminder replaces an earlier one that is still showing.
				notificationManager.notify(0, notification);          	
        	} catch (Exception e) {
        		// Any failure is kept in exception instead of propagating, including an
        		// interrupted sleep or a failed build.
        		this.exception = e;
        	}
        	return (null);
        }
        
        protected void onPostExecute(Void results) {
            if (this.exception != null) {
            	
            }
        }	        
    } 
	
	/**
	 * Switches the data tab between device types. Position 0 shows all three blood pressure fields
	 * with labels for the current unit, position 1 moves to FunAdd2, and positions 2 and 3 show a
	 * notice and return to position 0.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			
			if (pos == 0) {
				mTextView01Title.setVisibility(View.VISIBLE);
				mTextView02Title.setVisibility(View.VISIBLE);
				mTextView03Title.setVisibility(View.VISIBLE);

				mTextView01Title.setText(activity.getResources().getText(R.string.text_diastolic));
				mTextView02Title.setText(activity.getResources().getText(R.string.text_systolic));
				mTextView03Title.setText(activity.getResources().getText(R.string.text_pulse));

				mEditText01.setVisibility(View.VISIBLE);
				mEditText02.setVisibility(View.VISIBLE);
				mEditText03.setVisibility(View.VISIBLE);

				mTextView01.setVisibility(View.VISIBLE);
				mTextView02.setVisibility(View.VISIBLE);
				mTextView03.setVisibility(View.VISIBLE);

				// Unit labels follow InfoValue.getBPUnit on each selection, with 2 meaning kPa,
				// matching the scaling used by the focus listeners and the save handler.
				if (InfoValue.getBPUnit(activity) == 2) {
					mTextView01.setText("kPa");
					mTextView02.setText("kPa");
				}else
				{
					mTextView01.setText(activity.getResources().getText(R.string.fun_add_units_1));
					mTextView02.setText(activity.getResources().getText(R.string.fun_add_units_2));
				}
				mTextView03.setText(activity.getResources().getText(R.string.fun_add_heart_rates_units));
			}else if (pos == 1) {
				mTextView01Title.setVisibility(View.INVISIBLE);
				mTextView02Title.setVisibility(View.VISIBLE);
				mTextView03Title.setVisibility(View.INVISIBLE);
				mTextView01Title.setText("");
				mTextView02Title.setText(activity.getResources().getText(R.string.text_weight));
				mTextView03Title.setText("");

				mEditText01.setVisibility(View.INVISIBLE);
				mEditText02.setVisibility(View.VISIBLE);
				mEditText03.setVisibility(View.INVISIBLE);

				mTextView01.setVisibility(View.INVISIBLE);
				mTextView02.setVisibility(View.VISIBLE);
				mTextView03.setVisibility(View.INVISIBLE);

				mTextView01.setText("");
				// s[6] equal to "1" selects the kg label and "2" selects lbs. Any other value,
				// including null, leaves the label unchanged.
				if (s[6] != null && s[6].equals("1")) {
					mTextView02.setText(activity.getResources().getText(R.string.fun_add_kg));
				} else if (s[6] != null && s[6].equals("2")) {
					mTextView02.setText(activity.getResources().getText(R.string.fun_add_lbs));
				}
				mTextView03.setText("");
				
				//weight entry has its own page
				Intent serverIntent = new Intent(FunAdd.this, FunAdd2.class);
				startActivity(serverIntent);
				finish();
				
			}else if (pos == 2) {
				
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
				alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
		        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            // Resetting to 0 calls this listener again with position 0, which restores
			            // the blood pressure fields.
			            spinner.setSelection(0);
			          }
			        });
		        alertDialog.setCancelable(false);
		        alertDialog.show();			

			}else if (pos == 3) {
			
					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
					alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
			        alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				            spinner.setSelection(0);
				          }
				        });
			        alertDialog.setCancelable(false);
			        alertDialog.show();			

				}
	  }

		public void onNothingSelected(AdapterView<?> parent) {
		  // Do nothing.
		}

		
	}
}
