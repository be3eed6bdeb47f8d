/*
 * Builds an HTML summary of the newest blood pressure reading and the latest weight, and shows it
 * in a zoomable WebView with JavaScript on. onCreate reads the reading, weight and user info
 * arrays, picks the systolic and diastolic columns by the pressure unit, and colours the table
 * cells with the threshold helpers below. It then hands one date line and one five-cell table row
 * to Global.getKnowledgeHTMLCode. The weight unit comes from saInfo[6]: "1" writes KG from
 * saWT[3], any other value writes LBS from saWT[4].
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class FunKnowledge extends Activity {

	private Activity activity = null;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.view_knowledge);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.windows_title);

		activity = this;

		WebView webview = (WebView) findViewById(R.id.webkitWebView1);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);

		activity = this;
		// Sorting by date and then time, both descending, puts the newest reading first; the
		// returned array is read by column index below.
		String saBP[] = BPMValue.getValue(this, null, "DATE_DATA desc,TIME_DATA desc");
		String saWT[] = WeightValue.getLastValue(this);
		String saInfo[] = InfoValue.getInfoValue(this);
		String sData = "";
		String sSys = "";
		String sDia = "";
		String sBPM = "";

		// Unit 2 shows columns 11 and 10 instead of 4 and 3, and its cells below get a fixed white
		// background and blue font instead of threshold colours.
		if (InfoValue.getBPUnit(activity) == 2) {
			sSys = saBP[11];
			sDia = saBP[10];

		} else {
			sSys = saBP[4];
			sDia = saBP[3];
		}
		if (saInfo[6].equals("1")) {
			if (saBP != null && saBP[0] != null) {
				getBPBackColor(saBP[4], saBP[3]);
				String sSysFontColor = "";
				String sDiaFontColor = "";
				String sSysBackColor = "";
				String sDiaBackColor = "";
				if (InfoValue.getBPUnit(activity) == 2) {
					sSysBackColor = " BGCOLOR=white ";
					sDiaBackColor = " BGCOLOR=white ";
					sSysFontColor = "<font color='#266F91'>";
					sDiaFontColor = "<font color='#266F91'>";
				} else {
					sSysFontColor = getSysBPFontColor(saBP[4]);
					sSysBackColor = getSysBPBackColor(saBP[4]);
					sDiaFontColor = getDiaBPFontColor(saBP[3]);
					sDiaBackColor = getDiaBPBackColor(saBP[3]);
				}
				// The date in saBP[1] must be at least eight characters: the first four, the next
				// two and the next two are joined by slashes, then the time in saBP[2] follows.
				sData = "<br><font color='0070c0'>" + saBP[1].substring(0, 4)
						+ "/" + saBP[1].substring(4, 6) + "/"
						+ saBP[1].substring(6, 8) + " " + saBP[2] + "</font>";
				if (saWT != null && saWT[2] != null) {
					// BMI is worked out from saWT[3] and the two info fields 13 and 14; a "-"
					// result becomes an HTML en dash so the cell matches the other empty cells.
					String sBMI = Global.getBMI(Float.parseFloat(saWT[3]),
							saInfo[13], saInfo[14]);
					if (sBMI.equals("-"))
						sBMI = "&ndash;";

					// Row cells in order: systolic, diastolic, saBP[5], weight with unit, BMI.
					sBPM = "<tr align='center'><td " + sSysBackColor + ">"
							+ sSysFontColor + sSys + "</font></td><td "
							+ sDiaBackColor + ">" + sDiaFontColor + sDia
							+ "</td><td>" + saBP[5] + "</td><td>" + saWT[3]
							+ " KG</td><td>" + sBMI + "</td></tr>";

				} else {
					sBPM = "<tr  align='center'><td " + sSysBackColor + ">"
							+ sSysFontColor + sSys + "</font></td><td "
							+ sDiaBackColor + ">" + sDiaFontColor + sDia
							+ "</td><td>" + saBP[5]
							+ "</td><td>&ndash;</td><td>&ndash;</td></tr>";
				}
			} else {
				if (saWT != null && saWT[2] != null) {
					String sBMI = Global.getBMI(Float.parseFloat(saWT[3]),
							saInfo[13], saInfo[14]);
					if (sBMI.equals("-"))
						sBMI = "&ndash;";
					// With no pressure reading, three blank cells keep weight and BMI under their
					// own columns.
					sBPM = "<tr align='center'><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>"
							+ saWT[3] + " KG</td><td>" + sBMI + "</td></tr>";
				} else {
					sBPM = "<tr align='center'><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&ndash;</td><td>&ndash;</td></tr>";
				}
			}
		} else {
			if (saBP != null && saBP[0] != null) {
				getBPBackColor(saBP[4], saBP[3]);
				String sSysFontColor = "";
				String sDiaFontColor = "";
				String sSysBackColor = "";
				String sDiaBackColor = "";
				if (InfoValue.getBPUnit(activity) == 2) {
					sSysBackColor = " BGCOLOR=white ";
					sDiaBackColor = " BGCOLOR=white ";
					sSysFontColor = "<font color='#266F91'>";
					sDiaFontColor = "<font color='#266F91'>";
				} else {
					sSysFontColor = getSysBPFontColor(saBP[4]);
					sSysBackColor = getSysBPBackColor(saBP[4]);
					sDiaFontColor = getDiaBPFontColor(saBP[3]);
					sDiaBackColor = getDiaBPBackColor(saBP[3]);
				}
				if (saWT != null && saWT[2] != null) {
					// The pounds branch still computes BMI from saWT[3], the column the kilogram
					// branch shows.
					String sBMI = Global.getBMI(Float.parseFloat(saWT[3]),
							saInfo[13], saInfo[14]);
					if (sBMI.equals("-"))
						sBMI = "&ndash;";
					sBPM = "<tr align='center'><td " + sSysBackColor + ">"
							+ sSysFontColor + sSys + "</font></td><td "
							+ sDiaBackColor + ">" + sDiaFontColor + sDia
							+ "</td><td>" + saBP[5] + "</td><td>" + saWT[4]
							+ " LBS</td><td>" + sBMI + "</td></tr>";
				} else {
					sBPM = "<tr  align='center'><td " + sSysBackColor + ">"
							+ sSysFontColor + sSys + "</font></td><td "
							+ sDiaBackColor + ">" + sDiaFontColor + sDia
							+ "</td><td>" + saBP[5]
							+ "</td><td>&ndash;</td><td>&ndash;</td></tr>";
				}
			} else {
				if (saWT != null && saWT[2] != null) {
					String sBMI = Global.getBMI(Float.parseFloat(saWT[3]),
							saInfo[13], saInfo[14]);
					if (sBMI.equals("-"))
						sBMI = "&ndash;";
					sBPM = "<tr align='center'><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>"
							+ saWT[4] + " LBS</td><td>" + sBMI + "</td></tr>";
				} else {
					sBPM = "<tr align='center'><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&ndash;</td><td>&ndash;</td></tr>";
				}
			}
		}
		String sMessage = "";
		sMessage = Global.getKnowledgeHTMLCode(activity, sData, sBPM);
		// A null base URL is passed, and the page is given as UTF-8 HTML text.
		webview.loadDataWithBaseURL(null, sMessage, "text/html", "utf-8", null);
	}

	/**
	 * Diastolic 90 and up, 80 to 89, and below 80 each get their own colour; for example "85"
	 * gives BGCOLOR=f87206. Text that is not an integer throws NumberFormatException, which is
	 * caught, so the black default is returned.
	 */
	private String getDiaBPBackColor(String sDia) {
		String sReturn = "BGCOLOR='black'";
		try {
			int iValue = Integer.parseInt(sDia);
			if (iValue >= 90) {
				sReturn = "BGCOLOR=#e22d2d";
			} else if (iValue >= 80) {
				sReturn = "BGCOLOR=f87206";
			} else {
				sReturn = "BGCOLOR=02d705";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * Systolic bands are 140 and up, 120 to 139, and below 120; for example "125" gives
	 * BGCOLOR=#f87206, and unparsable text keeps the black default.
	 */
	private String getSysBPBackColor(String sSys) {
		String sReturn = "BGCOLOR='black'";
		try {
			int iValue = Integer.parseInt(sSys);
			if (iValue >= 140) {
				sReturn = "BGCOLOR=#e22d2d";
			} else if (iValue >= 120) {
				sReturn = "BGCOLOR=#f87206";
			} else {
				sReturn = "BGCOLOR=#02d705";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * Green needs both values under 120 and 80, and red follows as soon as either reaches 140 or
	 * 90; for example 130 over 70 gives f9740f because 130 is not below 120.
	 */
	private String getBPBackColor(String sSys, String sDia) {
		String sReturn = "BGCOLOR='black'";
		try {
			int iSys = Integer.parseInt(sSys);
			int iDia = Integer.parseInt(sDia);
			if (iSys < 140 && iDia < 90) {
				if (iSys < 120 && iDia < 80) {
					sReturn = "BGCOLOR=00ff00";
				} else {
					sReturn = "BGCOLOR=f9740f";
				}
			} else {
				sReturn = "BGCOLOR=#ff0000";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * Every numeric branch returns a white font, so only unparsable text yields the black default.
	 */
	private String getDiaBPFontColor(String sDia) {
		String sReturn = "<font color=black>";
		try {
			int iValue = Integer.parseInt(sDia);
			if (iValue >= 90) {
				sReturn = "<font color=white>";
			} else if (iValue >= 80) {
				sReturn = "<font color=white>";
			} else {
				sReturn = "<font color=white>";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * The default and every branch return the same white font tag, so the value never changes the
	 * result.
	 */
	private String getSysBPFontColor(String sSys) {
		String sReturn = "<font color=white>";
		try {
			int iValue = Integer.parseInt(sSys);
			if (iValue >= 140) {
				sReturn = "<font color=white>";
			} else if (iValue >= 120) {
				sReturn = "<font color=white>";
			} else {
				sReturn = "<font color=white>";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * The default and every branch return the white font tag, whatever the two values are.
	 */
	private String getBPFontColor(String sSys, String sDia) {
		String sReturn = "<font color=white>";
		try {
			int iSys = Integer.parseInt(sSys);
			int iDia = Integer.parseInt(sDia);
			if (iSys < 140 && iDia < 90) {
				if (iSys < 120 && iDia < 80) {
					sReturn = "<font color=white>";
				} else {
					sReturn = "<font color=white>";
				}
			} else {
				sReturn = "<font color=white>";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}
}
