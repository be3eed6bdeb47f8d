package com.norvefen.android.bpm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class main2 extends Activity {

	private boolean bBackPress=false;
	RelativeLayout aLayout;

	ImageButton aButton;
	RelativeLayout.LayoutParams layoutParams;
	TextView textView1;
	private static boolean local_first = true;
	Activity activity;
	private static boolean isForward=false;
	Display display;
	int topPadding;
	int leftPadding;
	int width,height;

	GestureOverlayView gov;
	MyOrientationEventListener myOrientationEventListener;
	
	private String sText;
	
	private class SleepTask extends AsyncTask<Void, Void, Void> {

		private Exception exception;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(Global.isFirstTime(activity)){
					Thread.sleep(4500);
				}else{
					Thread.sleep(900);
				}
				if(!isForward && !isFinishing()){
					Intent intent = new Intent(main2.this,menu2.class);
					intent.putExtra("TEXT", "");
					startActivity(intent);
				}
			} catch (Exception e) {
				this.exception = e;				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (this.exception != null) {
			}
		}
	}	
	private class SendMailTask extends AsyncTask<Void, Void, Void> {

		private Exception exception;

		@Override
		protected Void doInBackground(Void... params) {
			try {			
				
				if(Global.isNetworkAvailable(activity) && Global.getSendMailFlag(activity)==false){
					Global.sendmail(activity);	
					Global.setSendMailFlag(activity, true);
				}
			} catch (Exception e) {
				this.exception = e;				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (this.exception != null) {
			}
		}
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		activity = this;		
		Bundle extras = getIntent().getExtras();
		if(extras.getCharSequence("TEXT")!=null){
			sText = extras.getCharSequence("TEXT").toString();
		}else{
			sText=null;
		}
		
		isForward=false;
		if(local_first){
			new SleepTask().execute();					
		}
		new SendMailTask().execute();
		aLayout = (RelativeLayout)findViewById(R.id.linearlayout1);
		aButton = (ImageButton)findViewById(R.id.button1);
		layoutParams = (RelativeLayout.LayoutParams ) aButton.getLayoutParams();  
		textView1 = (TextView)findViewById(R.id.textView1);		

		myOrientationEventListener  = 
				new MyOrientationEventListener(this , SensorManager.SENSOR_DELAY_NORMAL);

		if (myOrientationEventListener.canDetectOrientation()){        	
			myOrientationEventListener.enable();
			myOrientationEventListener.onOrientationChanged(0);
		}

		aLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isForward=true;
				Intent intent = new Intent(main2.this,menu2.class);
				intent.putExtra("TEXT", "");
				startActivity(intent);				
			}
		});	
		
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		topPadding = (int)((height/2) + (height/2 * 0.27));
		leftPadding = (int)(width * 0.6);
		aButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bBackPress=true;
				local_first=true;
				finish();				
			}
		});						
	}
	@Override
	public void onStart() {
		super.onStart();
		if(local_first){
			aButton.setVisibility(View.INVISIBLE);
		}else{
			aButton.setVisibility(View.VISIBLE);
		}
		myOrientationEventListener.onOrientationChanged(0);		
		local_first=false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myOrientationEventListener.disable();
	}
	@Override
	protected void onStop() {
		super.onStop();		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		Toast.makeText(main2.this, "main2="+resultCode, Toast.LENGTH_SHORT).show();

		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();			
			break;
		}
	}

	@Override
	public void onBackPressed() {		
		if(bBackPress){
			super.onBackPressed();	
			return;
		}else{
			bBackPress=true;
		}

		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(activity.getResources().getText(R.string.dialog_notification));
		alertDialog.setMessage((activity.getResources().getText(R.string.dialog_exit)));
		alertDialog.setButton(activity.getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				local_first=true;
				activity.onBackPressed();
			}
		});
		alertDialog.setButton2(activity.getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				bBackPress = false;
			}
		});				
		alertDialog.show();    	        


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
			RelativeLayout.LayoutParams mylayoutParams; 
			mylayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
			switch (dDisplay.getOrientation()){
			case Surface.ROTATION_90:
				textView1.setPadding(leftPadding,topPadding+23,0,0);
				mylayoutParams.addRule(RelativeLayout.BELOW, textView1.getId());
				mylayoutParams.addRule(RelativeLayout.RIGHT_OF, textView1.getId());
				aButton.setLayoutParams(mylayoutParams);				
				break;
			case Surface.ROTATION_0:
				textView1.setPadding(0,topPadding,0,0);
				mylayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,1);
				mylayoutParams.addRule(RelativeLayout.BELOW, textView1.getId());
				aButton.setLayoutParams(mylayoutParams);
				break;
			case Surface.ROTATION_180:
				textView1.setPadding(0,topPadding,0,0);
				mylayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,1);
				mylayoutParams.addRule(RelativeLayout.BELOW, textView1.getId());
				aButton.setLayoutParams(mylayoutParams);
				break;
			case Surface.ROTATION_270:
				textView1.setPadding(leftPadding,topPadding+23,0,0);
				mylayoutParams.addRule(RelativeLayout.BELOW, textView1.getId());
				mylayoutParams.addRule(RelativeLayout.RIGHT_OF, textView1.getId());
				aButton.setLayoutParams(mylayoutParams);					
				break;
			}

		} 
		public void setOrientation(){

		}

	}

}
