package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.PackageUtils;

public class MarketLauncher {

	/**
	 * 在市场appid对应的app 详情页
	 */
	public static boolean openMarket(Context context, String appId) {
		// On any other device nothing is launched and false is returned.
		if (!AndroidVersion.isHuawei() && !AndroidVersion.isVivo()
				&& !AndroidVersion.isOppo()) {
			return false;
		}
		String pkgName = "";
		
		if (AndroidVersion.isHuawei()) {
			if (PackageUtils.isInstalled(context, "com.huawei.appmarket")) {
				pkgName = "com.huawei.appmarket";
			}
		}
		if (AndroidVersion.isVivo()) {
			if (PackageUtils.isInstalled(context, "com.bbk.appstore")) {
				pkgName = "com.bbk.appstore";
			}
		}
		// The brand checks are independent, so a later match overwrites an earlier one. pkgName
		// stays empty when the brand's store is absent, and the intent is then sent without a
		// package.
		if (AndroidVersion.isOppo()) {
			if (PackageUtils.isInstalled(context, "com.oppo.market")) {
				pkgName = "com.oppo.market";
			}
		}
		
		return openMarketPackage(context,appId,pkgName);
	}

	public static boolean openMarketPackage(Context context, String appId, String pkgName) {
		try {
			if (TextUtils.isEmpty(appId))
				return false;
			Uri uri = Uri.parse("market://details?id=" + appId);
			Intent intent = new Intent("android.intent.action.VIEW", uri);

			if (!TextUtils.isEmpty(pkgName) && PackageUtils.isInstalled(context, pkgName)) {
				intent.setPackage(pkgName);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
