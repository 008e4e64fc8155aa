package org.openintents.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * File-system and memory helpers that a native library provided on old devices. No native library
 * ships with this build, so everything is done in plain Java: isAvailable() reports false, no
 * raw descriptor is handed out (callers then use the Java seek methods) and the native window
 * buffer is a direct ByteBuffer.
 */
public class NativeAccess {

    /** Mode bit for access(): execute permission (unistd X_OK). */
    public static final int X_OK = 1;
    /** Mode bit for access(): write permission (unistd W_OK). */
    public static final int W_OK = 2;
    /** Mode bit for access(): read permission (unistd R_OK). */
    public static final int R_OK = 4;

    private static final boolean available = false;

    private NativeAccess() {
    }

    /**
     * Whether the native library is loaded. Always false here.
     */
    public static boolean isAvailable() {
        return available;
    }

    /**
     * Like access(2): true when the file exists and allows every permission in mode (X_OK, W_OK,
     * R_OK; 0 only tests for existence).
     */
    public static boolean access(String path, int mode) {
        File file = new File(path);
        boolean result = file.exists();
        if ((mode & X_OK) != 0) {
            result &= file.canExecute();
        }
        if ((mode & W_OK) != 0) {
            result &= file.canWrite();
        }
        if ((mode & R_OK) != 0) {
            result &= file.canRead();
        }
        return result;
    }

    public static void mkdir(String path) throws IOException {
        File file = new File(path);
        if (!file.mkdir() && !file.isDirectory()) {
            throw new IOException("mkdir failed: " + path);
        }
    }

    public static void remove(String path) throws IOException {
        File file = new File(path);
        if (!file.delete() && file.exists()) {
            throw new IOException("remove failed: " + path);
        }
    }

    /**
     * The descriptor of a FileInputStream, FileOutputStream or RandomAccessFile, or null when it
     * cannot be used natively, which is always the case without the native library.
     */
    public static Integer getFileDescriptor(Object stream) {
        return null;
    }

    /**
     * Only reached with a descriptor from getFileDescriptor, which never gives one here.
     */
    public static long lseek64(int fd, long offset, int whence) throws IOException {
        throw new IOException("No native seek available for descriptor " + fd);
    }

    public static ByteBuffer malloc(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    /**
     * The direct buffer from malloc is released by the garbage collector.
     */
    public static void free(ByteBuffer buffer) {
    }
}
