package com.ixvanex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs inside the device stand-in of stubs/, which gives the app's data folder and /sdcard.
 */
public class BackUpDBTest {

    @Test
    public void copiesADataFileAndReportsAMissingOne() throws IOException {
        byte[] data = new byte[3000];
        data[2999] = 7;
        FileOutputStream out = new FileOutputStream("/data/data/com.ixvanex.cwb/record.db");
        out.write(data);
        out.close();
        assertEquals("OK", BackUpDB.logDataServer("record.db"));
        assertEquals(7, Files.readAllBytes(new File("/sdcard/CpuTempRecordData/record.db").toPath())[2999]);
        assertEquals("原文件路径不存在", BackUpDB.logDataServer("missing.db"));
    }
}
