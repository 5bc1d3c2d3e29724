/*
 * Copies one file by name from the app's data directory to a folder on external storage, returning
 * "OK" on success or a message naming the failing check or exception. Checks run in order: the
 * source exists, is a file and is readable; then the target folder is created and any old copy
 * deleted before copying.
 */
package com.ixvanex.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BackUpDB {
	private static String urlNull = "原文件路径不存在",
			isFile = "原文件不是文件",canRead = "原文件不能读",
			message = "OK",cFromFile="创建原文件出错:",ctoFile = "创建备份文件出错:",
			fromFileUrlorg="/data/data/com.ixvanex.cwb/",toFileUrlorg="/sdcard/CpuTempRecordData/";

	public static String logDataServer(String fileName){
		String fromFileUrl = fromFileUrlorg+fileName;
		String toFileUrl = toFileUrlorg+fileName;
		File fromFile,toFile;
		try{
			fromFile = new File(fromFileUrl);
		}catch(Exception e){
			return cFromFile+e.getMessage();
		}
		try{
			toFile = new File(toFileUrl);
		}catch(Exception e){
			return ctoFile+e.getMessage();
		}
		if(!fromFile.exists()){
			return urlNull;
		}
		if(!fromFile.isFile()){
			return isFile;
		}
		if(!fromFile.canRead()){
			return canRead;
		}
		if(!toFile.getParentFile().exists()){
			toFile.getParentFile().mkdirs();
		}
		if(toFile.exists()){
			toFile.delete();
		}
		if(!toFile.canWrite()){
			System.out.println("can not write");
		}
		try(FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile)){
			byte bt[] = new byte[1024];
			int c;  
			// read returns -1 at end of file, which ends the 1024-byte chunk loop; both streams
			// close through try-with-resources.
			while ( (c=fosfrom.read(bt))>0 ) {
				fosto.write(bt, 0, c);
			}  
			System.out.println("backup success");
		}  
		catch (Exception e) {  
			Log.e("hpo.ding.android.util.FileUtil.logDataServer()", e.getMessage());
			return "备份失败!"+e.toString();
		}
		return message;
	}
}
