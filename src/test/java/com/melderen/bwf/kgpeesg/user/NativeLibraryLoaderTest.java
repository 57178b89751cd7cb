/*
 * Tests NativeLibraryLoader against a temporary zip used as the app's APK. It covers argument
 * checks, a library found nowhere, a library that no route can load, and a stale extracted copy
 * that is replaced. Each test that needs an APK calls useApk first, so the loader reads entries
 * from that zip.
 */
package com.melderen.bwf.kgpeesg.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Robolectric's app has no APK: give it one holding entry, under the name the loader asks for.
    private void useApk(String entry, byte[] data) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(data);
            zip.closeEntry();
        }
        // Pointing sourceDir at the zip makes the loader treat it as the installed APK.
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    // A library the host can load, of the host's own ABI.
    private static byte[] hostLibrary() throws Exception {
        // mapLibraryName gives the platform file name, for example libsyslookup.so on Linux, so
        // the bytes come from the running JDK's lib folder and match the host's ABI.
        return Files.readAllBytes(new File(System.getProperty("java.home"), "lib/" + System.mapLibraryName("syslookup")).toPath());
    }

    @Test
    public void refusesNoContextOrName() {
        // A null context, an empty name and a null name are each refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> NativeLibraryLoader.loadLibrary(null, "x"));
        assertThrows(IllegalArgumentException.class, () -> NativeLibraryLoader.loadLibrary(context, ""));
        assertThrows(IllegalArgumentException.class, () -> NativeLibraryLoader.loadLibrary(context, null));
    }

    @Test
    public void libraryInNeitherPathNorApkIsNotFound() throws Exception {
        useApk("classes.dex", new byte[0]);
        // The APK holds only classes.dex, so the library is on neither the library path nor in the
        // APK.
        assertThrows(LibraryNotFoundException.class, () -> NativeLibraryLoader.loadLibrary(context, "nosuchlib"));
    }

    @Test
    public void libraryThatNoRouteLoadsFails() throws Exception {
        // The entry exists under the name the loader looks up, but its bytes are not a library, so
        // every load attempt fails with UnsatisfiedLinkError.
        useApk("//" + System.mapLibraryName("broken"), "not a library".getBytes());
        assertThrows(UnsatisfiedLinkError.class, () -> NativeLibraryLoader.loadLibrary(context, "broken"));
    }

    @Test
    public void staleExtractedLibraryIsExtractedAgain() throws Exception {
        byte[] library = hostLibrary();
        useApk("//" + System.mapLibraryName("stale"), library);
        // The extracted copy is expected in the app's private directory from getDir("").
        File stale = new File(context.getDir("", Context.MODE_PRIVATE), System.mapLibraryName("stale"));
        Files.write(stale.toPath(), "left by an older version".getBytes());
        NativeLibraryLoader.loadLibrary(context, "stale");
        // The planted file differs from the APK entry, so after loading it must hold exactly the
        // APK's bytes.
        assertArrayEquals(library, Files.readAllBytes(stale.toPath()));
    }
}
