/*
 * Checks that ThreadDumper's stacks include the calling thread, and that logcat is read only when
 * Settings.logcatEnabled is true.
 */
package com.melderen.bwf.kgpeesg.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashsdk.client.core.Settings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadDumperTest {
    @Test
    public void holdsOwnStackAndNoLogcatUnlessEnabled() throws Exception {
        JSONArray threads = ThreadDumper.collectThreadStacks();
        boolean found = false;
        for (int i = 0; i < threads.length(); i++) {
            // The running test method's name is on its own thread's stack, so finding it proves
            // that the current thread is included.
            found |= threads.get(i).toString().contains("holdsOwnStackAndNoLogcatUnlessEnabled");
        }
        assertTrue(found);

        // With the flag off, readLogcatForApp returns "" without reading anything.
        Settings.logcatEnabled = false;
        assertEquals("", ThreadDumper.readLogcatForApp(RuntimeEnvironment.getApplication()));
    }
}
