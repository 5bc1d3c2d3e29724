/*
 * Cumulative total and idle counters; getUsage gives the busy percent between two samples, e.g.
 * total +200 and idle +150 give 25. An out-of-range result returns the last valid one, kept in a
 * static shared by all callers.
 */
package com.ixvanex.util;

public class cpuUsageInfo {
	public cpuUsageInfo setData(long total1,long idle1){
		total=total1;
		idle=idle1;
		return this;
	}
	public long total;
	public long idle;

	public cpuUsageInfo(long total1,long idle1) {  
		total=total1;
		idle=idle1;
	}
	public static int temp = 0;
	public static int getUsage(cpuUsageInfo start,cpuUsageInfo c) {
		int usage;
		if((c.total - start.total)!=0){
			usage=(int) (100L-(c.idle - start.idle) * 100L /(c.total - start.total));
		}
		else{
			usage=0;
		}
		if(usage>=0&&usage<=100)
		{
			temp=usage;
			return usage;
		}
		else{
			return temp;
		}
	}  
}
