/*
 * Drives the Bluetooth meter screen under Robolectric with the adapter switched on. The test
 * reaches into FunBlueTooth's chat service by reflection to find its listening server socket. A
 * simulated device then connects, and bytes written to the returned feeder stream arrive as if the
 * meter sent them. Packet tests wait for the screen's toast, then check the stored reading and the
 * views. Other tests cover the wake lock across the lifecycle, connecting a paired device picked
 * from the list, and the manual-or-wireless input chooser.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.android.bluetooth.BlueToothChatService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	/**
	 * getDeclaredField searches only the object's own runtime class, so a field declared in a
	 * superclass makes this throw NoSuchFieldException.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	private static BluetoothDevice meter() {
		// This fixed address is the one the paired-device test expects back in the list's result
		// intent.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Meter");
		return device;
	}

	/** Starts FunBlueTooth and lets the meter connect to its listening service. */
	private static OutputStream connectedMeter(FunBlueTooth screen) throws Exception {
		BluetoothServerSocket server = null;
		// The accept thread opens its server socket on another thread after setup, so this polls
		// every 10 ms for up to 500 tries, about five seconds.
		for (int i = 0; i < 500 && server == null; i++) {
			Thread.sleep(10);
			server = (BluetoothServerSocket) field(field(field(screen, "mChatService"), "mAcceptThread"), "mServerSocket");
		}
		// deviceConnected plays an incoming connection and returns the service-side socket; its
		// input is fed by the stream returned below.
		BluetoothSocket socket = shadowOf(server).deviceConnected(meter());
		waitConnected((BlueToothChatService) field(screen, "mChatService"));
		return shadowOf(socket).getInputStreamFeeder();
	}

	private static void waitConnected(BlueToothChatService service) throws Exception {
		// Same five-second poll; the closing assert turns a timeout into a failure that reports
		// the state actually reached.
		for (int i = 0; i < 500 && service.getState() != BlueToothChatService.STATE_CONNECTED; i++) {
			Thread.sleep(10);
		}
		assertEquals(BlueToothChatService.STATE_CONNECTED, service.getState());
	}

	private static FunBlueTooth start() {
		acceptEula();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return Robolectric.buildActivity(FunBlueTooth.class).setup().get();
	}

	/** Sends the bytes and waits for the screen to answer with a toast. */
	private static void send(OutputStream meter, int... bytes) throws Exception {
		for (int b : bytes) {
			// write(int) sends only the low eight bits, so each int is one byte of the packet.
			meter.write(b);
		}
		meter.flush();
		// The loop ends on the first toast seen; idle() lets main-looper work posted from other
		// threads run, so a queued toast can appear. Nothing is asserted here; callers check which
		// toast came.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void meterPacketBecomesAStoredReading() throws Exception {
		FunBlueTooth screen = start();
		// two stray bytes, then 03/07 08:30, 125/90, pulse 130
		send(connectedMeter(screen), 0x01, 0x02, 0x55, 0, 3, 7, 8, 30, 0x10, 25, 90, 130, 0);
		assertEquals(text(R.string.bluetooth_display_data_received), ShadowToast.getTextOfLatestToast());
		// The expected key puts the current year before the month 03, day 07 and time 08:30
		// carried by the packet.
		String[] stored = BPMValue.getValue(screen, Calendar.getInstance().get(Calendar.YEAR) + "0307 08:30");
		assertEquals("125", stored[4]);
		assertEquals("90", stored[3]);
		assertEquals("130", stored[5]);
		assertEquals("2", stored[7]);
		// Only one record exists, so the two stray bytes before the packet stored nothing.
		assertEquals(1, BPMValue.getAllValue(screen, null).size());
		assertEquals("125", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
		assertEquals("90", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		assertEquals("130", ((TextView) screen.findViewById(R.id.textView3)).getText().toString());
		ImageView who = (ImageView) screen.findViewById(R.id.imageView2);
		assertEquals(R.drawable.who4, shadowOf(who.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void screenIsKeptOnOnlyWhileShown() {
		acceptEula();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<FunBlueTooth> controller = Robolectric.buildActivity(FunBlueTooth.class).setup();
		// The same lock object is checked again after the restart, so the screen has to take this
		// lock again instead of making a new one.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause().stop();
		assertFalse(lock.isHeld());
		controller.restart().start().resume();
		assertTrue(lock.isHeld());
		controller.pause().stop().destroy();
	}

	@Test
	public void badMonthIsAFormatError() throws Exception {
		FunBlueTooth screen = start();
		// 13 stands where the month 3 stood in the valid packet.
		send(connectedMeter(screen), 0x55, 0, 13, 7, 8, 30, 0x10, 25, 82, 72, 0);
		assertEquals(text(R.string.bluetooth_display_data_format_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, BPMValue.getAllValue(screen, null).size());
	}

	@Test
	public void pickedPairedDeviceIsConnected() throws Exception {
		FunBlueTooth screen = start();
		// Bonded devices are set before the menu click, so the device list built from the started
		// intent can show the meter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(meter()));
		shadowOf(screen).clickMenuItem(R.id.bluetooth_pair_device);
		Intent request = shadowOf(screen).getNextStartedActivity();
		BlueToothDeviceList list = Robolectric.buildActivity(BlueToothDeviceList.class, request).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.bluetooth_paired_devices);
		// idle() lets the list fill its rows before child 0 is clicked.
		idle();
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("00:11:22:33:44:55", result.getStringExtra(BlueToothDeviceList.EXTRA_DEVICE_ADDRESS));
		// Handing the result back starts the outgoing connection, checked with the same wait as
		// the incoming case.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		waitConnected((BlueToothChatService) field(screen, "mChatService"));
	}

	@Test
	public void inputChooserOpensManualOrWirelessInput() {
		acceptEula();
		FunAddMenu menu = Robolectric.buildActivity(FunAddMenu.class).setup().get();
		idle();
		menu.findViewById(R.id.fun_add_ok_button).performClick();
		assertEquals(FunAdd.class.getName(), startedClass(menu));
		((ListView) menu.findViewById(R.id.add_menu_listView1)).setItemChecked(1, true);
		idle();
		menu.findViewById(R.id.fun_add_ok_button).performClick();
		assertEquals(FunBlueTooth.class.getName(), startedClass(menu));
		menu.findViewById(R.id.fun_add_back_button).performClick();
		assertTrue(menu.isFinishing());
	}
}
