package com.ixvanex.util;

/**
 * Process-wide settings; DeskTemp.onCreate may overwrite the support flags from saved preferences.
 */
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
}
