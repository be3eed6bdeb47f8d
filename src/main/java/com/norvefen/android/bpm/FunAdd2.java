/*
 * Lets the user enter a weight reading on a two-tab screen and store it through a content
 * provider. onCreate builds the tabs, loads the unit settings into s, wires a type spinner whose
 * position decides what Save does, and attaches the button listeners. Only spinner position 1
 * stores a record. The entered value is validated and converted so both kilogram and pound columns
 * are filled, then inserted with the current date and time, and the screen finishes with
 * RESULT_OK. Position 0 hands over to FunAdd, while positions 2 and 3 show a notice and then
 * select position 0.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Tab indicators are plain TextViews whose colours onTabChanged swaps, so the first tab's colour
 * pair always marks whichever tab is current.
 */
public class FunAdd2 extends TabActivity implements TabHost.OnTabChangeListener
{

	/**
	 * Both are this screen, set in onCreate.
	 */
	private Context CONTEXT;
	private TabActivity activity = null;
	Button button_save;
	Button button_save2;
	Button button_cancel;
	Button button_time;
	Button button_note;
	int iOID;
	ScrollView aSV;
	TextView mTextView02Title;
	EditText mEditText02;
	TextView mTextView02;
	EditText mEditTextMemo;
	int iWeightUnit;
	Spinner spinner;
	/**
	 * Settings array from InfoValue; element 6 holds the weight unit code, "1" meaning values are
	 * typed in kilograms and "2" meaning pounds.
	 */
	String[] s;
	NotificationManager notificationManager;
	/**
	 * Id that onCreateDialog turns into the memo dialog.
	 */
	static final int DIALOG_NOTES = 0;
	View.OnClickListener listener_save, listener_cancel, listener_back;
	TextView aTV, aTV2;
	boolean bCheck;
	String sSelected;
	TabHost.TabSpec firstTabSpec;  
	TabHost.TabSpec secondTabSpec; 
	TabHost tabHost; 
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		CONTEXT = this;
		activity = this;
		listener_save= null;
		listener_cancel=null;
		listener_back=null;
		aTV = null;
		aTV2 = null;
		bCheck=false;
		iWeightUnit=1;
		sSelected="";
		firstTabSpec = null;
		secondTabSpec = null;
		tabHost= null;
		aSV = null;
		mTextView02Title =null;
		mEditText02=null;
		mTextView02=null;
		MemoeditText = null;
		mEditTextMemo = null;

		tabHost = this.getTabHost();

		aTV = new TextView(this);
		aTV.setText(activity.getResources().getText(R.string.dialog_text_data));
		aTV.setHeight(30);
		aTV.setTextColor(0xFF266F91);
		aTV.setBackgroundColor(0xFFC0E0E6);

		aTV2 = new TextView(this);
		aTV2.setText(activity.getResources().getText(R.string.dialog_text_notes));
		aTV2.setHeight(30);
		aTV2.setTextColor(0xFFFFFFFF);
		aTV2.setBackgroundColor(0xFF888888); 

		// The layout must be inflated into the tab content view before addTab, because
		// setContent(R.id.tab1) and setContent(R.id.tab2) look those views up there.
		LayoutInflater.from(this) 
		.inflate(R.layout.add_data2, tabHost.getTabContentView(), true); 

		// These tags are the tabId strings that onTabChanged compares against.
		firstTabSpec = tabHost.newTabSpec("tab1"); 
		secondTabSpec = tabHost.newTabSpec("tab2"); 

		tabHost.addTab(firstTabSpec.setIndicator(aTV).setContent(R.id.tab1)); 
		tabHost.addTab(secondTabSpec.setIndicator(aTV2).setContent(R.id.tab2)); 

		tabHost.setOnTabChangedListener(this);
		
		aSV = (ScrollView) findViewById(R.id.tab1);

		// Read once here, so a unit change made elsewhere is not seen until the screen is created
		// again.
		s=InfoValue.getInfoValue(activity);

