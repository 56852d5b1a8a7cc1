package com.nd.hilauncherdev.core;

import java.io.File;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * file helpers.
 */
public class FileUtil {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
