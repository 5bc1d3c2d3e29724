/*
 * Starts services from saved flags whenever this receiver runs, without checking the intent
 * action: DeskTemp when "show" is set, and CpuTempService once if either "analyze" or "alarm" is
 * set, since the else-if never starts it twice.
 */
package com.ixvanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvanex.cwb.service.CpuTempService;
import com.ixvanex.cwb.service.DeskTemp;

public class MyBootReceiver extends BroadcastReceiver {
	public SharedPreferences mSharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		mSharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		if(mSharedPreferences.getBoolean("show", false))
		{
			Intent service = new Intent(context,DeskTemp.class);
			context.startService(service);
		}
		if(mSharedPreferences.getBoolean("analyze", false))
		{
			// 记录温度
			Intent recorderservice = new Intent(context, CpuTempService.class);
			context.startService(recorderservice);
		}
		else if(mSharedPreferences.getBoolean("alarm", false))
		{
			//温度警告
			Intent alarmservice = new Intent(context, CpuTempService.class);
			context.startService(alarmservice);
		}
	}
}
