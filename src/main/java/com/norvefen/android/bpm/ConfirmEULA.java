/*
 * Acts as a gate for a licence agreement. onCreate shows the EULA through EULA.showEula unless
 * EULA.checkpass reports it accepted; in that case it calls onBackPressed, which starts the main
 * activity and finishes this one.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvevo.android.tools.EULA;

public class ConfirmEULA extends Activity
{
	private static final int FINISHED = 0;	
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);

	    activity=this;
	    if (!EULA.checkpass(this)) {
			EULA.showEula(this);
    	} else onBackPressed();
	    
	}
	
  @Override
  public void onStart()
  {
      super.onStart();

  }

  private static boolean runFirst = true;

  @Override
  public void onBackPressed()
  {
  	runFirst = false;
		Intent intent=new Intent(this,main.class);
  	startActivityForResult(intent, FINISHED);
  	finish();
  	
  }  	

}