		notificationManager = (android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Clears any notification this app has posted, such as the reminder that NotificationTask
		// raises.
		notificationManager.cancelAll();     

		spinner = (Spinner) findViewById(R.id.fun_add_type_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.array_device_type,R.layout.my_spinner_color);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// Position 1 is the weight entry; the listener is attached first so this selection reaches
		// onItemSelected, which shows the weight fields with the unit label.
		spinner.setSelection(1);

		mTextView02Title=(TextView)findViewById(R.id.fun_add_value_2_title);
		mEditText02=(EditText)findViewById(R.id.fun_add_value_2);
		mTextView02=(TextView)findViewById(R.id.fun_add_units_2);
		mEditTextMemo=(EditText)findViewById(R.id.fun_add_memo);

		listener_save= new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bCheck=true;
				ContentValues values = new ContentValues();
				InfoValue.getInfoValue(activity);
				// What Save does depends on the spinner position; only position 1 writes data.
				if (spinner.getSelectedItemPosition()==0)
				{
				}
				else if (spinner.getSelectedItemPosition()==1)
				{
					// This parse only validates: empty or non-numeric text throws, a notice is
					// shown, and the method returns before anything is stored.
					try
					{
						Float.parseFloat(mEditText02.getText().toString());
					}
					catch (NumberFormatException e)
					{
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
						alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
						alertDialog.setMessage(activity.getResources().getText(R.string.dialog_please_input_data));
						alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), (DialogInterface.OnClickListener) null);
						alertDialog.show();
						return;
					}
					// The provider URI is stored on the launching intent and read back as the
					// insert target.
					getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
					Uri uri_data = getIntent().getData();
					values.put("DATE_DATA",Global.getCurrentDate());  
					values.put("TIME_DATA",Global.getCurrentTime());      
					// Locale.US symbols keep '.' as the decimal separator whatever the device
					// locale, and "#.##" rounds to at most two decimals and drops trailing zeros.
					NumberFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
					// The typed value goes into the column of the current unit and the other
					// column gets the converted value: with unit "1", 70 gives WEIGHT_KG "70" and
					// WEIGHT_LBS 70/0.454 = 154.185..., formatted as "154.19". If s[6] is neither
					// code, no weight column is put.
					if (s[6]!=null&&s[6].equals("1"))
					{
						values.put("WEIGHT_KG",formatter.format(Float.parseFloat(mEditText02.getText().toString())));
						values.put("WEIGHT_LBS",formatter.format(Float.parseFloat(mEditText02.getText().toString())/0.454));    
					}
					else if (s[6]!=null&&s[6].equals("2"))
					{
						// With pounds, typing 150 gives WEIGHT_KG 150*0.454 = 68.1 and WEIGHT_LBS
						// "150".
						values.put("WEIGHT_KG",formatter.format(Float.parseFloat(mEditText02.getText().toString())*0.454));
						values.put("WEIGHT_LBS",formatter.format(Float.parseFloat(mEditText02.getText().toString())));    					    					
					}	
					values.put("STATUS","00001");
					values.put("INPUT_SOURCE", Integer.valueOf(1));
					// A blank or whitespace-only memo is stored as a single space rather than left
					// out of the row.
					if (mEditTextMemo.getText()!=null&&!mEditTextMemo.getText().toString().trim().equals(""))
						values.put("MEMO",mEditTextMemo.getText().toString());
					else
						values.put("MEMO"," ");  							
					getContentResolver().insert(uri_data, values);
					Intent intent=new Intent();
					FunAdd2.this.setResult(RESULT_OK,intent);
					FunAdd2.this.finish();
				}
				else if (spinner.getSelectedItemPosition()==2)
				{
					// Positions 2 and 3 store nothing; the non-cancelable notice's OK button
					// selects position 0, which onItemSelected turns into a switch to FunAdd.
					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
					alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
					alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							spinner.setSelection(0);
						}  										
					});
					alertDialog.setCancelable(false);
					alertDialog.show();  
				}
				else if (spinner.getSelectedItemPosition()==3)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
					alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
					alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							spinner.setSelection(0);
						}  										
					});
					alertDialog.setCancelable(false);
					alertDialog.show();  
				}
			}    	
		};
		listener_cancel= new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				// Cancel also reports RESULT_OK, so the caller cannot tell a cancel from a save by
				// the result code.
				FunAdd2.this.setResult(RESULT_OK,intent);
				FunAdd2.this.finish();    	   				
			}    	
		};
		listener_back= new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns from the second tab to the first; wired to button_save2 below.
				tabHost.setCurrentTab(0);
			}    	
		};
		button_save = (Button)findViewById(R.id.fun_add_save_button);
		button_save.setOnClickListener(listener_save); 
		button_save2 = (Button)findViewById(R.id.fun_add_save_button2);
		button_save2.setOnClickListener(listener_back);  
		button_cancel = (Button)findViewById(R.id.fun_add_cancel_button);
		button_cancel.setOnClickListener(listener_cancel);  
		button_time = (Button)findViewById(R.id.fun_add_time_button);         
		// Shows today's date in year/month/day form.
		button_time.setText(Global.getCurrentDate("yyyy/MM/dd"));      
		button_note= (Button)findViewById(R.id.fun_add_note_button);
		button_note.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{			
				// Switches to the second tab, the one tagged "tab2".
				tabHost.setCurrentTab(1);
			}
		});

	} 
	@Override 
	public void onTabChanged(String tabId) 
	{ 
		// tabId is the tag given to newTabSpec; the selected tab gets the colour pair that aTV
		// starts with in onCreate and the other tab gets the second pair, matching the starting
		// look.
		if(tabId.equals("tab1")) 
		{ 
			aTV.setBackgroundColor(0xFFC0E0E6); 
			aTV.setTextColor(0xFF266F91); 
			aTV2.setBackgroundColor(0xFF888888); 
			aTV2.setTextColor(0xFFFFFFFF); 
		} 
		else if(tabId.equals("tab2")) 
		{ 
			aTV.setBackgroundColor(0xFF888888); 
			aTV.setTextColor(0xFFFFFFFF);
			aTV2.setBackgroundColor(0xFFC0E0E6); 
			aTV2.setTextColor(0xFF266F91); 
		} 
	} 

	/**
	 * Drives both the visible input fields and navigation from the spinner choice.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			if (pos==0)
			{
				// Position 0 replaces this screen with FunAdd; finishing keeps the two screens
				// from stacking.
				Intent serverIntent = new Intent(FunAdd2.this, FunAdd.class);
				startActivity(serverIntent);
				FunAdd2.this.finish();
			}
			else if (pos==1)
			{
				mTextView02Title.setVisibility(View.VISIBLE);
				mTextView02Title.setText(activity.getResources().getText(R.string.text_weight));
				mEditText02.setVisibility(View.VISIBLE);
				mTextView02.setVisibility(View.VISIBLE);
				// The unit label follows s[6]; with neither code the label keeps the text it
				// already has.
				if (s[6]!=null&&s[6].equals("1"))
					mTextView02.setText(activity.getResources().getText(R.string.fun_add_kg));
				else if (s[6]!=null&&s[6].equals("2"))
					mTextView02.setText(activity.getResources().getText(R.string.fun_add_lbs));
			}
			else if (pos==2)
			{
				// Same notice as in Save; its OK button selects position 0 and so leads to FunAdd.
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
				alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
				alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						spinner.setSelection(0);
					}  										
				});
				alertDialog.setCancelable(false);
				alertDialog.show();  
			}
			else if (pos==3)
			{
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
				alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
				alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						spinner.setSelection(0);
					}  										
				});
				alertDialog.setCancelable(false);
				alertDialog.show();  
			}
		}
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();

	}   	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}   	

	/**
	 * Builds the memo dialog for DIALOG_NOTES and returns null for any other id. Both buttons
	 * reset the exceed count to 0 and finish with RESULT_OK; only button1 also saves non-empty
	 * text as the memo of the latest record.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case DIALOG_NOTES:

			getApplicationContext();
			dialog = new Dialog(FunAdd2.this);
			dialog.setContentView(R.layout.add_memo_diag);
			dialog.setTitle(activity.getResources().getText(R.string.dialog_text_notes));

			// Kept in a field so that button1's listener can read the text typed in the dialog.
			MemoeditText = (EditText) dialog.findViewById(R.id.editText1); 
			Button button1 = (Button) dialog.findViewById(R.id.button1);  
			button1.setOnClickListener(new View.OnClickListener() 
			{  
				public void onClick(View v) 
				{  	
					MemoeditText.clearFocus();
					// Empty text leaves the stored memo untouched.
					if (MemoeditText.getText()!=null&&!MemoeditText.getText().toString().equals(""))
						updateLastRecordMemo(MemoeditText.getText().toString());          			
					InfoValue.setExceedCount(activity,0);	 
					Intent intent=new Intent();
					FunAdd2.this.setResult(RESULT_OK,intent);
					FunAdd2.this.finish();    				
				}  
			});  
			Button button2 = (Button) dialog.findViewById(R.id.button2);  
			button2.setOnClickListener(new View.OnClickListener() 
			{  
				public void onClick(View v) 
				{  	          			
					InfoValue.setExceedCount(activity,0);	 
					Intent intent=new Intent();
					FunAdd2.this.setResult(RESULT_OK,intent);
					FunAdd2.this.finish();
				}  
			});  

			break;
		default:
			dialog = null;
			break;  		

		}

		return dialog;
	}
	EditText MemoeditText;
	/**
	 * Writes sMemo into the MEMO column of the newest record behind the dbprovider URI, found by
	 * sorting on date then time descending and taking the first value returned as its OID.
	 */
	private void updateLastRecordMemo(String sMemo)
	{    	
		// This local s shadows the settings field, so the unit code held there is not affected.
		String s[]=BPMValue.getValue(activity, null, "DATE_DATA desc"+","+"TIME_DATA desc");      
		activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
		Uri uri_data = getIntent().getData();   
		ContentValues values = new ContentValues();
		values.put("MEMO",sMemo);
		// The OID is quoted into the where clause, for example OID='42'.
		String where = "OID="+"'"+s[0]+"'";
		getContentResolver().update(uri_data, values, where, null); 	
	}
	/**
	 * Waits 300000 ms, five minutes, on a background thread and then posts a reminder notification
	 * whose tap opens FunAdd.
	 */
	private class NotificationTask extends AsyncTask<Void, Void, Void>
	{
		private Exception exception;

		protected Void doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(300000);
				if (notificationManager==null)
					notificationManager = (android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				Intent notifyIntent = new Intent(activity , FunAdd.class);
				notifyIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent appIntent = PendingIntent.getActivity(activity, 0, notifyIntent, 0);  
				// This first Notification only carries the icon and ticker text into the builder
				// call that replaces it.
				Notification notification =new Notification();
				notification.icon = R.drawable.icon;
				notification.tickerText =activity.getResources().getText(R.string.notification_status_bar);
				notification = new Notification.Builder(activity).setSmallIcon(notification.icon).setTicker(notification.tickerText).setContentTitle(getResources().getString(R.string.notification_title)).setContentText(getResources().getString(R.string.notification_content)).setContentIntent(appIntent).build();
				// Using id 0 means a later reminder replaces an earlier one instead of stacking.
				notificationManager.notify(0, notification);   
			}
			catch (Exception e)
			{
				// Any failure, including an interrupted sleep, is kept in exception, and no
				// notification is posted.
				this.exception = e;

			}
			return null;
		}
		protected void onPostExecute(Void results)
		{
			if (this.exception != null)
			{

			}
		}
	}


}
