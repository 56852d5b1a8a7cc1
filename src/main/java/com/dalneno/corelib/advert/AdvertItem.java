package com.dalneno.corelib.advert;

import android.text.TextUtils;

import com.solvelia.ad.AdvertSDKManager;

public class AdvertItem extends DownloadTask
{
	public String bannerUrl;
	public String pkgName;
	public String landingUrl;
	public String originalUrl;

	public static AdvertItem fromAdvertInfo(AdvertSDKManager.AdvertInfo advertInfo)
	{
		AdvertItem item = new AdvertItem();
		item.isAdvert = true;
		item.sourceName = advertInfo.m;
		item.iconUrl = advertInfo.h;
		// The key is "1100" followed by a, e.g. a = 42 gives "110042".
		item.advertKey = "1100" + advertInfo.a;
		item.packageName = advertInfo.e;
		// Type 11 only when both h and J are non-empty, else 10.
		if (!TextUtils.isEmpty(advertInfo.h) && !TextUtils.isEmpty(advertInfo.J))
		{
			item.taskType = 11;
		}
		else
		{
			item.taskType = 10;
		}
		item.advertInfo = advertInfo;
		
		// A non-empty J overwrites sourceName set above; landingUrl and placement both take J.
		if(!TextUtils.isEmpty(advertInfo.J))
		{
			item.sourceName = advertInfo.N;
			item.originalUrl = advertInfo.N;
			item.bannerUrl = advertInfo.M;
			item.pkgName = advertInfo.L;
			item.landingUrl = advertInfo.J;
			item.placement = advertInfo.J;
		}
		
		return item;
	}
}
