package com.norvefen.android.bpm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvefen.android.bluetooth.BlueToothChatService;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Activity that receives blood-pressure packets from a Bluetooth meter, one byte per MESSAGE_READ,
 * stores each valid reading through the content provider and shows it on screen.
 */
public class FunBlueTooth extends Activity {
	// Debugging
	private static final String TAG = "BlueTooth";
	private static final boolean D = true;

	// Message types sent from the BluetoothChatService Handler
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_WRITE = 3;
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_TOAST = 5;

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * This screen, set in onCreate; parseInputData reads its resources for the toast texts, so
	 * it must be set before any packet arrives.
	 */
	private Activity activity;

	// Layout Views
	private TextView mTitle;
	private ListView mConversationView;
	private EditText mOutEditText;
	private Button mSendButton;

	private TextView textview;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private TextView textview5;
	private TextView textview6;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Array adapter for the conversation thread
	private ArrayAdapter<String> mConversationArrayAdapter;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BlueToothChatService mChatService = null;

	private PowerManager pm;
	private PowerManager.WakeLock wl;

	/**
	 * Base image size that the layout offsets in onStart are computed from.
	 */
	private int iDefaultWidth = 240;
	private int iDefaultHeight = 310;
	
	private ImageView aIV = null;
	private ImageView aIV2 = null; 
	
	/**
	 * Cleared after each packet but never filled; byteData holds the actual packet bytes.
	 */
	private ByteBuffer bufInputData = ByteBuffer.allocate(11);
	/**
	 * Count of bytes collected for the current packet, 0..11; clearData resets it to 0 to start a
	 * new packet.
	 */
	private int iDataLength = 0;
	private byte byteData[] = new byte[11];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (D)
			Log.e(TAG, "+++ ON CREATE +++");

