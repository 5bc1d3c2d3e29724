/*
 * Draws rolling charts of CPU temperature, CPU usage, CPU frequency and, when the device supports
 * it, battery current. onCreateView must run first: it allocates the sample arrays, reads the
 * frequency limits, builds one DrawT per chart and finds the label views, then tells the
 * registered init listener it has finished. After that, each refresh call writes one sample into
 * the same slot of every array, widens the stored bounds, and, only while show(true) is in effect,
 * pushes the arrays and bounds into the DrawT views and rewrites the labels.
 */
package com.ixvanex.cwb;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvanex.util.FreReader;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.widget.DrawT;

import java.io.File;

public class FragmentDraw extends Fragment {
    /**
     * Capacity of every sample array; set to 300 in onCreateView, so each chart holds at most 300
     * samples before older slots are overwritten.
     */
    public int n;

    /**
     * Next slot to write. After any refresh call it lies in 1..n, so point - 1 is the slot holding
     * the newest sample.
     */
    public int point;

    public int maxX;
    public int maxY;
    /**
     * The temperature and usage bounds only ever widen. They start at 0 and 200, so the first
     * sample replaces both of them.
     */
    public int tempmax;
    public int tempmin;
    public int usagemax;
    public int usagemin;
    public int[] temps;
    public int[] usages;

    /**
     * fremax and fremin are read once in onCreateView and never changed by refresh, so the
     * frequency chart keeps a fixed range.
     */
    public int[] fres;
    public int fremax;
    public int fremin;
    Context context;
    DrawT tempview;
    LinearLayout templayout;

    public TextView templtime;
    public TextView temprtime;
    public TextView temptext;
    public TextView tempmaxtext;
    public TextView tempmintext;
    DrawT usageview;
    LinearLayout usagelayout;
    public TextView usageltime;
    public TextView usagertime;
    public TextView usagetext;
    public TextView usagemaxtext;
    public TextView usagemintext;
    DrawT freview;
    LinearLayout frelayout;
    public TextView freltime;
    public TextView frertime;
    public TextView fretext;
    public TextView fremaxtext;
    public TextView fremintext;

    /**
     * Set at the end of onCreateView and not read anywhere in this class.
     */
    boolean hasInit = false;
    OnDrawViewInitFinish OnDrawViewInitFinish;
    DrawT currentview;
    LinearLayout currentlayout;
    public TextView currentltime;
    public TextView currentrtime;
    public TextView currenttext;
    public TextView currentmaxtext;
    public TextView currentmintext;
    /**
     * currents and these current bounds are set up only when
     * StaticValues.IS_BATTERYCURRENT_SUPPORT is true in onCreateView.
     */
    public int currentmin;
    public int currentmax;
    public int[] currents;

    /**
     * Toggled by show(); while false, refresh still records samples but leaves every view and
     * label untouched.
     */
    boolean isShowing = false;

    public void setOnDrawViewInitFinish(OnDrawViewInitFinish OnDrawViewInitFinish) {
        this.OnDrawViewInitFinish = OnDrawViewInitFinish;
    }

    /**
     * Variant used when battery current is charted; it writes to currents and to every current
     * view, so it needs the supported branch of onCreateView to have run.
     */
    public void refresh(int cpu_temp, int cpu_usage, int cpu_fre, int current)

