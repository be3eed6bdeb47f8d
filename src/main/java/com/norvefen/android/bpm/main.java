package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class main extends Activity {

	GestureOverlayView gov;
	RelativeLayout aLayout;
	static boolean isForward=false;

	Activity activity;
	private static final int FINISHED=0;

	main2.MyOrientationEventListener myOrientationEventListener;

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
					Intent intent = new Intent(main.this,main2.class);
					intent.putExtra("TEXT", "local_first");

					startActivityForResult(intent, 0);
					if(Global.isNetworkAvailable(activity) && Global.getSendMailFlag(activity)==false){
						Global.sendmail(activity);	
						Global.setSendMailFlag(activity, true);
					}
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
		setContentView(R.layout.main);	
		activity = this;
		Global.setNotificationFlag(this, false);
	    
		isForward=false;		
		new SleepTask().execute();	
		
		ImageButton aButton = (ImageButton)findViewById(R.id.button1);
		aButton.setVisibility(View.INVISIBLE);
		
		aLayout = (RelativeLayout)findViewById(R.id.linearlayout1);
		
		aLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isForward=true;
				Intent intent = new Intent(main.this,main2.class);
				intent.putExtra("TEXT", "local_first");
				startActivityForResult(intent, 0);
			}
		});					
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();		
	}
	@Override
	protected void onStop() {
		super.onStop();
		activity.finish();		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		Toast.makeText(main.this, "main="+resultCode, Toast.LENGTH_SHORT).show();

		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
