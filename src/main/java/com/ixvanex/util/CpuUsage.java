/*
 * Parses the aggregate first line of /proc/stat into the caller's sample, returning null if the
 * file cannot be read.
 */
package com.ixvanex.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuUsage {
	public static int coreNum=3;
	public static cpuUsageInfo readUsage(cpuUsageInfo last) {  
		try {  
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");  
			String load = reader.readLine();
			// The line starts with "cpu" and two spaces, so toks[1] is empty, fields begin at
			// index 2 and idle is index 5; total sums every field.
			String[] toks = load.split(" ");
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = 0;
			for(int x=2,len=toks.length;x<len;x++)
				cpu1+=Long.parseLong(toks[x]);
			reader.close();
			return last.setData(cpu1, idle1);
		} catch (IOException ex) {  
			ex.printStackTrace();  
		}   
		return null;  
	} 
}
