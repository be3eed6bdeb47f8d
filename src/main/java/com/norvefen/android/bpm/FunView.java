/*
 * Shows stored blood-pressure or weight readings from two content providers as one list, with a
 * date header row before each day's readings, and the spinner picking which kind is shown. A
 * spinner selection calls refreshListView, which reads the provider newest first and builds row
 * maps; SpecialAdapter or SpecialAdapter2 then colours header rows differently from reading rows.
 * Tapping a blood-pressure reading opens FunView3 with a "yyyyMMdd time" key. Long-pressing opens
 * a context menu whose first entry edits the row's memo and whose second deletes the row. Both
 * rebuild the row's date by walking back to its header with getListViewDate or getListViewDate2.
 * The spinner's current position (0 for blood pressure, 1 for weight) acts as the mode for every
 * handler, and the info and MemoeditText fields carry state from the menu handler into the memo
 * dialog's button listener.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every list row is a HashMap keyed by the view_data2_* names. The "view_data2_date" value holds
 * either a date (header row) or a time (reading row), and the code tells them apart only by where
 * its '-' or ':' falls.
 */
public class FunView extends Activity {
	
	private static final int SHOW_EDITOR = 0;
		
	/**
	 * This screen, so that inner listeners and the helper lookups can reach resources and
	 * InfoValue settings.
	 */
	private Activity activity = null;
	/**
	 * Set by onContextItemSelected and read later by the memo dialog's Save listener, so the row
	 * position survives until the button is pressed.
	 */
	AdapterView.AdapterContextMenuInfo info;
	/**
	 * Assigned each time the memo dialog is built, so the Save listener reads the text field of
	 * the dialog opened most recently.
	 */
	EditText MemoeditText;
	/**
	 * Its selected position is the mode switch read by the click, context-menu and refresh code: 0
	 * for blood pressure, 1 for weight.
	 */
	Spinner spinner;
	ListView listview;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate does not fill the list itself. Rows appear only once the spinner's selection
        // listener calls refreshListView.
        super.onCreate(savedInstanceState);        
        activity=this;

