/*
 * Turns an ad's action string into a click handler. The constructor reads action, pkg, intentUri,
 * downloadUrl and url from a one-element JSON array, or keeps the raw string as action when
 * parsing fails. isSupported reports whether handleClick knows the action, and handleClick either
 * opens the in-app browser or launches an installed app, falling back to its download page.
 * setAdvertInfo should be called before handleClick so that the browser also receives the ad's
 * serialized info.
 */
package com.dalneno.corelib.advert;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solvelia.ad.AdvertSDKManager;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.webview.AdvertSDKBrowserActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertAction
{

	public String action;
	public String pkg;
	public String intentUri;
	public String downloadUrl;
	public String url;
	public AdvertSDKManager.AdvertInfo advertInfo;

	public AdvertAction(String advertAction)
	{
		try
		{
			// Anything that is not a JSON array, such as a bare URL, throws here and lands in the
			// catch, which stores the whole input as action; a missing "action" object throws
			// there too. Arrays of any other length leave every field null.
			JSONArray actions = new JSONArray(advertAction);
			if (actions.length() == 1)
			{
				JSONObject actionObj = actions.getJSONObject(0);
				JSONObject actObj = actionObj.optJSONObject("action");
				// optString gives an empty string, not null, for a missing key.
				this.action = actObj.optString("func");
				this.pkg = actObj.optString("pkg");
				this.intentUri = actObj.optString("intent");
				this.downloadUrl = actObj.optString("downloadurl");
				this.url = actObj.optString("url");
			}
		}
		catch (Exception e)
		{
			this.action = advertAction;
			e.printStackTrace();
		}
	}

	public static void openBrowser(Context context, String url, AdvertSDKManager.AdvertInfo advertInfo)
	{
		Intent intent = new Intent(context, AdvertSDKBrowserActivity.class);
		intent.putExtra("url", url);
		if (advertInfo != null)
		{
			intent.putExtra("advertitem", AdvertSDKManager.serialize(advertInfo));
		}
		// Android needs this flag to start an activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SystemUtil.startActivityOrToast(context, intent);
	}

	public boolean isWebUrl()
	{
		if (!TextUtils.isEmpty(this.action))
		{
			if (this.action.startsWith("http") || this.action.startsWith("https"))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isSupported()
	{
		if ("intent.video.message.web".equals(this.action))
		{
			return true;
		}
		else if ("intent.ad.open.app".equals(this.action))
		{
			return true;
		}
		else if (isWebUrl())
		{
			return true;
		}
		return false;
	}

	public void handleClick()
	{
		if ("intent.video.message.web".equals(this.action))
		{
			openBrowser(AppContextHolder.getContext(), this.url, advertInfo);
		}
		else if ("intent.ad.open.app".equals(this.action))
		{
			// Installed: launch through the stored intent URI, or through the package's launch
			// intent when no URI is set; a bad URI or a null launch intent throws and is only
			// logged. Not installed: open downloadUrl in the browser instead.
			if (PackageUtils.isInstalled(AppContextHolder.getContext(), this.pkg))
			{
				try
				{
					Intent intent;
					if (!TextUtils.isEmpty(this.intentUri))
					{
						intent = Intent.parseUri(this.intentUri, 0);
					}
					else
					{
						intent = AppContextHolder.getContext().getPackageManager()
								.getLaunchIntentForPackage(this.pkg);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SystemUtil.startActivityOrToast(AppContextHolder.getApplicationContext(), intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				openBrowser(AppContextHolder.getContext(), this.downloadUrl, advertInfo);
			}
		}
		else if (isWebUrl())
		{
			openBrowser(AppContextHolder.getContext(), this.action, advertInfo);
		}
	}

	public void setAdvertInfo(AdvertSDKManager.AdvertInfo advertInfo)
	{
		this.advertInfo = advertInfo;
	}

}
