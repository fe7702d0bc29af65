/*
 * Checks that an info line logged through the LogHelper singleton reaches the log file under
 * external storage, by reading the whole file back as UTF-8 text.
 */
package com.brivavio.common;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.brivitro.service.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class LogHelperTest extends AppTestCase {

    @Test
    public void infoWritesTheLineToTheLogFile() throws Exception {
        LogHelper.getInstance().info("scanner opened");

        File log = new File(Environment.getExternalStorageDirectory(), "zto/log/logger.log");
        // Contains rather than equality, so other text in the file does not fail the check.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("scanner opened"));
    }
}
