/*
 * Loads the "config.plist" asset into one static dictionary and answers lookups against it: string
 * settings under "project.configuration", and per-feature dictionaries or strings keyed by the
 * feature names above. init must run before any lookup; until then, and after purge, every getter
 * returns null.
 */
package com.hg.android;

import android.content.Context;

import com.hg.android.CoreTypes.NSDictionary;

public class Configuration {
	
	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";
	public static final String FEATURE_FACEBOOK = "facebook";
	public static final String FEATURE_GOOGLE_ANALYTICS = "google.analytics";
	public static final String FEATURE_FLURRY_ANALYTICS = "flurry.analytics";
	public static final String FEATURE_TWITTER = "twitter";
	
	public static final String FEATURE_MOREGAMES_POPUP = "moregames.popup";
	public static final String FEATURE_RATEME_POPUP = "rateme";
	public static final String FEATURE_VIBRATION_DISABLED = "vibration.disabled";
	public static final String FEATURE_SPONSOR_PAY = "sponsorpay";
	public static final String FEATURE_OPENFEINT = "openfeint";
	
	public static final String FEATURE_TEASER = "teaser";
	public static final String FEATURE_REMOVEADS_POPUP = "removeads";

	/**
	 * Shared by every getter; null before init and after purge.
	 */
	private static NSDictionary config;
	
	public static void init(Context context){
		config = NSDictionary.dictionaryWithAsset(context, "config.plist");
	}
	
	public static void purge(){
		config = null;
	}
	
	public static NSDictionary getConfiguration(){
		return config;
	}
	
	public static String getConfigString(String key){
		String value = null;
		if (config != null) {
			// Project settings sit in a nested dictionary, so a missing "project.configuration"
			// entry leaves value null rather than failing.
			NSDictionary configuration = config.objectForKey(NSDictionary.class, "project.configuration");
			if(configuration != null){
				value = configuration.getStringValue(key);
			}
		}
		return value;
	}
	
	/**
	 * Feature dictionaries are read from the top level of the plist, beside
	 * "project.configuration", not inside it.
	 */
	public static NSDictionary getFeature(String feature){
		if(getConfiguration() != null && feature != null){
			return getConfiguration().objectForKey(NSDictionary.class, feature);
		}
		return null;
	}
	
	/**
	 * Returns null if the configuration is unloaded, the feature is null, or the feature has no
	 * dictionary.
	 */
	public static String getFeatureConfigString(String feature, String key){
		NSDictionary configuration = getFeature(feature);
		if(configuration == null){
			return null;
		}
		return configuration.getStringValue(key);
	}
}
