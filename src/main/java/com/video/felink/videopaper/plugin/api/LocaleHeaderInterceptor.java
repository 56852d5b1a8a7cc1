/*
 * Adds a "Language" and a "Country" header to every request that passes through this OkHttp
 * interceptor. Language is the default locale's language and country joined by an underscore.
 * Country is fixed on the main channel. Otherwise it comes from a getCountryCode method invoked by
 * reflection through the application class loader. If that call fails or yields nothing, the
 * default locale's country is used instead.
 */
package com.video.felink.videopaper.plugin.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.bridge.Reflector;
import com.dalneno.corelib.util.ChannelUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LocaleHeaderInterceptor implements Interceptor {

	// adds the language and country headers to each request
	@Override
	public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {

		// Builds a copy of the incoming request, because OkHttp requests are immutable and headers
		// can only be added through a builder.
		Request.Builder request = chain.request().newBuilder();

		request.addHeader("Language", getLocaleTag());
		request.addHeader("Country", getCountryCode());

		Log.e("pdw", "plugin http interceptor：");

		return chain.proceed(request.build());
	}

	private String getLocaleTag() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// Both parts must be non-empty. For example, language "en" and country "US" give "en_US",
		// while a locale with no country gives an empty header value.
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
					.call("getCountryCode", new Object[]{AppContextHolder.getApplicationContext()}).get();
			Log.e("pdw", "plugin code:" + code);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("pdw", e.getMessage());
		}

		// Reached when the reflective call throws or returns an empty string. Without this, the
		// header would carry an empty country.
		if(TextUtils.isEmpty(code)){
			code = Locale.getDefault().getCountry();
		}
		return code;
	}

}
