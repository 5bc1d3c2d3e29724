/*
 * Shows a draggable floating button over other apps with a CPU temperature, refreshed once a
 * second by a Handler runnable. When the support flag read from preferences is set, the value
 * comes from CpuTempReaderFactory. Otherwise it is battery temperature, kept current by a
 * battery-changed receiver, plus an offset that drifts toward a goal derived from /proc/stat
 * usage. onCreate must build the overlay before the first tick, since each tick writes to the
 * button.
 */
package com.ixvanex.cwb.service;

import java.lang.reflect.Field;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvanex.cwb.ActivityMain;
import com.ixvanex.cwb.R;
import com.ixvanex.util.CpuTempReaderFactory;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;

public class DeskTemp extends Service{
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	Button mFloatView;
	WindowManager.LayoutParams wmParams;
	IntentFilter intentFilter;
	public SharedPreferences mSharedPreferences;
	/**
	 * Lx and Ly hold the saved overlay position, -1 meaning none was stored; statusbar is the
	 * pixel threshold that picks the smaller text.
	 */
	int Lx,Ly,statusbar;
	public static boolean OVERLAY_MOVE=true;
	/**
	 * Looks up the internal status_bar_height resource id by reflection and converts it to pixels;
	 * on any failure it returns 0, so then only a negative y selects the small text.
	 */
	public static int getStatusBarHeight(Context c){  
		int statusBarHeight = 0;    
		try {      
			Class<?> c1=Class.forName("com.android.internal.R$dimen");      
			Object obj=c1.newInstance();      
			Field field=c1.getField("status_bar_height");      
			int x=Integer.parseInt(field.get(obj).toString());      
			statusBarHeight=c.getResources().getDimensionPixelSize(x);    
		}catch(Exception e1){
			e1.printStackTrace();
		}    
		return statusBarHeight;
	}
	long recentClickT=0;
	public int limitedTemp=CpuTempService.DEFAULT_LIMITED_TEMP;
	public boolean color=false,size=false,Vibrator=false,
			Vibrated=false;
	/**
	 * Two samples that trade places each tick, so readUsage refills the older one instead of
	 * allocating a new object.
	 */
	cpuUsageInfo last = new cpuUsageInfo(0,0),tempUsageInfo=new cpuUsageInfo(0,0);
	@Override
	public void onCreate() {
		super.onCreate();

		mSharedPreferences = this.getSharedPreferences("SharedPreferences", MODE_PRIVATE);
		convert.InitConvert(mSharedPreferences.getBoolean("IsCel", true));
		OVERLAY_MOVE=mSharedPreferences.getBoolean("OverlayMove", true);
		//监测CPU温度是否支持
		StaticValues.readSupport(mSharedPreferences);
		createFloatView();
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		// Battery-changed is a sticky broadcast, so the receiver gets the current reading soon
		// after registering; until then BatteryT is 0.
		registerReceiver(batteryReceiver, intentFilter);
		// Starting offset in degrees; while isfirst stays true the displayed value is forced to 0.
		tempIni=6;
		isfirst=true;
		issupport=StaticValues.IS_CPUTEMP_SUPPORT;
		handler.postDelayed(cpuUsage, 0);
	}
	float tempIni,BatteryT;
	boolean issupport,isfirst;
	private Handler handler = new Handler();
	private Runnable cpuUsage = new Runnable() { 
		@Override 
		public void run() {
			float t=0; 
			if(issupport){
				t=CpuTempReaderFactory.getCpuTemp(DeskTemp.this);
			}
			else{
				//不支持时根据CPU使用率和电池温度估算
				tempUsageInfo=CpuUsage.readUsage(tempUsageInfo);
				// On the first tick last.total is still 0, so neither branch below changes tempIni
				// and 0 is shown; from the second tick the usage between two real samples is used.
				int cpuusage=cpuUsageInfo.getUsage(last, tempUsageInfo);
				if(cpuusage>=0)
				{
					if(last.total!=0&&isfirst){
						// The first real reading seeds the offset: usage 66 gives (66-30)/1.8 =
						// 20, and usage 20 gives 20/4 = 5.
						if(cpuusage>30){
							tempIni=(float) ((cpuusage-30)/1.8);
						}
						else{
							tempIni=cpuusage/4;
						}
						isfirst=false;
					}
					else if(!isfirst){
						// Later ticks steer the offset toward usage/2.1, or usage/1.8 when coreNum
						// exceeds 2; usage 54 gives a goal of 30 with the second divisor.
						float goaltemp=(float) (cpuusage/2.1);
						if(CpuUsage.coreNum>2){
							goaltemp=(float) (cpuusage/1.8);
						}
						if(tempIni>goaltemp){
							// Within 2 degrees it moves up to 0.4 toward the goal or up to 0.1 away, so
							// the value jitters around the goal. Farther away it moves 0.1 to 0.6 toward
							// it per tick.
							if(tempIni-goaltemp<2){
								tempIni-=Math.random()/2.0-0.1;
							}
							else{
								tempIni-=Math.random()/2.0+0.1;
							}
						}
						else{
							if(goaltemp-tempIni<2){
								tempIni+=Math.random()/2.0-0.1;
							}
							else{
								tempIni+=Math.random()/2.0+0.1;
							}
						}
					}
					// Battery temperature plus offset, e.g. 31 + 20.456 = 51.456, which the next
					// step truncates to 51.45.
					t=BatteryT+tempIni;
					//保留两位小数
					t=(int)(t*100)/100f;
					if(isfirst){
						t=0;
					}
					cpuUsageInfo temp3=last;
					last=tempUsageInfo;
					tempUsageInfo=temp3;
				}
			}
			// Shows the whole-degree part through convert, which onCreate set up from the IsCel
			// preference, then reschedules itself one second later.
			mFloatView.setText(convert.convertInt((int) t));
			handler.postDelayed(this, 1000); 
		} 
	};
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createFloatView(){
		Lx = mSharedPreferences.getInt("x", -1);
		Ly = mSharedPreferences.getInt("y", -1);

		wmParams = new WindowManager.LayoutParams();

		getApplication();
		mWindowManager=(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// System overlay window type, drawn above other apps; not focusable, so key input stays
		// with the app underneath.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.format=PixelFormat.RGBA_8888;
		wmParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE |LayoutParams.FLAG_LAYOUT_IN_SCREEN   
				|LayoutParams.FLAG_FULLSCREEN;
		// With top and horizontal-center gravity, x is an offset from the screen's center and y an
		// offset from its top.
		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width=LayoutParams.WRAP_CONTENT;
		wmParams.height=LayoutParams.WRAP_CONTENT;

		mFloatLayout = (LinearLayout)LayoutInflater.from(getApplication()).inflate(R.layout.desk_temp_view,null);
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (Button)mFloatLayout.findViewById(R.id.float_id);
		mFloatView.setShadowLayer(3, 0, 0, Color.BLACK);
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, 
						View.MeasureSpec.UNSPECIFIED));

