/*
 * Record of one ad video with its ad and slot ids, source and local paths, links and timing; it
 * sorts newest first.
 */
package com.dalneno.corelib.advert;

import android.text.TextUtils;

public class VideoInfo implements Comparable
{
	public String adId;
	public String slotId;
	public String sourceUrl;
	public String localPath;
	public String iconUrl;
	public int state;
	public long createTime;
	public long expireTime;
	public int retryCount = 0;
	public String extra;
	public String title;
	public String packageName;
	public String deepLink;

	public static VideoInfo create(String adId, String slotId, String sourceUrl, String iconUrl,
			String packageName, String deepLink, long expireTime, String extra)
	{
		VideoInfo video = new VideoInfo();
		video.adId = adId;
		video.slotId = slotId;
		video.sourceUrl = sourceUrl;
		video.iconUrl = iconUrl;
		video.packageName = packageName;
		video.deepLink = deepLink;
		video.createTime = System.currentTimeMillis();
		video.expireTime = expireTime;
		video.extra = extra;
		// New records start in state 1, with createTime set to the current time.
		video.state = 1;
		return video;
	}

	public boolean isComplete()
	{
		// Only these six id and link fields are checked; title, extra and localPath may be empty.
		if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(slotId) || TextUtils.isEmpty(sourceUrl)
				|| TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(packageName)
				|| TextUtils.isEmpty(deepLink))
			return false;
		return true;
	}

	@Override
	public int compareTo(Object arg0)
	{
		try
		{
			// Newer records sort first: a createTime of 2000 against 1000 gives -1. Equal times
			// give 0, as does an argument that is not a VideoInfo, because the cast throws.
			if (this.createTime < ((VideoInfo) arg0).createTime)
			{
				return 1;
			}
			else if (this.createTime > ((VideoInfo) arg0).createTime)
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public String toString()
	{
		return this.adId + "," + this.iconUrl + "," + this.extra + "," + this.localPath;
	}

}
