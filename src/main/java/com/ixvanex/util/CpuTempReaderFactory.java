/*
 * Reads thermal_zone0 for the CPU temperature used by ActivityMain, CpuTempService and the support
 * test.
 */
package com.ixvanex.util;

import android.content.Context;

import java.io.File;

public class CpuTempReaderFactory {
	public static final String THERMAL_URL="/sys/class/thermal/thermal_zone0/temp";

	/**
	 * The CPU temperature in °C from the thermal zone, which most kernels give in millidegrees
	 * (45000 gives 45) and some in degrees. Returns 0, no reading, when the file can't be read.
	 */
	public static float getCpuTemp(Context context){
		try{
			// trim drops a trailing line break; a null from an unreadable file throws here and
			// ends up as 0.
			float temp=Float.parseFloat(FreReader.readFileByLines(new File(THERMAL_URL)).trim());
			return temp>1000 ? temp/1000 : temp;
		}catch(Exception e){
			return 0;
		}
	}
}
