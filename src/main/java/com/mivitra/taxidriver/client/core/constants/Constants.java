/*
 * Chooses the app's locale by matching the device's default language against a fixed list of
 * supported locales, and falls back to US English when nothing matches. The Context overload also
 * returns en-GR for English devices that report Greece as their country.
 */
package com.mivitra.taxidriver.client.core.constants;

import android.content.Context;

import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.util.Locale;

public class Constants {
	public static final String GOOGLE_CN_URL = "http://maps.google.cn/maps/api/";
	public static final String GOOGLE_URL = "https://maps.googleapis.com/maps/api/";
	private static final Locale[] locales = new Locale[]{
            Locale.US, new Locale("es", "ES"), new Locale("en", "GR"), new Locale("pt", "BR"),
			Locale.FRANCE, new Locale("in", "ID"), Locale.GERMANY, new Locale("vi", "VN"),
			new Locale("el", "GR"), new Locale("ar",""), new Locale("ru",""), new Locale("zh", "CN"),
            new Locale("zh", "TW")};
	public static Locale getSupportLocale(){
		// Only the language is compared, and the full default locale is returned with its own
		// country, so fr-CA gives fr-CA because fr is listed, while ja-JP gives Locale.US.
		for(Locale l: locales){
			if(l.getLanguage().equals(Locale.getDefault().getLanguage())){
				return Locale.getDefault();
			}
		}
		return Locale.US;
	}
	public static Locale getSupportLocale(Context context){
		for(Locale l: locales){
			// This check does not depend on l, so it is settled on the first pass; otherwise the
			// method behaves like the no-argument overload.
			if(Locale.getDefault().getLanguage().equals("en") && "GR".equals(DeviceUtils.getCountry(context))){
				return new Locale("en", "GR");
			}else{
				if(l.getLanguage().equals(Locale.getDefault().getLanguage())){
					return Locale.getDefault();
				}
			}
		}
		return Locale.US;
	}
}
