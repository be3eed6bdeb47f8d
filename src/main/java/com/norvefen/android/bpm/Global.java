package com.norvefen.android.bpm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates in the stored forms, the flags of the settings row, BMI,
 * the knowledge page and the first-run mail.
 */
public class Global {

	public static String getCurrentDate() {
		return getCurrentDate("yyyyMMdd");
	}

	public static String getCurrentDate(String sPattern) {
		// Uses the default locale. A new format is built on each call.
		return new SimpleDateFormat(sPattern).format(new Date());
	}

	public static String getCurrentTime() {
		return getCurrentDate("HH:mm");
	}

	/**
	 * DATE_DATA (yyyyMMdd) and TIME_DATA (HH:mm) as one Date; null when they don't parse.
	 */
	public static Date converToDate(String sDate, String sTime) {
		try {
			return new SimpleDateFormat("yyyyMMdd HH:mm").parse(sDate + " " + sTime);
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * {from, to} as yyyyMMdd, to being today: code 0 is 7 days, 1 is 14 days, any other code that
	 * many days, today included.
	 */
	public static String[] getDatePeriod(int iCode) {
		int iDays = iCode;
		if (iCode == 0) {
			iDays = 7;
		} else if (iCode == 1) {
			iDays = 14;
		}
		SimpleDateFormat aFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar aCalendar = Calendar.getInstance();
		String sTo = aFormat.format(aCalendar.getTime());
		// The start moves back iDays - 1 days. Code 0 gives 1 - 7 = -6, so the range is the six
		// days before today plus today. Code 30 goes back 29 days.
		aCalendar.add(Calendar.DAY_OF_MONTH, 1 - iDays);
		return new String[] { aFormat.format(aCalendar.getTime()), sTo };
	}

	/**
	 * Whole minutes from the newest blood-pressure reading to now; 99999 when there is none.
	 */
	public static long distanceFromLastBPMByMin(Activity activity) {
		String[] aLast = BPMValue.getValue(activity, null, "DATE_DATA desc,TIME_DATA desc");
		// An empty row means there is no reading. Index 1 is the date and index 2 the time, as
		// converToDate takes them.
		if (aLast[0] == null) {
			return 99999;
		}
		Date aDate = converToDate(aLast[1], aLast[2]);
		if (aDate == null) {
			return 99999;
		}
		// 60000 ms per minute. The result is negative if the newest reading is dated later than
		// now.
		return (new Date().getTime() - aDate.getTime()) / 60000;
	}

	/**
	 * BMI with one decimal; the height is in cm when sHeightUnit is "1", else in inches. "-" when
	 * the height is missing or not above 0.
	 */
	public static String getBMI(float fKg, String sHeight, String sHeightUnit) {
		double dHeight;
		try {
			dHeight = Double.parseDouble(sHeight);
		} catch (Exception ex) {
			return "-";
		}
		if (dHeight <= 0) {
			return "-";
		}
		// cm / 100, or inches × 0.0254. For 70 kg at 175 cm: 1.75² = 3.0625, and 70 / 3.0625 =
		// 22.857, which gives "22.9". Locale.US keeps the decimal point a '.'. "#.#" drops a
		// trailing zero, so 22.0 gives "22".
		double dMeter = "1".equals(sHeightUnit) ? dHeight / 100 : dHeight * 0.0254;
		return new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(fKg / (dMeter * dMeter));
	}

	/**
	 * Whole years from a yyyyMMdd birth date to today.
	 */
	public static int age(String sBirth) {
		Calendar aToday = Calendar.getInstance();
		int iYear = Integer.parseInt(sBirth.substring(0, 4));
		int iMonthDay = Integer.parseInt(sBirth.substring(4, 8));
		int iAge = aToday.get(Calendar.YEAR) - iYear;
		// Month and day as one MMdd number. If the birth date is 0315 and today is 0314, then 314
		// < 315 and the birthday is still ahead, so one year comes off. Input shorter than 8
		// characters or not digits throws.
		if ((aToday.get(Calendar.MONTH) + 1) * 100 + aToday.get(Calendar.DAY_OF_MONTH) < iMonthDay) {
			iAge--;
		}
		return iAge;
	}

	/**
	 * FIRSTTIME_FLAG (index 16) is '1' once the first run is over.
	 */
	public static boolean isFirstTime(Activity activity) {
		return !"1".equals(InfoValue.getInfoValue(activity)[16]);
	}

	public static void setFirstTime(Activity activity, boolean bDone) {
		setInfo(activity, "FIRSTTIME_FLAG", bDone);
	}

	/**
	 * NORMAIL_HEIGHT (index 13) holds a number above 0.
	 */
	public static boolean isHeightInfoInputted(Activity activity) {
		try {
			return Double.parseDouble(InfoValue.getInfoValue(activity)[13]) > 0;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean getNotificationFlag(Activity activity) {
		return "1".equals(InfoValue.getInfoValue(activity)[8]);
	}

	public static void setNotificationFlag(Activity activity, boolean bFlag) {
		setInfo(activity, "NOTIFICATION_FLAG", bFlag);
	}

	public static boolean getSendMailFlag(Activity activity) {
		return "1".equals(InfoValue.getInfoValue(activity)[9]);
	}

	public static void setSendMailFlag(Activity activity, boolean bFlag) {
		setInfo(activity, "SENDMAIL_FLAG", bFlag);
	}

	/**
	 * Replaces the activity's intent data with the info provider's Uri. "1=1" updates every row of
	 * the settings table.
	 */
	private static void setInfo(Activity activity, String sColumn, boolean bFlag) {
		activity.getIntent().setData(
				Uri.parse("content://com.norvefen.android.bpm.db.infodbprovider"));
		Uri uri_data = activity.getIntent().getData();
		ContentValues values = new ContentValues();
		values.put(sColumn, bFlag ? "1" : "0");
		activity.getContentResolver().update(uri_data, values, "1=1", null);
	}

	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager aManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aInfo = aManager.getActiveNetworkInfo();
		return aInfo != null && aInfo.isConnected();
	}

	/**
	 * Meters in China show kPa.
	 */
	public static boolean isKPACountry() {
		// Only the device's default locale country is checked.
		return "CN".equals(Locale.getDefault().getCountry());
	}

	public static String getHTMLReportPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/DailyChek/bp_csv.html";
	}

	public static String getKnowledgeHTMLCode(Activity activity, String sData, String sBPM) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"
				+ "<font color='#266F91' size='5'>" + activity.getResources().getText(R.string.app_name_fun_knowledge) + "</font>"
				+ sData + "<table border=1 width=100%><tr align='center'>"
				+ "<td>" + activity.getResources().getText(R.string.funview_text_sys) + "</td>"
				+ "<td>" + activity.getResources().getText(R.string.funview_text_dia) + "</td>"
				+ "<td>" + activity.getResources().getText(R.string.funview_text_pulse) + "</td>"
				+ "<td>" + activity.getResources().getText(R.string.funview_text_weight) + "</td>"
				+ "<td>" + activity.getResources().getText(R.string.funview_text_bmi) + "</td></tr>"
				+ sBPM + "</table><p>" + activity.getResources().getText(R.string.health_notice)
				+ "</p></body></html>";
	}

	/**
	 * Mails port 25 of the SERVER_IP setting (index 1) over plain SMTP; throws when the server
	 * refuses a step.
	 */
	public static void sendmail(Activity activity) throws IOException {
		String sHost = InfoValue.getInfoValue(activity)[1];
		String sMailbox = "bpm@" + sHost;
		// Each command waits for its expected reply code. The 10 s timeout covers reads; it is set
		// only after the connect.
		Socket aSocket = new Socket(sHost, 25);
		try {
			aSocket.setSoTimeout(10000);
			BufferedReader aReader = new BufferedReader(new InputStreamReader(aSocket.getInputStream(), "US-ASCII"));
			OutputStream aOut = aSocket.getOutputStream();
			smtp(aReader, aOut, null, "220");
			// HELO takes a single word, so spaces in the model name are replaced.
			smtp(aReader, aOut, "HELO " + Build.MODEL.replace(' ', '-'), "250");
			smtp(aReader, aOut, "MAIL FROM:<" + sMailbox + ">", "250");
			smtp(aReader, aOut, "RCPT TO:<" + sMailbox + ">", "250");
			smtp(aReader, aOut, "DATA", "354");
			// The blank line ends the headers, so Date and Model are body text. The lone "." ends
			// DATA, and the server answers 250.
			smtp(aReader, aOut, "Subject: " + activity.getResources().getText(R.string.app_name)
					+ "\r\n\r\nDate: " + getCurrentDate("yyyy/MM/dd HH:mm")
					+ "\r\nModel: " + Build.MODEL + "\r\n.", "250");
			smtp(aReader, aOut, "QUIT", "221");
		} finally {
			aSocket.close();
		}
	}

	private static void smtp(BufferedReader aReader, OutputStream aOut, String sCommand, String sCode) throws IOException {
		if (sCommand != null) {
			aOut.write((sCommand + "\r\n").getBytes("US-ASCII"));
			aOut.flush();
		}
		String sLine = aReader.readLine();
		// a multi-line reply continues while a '-' follows the code
		while (sLine != null && sLine.length() > 3 && sLine.charAt(3) == '-') {
			sLine = aReader.readLine();
		}
		if (sLine == null || !sLine.startsWith(sCode)) {
			// For the greeting the command is null, and the message shows "null".
			throw new IOException("SMTP " + sCommand + ": " + sLine);
		}
	}
}
