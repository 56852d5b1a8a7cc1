package com.video.felink.videopaper.plugin.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dalneno.b.s;
import com.dalneno.b.x;
import com.dalneno.b.z;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.bridge.Reflector;
import com.dalneno.corelib.util.ChannelUtils;

import java.util.Locale;

public class LocaleHeaderInterceptor implements s {

	// adds the language and country headers to each request
	@Override
	public z a(@NonNull s.a chain) {

		x.a request = chain.a().e();

		request.b("Language", getLocaleTag());
		request.b("Country", getCountryCode());

		Log.e("pdw", "plugin http interceptor：");

		return chain.a(request.a());
	}

	private String getLocaleTag() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
			return language + "_" + country;
		}
		return "";
	}

	public static String getCountryCode() {

		if ( ChannelUtils.isMainChannel() ){
			return "CN";
		}

		String code = "";
		try {
			code = (String) Reflector.fromClassNameWithLoader("com.nd.hilauncherdev.kitset.util.PluginReflectUtil", AppContextHolder.getApplicationContext().getClassLoader())
					.call("getCountryCode", new Object[]{AppContextHolder.getApplicationContext()}).get2();
			Log.e("pdw", "plugin code:" + code);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("pdw", e.getMessage());
		}

		if(TextUtils.isEmpty(code)){
			code = Locale.getDefault().getCountry();
		}
		return code;
	}

}