		// A custom title must be requested before setContentView and its layout set after it;
		// Android rejects a feature request made once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_data);	
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title);   

        spinner = (Spinner) findViewById(R.id.fun_view_type_spinner);
        ArrayAdapter<CharSequence> adapter ;
        // A blood-pressure unit setting of 2 picks the kPa wording for the spinner labels.
        // refreshListView reads the same setting to pick the kPa columns.
        if (InfoValue.getBPUnit(activity)==2)
    		adapter = ArrayAdapter.createFromResource(this, R.array.array_device_view_type_kpa, R.layout.my_spinner_color);
        else
        	adapter = ArrayAdapter.createFromResource(this, R.array.array_device_view_type, R.layout.my_spinner_color);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
        listview=(ListView) findViewById(R.id.fun_view_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView parent, View view, int position, long id) {
        	    // Only the blood-pressure list opens FunView3; taps in the weight list do nothing.
        	    if (spinner.getSelectedItemPosition()==0)
	        	{
	        		HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(position);
	        		// For a reading row the field is its time, so the key becomes the header date
	        		// as yyyyMMdd, a space, then the time text.
	        		String sKEY=getListViewDate(position)+" "+aa.get("view_data2_date").toString();
	        		// date header rows (yyyy-MM-dd, "-" at index 4) are not clickable
	        		if (!aa.get("view_data2_date").toString().substring(4, 5).equals("-"))
	        		{
			            Intent serverIntent = new Intent(FunView.this, FunView3.class);
			            serverIntent.putExtra("TEXT", sKEY);
			            startActivity(serverIntent);	        			
	        		}
	        	}
        	}

        });
        
        // Menu item ids are the array indexes. onContextItemSelected turns the id back into an
        // index into the same array, so the two must stay in step. This listener covers the
        // blood-pressure mode that is active before any spinner change.
        listview.setOnCreateContextMenuListener (new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) 
			{
		        String[] menuItems = getResources().getStringArray(R.array.array_view_data_menu);
		        for (int i = 0; i<menuItems.length; i++) {
		            menu.add(Menu.NONE, i, i, menuItems[i]);   
		        }
			}
		});            


    }
	/**
	 * Reacts to a spinner choice by swapping the list's context-menu source to match the mode and
	 * reloading the rows.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {
	      public void onItemSelected(AdapterView<?> parent,
		    
	            View view, int position, long id) {
	    	  // Entries 2 and 3 load nothing. They show a non-cancelable notice whose only button
	    	  // puts the spinner back on entry 0, which fires this listener again and reloads the
	    	  // blood-pressure list.
	    	  if (position==2 || position==3)
	    	  {
				  AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				  alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
				  alertDialog.setMessage(activity.getResources().getText(R.string.dialog_open_in_complete_version));
				  alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 spinner.setSelection(0);
				  }}); 
				  alertDialog.setCancelable(false);
				  alertDialog.show();  
	    	  }
	    	  else
	    	  {
		    	  // An entry whose label is blank only shows a toast and leaves the list as it is.
		    	  if (parent.getItemAtPosition(position)!=null && parent.getItemAtPosition(position).toString().trim().equals(""))
		    	  {            
		    	        Toast.makeText(parent.getContext(), "position="+position+","+getResources().getText(R.string.fun_view_choose_type),Toast.LENGTH_SHORT).show();
		    	  }
		    	  else
		    	  {
	    		        // The listener is replaced, not added to, so the menu always lists the
	    		        // array that onContextItemSelected will index for the current mode.
	    		        if (position==0)
		    		        listview.setOnCreateContextMenuListener (new OnCreateContextMenuListener() {
		    					public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) 
		    					{
		    					        String[] menuItems = getResources().getStringArray(R.array.array_view_data_menu);
		    					        for (int i = 0; i<menuItems.length; i++) {
		    					            menu.add(Menu.NONE, i, i, menuItems[i]);   
		    					        }
		    					}
		    				});            

	    		        if (position==1)
		    			    listview.setOnCreateContextMenuListener (new OnCreateContextMenuListener() {
		    					public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) 
		    					{
		    					        String[] menuItems = getResources().getStringArray(R.array.array_view_data_menu2);
		    					        for (int i = 0; i<menuItems.length; i++) {
		    					            menu.add(Menu.NONE, i, i, menuItems[i]);   
		    					        }
		    					}
		    				});            
		    			
		    			// Positions other than 0 and 1 reach this call but match neither branch of
		    			// refreshListView, so the list is left unchanged.
		    			refreshListView(position,listview);
		    	  }
	    	  }
	      }
	      
	      public void onNothingSelected(AdapterView<?> parent) {
	      }
	 }
    
    /**
     * Handles a context-menu choice on a list row. Id 0 opens the memo editor for that row and id
     * 1 deletes the row; either way the row is located in the database by its header date plus the
     * first five characters of its time.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
    	 // Kept in a field because the memo dialog's button listener runs after this method has
    	 // returned.
    	 info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
         final int menuItemIndex = item.getItemId();
         String[] menuItems = null;
         // The array is chosen the same way the menu was built, so menuItemName matches the label
         // that was tapped.
         if (spinner.getSelectedItemPosition()==0)
             menuItems = getResources().getStringArray(R.array.array_view_data_menu);
         else if (spinner.getSelectedItemPosition()==1)
             menuItems = getResources().getStringArray(R.array.array_view_data_menu2);
         
         String menuItemName = menuItems[menuItemIndex];
    	 
         if (menuItemIndex==0)
         {
             String []s=null;
             String sValue=null;
       	     if (spinner.getSelectedItemPosition()==0)
       	     {
       	            HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(info.position);
       	            // Only the first five characters of the row's time are used as TIME_DATA, both
       	            // for this lookup and for the later update and delete.
       	            String sKEY2=aa.get("view_data2_date").toString().substring(0, 5);
       	            String sKEY=getListViewDate(info.position);
       	            s=BPMValue.getValue(activity, sKEY+" "+sKEY2,"DATE_DATA desc,TIME_DATA desc");
       	            // A blood-pressure row is found when s[0] is non-null, a weight row when s is.
       	            // The memo is at index 9 for blood pressure and index 7 for weight.
       	            if (s[0]!=null)
       	                sValue=s[9];
       	     } else
       	     if (spinner.getSelectedItemPosition()==1)
       	     {
       	 		    // Weight mode follows the same path, but getListViewDate2 turns the yy-MM-dd
       	 		    // header back into yyyyMMdd and WeightValue reads the weight store.
       	 		    HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(info.position);
       		        String sKEY2=aa.get("view_data2_date").toString().substring(0, 5);
       		        String sKEY=getListViewDate2(info.position);
       		        s=WeightValue.getValue(activity, sKEY+" "+sKEY2,"DATE_DATA desc,TIME_DATA desc");
       	            if (s!=null)
       	 	            sValue=s[7];
       	     }
       	                 
        	        // The dialog opens pre-filled with the stored memo, or with null text when no
        	        // matching record was found.
        	        Dialog dialog = new Dialog(this);
        	        dialog.setContentView(R.layout.add_memo_diag);
        	        dialog.setTitle(activity.getResources().getText(R.string.dialog_text_notes));
        	        MemoeditText= (EditText)dialog.findViewById(R.id.editText1);
           	        MemoeditText.setText(sValue);
        	         
        	        Button button1 = (Button)dialog.findViewById(R.id.button1);
        	        // Save: writes the memo to every row with that date and time in the provider
        	        // for the current mode, then sets RESULT_OK and finishes the whole activity,
        	        // not just the dialog.
        	        button1.setOnClickListener(new OnClickListener(){
        			public void onClick(View view) {
        				MemoeditText.clearFocus();
		    	   	       	if (spinner.getSelectedItemPosition()==0)
		    	   	       	{
		    	        		// An empty memo skips the update, so the stored memo stays as it
		    	        		// was, yet the activity still finishes.
		    	        		if(MemoeditText.getText()!=null && !MemoeditText.getText().toString().equals(""))
		    	        		{
		      	        		HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(info.position);
		    	        		String sKEY2=aa.get("view_data2_date").toString().substring(0, 5);
		    	        		String sKEY=getListViewDate(info.position);
		      	        		// The row is found again from the list position held in info. Only
		      	        		// date and time identify it, so rows sharing both get the same
		      	        		// memo.
		      	        		String where = "DATE_DATA='"+sKEY+"' AND TIME_DATA='"+sKEY2+"'";
		      	        		// The activity's intent is used to carry the provider URI, and the
		      	        		// URI is read straight back for the update call.
		      	        		activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
		      	        		Uri uri_data = activity.getIntent().getData();
		 						ContentValues values = new ContentValues();
		 						values.put("MEMO", MemoeditText.getText().toString());
		 						getContentResolver().update(uri_data, values, where, null);
		    	        		}
		    	   	       	} else
		    	   	       	if (spinner.getSelectedItemPosition()==1)
		    	   	       	{
		      	        		if(MemoeditText.getText()!=null && !MemoeditText.getText().toString().equals(""))
		      	        		{
		      	        		HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(info.position);
		    	        	    	String sKEY2=aa.get("view_data2_date").toString().substring(0, 5);
		      	        		String sKEY=getListViewDate2(info.position);
		      	        		String where = "DATE_DATA='"+sKEY+"' AND TIME_DATA='"+sKEY2+"'";	      	         		 		
		      	        		activity.getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
		      	        		Uri uri_data = activity.getIntent().getData();
		 						ContentValues values = new ContentValues();
		 						values.put("MEMO", MemoeditText.getText().toString());
		 						getContentResolver().update(uri_data, values, where, null);
		      	        		}
		    	   	       	}
        			    Intent intent = new Intent();
        			    FunView.this.setResult(RESULT_OK, intent);
        				FunView.this.finish();        	        		
        			}});
        	        
        	        Button button2 = (Button)dialog.findViewById(R.id.button2);
        	        // Cancel: writes nothing but still reports RESULT_OK and closes the activity.
        	        button2.setOnClickListener(new OnClickListener(){
        			public void onClick(View view) {
        				
        			    Intent intent = new Intent();
        			    FunView.this.setResult(RESULT_OK, intent);
        				FunView.this.finish();        	        		
        			}});
        	        
        	        dialog.show();  
        }        
    	 
         // Delete removes every provider row with the row's date and the first five characters of
         // its time. The toast echoes the menu label and that key first.
         if (menuItemIndex==1)
         {
       	     if (spinner.getSelectedItemPosition()==0)
       	     {
       		     getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
       	         Uri uri_data = getIntent().getData();
       	 		 HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(info.position);
       		 	 String sKEY2=aa.get("view_data2_date").toString().substring(0, 5);
       		     String sKEY=getListViewDate(info.position);

       		     Toast.makeText(this,menuItemName +" "+sKEY+" "+sKEY2,1000).show();
         	     String where = "DATE_DATA='"+sKEY+"' AND TIME_DATA='"+sKEY2+"'";
         	     getContentResolver().delete(uri_data, where , null); 
       		 
       	     } else
       	     if (spinner.getSelectedItemPosition()==1)
       	     {
       		     getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
       		     Uri uri_data = getIntent().getData();
       		     
        	     HashMap<String,Object> aa=(HashMap<String,Object>)listview.getItemAtPosition(info.position);
        	     String sKEY=getListViewDate2(info.position);
       		     String sKEY2=aa.get("view_data2_date").toString().substring(0, 5);
        	     Toast.makeText(this,menuItemName +" "+sKEY+" "+sKEY2,1000).show();
         	     String where = "DATE_DATA='"+sKEY+"' AND TIME_DATA='"+sKEY2+"'";
         	     getContentResolver().delete(uri_data, where , null); 
       	     }
        	 
        	 // This intent is not passed to setResult; only the result code RESULT_OK is set.
        	 Intent intent = new Intent();
			 FunView.this.setResult(RESULT_OK, intent);
       	     // Rebuilds the list in place so the deleted row and any header left without readings
       	     // drop out. Unlike the memo path, the activity stays open.
       	     refreshListView(spinner.getSelectedItemPosition(),listview);
         }
        
    	 return super.onContextItemSelected(item);
    }
    
    /**
     * Rebuilds the rows for mode 0 (blood pressure) or mode 1 (weight) from the matching provider
     * and installs a new adapter on the list. DATE_DATA is read as yyyyMMdd and sliced into header
     * text, so any shorter value throws on substring. An empty cursor gives an empty list.
     */
    private void refreshListView(int position,ListView listview)
    {
        // InfoValue settings are used only in weight mode: index 6 picks the weight unit, and
        // indexes 13 and 14 are passed to the BMI calculation.
        String[] s=InfoValue.getInfoValue(activity);

	     if (position==0)
		 {
    	    getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
       	    Uri uri_data = getIntent().getData();
        	String[] FROM ={ "OID","DATE_DATA","TIME_DATA","DIASTOLIC","SYSTOLIC","PULSE","STATUS","INPUT_SOURCE","UNIT","MEMO","DIASTOLIC_KPA","SYSTOLIC_KPA" };	
        	ArrayList<HashMap<String, Object>> dataset = new ArrayList<HashMap<String, Object>>();	       	
   	     	HashMap<String, Object> map = new HashMap<String, Object>();	       
   	     	// Ordering by date then time, both descending, keeps each day's readings together, so
   	     	// one header per distinct date is enough.
   	     	Cursor c = managedQuery(uri_data,FROM, null, null,"DATE_DATA desc,TIME_DATA desc");
	        c.moveToFirst();
	   		CharSequence[] list = new CharSequence[c.getCount()];
	       	String sDate="";
	       	
            for(int i = 0; i<list.length;i++){                    
            	// insert a header row whenever the date changes
            	if (!sDate.equals(c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8)))
            	{
	            	map = new HashMap<String, Object>();
	            	// The header text is yyyy-MM-dd, with '-' at index 4. That is the mark
	            	// getListViewDate, the click handler and SpecialAdapter use to recognise
	            	// headers. The remaining header cells carry column titles instead of values.
	            	map.put("view_data2_date",c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8));	            	
	            	map.put("view_data2_syslotic",activity.getResources().getText(R.string.funview_text_sys));
	            	map.put("view_data2_diastolic",activity.getResources().getText(R.string.funview_text_dia));
	            	map.put("view_data2_pulse",activity.getResources().getText(R.string.funview_text_pulse));
	            	map.put("view_data2_memo","");
	            	dataset.add(map);
	            	sDate=c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8);
            	}	
	        	map = new HashMap<String, Object>();
            	// Reading rows store the raw TIME_DATA text in the date slot. SpecialAdapter
            	// expects ':' at index 2 of it, so it is taken to look like HH:mm.
            	map.put("view_data2_date",c.getString(2));
            	// Cursor indexes follow FROM. With unit setting 2, columns 11 and 10 (systolic and
            	// diastolic in kPa) are shown; otherwise columns 4 and 3.
            	if (InfoValue.getBPUnit(activity)==2)
            	{
   	            	map.put("view_data2_syslotic",c.getString(11));
   	            	map.put("view_data2_diastolic",c.getString(10));
            	}
            	else
	            {
	            	map.put("view_data2_syslotic",c.getString(4));
	            	map.put("view_data2_diastolic",c.getString(3));
	            }
            	map.put("view_data2_pulse",c.getString(5)+"  ");
            	map.put("view_data2_memo",c.getString(9));        
            	
            	dataset.add(map);
	            list[i] = c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8) + " " + c.getString(2) + " " + c.getString(4) + "/" + c.getString(3) + "/" + c.getString(5);    
	            c.moveToNext();  
	        }   
            
            // The cursor came from managedQuery, so the activity must stop managing it before it
            // is closed here. Otherwise the activity could later try to requery or close it again.
            stopManagingCursor(c);
            c.close();
            
            // The map keys and the view ids are paired by position: the first key fills the first
            // id, and so on.
            SpecialAdapter saImageItems = new SpecialAdapter(
                    this,
                    dataset,
                    R.layout.view_data2_listitem,
                    new String[] {"view_data2_date", "view_data2_syslotic", "view_data2_diastolic","view_data2_pulse","view_data2_memo"},
                    new int[] {R.id.view_data2_date, R.id.view_data2_syslotic,R.id.view_data2_diastolic, R.id.view_data2_pulse,R.id.view_data2_memo}
                    );
            listview.setAdapter(saImageItems);
		 }
		 else
  	     if (position==1 )
   	     {
   		     getIntent().setData(Uri.parse("content://com.norvefen.android.bpm.db.weightdbprovider"));
   	         Uri uri_data = getIntent().getData();
        	// Indexes used below: 1 date, 2 time, 3 kg, 4 lbs, 7 memo.
        	String[] FROM ={ "OID","DATE_DATA","TIME_DATA","WEIGHT_KG","WEIGHT_LBS","STATUS","INPUT_SOURCE","MEMO" };	
        	ArrayList<HashMap<String, Object>> dataset = new ArrayList<HashMap<String, Object>>();	       	
   	     	HashMap<String, Object> map;	       
   	     	Cursor c = managedQuery(uri_data,FROM, null, null,"DATE_DATA desc,TIME_DATA desc");
	        c.moveToFirst();
	   		CharSequence[] list = new CharSequence[c.getCount()];
	   		String sWeight="";
	       	String sDate="";
            for(int i = 0; i<list.length;i++){                    
            	// header rows here use a two-digit year (yy-MM-dd)
            	if (!sDate.equals(c.getString(1).substring(0, 4)+"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8)))
            	{
	            	map = new HashMap<String, Object>();
	            	// The stored header is two-digit year yy-MM-dd, with '-' at index 2. sDate
	            	// keeps the four-digit form, so the change test compares like with like.
	            	map.put("view_data2_date",c.getString(1).substring(2, 4)+"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8));	            	
	            	map.put("view_data2_weight",activity.getResources().getText(R.string.funview_text_weight));
	            	map.put("view_data2_bmi",activity.getResources().getText(R.string.funview_text_bmi));
	            	map.put("view_data2_result",activity.getResources().getText(R.string.funview_text_category));
	            	map.put("view_data2_memo","");
	            	dataset.add(map);
	            	// sDate keeps the four-digit form while the header shows two digits, so the
	            	// change test compares like with like.
	            	sDate=c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8);
            	}	
            	
            	map = new HashMap<String, Object>();
            	map.put("view_data2_date",c.getString(2));
             	// A setting of "1" shows kilograms from column 3 as a float and "2" shows pounds
             	// from column 4 as an int. For any other value sWeight is not reassigned in this
             	// pass.
             	if (s[6]!=null && s[6].equals("1"))
             	{
             		sWeight=c.getFloat(3)+"kg";
            	    list[i] = c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8) + " Weight:" + c.getInt(2) + " KG";    
             	}
             	else if (s[6]!=null && s[6].equals("2"))
             	{
             		sWeight=c.getInt(4)+"lbs";
               	    list[i] = c.getString(1).substring(0, 4) +"-"+c.getString(1).substring(4, 6)+"-"+c.getString(1).substring(6, 8) + " Weight:" + c.getInt(3) + " LBS";    
             	}
            	  
            	map.put("view_data2_weight",sWeight);
            	// BMI is always computed from the kilogram column (3), whatever unit is displayed,
            	// together with settings 13 and 14.
            	String sBMI =Global.getBMI(c.getFloat(3), s[13], s[14]); 
            	String sResult="";
            	// Global.getBMI returns "-" when no BMI is shown; both the BMI and category cells
            	// then show "-".
            	if (sBMI.equals("-"))
            	{
                	sResult=sBMI;
                	map.put("view_data2_bmi",sBMI);
            	}
            	else
                {
                	float fBMI=Float.parseFloat(sBMI);            		
                	map.put("view_data2_bmi",fBMI);
                	// Thresholds are checked in order. 18.2 is underweight, 22.0 normal, 27.3
                	// overweight and 31.0 obesity. A value such as 24.95 fails "<= 24.9" and falls
                	// into overweight.
                	if ( fBMI< 18.5 ) sResult=(String) activity.getResources().getText(R.string.funview_text_underweight); 
                	else if (fBMI <= 24.9) sResult=(String) activity.getResources().getText(R.string.funview_text_normalweight); 
                	else if (fBMI <= 29.9) sResult=(String) activity.getResources().getText(R.string.funview_text_overweight); 
                	else  sResult=(String) activity.getResources().getText(R.string.funview_text_obesity); 
                }
            	map.put("view_data2_result",sResult);
            	map.put("view_data2_memo",c.getString(7));        
            	dataset.add(map);
	            c.moveToNext();  
	        }   
            stopManagingCursor(c);
            c.close();
            // Uses the second row layout and SpecialAdapter2, whose header test looks for '-' at
            // index 2 to match this yy-MM-dd header.
            SimpleAdapter saImageItems = new SpecialAdapter2 (
                    this,
                    dataset,
                    R.layout.view_data2_listitem2,
                    new String[] {"view_data2_date", "view_data2_weight", "view_data2_bmi","view_data2_result","view_data2_memo"},
                    new int[] {R.id.view_data2_date, R.id.view_data2_weight,R.id.view_data2_bmi, R.id.view_data2_result,R.id.view_data2_memo}
                    );
            
            listview.setAdapter(saImageItems);
   	     }
    }
    // Walks back to the nearest blood-pressure date header (yyyy-MM-dd) and returns it as yyyyMMdd
    String getListViewDate(int iPosition)
    {
        String sKEY,s="";
	
        // Scans upward from the given position, including that row itself, until it reaches a
        // header. A header row therefore yields its own date, and if no header is found the result
        // is "".
        for (int i=iPosition;i>=0;i--)
        {
      	    // Every row map holds this key, and toString is applied to the value, so the cast only
      	    // serves to reach get.
      	    sKEY=((HashMap<String, String>)listview.getItemAtPosition(i)).get("view_data2_date").toString();
      	    if (sKEY.substring(4, 5).equals("-"))
      	    {
         	    // Strips the dashes: yyyy-MM-dd becomes yyyyMMdd, the form stored in DATE_DATA.
         	    s=sKEY.substring(0, 4)+sKEY.substring(5, 7)+sKEY.substring(8, 10);
      	    	break;	
      	    }	
        }	
        return s;
    }
    // Walks back to the nearest weight date header (yy-MM-dd) and returns it as yyyyMMdd
    String getListViewDate2(int iPosition)
    {
        String sKEY,s="";
	
        // Same upward scan as getListViewDate, but for weight headers. It returns "" when no
        // header precedes the position.
        for (int i=iPosition;i>=0;i--)
        {
      	    sKEY=((HashMap<String, String>)listview.getItemAtPosition(i)).get("view_data2_date").toString();
      	    // Weight headers have '-' at index 2, while reading rows have the time's ':' there, so
      	    // only headers match.
      	    if (sKEY.substring(2, 3).equals("-"))
      	    {
         	    // "20" is prefixed to rebuild a four-digit year, so yy-MM-dd maps to 20yyMMdd;
         	    // this only yields the right year for years 2000 to 2099.
         	    s="20"+sKEY.substring(0, 2)+sKEY.substring(3, 5)+sKEY.substring(6, 8);
      	    	break;	
      	    }	
        }	
        return s;
    }
    /**
     * Blood-pressure list adapter that binds rows like SimpleAdapter and then recolours them.
     * Header rows get white text on grey and time rows black on white.
     */
    class SpecialAdapter extends SimpleAdapter {
        private int[] colors = new int[] { 0x30FF0000, 0x300000FF };
        
        public SpecialAdapter(Context context, 
        		List<HashMap<String, Object>> items, int resource, String[] from, int[] to) {
                super(context, items, resource, from, to);            
        }
 
        /**
         * Both branches set every colour they touch, because SimpleAdapter may hand back a
         * recycled view still styled for the other kind of row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            	View view = super.getView(position, convertView, parent);
        	 
	            HashMap <String,Object>aa = (HashMap <String,Object>)getItem(position);         	 
	        	// A header is yyyy-MM-dd with '-' at index 4. A value that is neither this nor a
	        	// time with ':' at index 2 keeps the styling of whatever view was reused.
	        	if (aa.get("view_data2_date").toString().substring(4, 5).equals("-"))
	            {
	            	TextView a = (TextView)view.findViewById(R.id.view_data2_date);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_diastolic);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_syslotic);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_pulse);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_memo);
	            	a.setTextColor(Color.WHITE);
	            	if (a.getText()==null || a.getText().toString().trim().equals(""))
	            	{
	    	            TableRow tablerow = (TableRow) view.findViewById(R.id.view_data2_tablerow_memo);
	            	}
	            	view.setBackgroundColor(Color.GRAY);
		        }	
	            else
	        	if (aa.get("view_data2_date").toString().substring(2, 3).equals(":"))
	            {
	            	TextView a = (TextView)view.findViewById(R.id.view_data2_date);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_diastolic);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_syslotic);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_pulse);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_memo);
	            	a.setTextColor(Color.BLACK);
	            	if (a.getText()==null || a.getText().toString().trim().equals(""))
	            	{
	    	            TableRow tablerow = (TableRow) view.findViewById(R.id.view_data2_tablerow_memo);
	            	}
	            	view.setBackgroundColor(Color.WHITE);
		        }	
	        	return view;
            
        }
    }   
    /**
     * Weight list adapter. Rows whose date text has '-' at index 2 (yy-MM-dd headers) get white on
     * grey, and every other row gets black on white.
     */
    class SpecialAdapter2 extends SimpleAdapter {
        private int[] colors = new int[] { 0x30FF0000, 0x300000FF };
        
        public SpecialAdapter2(Context context, 
        		List<HashMap<String, Object>> items, int resource, String[] from, int[] to) {
                super(context, items, resource, from, to);   
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
            	View view = super.getView(position, convertView, parent);
            	HashMap <String,Object>aa = (HashMap <String,Object>)getItem(position);
	        	// Any row that fails this test falls to the black-on-white branch, so each bound
	        	// view has its colours reset.
	        	if (aa.get("view_data2_date").toString().substring(2, 3).equals("-"))
	        	{
	            	TextView a = (TextView)view.findViewById(R.id.view_data2_date);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_weight);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_bmi);
	            	a.setTextColor(Color.WHITE);
	            	a = (TextView)view.findViewById(R.id.view_data2_result);
	            	a.setTextColor(Color.WHITE);
	            	
	            	a = (TextView)view.findViewById(R.id.view_data2_memo);
	            	a.setTextColor(Color.WHITE);
	            	if (a.getText()!=null && a.getText().toString().trim().equals(""))
	            	{
	    	            TableRow tablerow = (TableRow) view.findViewById(R.id.view_data2_tablerow_memo);
	            	}
	            	view.setBackgroundColor(Color.GRAY);	            	
	            	
		        }	
	        	else
	        	{
		            TableRow tablerow = (TableRow) view.findViewById(R.id.view_data2_tablerow_memo);
	            	TextView a = (TextView)view.findViewById(R.id.view_data2_date);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_weight);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_bmi);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_result);
	            	a.setTextColor(Color.BLACK);
	            	a = (TextView)view.findViewById(R.id.view_data2_memo);
	            	a.setTextColor(Color.BLACK);
	            	if (a.getText()!=null && a.getText().toString().trim().equals(""))
	            	{
	            	}
	            	view.setBackgroundColor(Color.WHITE);
	        	}
	        	return view;
            
        }
    }   
    /**
     * Minimal BaseAdapter over a list of row maps. Item ids are simply positions.
     */
    public class myAdapter extends BaseAdapter  
    {  
        private Context ctx;  
        private ArrayList<HashMap <String,Object>> coll;  
         
        public myAdapter(Context context, ArrayList<HashMap <String,Object>> aList)  
        {  
            ctx = context;  
            coll = aList;  
        } 
        public int getCount() 
        {  
            return coll.size();  
        } 
        public Object getItem(int position)  
        {  
            return coll.get(position);  
        }
        public long getItemId(int position)   
        {  
            return position;  
        }
        /**
         * Reuses convertView when one is passed in, which assumes any recycled view is a TextView;
         * otherwise it creates a new one.
         */
        public View getView(int position, View convertView, ViewGroup parent)  
        {  
            TextView tv;  
            if (convertView == null)  
                tv = new TextView(ctx);  
            else 
                tv = (TextView) convertView; 
            // setHeight is in pixels and setTextSize in scaled pixels by default, so the row
            // height does not follow the text size.
            tv.setTextColor(Color.CYAN);  
            tv.setHeight(45);  
            tv.setTextSize(26);  
            return tv; 
        }        
    } 
    
}