    {
        // The absolute value is stored, so a negative reading such as -350 is charted and shown as
        // 350.
        int Current = Math.abs(current);

        // Wraps the ring buffer. With n = 300: point 299 writes slot 299 and becomes 300; the next
        // call sees point == n, resets to 0, writes slot 0 and leaves point at 1.
        if (point != n) {
            temps[point] = cpu_temp;
            usages[point] = cpu_usage;
            fres[point] = cpu_fre;
            currents[point] = Current;
            point++;
        } else {
            point = 0;

            temps[point] = cpu_temp;
            usages[point] = cpu_usage;
            fres[point] = cpu_fre;
            currents[point] = Current;
            point++;
        }

        // A new extreme moves the bound one step past the value. With the starting bounds, a first
        // reading of 45 gives tempmax 46 and tempmin 44.
        if (cpu_temp > tempmax) {
            tempmax = cpu_temp + 1;
        }

        if (cpu_temp < tempmin) {
            tempmin = cpu_temp - 1;
        }

        if (cpu_usage > usagemax) {
            usagemax = cpu_usage;
        }
        if (cpu_usage < usagemin) {
            usagemin = cpu_usage;
        }

        // Current uses a margin of 10 and a floor of 0. For example, a first reading of 350 gives
        // max 360 and min 340, while a reading of 5 below the current min gives a min of -5, which
        // is clamped to 0.
        if(Current>currentmax){
            currentmax=Current+10;
        }

        if(Current<currentmin){
            currentmin=Current-10;
        }

        if(currentmin<0){
            currentmin=0;
        }

        if(isShowing) {

            tempview.max = tempmax;
            tempview.min = tempmin;
            // The views get point - 1, the index of the sample just written, rather than the next
            // free slot.
            tempview.point = point - 1;
            tempview.temp = temps;
            tempview.invalidate();
            tempmaxtext.setText(convert.convertInt(tempmax));
            tempmintext.setText(convert.convertInt(tempmin));
            temptext.setText(" "+getString(R.string.cpu_temp) + convert.convertInt(cpu_temp));

            usageview.max = usagemax;
            usageview.min = usagemin;
            usageview.point = point - 1;
            usageview.temp = usages;
            usageview.invalidate();
            usagemaxtext.setText(usagemax + "%");
            usagemintext.setText(usagemin + "%");
            usagetext.setText(" "+getString(R.string.cpu_usage) + cpu_usage + "%");

            // The frequency views always get the fixed limits read at view creation, whatever
            // frequency was just sampled.
            freview.max = fremax;
            freview.min = fremin;
            freview.point = point - 1;
            freview.temp = fres;
            freview.invalidate();
            fremaxtext.setText("" + fremax);
            fremintext.setText("" + fremin);
            fretext.setText(" "+getString(R.string.cpu_fre) + cpu_fre + "mhz");

            currentview.max=currentmax;
            currentview.min=currentmin;
            currentview.point=point-1;
            currentview.temp=currents;
            currentview.invalidate();
            currentmaxtext.setText(""+currentmax);
            currentmintext.setText(""+currentmin);
            currenttext.setText(" "+getString(R.string.current_text) + Current + "ma");

            // The right-hand labels show the current time and the left-hand ones show five minutes
            // earlier. No value is zero-padded, so 9:05:03 is shown as 9:5:3.
            Time mTime=new Time();

            mTime.setToNow();
            int hour=mTime.hour;
            int minute=mTime.minute;
            int second=mTime.second;
            temprtime.setText(hour+":"+minute+":"+second);
            usagertime.setText(hour+":"+minute+":"+second);
            frertime.setText(hour+":"+minute+":"+second);
            currentrtime.setText(hour+":"+minute+":"+second);
            // Subtracts five minutes and borrows an hour if needed. For example, 10:03:20 gives
            // minute -2, so 55 is added to make 58 and the hour drops to 9, giving 9:58:20. At
            // 0:02 the hour wraps to 23.
            if(minute-5>=0){
                minute-=5;
            }
            else {
                minute+=55;
                if(hour-1>=0){
                    hour-=1;
                }
                else {
                    hour=23;
                }
            }
            templtime.setText(hour+":"+minute+":"+second);
            usageltime.setText(hour+":"+minute+":"+second);
            freltime.setText(hour+":"+minute+":"+second);
            currentltime.setText(hour+":"+minute+":"+second);
        }


    }

    /**
     * Same as the four-argument refresh but leaves currents and the current chart alone, so it can
     * be used when current support is off.
     */
    public void refresh(int cpu_temp, int cpu_usage, int cpu_fre)

    {
        if (point != n) {
            temps[point] = cpu_temp;
            usages[point] = cpu_usage;
            fres[point] = cpu_fre;
            point++;
        } else {
            point = 0;

            temps[point] = cpu_temp;
            usages[point] = cpu_usage;
            fres[point] = cpu_fre;
            point++;
        }

        if (cpu_temp > tempmax) {
            tempmax = cpu_temp + 1;
        }

        if (cpu_temp < tempmin) {
            tempmin = cpu_temp - 1;
        }

        if (cpu_usage > usagemax) {
            usagemax = cpu_usage;
        }
        if (cpu_usage < usagemin) {
            usagemin = cpu_usage;
        }
        if(isShowing) {

            tempview.max = tempmax;
            tempview.min = tempmin;
            tempview.point = point - 1;
            tempview.temp = temps;
            tempview.invalidate();
            tempmaxtext.setText(convert.convertInt(tempmax));
            tempmintext.setText(convert.convertInt(tempmin));
            temptext.setText(" "+getString(R.string.cpu_temp) + convert.convertInt(cpu_temp));

            usageview.max = usagemax;
            usageview.min = usagemin;
            usageview.point = point - 1;
            usageview.temp = usages;
            usageview.invalidate();
            usagemaxtext.setText(usagemax + "%");
            usagemintext.setText(usagemin + "%");
            usagetext.setText(" "+getString(R.string.cpu_usage) + cpu_usage + "%");

            freview.max = fremax;
            freview.min = fremin;
            freview.point = point - 1;
            freview.temp = fres;
            freview.invalidate();
            fremaxtext.setText("" + fremax);
            fremintext.setText("" + fremin);
            fretext.setText(" "+getString(R.string.cpu_fre) + cpu_fre + "mhz");

            Time mTime=new Time();

            mTime.setToNow();
            int hour=mTime.hour;
            int minute=mTime.minute;
            int second=mTime.second;
            temprtime.setText(hour+":"+minute+":"+second);
            usagertime.setText(hour+":"+minute+":"+second);
            frertime.setText(hour+":"+minute+":"+second);
            if(minute-5>=0){
                minute-=5;
            }
            else {
                minute+=55;
                if(hour-1>=0){
                    hour-=1;
                }
                else {
                    hour=23;
                }
            }
            templtime.setText(hour+":"+minute+":"+second);
            usageltime.setText(hour+":"+minute+":"+second);
            freltime.setText(hour+":"+minute+":"+second);

        }


    }

