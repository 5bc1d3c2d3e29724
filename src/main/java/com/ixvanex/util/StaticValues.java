/*
 * Global values shared through static fields; readSupport fills the support flags from preferences
 * only once the "Tested_3.4" key is true, and otherwise leaves the defaults.
 */
package com.ixvanex.util;

import android.content.SharedPreferences;

public class StaticValues {
	//事件
	public static int APP_USING_DURATION=1,
			BATTERY_EVENT=2,
			CPU_TEMP_EVENT=3,
			BATTERY_TEMP_EVENT=4;
	
	//颜色
	public static int CURRENT_COLOR=0xff666666;
	
	//免费
	public static boolean IS_FREE=true;
	
	//能要求评价
	public static boolean CAN_ASK_MARK=false;
	
	//是否支持
	public static boolean IS_CPUTEMP_SUPPORT=false,IS_BATTERYCURRENT_SUPPORT=false;
	
	//单位是否是毫安
	public static boolean _convertToMillis=false;
	
	//电流的url
	public static String current_url="";

	/**
	 * Reads the results of ActivityMain's support test, once it has run, into the flags above.
	 */
	public static void readSupport(SharedPreferences mSharedPreferences){
		if(mSharedPreferences.getBoolean("Tested_3.4", false))
		{
			StaticValues.IS_CPUTEMP_SUPPORT=mSharedPreferences.getBoolean("cputemp_support", false);
			StaticValues.IS_BATTERYCURRENT_SUPPORT=mSharedPreferences.getBoolean("batterycurrent_support", false);
			// The current unit and path are read only when battery current is supported; otherwise
			// they keep their earlier values.
			if(StaticValues.IS_BATTERYCURRENT_SUPPORT){
				StaticValues._convertToMillis=mSharedPreferences.getBoolean("batterycurrent_convert", false);
				StaticValues.current_url=mSharedPreferences.getString("batterycurrent_url", "");
			}
		}
	}
}
