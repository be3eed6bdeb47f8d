package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/** An SMTP responder on 127.0.0.1:25 for one session; it stops by itself. */
	static class Responder extends Thread {
		/**
		 * Bound in the constructor before start(), so the port listens before any activity is
		 * created.
		 */
		final ServerSocket server;
		final String refuseAt;
		final StringBuilder message = new StringBuilder();
		/**
		 * Written on this thread and read by the test after join(), which makes the writes visible
		 * there.
		 */
		int delivered;

		Responder(String refuseAt) throws Exception {
			server = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
			// Accept waits 20 s and each read 10 s; the timeout exception ends the session
			// quietly, so a missing or stalled client still lets the thread finish.
			server.setSoTimeout(20000);
			this.refuseAt = refuseAt;
			start();
		}

		public void run() {
			try (ServerSocket s = server; Socket client = s.accept()) {
				client.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true);
				out.print("220 localhost\r\n");
				out.flush();
				boolean data = false;
				for (String line; (line = in.readLine()) != null;) {
					String reply;
					if (data) {
						// In DATA mode every line up to a lone "." is kept in message; the "."
						// closes the message, counts it and answers 250.
						if (!line.equals(".")) {
							message.append(line).append('\n');
							continue;
						}
						data = false;
						delivered++;
						reply = "250 queued";
					} else if (refuseAt != null && line.startsWith(refuseAt)) {
						reply = "554 refused";
					} else if (line.equals("DATA")) {
						data = true;
						reply = "354 go on";
					} else if (line.equals("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						return;
					} else {
						reply = "250 ok";
					}
					out.print(reply + "\r\n");
					out.flush();
				}
			} catch (Exception e) {
				// the session is over
			}
		}
	}

	private android.app.Activity startOnline(Class<? extends android.app.Activity> splash, String refuseAt) throws Exception {
		ConfirmEULA eula = acceptEula();
		// nothing may reach the default server: the setting points here before any task runs
		setting("SERVER_IP", "127.0.0.1");
		Global.setFirstTime(eula, true);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Responder responder = new Responder(refuseAt);
		// Runnable::run makes each AsyncTask run on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		android.app.Activity started = Robolectric.buildActivity(splash, new android.content.Intent().putExtra("TEXT", "")).create().get();
		responder.join(20000);
		// One delivered message when nothing is refused, none when the refusal hits.
		assertEquals(refuseAt == null ? 1 : 0, responder.delivered);
		if (refuseAt == null) {
			assertTrue(responder.message.toString().contains("Subject: " + text(R.string.app_name)));
		}
		return started;
	}

	@Test
	public void firstStartMailsTheServerOnce() throws Exception {
		assertTrue(Global.getSendMailFlag(startOnline(main.class, null)));
	}

	@Test
	public void secondSplashMailsToo() throws Exception {
		assertTrue(Global.getSendMailFlag(startOnline(main2.class, null)));
	}

	@Test
	public void refusedMailLeavesTheFlagUnset() throws Exception {
		assertFalse(Global.getSendMailFlag(startOnline(main.class, "RCPT")));
	}
}
