/*
 * Runs one Bluetooth serial-port link at a time on worker threads and reports everything to a
 * Handler. start listens on a server socket and connect dials a given device; both paths end in
 * connected, which swaps in a reader thread that posts every received byte as MESSAGE_READ. State
 * changes, the remote device name and failure texts also go to the Handler. Each public entry
 * point first cancels every running thread. Each thread checks its volatile cancelled flag, so
 * closing its socket on purpose is not reported as a failure.
 */
package com.norvefen.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps the RFCOMM link to the meter: listens for it, or connects out to a chosen device, and
 * hands each byte it sends to the Handler.
 */
public class BlueToothChatService {
	// Serial-port profile, which the meters speak
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String NAME = "BlueToothChat";

	// States, sent with MESSAGE_STATE_CHANGE
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	/**
	 * Set by failed whenever a thread reports an error; nothing here restarts from it, so the
	 * caller must call start or connect again.
	 */
	public static final int STATE_FAILED = 6;

	// Messages to the Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Written only under the object lock, through setState, and read under the same lock in
	 * getState.
	 */
	private int mState;

	public BlueToothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state; arg2 is unused and set to -1.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Listens for the meter on an RFCOMM server socket.
	 */
	public synchronized void start() {
		cancelThreads();
		mAcceptThread = new AcceptThread();
		mAcceptThread.start();
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Not synchronized itself; every caller (start, connect, stop, connected) already holds the
	 * object lock, which keeps the three thread fields consistent.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	/**
	 * Runs on the worker thread that made the link. For the AcceptThread, cancelThreads closes
	 * only the server socket, so the accepted socket passed in stays open.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelThreads();
		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// The device-name message is queued before STATE_CONNECTED, so the Handler knows the
		// device by the time it sees the connected state.
		setState(STATE_CONNECTED);
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
	}

	private void failed(String sMessage) {
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, sMessage);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_FAILED);
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket;
		/**
		 * Volatile because cancel runs on another thread; it is set before the socket is closed,
		 * so the IOException that follows in run is taken as a deliberate stop.
		 */
		private volatile boolean bCancelled;

		public void run() {
			try {
				mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
				// accept blocks until one device connects; only that one link is taken, and
				// connected then closes the server socket through cancel.
				BluetoothSocket socket = mServerSocket.accept();
				if (!bCancelled) {
					connected(socket, socket.getRemoteDevice());
				}
			} catch (IOException e) {
				if (!bCancelled) {
					failed("Unable to listen for the device");
				}
			}
		}

		void cancel() {
			bCancelled = true;
			close(mServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;
		private volatile boolean bCancelled;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			// A running discovery scan slows a connection attempt, so it is stopped first.
			mAdapter.cancelDiscovery();
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				close(mSocket);
				if (!bCancelled) {
					failed("Unable to connect device");
				}
				return;
			}
			// Clearing the field before connected stops its cancelThreads from cancelling this
			// thread, which would close the very socket being handed over.
			synchronized (BlueToothChatService.this) {
				mConnectThread = null;
			}
			connected(mSocket, mDevice);
		}

		void cancel() {
			bCancelled = true;
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private volatile boolean bCancelled;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		public void run() {
			try {
				InputStream in = mSocket.getInputStream();
				int iByte;
				// read returns -1 at the end of the stream, which ends the loop; each byte, 0 to
				// 255, goes out in arg1 of its own message.
				while ((iByte = in.read()) >= 0) {
					mHandler.obtainMessage(MESSAGE_READ, iByte, -1).sendToTarget();
				}
			} catch (IOException e) {
				// the link is gone
			}
			// Leaving the loop either way counts as a lost link, unless cancel caused it.
			if (!bCancelled) {
				failed("Device connection was lost");
			}
		}

		void cancel() {
			bCancelled = true;
			close(mSocket);
		}
	}
}
