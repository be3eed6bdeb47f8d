/*
 * Shows a two-row single-choice list for picking manual or wireless input. OK starts FunAdd for
 * the first row or FunBlueTooth for the second, each for a result, and Back closes the screen. The
 * list content comes from refreshListView, with row 0 checked at start.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunAddMenu extends Activity
{
	AdapterView.AdapterContextMenuInfo info;
	ListView listview;
	private static final int SHOW_EDITOR = 0; 
	private Activity activity = null; 
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activity=  this;	

		// Window features must be requested before setContentView, and the custom title layout is
		// set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  // 客制化標題 
		setContentView(R.layout.add_menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title); // 設定客制化標題內容
		listview = (ListView)findViewById(R.id.add_menu_listView1);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		refreshListView(listview);
		Button button_ok = (Button)findViewById(R.id.fun_add_ok_button); 
		Button button = (Button)findViewById(R.id.fun_add_back_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		button_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The index of the first checked visible row picks the screen; it stays -1 when no
				// row is checked, and then nothing starts. Each row view is cast to
				// CheckedTextView, so the row layout must have one as its root.
				int iSelectedIndex=-1;
				for (int i=0;i<listview.getChildCount();i++)
				{						
					CheckedTextView c = (CheckedTextView) listview.getChildAt(i); 

					if(c.isChecked())
					{
						iSelectedIndex= i;
						break;
					}
				}	
				if (iSelectedIndex==0)
				{
					Intent intent = new Intent(FunAddMenu.this, FunAdd.class);
					startActivityForResult(intent,0);
				}
				else if (iSelectedIndex==1)
				{
					Intent intent = new Intent(FunAddMenu.this, FunBlueTooth.class);
					startActivityForResult(intent,0);
				}
			}    	
		});

	}  
	private void refreshListView(ListView listview) 
	{
		String[] vData = new String[]{(String)activity.getResources().getText(R.string.add_menu_manual_input),
				(String)activity.getResources().getText(R.string.add_menu_wireless_input),} ;
				ArrayAdapter saImageItems = new ArrayAdapter(this,R.layout.add_menu_listview,vData);

				listview.setAdapter(saImageItems);
				// Checking row 0 makes manual input the default choice.
				listview.setItemChecked(0, true);
	}    
	/**
	 * Builds four rows that alternate an empty label with the manual and wireless labels, shown
	 * through SpecialAdapter with the add_menu row layout.
	 */
	private void refreshListView2(ListView listview) 
	{
		ArrayList<HashMap<String, Object>> dataset = new  ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("add_menu","");
		dataset.add(data);
		data = new HashMap<String, Object>();
		data.put("add_menu",activity.getResources().getText(R.string.add_menu_manual_input));
		dataset.add(data);
		data = new HashMap<String, Object>();
		data.put("add_menu","");
		dataset.add(data);
		data = new HashMap<String, Object>();
		data.put("add_menu",activity.getResources().getText(R.string.add_menu_wireless_input));
		dataset.add(data);
		SpecialAdapter saImageItems = new SpecialAdapter(this,
				dataset,
				R.layout.add_menu_itemlist,
				new String[] {"add_menu"},
				new int[] {R.id.add_menu});      
		listview.setAdapter(saImageItems);


	}
	/**
	 * SimpleAdapter subclass whose getView returns the parent's view unchanged.
	 */
	class SpecialAdapter extends SimpleAdapter
	{
		private int[] colors = new int[] { 0x30FF0000, 0x300000FF };

		public SpecialAdapter(Context context,
				List<HashMap<String, Object>> items, int resource, String[] from,
				int[] to)
		{
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			return view;
		}

	}	

}
