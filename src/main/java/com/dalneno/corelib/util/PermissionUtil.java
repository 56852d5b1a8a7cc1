/*
 * Reports whether the app may draw over other apps by calling AppOpsManager.checkOp for op code 24
 * through reflection; any mode other than errored or ignored counts as allowed.
 */
package com.dalneno.corelib.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionUtil {

    public static boolean canDrawOverlays(Context context) {
        // Below API 19 there is no app-op check to make, so the answer is always true.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        return checkAppOp(context, 24);
    }

    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return AppOpsManager.MODE_ERRORED != result && AppOpsManager.MODE_IGNORED != result;
        } catch (Throwable e) {
        }
        // Reached only when the reflective lookup or the invoke throws, and that failure counts as
        // not allowed.
        return false;
    }
}
