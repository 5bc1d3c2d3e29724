/*
 * Runs the settings screen. Each switch or radio choice is stored under its own key in the
 * "SharedPreferences" file and also copied into static flags: convert.IsCel for the temperature
 * unit and DeskTemp.OVERLAY_MOVE for moving the overlay. It starts or stops the DeskTemp and
 * CpuTempService services to match. onCreate loads the preferences and may turn analysis off;
 * onCreateView restores each control from its stored value, restarts any enabled service that is
 * not running, and only then attaches the change listeners. Clicks on info, about and alarm
 * settings open dialogs themed by the hosting ActivityMain.
 */
package com.ixvanex.cwb;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvanex.cwb.service.CpuTempService;
import com.ixvanex.cwb.service.DeskTemp;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.util.convert;

import java.util.List;

public class FragmentSetting extends Fragment {

    /**
     * Controls the DeskTemp overlay service; the overlay-move switch is visible only while this
     * one is on.
     */
    public SwitchCompat show ;

    FragmentSetting setting_frag;

    RadioGroup ConvertTemp;
    public SwitchCompat alarm;
    public SwitchCompat analyze;
    public Button info;
    public Button about;
    public Button alarm_button;
    public SwitchCompat overlay_move;

    RadioButton cel;
    RadioButton fer;

    public SharedPreferences mSharedPreferences;
    OnRBCheckedListener OnRBCheckedListener;
    Context context;

    /**
     * Read only in onCreate; it decides whether the analyze switch is shown and whether the
     * recorder service may be restarted.
     */
    boolean issupport;

    public void setOnRbCheckedListener(OnRBCheckedListener OnRBCheckedListener)

    {
        this.OnRBCheckedListener = OnRBCheckedListener;
    }

    /**
     * Checks by class name against every running service reported by ActivityManager. Callers
     * build the name from the app package name plus ".service.", so a match needs the service
     * classes to live in that subpackage.
     */
    private boolean isServiceRunning( String service_name){
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            if (service_name.equals(serviceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners can pass this fragment to TaskReaderFactory.test.
        setting_frag=this;

        mSharedPreferences = getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

        issupport=mSharedPreferences.getBoolean("issupport",false);

        // If analysis is enabled but getMethod() and then test() both return less than 1, the
        // stored flag is turned off before any view reads it.
        if(mSharedPreferences.getBoolean("analyze",true)){
            if (TaskReaderFactory.getMethod() < 1) {
                if (TaskReaderFactory.test(setting_frag) < 1) {
                    SharedPreferences.Editor mEditor=mSharedPreferences.edit();
                    mEditor.putBoolean("analyze", false);
                    mEditor.commit();
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View SettingView;

        SettingView = inflater.inflate(R.layout.setting_view, null);

        show = (SwitchCompat) SettingView.findViewById(R.id.showswitch);
        alarm = (SwitchCompat) SettingView.findViewById(R.id.alarmswitch);
        analyze = (SwitchCompat) SettingView.findViewById(R.id.analyzeswitch);
        info = (Button) SettingView.findViewById(R.id.cpuinfo);
        about = (Button) SettingView.findViewById(R.id.about);
        ConvertTemp=(RadioGroup) SettingView.findViewById(R.id.convertgroup);
        cel=(RadioButton) SettingView.findViewById(R.id.celradio);
        fer=(RadioButton) SettingView.findViewById(R.id.ferradio);
        alarm_button=(Button) SettingView.findViewById(R.id.alarmbutton);
        overlay_move=(SwitchCompat) SettingView.findViewById(R.id.sw_overlay_move);

        if(!issupport)
        {analyze.setVisibility(View.GONE);}

        // The stored unit defaults to Celsius. The radio buttons and convert.IsCel are both set
        // from it before the change listener is attached, so restoring the choice does not fire a
        // callback.
        if(!mSharedPreferences.getBoolean("IsCel",true)){
            cel.setChecked(false);
            fer.setChecked(true);
            convert.IsCel=false;
        }
        else{
            cel.setChecked(true);
            fer.setChecked(false);
            convert.IsCel=true;
        }

        // Each choice commits the new unit and then calls on_rb_checked, so setOnRbCheckedListener
        // must have been called before the user changes the unit.
        ConvertTemp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor mEditor=mSharedPreferences.edit();
                if(checkedId== cel.getId()){
                    mEditor.putBoolean("IsCel", true);
                    convert.IsCel=true;
                }
                else if(checkedId== fer.getId()){
                    mEditor.putBoolean("IsCel", false);
                    convert.IsCel=false;
                }
                mEditor.commit();
                OnRBCheckedListener.on_rb_checked();
            }
        });
        // The overlay-move switch and the static flag both default to true when nothing is stored
        // yet.
        overlay_move.setChecked(mSharedPreferences.getBoolean("OverlayMove", true));
        DeskTemp.OVERLAY_MOVE= mSharedPreferences.getBoolean("OverlayMove", true);
        overlay_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor mEditor=mSharedPreferences.edit();
                if (isChecked) {
                    mEditor.putBoolean("OverlayMove", true);
                    DeskTemp.OVERLAY_MOVE=true;
                } else {
                    mEditor.putBoolean("OverlayMove", false);
                    DeskTemp.OVERLAY_MOVE=false;
                }
                mEditor.commit();
            }
        });

