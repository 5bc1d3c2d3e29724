/*
 * test tries reader 1, then reader 2, and stores the first that returns a package in method.
 * getTopApp runs that test only while method is below 1 and otherwise calls the stored reader
 * directly. Any exception inside a reader counts as no answer.
 */
package com.ixvanex.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.ixvanex.cwb.FragmentSetting;

import java.util.List;

/**
 * Names the foreground app with one of two readers: 1, ActivityManager's running tasks; 2, the
 * usage stats of the last minute.
 */
public class TaskReaderFactory {
	/**
	 * Static, so the choice made by one test call serves every later getTopApp call in the
	 * process.
	 */
	static int method=0;

	/**
	 * The reader in use, below 1 while none is chosen.
	 */
	public static int getMethod(){
		return method;
	}

	/**
	 * Tries the readers in order and keeps the first that names the foreground app; 0 when none
	 * can.
	 */
	public static int test(FragmentSetting setting){
		return test(setting.getActivity());
	}

	static int test(Context context){
		// The loop variable is the field itself, so a success leaves method set to the working
		// reader.
		for(method=1;method<=2;method++){
			if(read(context,method)!=null){
				return method;
			}
		}
		// 0 again means none, so getTopApp will test again on each call.
		return method=0;
	}

	/**
	 * The foreground app's package, or null when no reader can name it.
	 */
	public static String getTopApp(Context context){
		if(method<1&&test(context)<1){
			return null;
		}
		// A chosen reader is not tested again; if it fails later, null comes back.
		return read(context,method);
	}

	@SuppressWarnings("deprecation")
	static String read(Context context,int reader){
		try{
			if(reader==1){
				ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// An empty task list throws on get(0), and the catch turns that into null.
				return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
			}
			// "usagestats" is the value of Context.USAGE_STATS_SERVICE.
			UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService("usagestats");
			long now=System.currentTimeMillis();
			List<UsageStats> stats=usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,now-60000,now);
			UsageStats last=null;
			for(UsageStats stat:stats){
				// Keeps the entry with the latest getLastTimeUsed; on a tie the earlier entry
				// stays.
				if(last==null||stat.getLastTimeUsed()>last.getLastTimeUsed()){
					last=stat;
				}
			}
			// With no stats, last is still null; the resulting exception is caught and null is
			// returned.
			return last.getPackageName();
		}catch(Exception e){
			return null;
		}
	}
}
