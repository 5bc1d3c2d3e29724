/*
 * Reads a small text file, such as a single sysfs value, into one String.
 */
package com.ixvanex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FreReader {
	/**
	 * Returns the file's lines joined without their line ends, e.g. "1800000" for a cpufreq file,
	 * or null when the file can't be read.
	 */
	public static String readFileByLines(File file){
		StringBuilder text=new StringBuilder();
		try{
			BufferedReader reader=new BufferedReader(new FileReader(file));
			String line;
			while((line=reader.readLine())!=null){
				// No separator is added, so the lines "12" and "34" give "1234".
				text.append(line);
			}
			reader.close();
		}catch(IOException e){
			return null;
		}
		return text.toString();
	}
}