		statusbar=getStatusBarHeight(this);

		// A stored position is applied only when both coordinates were saved; text is 18 above the
		// status bar height and 27 otherwise.
		if(Lx!=-1&&Ly!=-1){
			wmParams.x = Lx;
			wmParams.y = Ly;
			if(Ly<statusbar){
				mFloatView.setTextSize(18);
			}
			else{
				mFloatView.setTextSize(27);
			}
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		}
		mFloatView.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				Intent intentv = new Intent();
				intentv.setClass(getApplicationContext(), ActivityMain.class);  
				intentv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(intentv);
				return false;
			}
		});
		mFloatView.setOnTouchListener(new OnTouchListener(){
			float lastX = -1, lastY = -1,ActionDownX=-1,ActionDownY=-1;
			@Override
			public boolean onTouch(View v, MotionEvent event){
				if(OVERLAY_MOVE){
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						lastX = event.getRawX();
						lastY = event.getRawY(); 
						ActionDownX=lastX;
						ActionDownY=lastY;
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves by the change in raw screen coordinates, which stay stable while
						// the window itself shifts under the finger.
						int dx = (int) (event.getRawX() - lastX);
						int dy = (int) (event.getRawY() - lastY);
						wmParams.x += dx;
						wmParams.y += dy;
						lastX = event.getRawX();
						lastY = event.getRawY();
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						break;
					case MotionEvent.ACTION_UP:
						// Saving on release lets the next onCreate restore this position.
						Editor mEditor = mSharedPreferences.edit();
						mEditor.putInt("x",wmParams.x);
						mEditor.putInt("y", wmParams.y);
						mEditor.commit();
						if(wmParams.y<statusbar){
							mFloatView.setTextSize(18);
						}
						else{
							mFloatView.setTextSize(27);
						}
						break;
					}
					// Returning false leaves the events to the button, so its long click still
					// fires.
					return false;
				}
				else{
					return false;
				}
			}
		});
	}
	BatteryReceiver batteryReceiver;
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		this.unregisterReceiver(batteryReceiver);
		handler.removeCallbacksAndMessages(null);
	}
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				//电池温度
				BatteryT = intent.getIntExtra("temperature", 0)/10;
				if(BatteryT==0)
					BatteryT=25;
			}
		}
	}
}
