package com.aldetec.toolkit;

import com.aldetec.bie.plugin.PluginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File and directory helpers; the copying and deleting is PluginManager's.
 */
public class FileTools {

    /** True when the directory exists or was created. */
    public static boolean checkAndCreate(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void copy(File src, File dst) throws IOException {
        PluginManager.copyFile(src, dst);
    }

    /** Copies the tree under srcDir into dstDir, creating dstDir when missing. */
    public static void recursiveCopy(File srcDir, File dstDir, boolean overwrite, List copied) throws IOException {
        dstDir.mkdirs();
        PluginManager.recursiveCopy(srcDir, dstDir, overwrite, copied);
    }

    public static void copyFiles(File srcDir, File dstDir) throws IOException {
        recursiveCopy(srcDir, dstDir, true, new ArrayList());
    }

    public static boolean delete(File f) {
        return f.isDirectory() ? deleteDir(f) : f.delete();
    }

    /** Recursive delete; false when something was left behind. */
    public static boolean deleteDir(File dir) {
        try {
            PluginManager.deleteDirectory(dir);
        } catch (IOException e) {
            return false;
        }
        return !dir.exists();
    }

    /** Waits until the file's size stops changing, so a half-written file is not taken. */
    public static void blockUntilFileWriteIsComplete(File f) throws IOException {
        long last = -1;
        while (f.length() != last) {
            last = f.length();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException(e.getMessage());
            }
        }
        if (!f.exists()) throw new IOException("File vanished: " + f);
    }
}
