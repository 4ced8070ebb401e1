/*
 * Checks that RunScript.runIt returns a command's output, or null when the command can't run. It
 * also checks that getLog gives null while external storage is removed and the log file once
 * storage is mounted. It runs real commands on the machine running the tests, so echo and true
 * must be on that machine's path.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.renrera.startup.util.RunScript;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class RunScriptTest extends AppCase
{
    @Test
    public void runItGivesTheOutputAndGetLogTheFileWhileMounted()
    {
        // The output keeps echo's trailing newline.
        assertEquals("hi\n", RunScript.runIt(new String[] {"echo", "hi"}));
        assertNull(RunScript.runIt(new String[] {"no-such-command-here"}));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(RunScript.getLog(new String[] {"true"}));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(new File(RunScript.FILE_FULLNAME_LOG), RunScript.getLog(new String[] {"true"}));
        // getLog makes the log's folder, here on this machine: take it away again.
        new File(RunScript.FILE_PATH_LOG).delete();
        new File(RunScript.FILE_PATH_LOG).getParentFile().delete();
    }
}
