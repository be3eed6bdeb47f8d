package com.norvefen.android.bpm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norvefen.android.chart.XYChart;

import java.util.ArrayList;
import java.util.HashMap;

public class menu2 extends Activity {
     
	private static final int SHOW_EDITOR = 0;
	private Context CONTEXT;

	private Activity activity;

	ListView listview = null;	
	
	XYChart aChart;
	private boolean bBackPress = false;
	GridView gridview=null; 
	MyOrientationEventListener myOrientationEventListener;
	private SensorManager sensorManager;
	static int iCols=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   
		setContentView(R.layout.menu2);

		CONTEXT = this;
		this.activity = this;
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title);		

        myOrientationEventListener  = 
        new MyOrientationEventListener(this , SensorManager.SENSOR_DELAY_NORMAL);
        
        if (myOrientationEventListener.canDetectOrientation()){        	
        	myOrientationEventListener.enable();           	
    
        }
    	gridview = (GridView)findViewById(R.id.gridview);  
        gridview.setAdapter(new ImageAdapter(this));   
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {   
            	if(position==0){
            		Intent intent = new Intent(menu2.this,FunAdd.class);
    		 		startActivityForResult(intent, 0);  
            	}else if(position==1){
            		Intent intent = new Intent(menu2.this,FunView.class);
    		 		startActivityForResult(intent, 0);
            	}else if(position==2){
            		Intent intent = new Intent(menu2.this,FunViewChart.class);            		
    		 		startActivityForResult(intent, 0);
            	}else if(position==3){
            		Intent serverIntent = new Intent(menu2.this,FunKnowledge.class);
                	startActivity(serverIntent);
            	}else if(position==4){
            		Intent serverIntent = new Intent(menu2.this,FunViewRecord.class);
    		 		startActivity(serverIntent);
            	}else if(position==5){
            		Intent serverIntent = new Intent(menu2.this,FunReport.class);
        		 	startActivityForResult(serverIntent, 0);
            	}
            }   
        }); 
	}					
	
	public void onStart() {
		super.onStart();		

		bBackPress = false;
		
		listview = (ListView) findViewById(R.id.menu_listview);
		
		String[] sAvg1;
		String[] sAvg2;
		String[] sAvg3;
		
		// unit 2 is kPa
		if(InfoValue.getBPUnit(activity)==2){
			sAvg1 = BPMValue.getKPAAverage(this,"1");
			sAvg2 = BPMValue.getKPAAverage(this,"2");
			sAvg3 = BPMValue.getKPAAverage(this,"3");
		}else {
			sAvg1 = BPMValue.getAverage(this,"1");
			sAvg2 = BPMValue.getAverage(this,"2");
			sAvg3 = BPMValue.getAverage(this,"3");
		}
		ArrayList<HashMap<String, Object>> dataset = new ArrayList<HashMap<String, Object>>();      	
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("menu_listitem_data1",null);
        data.put("menu_listitem_data2",getResources().getText(R.string.menu2_last));
        data.put("menu_listitem_data3",getResources().getText(R.string.menu2_7day));  
        data.put("menu_listitem_data4",getResources().getText(R.string.menu2_allday));
        data.put("menu_listitem_data5",null);
        dataset.add(data);
        
        HashMap<String, Object> data1 = new HashMap<String, Object>();
        data1.put("menu_listitem_data1",
		    		getResources().getText(R.string.funview_text_sys));
		    data1.put("menu_listitem_data2", sAvg1[1]);
		    data1.put("menu_listitem_data3", sAvg2[1] + "  ");
		    data1.put("menu_listitem_data4", sAvg3[1]);	
		    if(InfoValue.getBPUnit(activity)==2){
        		data1.put("menu_listitem_data5","kPa" + "  ");    
	        }else{
	        	data1.put("menu_listitem_data5",activity.getResources().getText(R.string.fun_add_units_1) + "  ");    
	        }
        dataset.add(data1);
        
        data1 = new HashMap<String, Object>();
	        data1.put("menu_listitem_data1",
		    		getResources().getText(R.string.funview_text_dia));
		    data1.put("menu_listitem_data2", sAvg1[0]);
		    data1.put("menu_listitem_data3", sAvg2[0] + "  ");
		    data1.put("menu_listitem_data4", sAvg3[0]);	
		    if(InfoValue.getBPUnit(activity)==2){
        		data1.put("menu_listitem_data5","kPa" + "  ");    
	        }else{
	        	data1.put("menu_listitem_data5",activity.getResources().getText(R.string.fun_add_units_1) + "  ");    
	        }	
        dataset.add(data1);
        
        HashMap<String, Object> data2 = new HashMap<String, Object>();
        
        data2.put("menu_listitem_data1",
	    		getResources().getText(R.string.funview_text_pulse));
	    data2.put("menu_listitem_data2", sAvg1[2]);
	    data2.put("menu_listitem_data3", sAvg2[2] + "  ");
	    data2.put("menu_listitem_data4", sAvg3[2]);	
	    data2.put("menu_listitem_data5",activity.getResources().getText(R.string.fun_add_heart_rates_units) + "  ");    
        dataset.add(data2);
        
        SimpleAdapter aAverageItem = new SimpleAdapter(this, dataset, R.layout.menu_listitem,
        new String[] { "menu_listitem_data1","menu_listitem_data2","menu_listitem_data3","menu_listitem_data4","menu_listitem_data5"}, 
        new int[] { R.id.menu_listitem_data1 ,R.id.menu_listitem_data2, R.id.menu_listitem_data3, 
        			R.id.menu_listitem_data4, R.id.menu_listitem_data5 });          

 		listview.setAdapter(aAverageItem);	 	
 		
 		// check first time then check user profile
 		if(Global.isFirstTime(this)==true && Global.isHeightInfoInputted(this)==false) {
	 		
			AlertDialog alertDialog = new AlertDialog.Builder(CONTEXT).create();
			alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));					
			alertDialog.setMessage( (activity.getResources().getText(R.string.dialog_setup_profile)));
			alertDialog.setButton(activity.getResources().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		        	Intent serverIntent = new Intent(menu2.this, FunViewRecord.class);
			 		startActivity(serverIntent);			
				}
			});
			alertDialog.show();     
		}
	    Global.setFirstTime(this, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myOrientationEventListener.disable();
	}
	
	class MyOrientationEventListener 
			extends OrientationEventListener {
		
		public MyOrientationEventListener(Context context , int rate) {
			super(context, rate);
		}
		
		@Override
		public void onOrientationChanged(int arg0) {
			Display dDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).
					getDefaultDisplay();			
			switch (dDisplay.getOrientation()){
			case Surface.ROTATION_90:               
				iCols = 3;
				gridview.setNumColumns(iCols);
				break;
			case Surface.ROTATION_0:
				iCols = 2;
				gridview.setNumColumns(iCols);
				break;
			case Surface.ROTATION_180:
				iCols = 2;
				gridview.setNumColumns(iCols);
				
				break;
			case Surface.ROTATION_270:
				iCols = 3;
				gridview.setNumColumns(iCols);
				
				break;
		  }

		} 
		public void setOrientation(){
			
		}
		
	}
}
