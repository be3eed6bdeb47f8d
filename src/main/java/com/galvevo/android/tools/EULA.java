/*
 * Gates an activity behind a licence text read from a raw resource. checkpass reports whether
 * acceptance is stored in the private "eula" preferences. showEula shows the text in a dialog
 * whose buttons either store acceptance or close the activity, so callers check checkpass first
 * and show the dialog only when it returns false. This class sets the flag to true and never
 * clears it.
 */
package com.galvevo.android.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.norvefen.android.bpm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The licence agreement: shown until the user accepts it; the acceptance is kept in
 * SharedPreferences.
 */
public class EULA {
	private static final String PREFERENCES = "eula";
	private static final String ACCEPTED = "eula.accepted";

	public static boolean checkpass(Activity activity) {
		// The default is false, so a fresh install or cleared app data counts as not accepted.
		return activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getBoolean(ACCEPTED, false);
	}

	/**
	 * Accepting records it and goes on as an accepted start does (the activity's back action);
	 * refusing or cancelling closes the activity.
	 */
	public static void showEula(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(readEula(activity));
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
				// commit writes synchronously, so the flag is saved before the activity moves on
				// through onBackPressed.
				preferences.edit().putBoolean(ACCEPTED, true).commit();
				activity.onBackPressed();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// Cancelling, for example with the back key, is handled like refusal, so the activity
		// cannot be used without a choice.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.show();
	}

	private static CharSequence readEula(Activity activity) {
		StringBuilder sText = new StringBuilder();
		try {
			BufferedReader aReader = new BufferedReader(new InputStreamReader(
					activity.getResources().openRawResource(R.raw.eula), "UTF-8"));
			String sLine;
			while ((sLine = aReader.readLine()) != null) {
				// readLine strips line endings, so each line gets a '\n' back to keep the text's
				// layout in the dialog.
				sText.append(sLine).append('\n');
			}
			aReader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return sText;
	}
}
