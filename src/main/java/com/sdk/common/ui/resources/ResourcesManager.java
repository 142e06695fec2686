/*
 * Keeps one process-wide manager that picks locale-specific layout and drawable archives and hands
 * out their Resources by ResourceType. initResources reads the locale prefix from
 * LocalePreferences, derives the two archive names and creates fresh loaders. The loaders cache
 * statically, so clearResources must run before a new locale's archives are loaded.
 */
package com.sdk.common.ui.resources;

import android.content.Context;
import android.content.res.Resources;

import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.utils.database.preferences.LocalePreferences;

public class ResourcesManager {
	public enum ResourceType {
		LAYOUT,
		DRAWABLE
	}
		
	private ApkResources layoutResources;

	private ApkResources drawableResources;

	private static volatile ResourcesManager instance;
	private final static Object lock = new Object();

	private ResourcesManager(Context context) {
		initResources(context);
	}

	/**
	 * This is double-checked locking on the volatile field. Only the first caller's Context is
	 * used, and later contexts are ignored.
	 */
	public static ResourcesManager getInstance(Context context) {
		ResourcesManager resourcesManager = instance;
		if (resourcesManager == null) {
			synchronized (lock) {
				resourcesManager = instance;
				if (resourcesManager == null) {
					instance = resourcesManager = new ResourcesManager(context);
				}
			}
		}
		return resourcesManager;
	}

	/**
	 * Inserts the prefix before the last dot, so "drawables.apk" with "de" gives
	 * "drawables_de.apk". A name without a dot makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String withLocaleSuffix(String origName, String localePrefix) {
		if (localePrefix.isEmpty()) {
			return origName;
		}
		
		int extensionSeparatorIndex = origName.lastIndexOf('.');
	
		return origName.substring(0, extensionSeparatorIndex) 
				+ "_" + localePrefix 
				+ origName.substring(extensionSeparatorIndex);
	}
	
	public void initResources(Context context) {
		String localePrefix = LocalePreferences.getString(context, "LOCALE_PREFIX");
		
		String layoutApk = withLocaleSuffix(ViewRegistry.layoutsArchiveName, localePrefix);
		String drawableApk = withLocaleSuffix("drawables.apk", localePrefix);
		
		layoutResources = new LayoutResources(context, layoutApk);
		drawableResources = new DrawableResources(context, drawableApk);
	}

	public void clearResources() {
		layoutResources.clear();
		drawableResources.clear();
	}
	
	public Resources getResources(ResourceType resourceType) {
		ApkResources apkResources = getApkResources(resourceType);
		if (apkResources == null) {
			return null;
		}

		return apkResources.getResources();
	}

	public ApkResources getApkResources(ResourceType resourceType) {
		// A null resourceType makes this switch throw NullPointerException.
		switch (resourceType) {
		case LAYOUT:
			return layoutResources;
		case DRAWABLE:
			return drawableResources;
		default:
			return null;
		}
	}
}
