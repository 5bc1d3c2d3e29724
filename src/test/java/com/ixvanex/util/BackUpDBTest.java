/*
 * Checks that logDataServer copies a file from the app data folder into /sdcard/CpuTempRecordData,
 * returns "OK" on success, and returns an error text for a missing or failed copy.
 */
package com.ixvanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs inside the device stand-in of stubs/, which gives the app's data folder and /sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public class BackUpDBTest {

    @Test
    public void copiesADataFileAndReportsAMissingOne() throws IOException {
        byte[] data = new byte[3000];
        // Only the last of 3000 bytes is non-zero, so a truncated copy reads 0 at index 2999 and
        // the check below fails.
        data[2999] = 7;
        FileOutputStream out = new FileOutputStream("/data/data/com.ixvanex.cwb/record.db");
        out.write(data);
        out.close();
        assertEquals("OK", BackUpDB.logDataServer("record.db"));
        assertEquals(7, Files.readAllBytes(new File("/sdcard/CpuTempRecordData/record.db").toPath())[2999]);
        assertEquals("原文件路径不存在", BackUpDB.logDataServer("missing.db"));
    }

    @Test
    public void aFailedCopyIsNotReportedForLaterCopies() throws IOException {
        new FileOutputStream("/data/data/com.ixvanex.cwb/failed.db").close();
        // A directory at the destination path makes the copy of failed.db fail.
        File inTheWay = new File("/sdcard/CpuTempRecordData/failed.db/inside");
        inTheWay.mkdirs();
        assertTrue(BackUpDB.logDataServer("failed.db").startsWith("备份失败!"));
        // File.delete only removes empty directories, so the inner one must go first.
        inTheWay.delete();
        inTheWay.getParentFile().delete();
        // The same copy now succeeds, which shows that the earlier failure does not affect later
        // calls.
        assertEquals("OK", BackUpDB.logDataServer("failed.db"));
    }
}