        show.setChecked(mSharedPreferences.getBoolean("show", false));
        if(mSharedPreferences.getBoolean("show", false)){
            overlay_move.setVisibility(View.VISIBLE);
        }
        else {
            overlay_move.setVisibility(View.GONE);
        }
        // Restarts the overlay service if the stored setting is on but no DeskTemp instance is
        // running.
        if (mSharedPreferences.getBoolean("show", false) && !isServiceRunning(getActivity().getPackageName() + ".service.DeskTemp")) {
            Intent intent = new Intent(getActivity(), DeskTemp.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startService(intent);
        }

        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor mEditor = mSharedPreferences
                        .edit();

                // Turning the overlay on or off both saves the setting and directly starts or
                // stops DeskTemp, and shows or hides the overlay-move switch to match.
                if (isChecked) {
                    mEditor.putBoolean("show", true);
                    overlay_move.setVisibility(View.VISIBLE);

                    Intent intent = new Intent(getActivity(),
                            DeskTemp.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startService(intent);
                } else {
                    mEditor.putBoolean("show", false);
                    overlay_move.setVisibility(View.GONE);

                    Intent intent = new Intent(getActivity(),
                            DeskTemp.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().stopService(intent);

                }

                mEditor.commit();

            }
        });

        // Each switch is set from its stored value before its listener is attached (here and for
        // show and analyze), so restoring state does not fire the listener, show toasts or start
        // services.
        alarm.setChecked(mSharedPreferences.getBoolean("alarm", false));
        // When the alarm is stored as on but CpuTempService is not running, a toast reports it and
        // the service is started again.
        if (mSharedPreferences.getBoolean("alarm", false) && !isServiceRunning(getActivity().getPackageName() + ".service.CpuTempService")) {
            Toast.makeText(getActivity(),R.string.alarm_has_stoped,Toast.LENGTH_SHORT).show();
            Intent cputempservice = new Intent(getActivity(), CpuTempService.class);
            cputempservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startService(cputempservice);
        }
        alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor mEditor = mSharedPreferences
                        .edit();

                if (isChecked) {
                    mEditor.putBoolean("alarm", true);
                    Toast.makeText(getActivity(),R.string.start_alarm,Toast.LENGTH_SHORT).show();
                } else {
                    mEditor.putBoolean("alarm", false);
                    Toast.makeText(getActivity(),R.string.stop_alarm,Toast.LENGTH_SHORT).show();

                }

                mEditor.commit();

                // CpuTempService is started whether the alarm was turned on or off. The commit
                // comes first, so the new value is already stored when the start request is sent.
                Intent cputempservice = new Intent(getActivity(), CpuTempService.class);
                cputempservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startService(cputempservice);

            }
        });

       analyze.setChecked(mSharedPreferences.getBoolean("analyze", true));
        // The recorder service is restarted only on supported devices with analysis stored as on.
        if(issupport){
            if (mSharedPreferences.getBoolean("analyze", true) && !isServiceRunning(getActivity().getPackageName() + ".service.CpuTempService")) {
                System.out.println("start record");
                Intent recorderservice = new Intent(getActivity(), CpuTempService.class);
                recorderservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startService(recorderservice);
            }
        }

        analyze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor mEditor = mSharedPreferences
                        .edit();

                    // If the capability test fails, analyze.setChecked(false) runs this listener
                    // again with false: that inner call stores false, shows the stop toast and
                    // starts the service. The outer call then stores false again and starts the
                    // service a second time.
                    if (isChecked) {
                        if (TaskReaderFactory.getMethod() < 1) {
                            if (TaskReaderFactory.test(setting_frag) < 1) {
                                mEditor.putBoolean("analyze", false);
                                analyze.setChecked(false);
                            }
                            else {
                                mEditor.putBoolean("analyze", true);
                                Toast.makeText(getActivity(),R.string.start_record,Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            mEditor.putBoolean("analyze", true);
                            Toast.makeText(getActivity(),R.string.start_record,Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        mEditor.putBoolean("analyze", false);
                        Toast.makeText(getActivity(),R.string.stop_record,Toast.LENGTH_SHORT).show();
                    }
                mEditor.commit();

                Intent recorderservice = new Intent(getActivity(), CpuTempService.class);
                recorderservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startService(recorderservice);

            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every dialog button casts the host activity to ActivityMain for its dialog
                // theme, so this fragment only works when ActivityMain hosts it.
                ActivityInfo dialog = new ActivityInfo(getActivity(), ((ActivityMain)getActivity()).getDialogTheme());
                dialog.show();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAbout dialog = new ActivityAbout(getActivity(), ((ActivityMain)getActivity()).getDialogTheme());
                dialog.show();
            }
        });

        alarm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAlarmSetting dialog = new ActivityAlarmSetting(getActivity(), ((ActivityMain)getActivity()).getDialogTheme());
                dialog.show();
            }
        });

        return SettingView;

    }

    /**
     * The switch is null until onCreateView has run, so calling this earlier has no effect.
     */
    public void setAnalyzeVisibility(boolean visibility) {
        if (analyze != null) {
            if (visibility)
                analyze.setVisibility(View.VISIBLE);
            else
                analyze.setVisibility(View.GONE);
        }
    }

    /**
     * Needs onCreate to have run and the fragment to be attached, because the preferences and
     * getActivity() are used without checks. If the switch exists and its state changes,
     * setChecked also runs the listener above, which may turn it off again, so this method then
     * writes the switch's own state.
     */
    public void setAnalyze(boolean isAnalyze) {
        if (analyze != null)
            analyze.setChecked(isAnalyze);

        SharedPreferences.Editor mEditor = mSharedPreferences
                .edit();

        mEditor.putBoolean("analyze",analyze != null ? analyze.isChecked() : isAnalyze);
        mEditor.commit();

        Intent recorderservice = new Intent(getActivity(), CpuTempService.class);
        recorderservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startService(recorderservice);

    }

    /**
     * Callback fired after each temperature-unit change has been stored and applied to
     * convert.IsCel.
     */
    public interface OnRBCheckedListener
    {
        void on_rb_checked();
    }

}
