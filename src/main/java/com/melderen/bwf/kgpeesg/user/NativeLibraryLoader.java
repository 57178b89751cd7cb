/*
 * Loads a native library by name, first through the system loader; if that fails, it copies the
 * matching shared object out of the installed application archive into a private app directory and
 * loads that file by absolute path. If that also fails, the copy's directory is put at the front
 * of the class loader's native directory list by reflection, and the load by name is tried once
 * more. Only the third link error is rethrown, though a LibraryNotFoundException from extraction
 * also escapes. Each step and failure is recorded as a CrashHandler breadcrumb, and all members
 * are static.
 */
package com.melderen.bwf.kgpeesg.user;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import strings.codec.StringDecryptor;

import com.melderen.bwf.kgpeesg.CrashHandler;

import dalvik.system.PathClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeLibraryLoader {
    /**
     * Chunk size for each read and write in copyStream; it places no limit on file size.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Bounds both the attempts to open the archive and the extraction passes in extractLibrary.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final String LIB_DIR_NAME = "lib";
    
    private NativeLibraryLoader() {}

    /**
     * Context.getDir creates the named private directory when it is absent and returns it either
     * way.
     */
    private static File getNativeLibDir(final Context context) {
        return context.getDir(StringDecryptor.decrypt(""), Context.MODE_PRIVATE);

    }

    /**
     * Reads a declared field of a class found by name, using StringDecryptor for both names;
     * addLibraryPath searches the returned object for native directories. A missing class or field
     * on this platform throws.
     */
    private static Object getPathList(final Object classLoader) 
    throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException{
        final Class<?> loaderClass = Class.forName(StringDecryptor.decrypt(""));
        final Field field = loaderClass.getDeclaredField(StringDecryptor.decrypt(""));
        field.setAccessible(true);
        return field.get(classLoader);
    }

    /**
     * getDeclaredField sees only fields declared on clazz itself, so a field that clazz inherits
     * throws NoSuchFieldException.
     */
    private static Object getDeclaredFieldValue(
    		final Object object, 
    		final Class clazz, 
    		final String fieldName) throws IllegalAccessException, NoSuchFieldException {
        final Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Any exception from the reflective update becomes a breadcrumb, so callers go on without it.
     */
    private static void addLibraryPathSafely(final Context context, final File libraryDir) {
        final boolean supported = hasPathClassLoaderSupport();
        try {
            if (supported) {
                addLibraryPath(context, libraryDir);
            }
        } catch (Exception e) {
            CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(e.toString()).toString());
        }
    }

    /**
     * Preconditions: a non-null context and a non-empty bare name, which System.mapLibraryName
     * turns into the platform file name, for example "foo" to "libfoo.so" on Android.
     */
    public static void loadLibrary(final Context context, final String name) {
        if (context == null) {
            throw new IllegalArgumentException(StringDecryptor.decrypt(""));
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException(StringDecryptor.decrypt(""));
        }

        try {
            // The first try uses only the platform's own lookup, with no extraction.
            System.loadLibrary(name);
        } catch (final UnsatisfiedLinkError linkError) {
        	String logPrefix = StringDecryptor.decrypt("");
        	String error = linkError.toString();
            new StringBuilder(logPrefix).append(error);
            CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(error).toString());
            // The path is fixed before extraction because extractLibrary writes to this same file
            // through getLibraryFile.
            final File nativeLibraryFile = getLibraryFile(context, name);
            // Extracted anew each time, so that a file of an older version or a cut-off copy is not loaded.
            extractLibrary(context, name);
            try {
                // If extraction returned early without writing, the file is missing and this
                // throws, which leads to the third step.
                System.load(nativeLibraryFile.getAbsolutePath());
            } catch (final UnsatisfiedLinkError linkError2) {
            	logPrefix = StringDecryptor.decrypt("");
            	error = linkError2.toString();
                new StringBuilder(logPrefix).append(error);
                CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(error).toString());
                try {
                    // This is the private directory from getLibraryFile that holds the extracted
                    // copy.
                    final File libraryDir = new File(nativeLibraryFile.getParent());
                    if (hasPathClassLoaderSupport()) {
                        try {
                            // A ClassCastException or reflection error here is caught and logged,
                            // so the retry below still runs.
                            addLibraryPath(context, libraryDir);
                        } catch (Exception e) {
                            CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(e.toString()).toString());
                        }
                    }
                    // The retry goes by name so the loader's lookup can reach the directory that
                    // was just prepended.
                    System.loadLibrary(name);
                } catch (final UnsatisfiedLinkError linkError3) {
                	logPrefix = StringDecryptor.decrypt("");
                	error = linkError3.toString();
                    new StringBuilder(logPrefix).append(error);
                    CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(error).toString());
                    // Callers see the last failure; the first two are kept only as breadcrumbs.
                    throw linkError3;
                }
            }
        }
    }

    // Puts the directory in front of the class loader's native library directories.
    private static void addLibraryPath(final Context context, final File libraryDir)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // The cast assumes the app's loader is a PathClassLoader; any other kind throws
        // ClassCastException, which both call sites catch.
        final PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(pathClassLoader);
        Class clazz = pathList.getClass();
        Field nativeLibDirsField = clazz.getDeclaredField(StringDecryptor.decrypt(""));
        nativeLibDirsField.setAccessible(true);
        Object nativeLibDirsObj = nativeLibDirsField.get(pathList);
        // Two shapes of the directory field are handled, an array or an ArrayList; any other type
        // is only logged by class name.
        if(nativeLibDirsObj instanceof Object[]) {
            File[] nativeLibDirs = (File[]) nativeLibDirsObj;
            new StringBuilder(StringDecryptor.decrypt("")).append(Arrays.toString(nativeLibDirs));
            // Matching uses File.equals, so a directory already present is never added twice over
            // repeated calls.
            if (containsElement(nativeLibDirs, libraryDir)) {
                return;
            } else {
                int length = nativeLibDirs.length;
                // Array.newInstance with File.class gives the new array the runtime type File[],
                // the same type the old value was cast to.
                Object[] newNativeLibDirs = (Object[]) Array.newInstance(File.class, length + 1);
                Array.set(newNativeLibDirs, 0, libraryDir);
                // Elements shift up by one, so with [A, B] and a new C the result is [C, A, B].
                for (int index = 1; index < length + 1; index++) {
                    Array.set(newNativeLibDirs, index, nativeLibDirs[index - 1]);
                }
                new StringBuilder(StringDecryptor.decrypt("")).append(Arrays.toString(newNativeLibDirs));
                nativeLibDirsField.set(pathList, newNativeLibDirs);
            }
        } else if(nativeLibDirsObj instanceof ArrayList) {
        	ArrayList list = (ArrayList) nativeLibDirsObj;
            // indexOf compares by equals, so the same path already in the list returns at once.
            int index = list.indexOf(libraryDir);
            if(index == -1) {
                for(File dir : (ArrayList<File>) list) {
                    new StringBuilder(StringDecryptor.decrypt("")).append(dir.toString());
                }
                // A new list is built and written back rather than changing the existing one; its
                // order puts libraryDir first.
                List newList = new ArrayList();
                newList.add(libraryDir);
                newList.addAll(list);
                for(File dir : (List<File>) newList) {
                    new StringBuilder(StringDecryptor.decrypt("")).append(dir.toString());
                }
                nativeLibDirsField.set(pathList, newList);
            } else {
                return;
            }
        } else {
        	CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(nativeLibDirsObj.getClass().getSimpleName()).toString());
        	
        }
    }

    /**
     * For example, the name "foo" gives a file called "libfoo.so" inside a private directory from
     * getDir.
     */
    private static File getLibraryFile(final Context context, final String name) {
        final String nativeLibraryName = System.mapLibraryName(name);
        final File nativeLibraryDir = context.getDir(StringDecryptor.decrypt(""), Context.MODE_PRIVATE);
        return new File(nativeLibraryDir, nativeLibraryName);
    }

    /**
     * Returns false only when that class cannot be found; other errors from the lookup are not
     * caught here.
     */
    private static boolean hasPathClassLoaderSupport() {
        try {
            Class.forName(StringDecryptor.decrypt(""));
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
        return true;
    }

    /**
     * ABIs in preference order: SUPPORTED_ABIS from API 21 when it is non-empty, otherwise CPU_ABI
     * followed by CPU_ABI2 if that is set.
     */
    private static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        } else {
            return new String[]{Build.CPU_ABI};
        }
    }

    /**
     * Accepts null and ignores close errors, so it can run in finally blocks without masking the
     * first exception.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ignored) {}
    }

    /**
     * An element matches by identity or equals; a null object matches only null elements.
     */
    private static boolean containsElement(final Object[] array, final Object object) {
        boolean result = false;
        for (final Object element : array) {
            if (element == object || (object != null && object.equals(element))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only the count actually read is written, so 10000 bytes go out as 4096, 4096 and 1808.
     */
    private static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        while (true) {
            final int read = input.read(buffer);
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
        }
    }

    /**
     * Returns without throwing if the archive cannot be opened or all passes fail; it throws only
     * when no entry exists.
     */
    private static void extractLibrary(final Context context, final String name) {
        ZipFile zipFile = null;
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The loop ends as soon as the archive at sourceDir opens, after at most MAX_ATTEMPTS
        // tries.
        for (int attempts = 0; attempts < MAX_ATTEMPTS && zipFile == null; ++attempts) {
            try {
                zipFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
            } catch (final IOException ioe) {
                // retry
            }
        }

        if (zipFile == null) {
        	CrashHandler.leaveBreadcrumb(StringDecryptor.decrypt(""));
            return;
        }
        try {
            // Each pass locates the entry again and writes the file from scratch; a pass that
            // succeeds breaks out of the loop.
            for (int attempts = 0; attempts < MAX_ATTEMPTS; ++attempts) {
                final String[] abis;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
                    abis = Build.SUPPORTED_ABIS;
                } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                    abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                } else {
                    abis = new String[]{Build.CPU_ABI};
                }
                ZipEntry zipEntry = null;
                String entryName = null;
                // The first ABI with an entry wins; each path is prefix, separator, ABI,
                // separator, mapped file name.
                for (final String abi : abis) {
                    entryName = new StringBuilder(StringDecryptor.decrypt("")).append(File.separatorChar).append(abi).append(File.separatorChar).append(System.mapLibraryName(name)).toString();
                    zipEntry = zipFile.getEntry(entryName);
                    if (zipEntry != null) break;
                }
                // If no ABI matched, one fallback path is tried; if it is also absent, the
                // exception leaves this method and loadLibrary uncaught.
                if (zipEntry == null) {
                    if (entryName != null) {
                        final String fallbackEntryName = new StringBuilder(StringDecryptor.decrypt("")).append(File.separatorChar).append(StringDecryptor.decrypt("")).append(File.separatorChar).append(System.mapLibraryName(name)).toString();
                        zipEntry = zipFile.getEntry(fallbackEntryName);
                        if (zipEntry == null) {
                            CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).append(fallbackEntryName).toString());
                            throw new LibraryNotFoundException(entryName);
                        }
                    } else {
                        throw new LibraryNotFoundException(name);
                    }
                }
                final File libraryFile = getLibraryFile(context, name);
                // Removing the old file lets createNewFile succeed and drops stale or cut-off
                // content; if deletion fails, createNewFile returns false and the pass is retried.
                libraryFile.delete();
                boolean success = true;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    if (!libraryFile.createNewFile()) {
                    	CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).toString());
                        // The finally block still runs on continue, and closeQuietly accepts the
                        // null streams.
                        continue;
                    }
                    input = zipFile.getInputStream(zipEntry);
                    output = new FileOutputStream(libraryFile);
                    copyStream(input, output);
                } catch (final FileNotFoundException fnfe) {
                	CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).toString());
                    success = false;
                } catch (final IOException ioe) {
                	CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).toString());
                    success = false;
                } finally {
                    closeQuietly(input);
                    closeQuietly(output);
                }
                if (!success) {
                	continue;
                }
                // A missing or zero-length result counts as a failure and starts another pass.
                if (!libraryFile.exists() || libraryFile.length() == 0) {
                	CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).toString());
                    continue;
                }
                CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).append(zipEntry.getName()).toString());
                CrashHandler.leaveBreadcrumb(new StringBuilder(StringDecryptor.decrypt("")).append(attempts + 1).append(StringDecryptor.decrypt("")).append(libraryFile.getAbsolutePath()).toString());
                // Read and execute are granted to everyone (ownerOnly false), while
                // setWritable(true) applies to the owner only.
                libraryFile.setReadable(true, false);
                libraryFile.setExecutable(true, false);
                libraryFile.setWritable(true);
                break;
            }
        } finally {
            // The archive is closed on every exit, including when LibraryNotFoundException is
            // thrown.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {}
            }
        }
    }
}
