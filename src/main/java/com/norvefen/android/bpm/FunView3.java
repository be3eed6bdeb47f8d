/*
 * Shows one stored blood-pressure reading on a full screen. The key passed in the intent extra
 * TEXT is looked up with BPMValue.getValue, and the reading's systolic, diastolic, pulse, date,
 * time and note fill six text views. One image shows the configured BP unit; a second is picked by
 * comparing systolic and diastolic against a ladder of limits. Padding and text sizes are then set
 * from the display size, working from a base 240 by 310 area.
 */
package com.norvefen.android.bpm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

public class FunView3 extends Activity
{
    /**
     * Set in onCreate and passed to InfoValue to read the BP unit.
     */
    private Activity activity;
    TextView testview,testview2,testview3,testview4,testview5,testview6,testview7;

    /**
     * Base size of the layout used to centre items.
     */
    private int iDefaultWidth=240,iDefaultHeight=310;

    @Override
    public void onCreate(Bundle icicle)
    {

        super.onCreate(icicle);
        this.requestWindowFeature(this.getWindow().FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_data2_one_record);
        this.getWindow().setFeatureInt(this.getWindow().FEATURE_CUSTOM_TITLE, R.layout.windows_title);

        activity=this;//using for Local data function

        testview = (TextView) findViewById(R.id.textView1);
        testview2 = (TextView) findViewById(R.id.textView2);
        testview3 = (TextView) findViewById(R.id.textView3);
        testview4 = (TextView) findViewById(R.id.textView4);
        testview5 = (TextView) findViewById(R.id.textView5);
        testview6 = (TextView) findViewById(R.id.textView6);
        testview7 = (TextView) findViewById(R.id.textView7);

        ImageView aIV = (ImageView)findViewById(R.id.imageView1);
        ImageView aIV2 = (ImageView)findViewById(R.id.imageView2);

        // Unit 2 shows the kPa version of the systolic image, and the text views below then read
        // the kPa values at indices 11 and 10.
        if(InfoValue.getBPUnit(activity)==2)
        {
            aIV.setImageResource(R.drawable.sys_kpa);
        }
        else
        {
            aIV.setImageResource(R.drawable.sys);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // The TEXT extra carries the record key handed to BPMValue.getValue; a null at index 0
            // of the result leaves every text view and the second image as laid out.
            String[] aReturn=BPMValue.getValue(this, extras.getCharSequence("TEXT").toString());

            if(aReturn[0]!=null)
            {
                if(InfoValue.getBPUnit(activity)==2)
                {
                    testview.setText(aReturn[11]);
                    testview2.setText(aReturn[10]);
                }
                else
                {
                    testview.setText(aReturn[4]);
                    testview2.setText(aReturn[3]);
                }

                testview3.setText(aReturn[5]);
                // The date is stored as eight digits and shown as year/month/day.
                testview4.setText(aReturn[1].substring(0,4)+"/"+aReturn[1].substring(4,6)+"/"+aReturn[1].substring(6,8));
                testview5.setText(aReturn[2]);

                if(aReturn[9]!=null && !aReturn[9].toString().trim().equals(""))
                {
                    testview6.setText(activity.getResources().getText(R.string.funview3_text_note)+":\n" + aReturn[9]);
                }
                else
                {
                    testview6.setText("");
                }

                // pick the classification image from the systolic/diastolic values
                if(Integer.parseInt(aReturn[4])<180 && Integer.parseInt(aReturn[3])<110)
                {
                    // Each level needs both values below its limits, so whichever value crosses a
                    // limit first decides; the ladder always uses the mmHg values at indices 4 and
                    // 3, even when kPa is shown. For example, 135/82 passes the 180/110, 160/100
                    // and 140/90 checks but fails 130/85 on systolic, so who3 is shown.
                    if(Integer.parseInt(aReturn[4])<160 && Integer.parseInt(aReturn[3])<100)
                    {
                        if(Integer.parseInt(aReturn[4])<140 && Integer.parseInt(aReturn[3])<90)
                        {
                            if(Integer.parseInt(aReturn[4])<130 && Integer.parseInt(aReturn[3])<85)
                            {
                                if(Integer.parseInt(aReturn[4])<120 && Integer.parseInt(aReturn[3])<80)
                                {
                                    aIV2.setImageDrawable(getResources().getDrawable(R.drawable.who1));
                                }
                                else
                                {
                                    aIV2.setImageDrawable(getResources().getDrawable(R.drawable.who2));
                                }
                            }
                            else
                            {
                                aIV2.setImageDrawable(getResources().getDrawable(R.drawable.who3));
                            }
                        }
                        else
                        {
                            aIV2.setImageDrawable(getResources().getDrawable(R.drawable.who4));
                        }
                    }
                    else
                    {
                        aIV2.setImageDrawable(getResources().getDrawable(R.drawable.who5));
                    }
                }
                else
                {
                    aIV2.setImageDrawable(getResources().getDrawable(R.drawable.who6));
                }
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        int width=display.getWidth();
        int height=display.getHeight();
        // Centres the base area. For example, a 480 by 800 display gives iPosY = (800-310)/2 =
        // 245, later clamped to 45, and iPosX = (480-240)/3 = 80.
        int iPosY=(height-iDefaultHeight)/2;
        int iPosX=(width-iDefaultWidth)/3;
        int iPadding=36;
        int iPadding2=180;//horizontal offset of the time text

        // A tall screen caps the top offset at 45. A value below 10, including a negative one,
        // becomes 15 with tighter padding and a 100-pixel time offset. Values in between keep the
        // defaults.
        if(iPosY>45)
        {
            iPosY=45;
            iPadding=36;
            iPadding2=180;
        }
        else if(iPosY<10)
        {
            iPosY=15;
            iPadding=15;
            iPadding2=100;
        }

        // The horizontal offset never drops below 20.
        if(iPosX<20)
        {
            iPosX=20;
        }

        aIV.setPadding(iPosX, iPosY, 0, 0);
        // The classification image sits 22 pixels lower than the unit image and is padded from the
        // right edge instead of the left.
        aIV2.setPadding(0, iPosY+22, iPosX, 0);
        // The three large values start a tenth of the screen height down.
        testview.setPadding(0, (int)(height*0.1), 20, 0);
        testview.setTextSize( 40);
        testview2.setPadding(0, (int)(height*0.1), 20, 0);
        testview2.setTextSize( 40);
        testview3.setPadding(0, (int)(height*0.1), 20, 0);
        testview3.setTextSize( 40);

        // Date and time sit iPadding above iPosY; with the default values that is 45 - 36 = 9.
        testview4.setPadding(iPosX, iPosY-iPadding, iPosX, 0);
        testview4.setTextSize(20);
        testview5.setPadding(iPosX+iPadding2, iPosY-iPadding, iPosX, 0);
        testview5.setTextSize(20);
        testview6.setPadding(iPosX, 5, 0, 0);
        testview6.setTextSize( 18);

        testview7.setPadding(0, iPosY+10, iPosX, 0);
        testview7.setTextColor(0xFFFFFF00);
        testview7.setTextSize(15);
    }
}
