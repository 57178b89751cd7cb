/*
 * Checks that DeviceInfo collects info, keeps one stable device id, and reports the model, OS
 * version and manufacturer straight from Build.
 */
package com.melderen.bwf.kgpeesg.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void collectsInfoAndKeepsOneDeviceId() {
        assertNotNull(DeviceInfo.collectInfo(context, 5));
        String id = new DeviceInfo().getDeviceId(context);
        // The round trip through UUID.fromString only returns the same text if the id is a
        // canonical lower-case UUID.
        assertEquals(id, UUID.fromString(id).toString());
        // A fresh instance returns the same id, so the id is kept outside any single DeviceInfo
        // object.
        assertEquals(id, new DeviceInfo().getDeviceId(context));
    }

    @Test
    public void followsBuild() {
        DeviceInfo info = new DeviceInfo();
        assertEquals(Build.MODEL, info.getModel());
        assertEquals(Build.VERSION.RELEASE, info.getOsVersion());
        assertEquals(Build.MANUFACTURER, DeviceInfo.getManufacturer());
    }
}
