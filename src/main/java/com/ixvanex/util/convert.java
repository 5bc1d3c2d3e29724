/*
 * Holds the chosen unit in a static flag set through InitConvert.
 */
package com.ixvanex.util;

/**
 * Formats a Celsius temperature in the unit chosen in the settings.
 */
public class convert {
	/**
	 * Static, so one InitConvert call affects every later conversion.
	 */
	public static boolean IsCel=true;

	public static void InitConvert(boolean isCel){
		IsCel=isCel;
	}

	/**
	 * Example: 45 gives "45°C", or "113°F" (45*9/5+32) when Fahrenheit is chosen.
	 */
	public static String convertInt(int cel){
		if(IsCel){
			return cel+"°C";
		}
		// Integer arithmetic truncates: 46 gives 46*9/5 = 82, plus 32 is 114°F.
		return (cel*9/5+32)+"°F";
	}
}