		// Set up the window layout
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bluetooth_display);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.windows_title);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Dim-screen wake lock, acquired in onStart and released in onStop, so the screen stays on
		// while a reading is awaited.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			// Without an adapter every later lifecycle method would dereference null, so the
			// activity ends here.
			finish();
			return;
		} else {
			activity = this;
			textview = (TextView) findViewById(R.id.textView1);
			textview2 = (TextView) findViewById(R.id.textView2);
			textview3 = (TextView) findViewById(R.id.textView3);
			textview4 = (TextView) findViewById(R.id.textView4);
			textview5 = (TextView) findViewById(R.id.textView5);
			textview6 = (TextView) findViewById(R.id.textView6);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");

		// Drops any partly received packet so the next byte is treated as a new header.
		clearData();
				
		// If BT is not on, request that it be enabled.
		// setupChat() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the chat session
		} else {
			if (mChatService == null)
				setupChat();
		}

		if (wl != null && !wl.isHeld()) {
			wl.acquire();
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();  // deprecated
		int iHeight = display.getHeight();  // deprecated
		// Centres the image vertically, capped at 45 px from the top; for example a 800 px high
		// screen gives (800-310)/2 = 245, then 45.
		int iTop = (iHeight - iDefaultHeight)/2;		
		// Horizontal offset is a third of the spare width; for example 480 px gives (480-240)/3 =
		// 80.
		int iLeft = (iWidth - iDefaultWidth)/3;
		if(iTop > 45)
			iTop = 45;

		aIV = ((ImageView) findViewById(R.id.imageView1));
		aIV2 = ((ImageView) findViewById(R.id.imageView2));
		aIV.setPadding(iLeft, iTop, 0, 0);
		aIV2.setPadding(0, iTop+22, iLeft, 0);
		
		//set text properties for Values
		textview.setPadding(0, (int)(iHeight*0.1), 20, 0);
		textview.setTextSize(40);

		textview2.setPadding(0, (int)(iHeight*0.1), 20, 0);
		textview2.setTextSize(40);

		textview3.setPadding(0, (int)(iHeight*0.1), 20, 0);
		textview3.setTextSize(40);

		//set text properties for bloodpressure title area
		textview4.setPadding(iLeft, iTop-35, iLeft, 0);
		textview4.setTextSize(20);

		textview5.setPadding(iLeft+180, iTop-35, iLeft, 0);
		textview5.setTextSize(20);
		
		textview6.setPadding(iLeft+18, 0, 0, 0);		
		textview6.setTextColor(Color.BLUE);
		textview6.setTextSize(20);
	}

	/**
	 * Creates the service on first call; on later calls it restarts the existing one, which resets
	 * its connection.
	 */
	private void setupChat() {
		Log.d(TAG, "setupChat()");

		if (mChatService == null) {
			// Initialize the BluetoothChatService to perform bluetooth
			// connections
			mChatService = new BlueToothChatService(this, mHandler);
		} else {
			try {
			mChatService.stop();
			mChatService.start();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		if (mChatService != null) {
			// Only an idle service is started again.
			if (mChatService.getState() == BlueToothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// A failed connection triggers a full stop and start so the service listens again.
				case BlueToothChatService.STATE_FAILED:
					// Restart the chat service
					if (mChatService != null) {
						try {
						mChatService.stop();
						mChatService.start();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(
						"device_name");
				// A new device connection, or a toast message from the service, discards any
				// partial packet.
				clearData();
				break;
			case MESSAGE_READ:
				// Each read message carries a single byte value in arg1, not a buffer.
				int readBuf = msg.arg1;
				parseInputData(readBuf);
				break;
			case MESSAGE_TOAST:
				clearData();
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);				
				Toast.makeText( getApplicationContext(),"write message="+writeMessage, Toast.LENGTH_SHORT).show();			
				
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						BlueToothDeviceList.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mChatService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				setupChat();
			} else {
				// User did not enable Bluetooth or an error occured
				Log.d(TAG, "BT not enabled");
				// Without Bluetooth enabled the screen has no function, so the activity closes.
				finish();
			}

		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D)
			Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mChatService != null)
			mChatService.stop();
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
	}
	
	private void clearData()
	{
		iDataLength = 0;
	}
	
	// Collects one 11-byte packet, which has to start with 0x55
	private void parseInputData(int iData)
	{
		iDataLength += 1;
		
		if(iDataLength == 1 && iData != 0x55) {
			clearData();
			return;
		}
		
		byteData[iDataLength - 1] = (byte)iData;

		// Count is reset before parsing so bytes arriving during the parse start a new packet.
		if(iDataLength == 11) {			
			clearData();
			parseInputData(byteData);
		} 
	}
	
	/**
	 * Packet layout as read here: [0] header 0x55, [2] month, [3] day, [4] hour, [5] minute, [6]
	 * high digits of sys/dia, [7] sys low part, [8] dia low part, [9] pulse.
	 */
	private void parseInputData(byte[] byteInput)
	{
		int iSys = getSysData(byteInput[6], byteInput[7]);
		int iDia = getDiaData(byteInput[6], byteInput[8]);

		// Range checks only bound the top; the bytes are read unsigned, so 0x80 and up fail them.
		if(byteInput[0] == 0x55 && 
			(byteInput[2] & 0xFF) <= 12 &&
			(byteInput[3] & 0xFF) <= 31 && 
			(byteInput[4] & 0xFF) < 24 &&
			(byteInput[5] & 0xFF) < 60)
		{				
			String saColumns[] = new String[] { "OID", "DATE_DATA", "TIME_DATA", "DIASTOLIC",
					"SYSTOLIC", "PULSE", "STATUS", "INPUT_SOURCE",
					"UNIT", "MEMO" };

			getIntent().setData(
					Uri.parse("content://com.norvefen.android.bpm.db.dbprovider"));
			Uri uri_data = getIntent().getData();

			ContentValues insertValues = new ContentValues();
			Calendar rightNow = Calendar.getInstance();
			// Year comes from the phone clock because the packet carries only month and day; e.g.
			// month 3 day 7 gives year + "0307".
			insertValues.put("DATE_DATA", rightNow.get(Calendar.YEAR)	+ formatNumber(byteInput[2]) + formatNumber(byteInput[3]));
			insertValues.put("TIME_DATA", "" + formatNumber(byteInput[4])	+ ":" + formatNumber(byteInput[5]));
			insertValues.put("SYSTOLIC", iSys);
			insertValues.put("DIASTOLIC", iDia);
			insertValues.put("PULSE", byteInput[9] & 0xFF);
			
			// Nested thresholds choose one of six category images, from lowest (who1) to highest
			// (who6); each level needs both values under its limits.
			if (iSys < 180 && iDia < 110) {
				if (iSys < 160 && iDia < 100) {
					if (iSys < 140 && iDia < 90) {
						if (iSys < 130 && iDia < 85) {
							if (iSys < 120 && iDia < 80) {
								aIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.who1));
							} else {
								aIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.who2));
							}
						} else {
							aIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.who3));
						}
					} else {
						aIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.who4));
					}
				} else {
					aIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.who5));
				}
			} else {
				aIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.who6));
			}
			insertValues.put("STATUS", "00001");
			insertValues.put("INPUT_SOURCE", 2);
			insertValues.put("UNIT", 1);
			insertValues.put("MEMO", " ");
			getContentResolver().insert(uri_data,insertValues);
			
			textview.setText(iSys + "");
			textview2.setText(iDia + "");
			textview3.setText((byteInput[9] & 0xFF) + "");
			textview4.setText(Calendar.getInstance().get(Calendar.YEAR) + "/"+ formatNumber(byteInput[2]) + "/"+ formatNumber(byteInput[3])
							);
			textview5.setText("" + formatNumber(byteInput[4]) + ":"+ formatNumber(byteInput[5]));
											
			Toast.makeText(this, activity.getResources().getText(R.string.bluetooth_display_data_received), Toast.LENGTH_LONG).show();
		} else {
			bufInputData.clear();
			Toast.makeText(this, activity.getResources().getText(R.string.bluetooth_display_data_format_error), Toast.LENGTH_LONG).show();
		}
			
		bufInputData.clear();
	}
	
	/**
	 * Zero-pads single digits to two characters, e.g. 7 becomes "07"; negative values also get a
	 * leading "0".
	 */
	private String formatNumber(int iValue)
	{
		if(iValue < 10)
			return "0" + iValue;
		return "" + iValue;
	}
	
	/**
	 * Diastolic hundreds come from the low nibble of the shared byte; e.g. high 0x12 and low 20
	 * give 2*100+20 = 220.
	 */
	private int getDiaData(Byte byteHigh,Byte byteLow)
	{	
		int iTemp = byteHigh;
		iTemp = iTemp & 0x0F;
		iTemp = iTemp * 100;		  
		return byteLow + iTemp;
	}

	/**
	 * Systolic hundreds come from the high nibble; e.g. high 0x12 and low 35 give 1*100+35 = 135.
	 * The low byte is signed, so values of 128 and up in it come out negative.
	 */
	private int getSysData(Byte byteHigh,Byte byteLow)
	{
		int iTemp = byteHigh >> 4;
		iTemp = iTemp & 0x0F;
		iTemp = iTemp * 100;		  
		return byteLow + iTemp;
	}
	
	/**
	 * For each char outputs its hex value plus 128 when its set-bit count is odd, space-separated;
	 * e.g. 'a' (0x61, three set bits) gives "e1 ".
	 */
	public static String stringToHex(String base) {

	     StringBuffer buffer = new StringBuffer();
	     for (int x = 0; x < base.length(); x++) {

	         int cursor = 0;
	         int intValue = base.charAt(x);
	         String binaryChar = Integer.toBinaryString(base.charAt(x));
	         for (int i = 0; i < binaryChar.length(); i++) {
	             if (binaryChar.charAt(i) == '1') cursor += 1;
	         }
	         if ((cursor % 2) > 0 ) intValue += 128;               
	        buffer.append(Integer.toHexString(intValue) + " ");

	     }
	     return buffer.toString();
	 }
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        Intent serverIntent = null;
	        boolean isSelected = false;
	        switch (item.getItemId()) {
	        case R.id.bluetooth_pair_device:
	        	serverIntent = new Intent(this, BlueToothDeviceList.class);
	            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	        	isSelected = true;
	            break;
	        }
	        // Returning false for other items lets the framework handle them.
	        return isSelected;
	    }
	
}
