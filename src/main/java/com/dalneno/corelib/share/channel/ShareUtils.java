/*
 * Static helpers for sharing: a random slogan, saving a bitmap as a size-capped JPEG in a
 * temporary share folder, file deletion, share image names, and lookup from package name to app
 * name. The slogans and both name maps are filled from resources when the class first loads, so
 * AppContextHolder must already supply resources and a context by then. IntentShareDispatcher
 * calls createShareImageFile, then saveBitmapAsJpeg on the returned path, and uses getAppName for
 * its not-installed toast.
 */
package com.dalneno.corelib.share.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.videopaper.sdk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ShareUtils {

    /**
     * Read once when the class loads, so they keep the strings resolved at that moment.
     */
    public static final String shareSlogan1 = AppContextHolder.getResources().getString(R.string.share_slogan_1);
    public static final String shareSlogan2 = AppContextHolder.getResources().getString(R.string.share_slogan_2);
    public static String topicUrlPrefix = "http://share.example/pages/videotopic/index.html?topicid=";

    /**
     * nextInt(2) returns 0 or 1 with equal chance, choosing either slogan; if an exception occurs,
     * the first slogan is returned.
     */
    public static String getRandomSlogan() {
        try {
            String[] array = new String[]{shareSlogan1, shareSlogan2};
            Random random = new Random();
            int index = random.nextInt(2);
            return array[index];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return shareSlogan1;
    }

    /**
     * sizeSetting is a limit in whole kilobytes. Starting at quality 100, each pass over the limit
     * recompresses 10 points lower, and the last bytes are written to saveImgPath. Example with a
     * limit of 30: 80 KB at 100, 45 KB at 90, 28 KB at 80, so the quality-80 result is written.
     * Because of integer division, up to 30.99 KB still passes. Any exception, such as a null
     * bitmap or a path that cannot be written, returns false.
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String saveImgPath, int sizeSetting) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            while (true) {
                byte[] bílist = os.toByteArray();
                int length = bílist.length;
                length /= 1024;
                if (length > sizeSetting) {
                    // reset discards the previous attempt so that the next size check covers only
                    // the new encoding.
                    os.reset();
                    quality -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    continue;
                }
                break;
            }
            FileOutputStream fos = new FileOutputStream(saveImgPath);
            fos.write(os.toByteArray());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static String createShareImageFile() {
        // All share images go into one folder under external storage. The timestamp in the name
        // keeps files from different calls apart unless two calls fall in the same millisecond.
        String saveImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Videopaper/tmp/img/share/";
        String saveFullFileName = saveImgPath + "share_image_" + System.currentTimeMillis() + ".jpg";
        try {
            File filePath = new File(saveImgPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File fileImg = new File(saveFullFileName);
            // A file already at this name is deleted and recreated empty. Failures are only
            // printed and the path is returned anyway, so callers rely on the later write to find
            // problems.
            if (fileImg != null && fileImg.exists()) {
                ShareUtils.deleteFile(saveFullFileName);
            }
            fileImg.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveFullFileName;
    }

    /**
     * Returns true whenever no exception occurs, whether or not the file existed; the result of
     * delete is not checked.
     */
    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Combines the video id and the image URL through the VideoParams key builders, then appends
     * the suffix from getShareSuffix.
     */
    public static String getShareImageName(long videoId, String imgUrl) {
        String videoIdStr = "" + videoId;
        String img = VideoParams.buildKey(videoIdStr, imgUrl);
        return VideoParams.buildAtKey(img, videoIdStr) + ShareUtils.getShareSuffix();
    }

    /**
     * Filled in the static block below with the same pairs in both directions; getAppName returns
     * null for a package that is not in the map.
     */
    private static final Map<String, String> packageToAppName;
    private static final Map<String, String> appToPackageName;

    static {
        Context context = AppContextHolder.getContext();
        packageToAppName = new HashMap<String, String>();
        packageToAppName.put(context.getString(R.string.package_wechat), context.getString(R.string.app_wechat));
        packageToAppName.put(context.getString(R.string.package_qq), context.getString(R.string.app_qq));
        packageToAppName.put(context.getString(R.string.package_qq_zone), context.getString(R.string.app_qq_zone));
        packageToAppName.put(context.getString(R.string.package_weibo), context.getString(R.string.app_weibo));
        packageToAppName.put(context.getString(R.string.package_facebook), context.getString(R.string.app_facebook));
        packageToAppName.put(context.getString(R.string.package_instagram), context.getString(R.string.app_instagram));
        packageToAppName.put(context.getString(R.string.package_snapchat), context.getString(R.string.app_snapchat));
        packageToAppName.put(context.getString(R.string.package_google), context.getString(R.string.app_google));
        packageToAppName.put(context.getString(R.string.package_twitter), context.getString(R.string.app_twitter));

        appToPackageName = new HashMap<String, String>();
        appToPackageName.put(context.getString(R.string.app_wechat), context.getString(R.string.package_wechat));
        appToPackageName.put(context.getString(R.string.app_qq), context.getString(R.string.package_qq));
        appToPackageName.put(context.getString(R.string.app_qq_zone), context.getString(R.string.package_qq_zone));
        appToPackageName.put(context.getString(R.string.app_weibo), context.getString(R.string.package_weibo));
        appToPackageName.put(context.getString(R.string.app_facebook), context.getString(R.string.package_facebook));
        appToPackageName.put(context.getString(R.string.app_instagram), context.getString(R.string.package_instagram));
        appToPackageName.put(context.getString(R.string.app_snapchat), context.getString(R.string.package_snapchat));
        appToPackageName.put(context.getString(R.string.app_google), context.getString(R.string.package_google));
        appToPackageName.put(context.getString(R.string.app_twitter), context.getString(R.string.package_twitter));
    }

    public static String getAppName(String packageName) {
        return packageToAppName.get(packageName);
    }

    public static String getShareSuffix() {
        return "_share";
    }

    private static ShareUtils instance = null;
}
