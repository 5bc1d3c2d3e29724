/*
 * Samples the thermal zone every TICK ms on a main-thread Handler while the service is started.
 * With alarm on, it posts a notification each time the temperature rises to or above the saved
 * limit. With analyze on, it appends the time, the foreground app's package and the temperature to
 * the record table of RECORD_DB. Every onStartCommand reloads all settings, so starting the
 * service again applies changes, and onDestroy stops the chain and closes the database.
 */
package com.ixvanex.cwb.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixvanex.cwb.R;
import com.ixvanex.util.CpuTempReaderFactory;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.util.convert;

/**
 * The temperature alarm and the recorder. Each start re-reads the saved "alarm" and "analyze"
 * switches; with neither on the service stops itself.
 */
public class CpuTempService extends Service{
	/**
	 * Used when no limitedTemp has been saved; ActivityAlarmSetting shows the same default.
	 */
	public static final int DEFAULT_LIMITED_TEMP=39;
	/**
	 * Milliseconds between samples.
	 */
	public static final int TICK=5000;
	public static final String RECORD_DB="record.db";
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}
	public SharedPreferences mSharedPreferences;
	/**
	 * alarmed records whether the previous sample was at or above the limit.
	 */
	boolean alarm,analyze,alarmed;
	int limitedTemp;
	SQLiteDatabase db;
	private Handler handler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mSharedPreferences = this.getSharedPreferences("SharedPreferences", MODE_PRIVATE);
		alarm=mSharedPreferences.getBoolean("alarm", false);
		// Recording defaults to on, as in FragmentSetting.
		analyze=mSharedPreferences.getBoolean("analyze", true);
		limitedTemp=mSharedPreferences.getInt("limitedTemp", DEFAULT_LIMITED_TEMP);
		// Sets the unit used in the notification text.
		convert.InitConvert(mSharedPreferences.getBoolean("IsCel", true));
		if(!alarm&&!analyze){
			stopSelf();
			return START_NOT_STICKY;
		}
		// The database is opened on the first start that needs it and stays open across later
		// starts.
		if(analyze&&db==null){
			db=openOrCreateDatabase(RECORD_DB, MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS record (time INTEGER, app TEXT, temp INTEGER)");
		}
		// Any queued sample is removed so that repeated starts never run two chains.
		handler.removeCallbacks(record);
		handler.post(record);
		// START_STICKY asks the system to restart the service if its process is killed.
		return START_STICKY;
	}

	private Runnable record = new Runnable() {
		@Override
		public void run() {
			int t=(int) CpuTempReaderFactory.getCpuTemp(CpuTempService.this);
			if(alarm){
				// Warns once, then again only after the temperature has fallen below the limit.
				if(t>=limitedTemp&&!alarmed){
					NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(1, new NotificationCompat.Builder(CpuTempService.this)
							.setSmallIcon(android.R.drawable.stat_sys_warning)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.alarm_text, convert.convertInt(t)))
							.build());
				}
				// E.g. with limit 44, samples 43, 44, 44, 43, 50 notify only at the first 44 and
				// at 50.
				alarmed=t>=limitedTemp;
			}
			if(analyze){
				ContentValues values=new ContentValues();
				values.put("time", System.currentTimeMillis());
				// Null when no reader can name the app; the row is still written.
				values.put("app", TaskReaderFactory.getTopApp(CpuTempService.this));
				values.put("temp", t);
				db.insert("record", null, values);
			}
			handler.postDelayed(this, TICK);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the chain before the database is closed, so no queued sample can insert into it.
		handler.removeCallbacksAndMessages(null);
		if(db!=null){
			db.close();
		}
	}
}
