package com.melderen.bwf.kgpeesg.user;

import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refusesNoContextOrName() {
        assertThrows(IllegalArgumentException.class, () -> NativeLibraryLoader.loadLibrary(null, "x"));
        assertThrows(IllegalArgumentException.class, () -> NativeLibraryLoader.loadLibrary(context, ""));
        assertThrows(IllegalArgumentException.class, () -> NativeLibraryLoader.loadLibrary(context, null));
    }

    @Test
    public void libraryInNeitherPathNorApkIsNotFound() throws Exception {
        // Robolectric's app has no APK: give it one that holds no library.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertThrows(LibraryNotFoundException.class, () -> NativeLibraryLoader.loadLibrary(context, "nosuchlib"));
    }
}