    /**
     * Controls only whether later refresh calls redraw; nothing is redrawn at the moment it is
     * called.
     */
    public void show(boolean isshow) {
        this.isShowing = isshow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every refresh depends on this setup; calling refresh before it runs dereferences arrays
        // and views that are still null.
        context = getActivity();

        n = 300;
        temps = new int[n];
        usages = new int[n];
        fres = new int[n];
        point = 0;
        // Both bounds start inverted (max 0, min 200), so the first sample replaces each of them.
        tempmax = 0;
        tempmin = 200;
        usagemax = 0;
        usagemin = 200;
        // Reads the CPU0 frequency limits from sysfs and divides them by 1000, matching the "mhz"
        // label. If the text read is not an integer, parseInt throws and view creation fails.
        fremax = Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) / 1000;
        fremin = Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"))) / 1000;

        View DrawView = inflater.inflate(R.layout.draw_view, null);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        // Each chart box is 7/8 of the screen width by 1/6 of its height. A 1080x1920 display
        // gives 945x320, and each DrawT is drawn 10 pixels narrower, at 935.
        maxX = dm.widthPixels * 7 / 8;
        maxY = dm.heightPixels / 6;

        templayout = (LinearLayout) DrawView
                .findViewById(R.id.tempdrawLayoutdraw);

        templayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,
                        maxY));

        tempview = new DrawT(context, maxX - 10, maxY,
                n);

        templayout.addView(tempview);

        usagelayout = (LinearLayout) DrawView
                .findViewById(R.id.usagedrawLayoutdraw);
        usagelayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,
                        maxY));
        usageview = new DrawT(context, maxX - 10, maxY,
                n);
        usagelayout.addView(usageview);

        frelayout = (LinearLayout) DrawView
                .findViewById(R.id.fredrawLayoutdraw);
        frelayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,
                        maxY));
        freview = new DrawT(context, maxX - 10, maxY,
                n);
        frelayout.addView(freview);

        tempmaxtext = (TextView) DrawView
                .findViewById(R.id.textmaxtemp);
        tempmintext = (TextView) DrawView
                .findViewById(R.id.textmintemp);
        templtime = (TextView) DrawView
                .findViewById(R.id.temptextearlytime);
        temprtime = (TextView) DrawView
                .findViewById(R.id.temptextlatertime);
        temptext = (TextView) DrawView
                .findViewById(R.id.temptext);

        usagemaxtext = (TextView) DrawView
                .findViewById(R.id.textmaxusage);
        usagemintext = (TextView) DrawView
                .findViewById(R.id.textminusage);
        usageltime = (TextView) DrawView
                .findViewById(R.id.usagetextearlytime);
        usagertime = (TextView) DrawView
                .findViewById(R.id.usagetextlatertime);
        usagetext = (TextView) DrawView
                .findViewById(R.id.usagetext);

        fremaxtext = (TextView) DrawView
                .findViewById(R.id.textmaxfre);
        fremintext = (TextView) DrawView
                .findViewById(R.id.textminfre);
        freltime = (TextView) DrawView
                .findViewById(R.id.fretextearlytime);
        frertime = (TextView) DrawView
                .findViewById(R.id.fretextlatertime);
        fretext = (TextView) DrawView
                .findViewById(R.id.fretext);

        // The current chart, its array and its bounds are created only on supported devices;
        // otherwise its layout is hidden and those fields stay null.
        if(StaticValues.IS_BATTERYCURRENT_SUPPORT) {
            currents=new int[n];
            currentmax=0;
            currentmin=200;
            currentlayout = (LinearLayout) DrawView
                    .findViewById(R.id.currentdrawLayoutdraw);
            currentlayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,
                            maxY));
            currentview = new DrawT(context, maxX - 10, maxY,
                    n);
            currentlayout.addView(currentview);

            currentmaxtext= (TextView) DrawView
                    .findViewById(R.id.textmaxcurrent);
            currentmintext= (TextView) DrawView
                    .findViewById(R.id.textmincurrent);
            currentltime= (TextView) DrawView
                    .findViewById(R.id.currenttextearlytime);
            currentrtime= (TextView) DrawView
                    .findViewById(R.id.currenttextlatertime);
            currenttext= (TextView) DrawView
                    .findViewById(R.id.currenttext);
        }
        else {
            currentlayout = (LinearLayout) DrawView
                    .findViewById(R.id.currentdrawLayoutdraw);
            currentlayout.setVisibility(View.GONE);
        }
        // The init listener must be registered before the view is created; with none set, the
        // whole process exits here instead of returning a view.
        hasInit = true;
        if (OnDrawViewInitFinish == null)
            System.exit(0);
        OnDrawViewInitFinish.initFinsih();
        return DrawView;

    }

    /**
     * Callback fired once from onCreateView after every chart and label has been wired.
     */
    public interface OnDrawViewInitFinish {
        void initFinsih();
    }

}
