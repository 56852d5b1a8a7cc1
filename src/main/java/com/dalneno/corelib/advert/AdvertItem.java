package com.dalneno.corelib.advert;

import android.text.TextUtils;

import com.dalneno.corelib.model.DownloadTask;
import com.solvelia.ad.AdvertSDKManager;

/** An ad in a video list, made from the ad service's AdvertInfo. */
public class AdvertItem extends DownloadTask
{
	public String sourceName;
	public String advertKey;
	public String packageName;
	public int taskType;
	public String placement;
	public String bannerUrl;
	public String pkgName;
	public String landingUrl;
	public String originalUrl;

	public static AdvertItem fromAdvertInfo(AdvertSDKManager.AdvertInfo advertInfo)
	{
		AdvertItem item = new AdvertItem();
		item.isAd = true;
		item.sourceName = advertInfo.showUrl;
		item.iconUrl = advertInfo.iconUrl;
		// The key is "1100" followed by the advert id, e.g. 42 gives "110042".
		item.advertKey = "1100" + advertInfo.advertId;
		item.packageName = advertInfo.packageName;
		// Type 11 only when both the icon and the target URL are there, else 10.
		if (!TextUtils.isEmpty(advertInfo.iconUrl) && !TextUtils.isEmpty(advertInfo.targetUrl))
		{
			item.taskType = 11;
		}
		else
		{
			item.taskType = 10;
		}
		item.adInfo = advertInfo;
		item.adOpener = new AdvertAction(advertInfo.action);
		
		// A target URL overwrites sourceName set above; landingUrl and placement both take it.
		if(!TextUtils.isEmpty(advertInfo.targetUrl))
		{
			item.sourceName = advertInfo.showId;
			item.originalUrl = advertInfo.showId;
			item.bannerUrl = advertInfo.imageUrl;
			item.pkgName = advertInfo.action;
			item.landingUrl = advertInfo.targetUrl;
			item.placement = advertInfo.targetUrl;
		}
		
		return item;
	}
}
