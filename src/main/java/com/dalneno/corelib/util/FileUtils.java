/*
 * Helpers over java.io paths and files: validity and existence checks, recursive delete, UTF-8
 * text writes, byte copies, and copying a file into a public DCIM album followed by a
 * media-scanner broadcast. Paths that are null or blank count as invalid, so exists and delete
 * report false for them without touching disk. Failed writes and copies print their stack trace
 * and return false rather than throwing.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** The album folder that saved videos are copied into. */
    public static final String GALLERY_DIR_NAME = "VideoPaper";
    /** Tells updateMedia to have the media scanner index the file. */
    public static final int MEDIA_FLAG = 1;

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        // Creates missing parent folders too; an existing directory is left as it is.
        if (!dir.isDirectory()) dir.mkdirs();
    }

    public static boolean isValid(String path) {
        // A whitespace-only path such as "  " is invalid.
        return path != null && !path.trim().isEmpty();
    }

    public static boolean exists(String path) {
        return isValid(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean delete(String path) {
        return isValid(path) && delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /**
     * Children go first, because File.delete fails on a folder that is not empty; only the top
     * file's result is returned.
     */
    private static boolean delete(File file) {
        if (!file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    public static boolean writeText(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made before opening, since FileOutputStream cannot create
        // them.
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the file into the album folder dirName and has the media scanner index it. */
    public static void addToGallery(File file, Context context, String dirName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dirName);
        File target = new File(dir, file.getName());
        // When the file already sits in the album, no copy is made; otherwise the scan happens
        // only if the copy succeeded.
        if (target.equals(file) || copy(file, target)) {
            updateMedia(target.getAbsolutePath(), context, MEDIA_FLAG);
        }
    }

    public static void updateMedia(String path, Context context, int flag) {
        // Only the MEDIA_FLAG bit counts: flag 3 scans, flag 2 does not.
        if ((flag & MEDIA_FLAG) == 0 || context == null) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
