/*
 * Serves the drawables archive's Resources through a static cache, so every DrawableResources
 * instance shares one loaded copy until clear() drops it.
 */
package com.sdk.common.ui.resources;

import android.content.Context;
import android.content.res.Resources;

import com.torrovik.utils.logger.Logger;

class DrawableResources extends ApkResources {
	private static final String logTag = "com.sdk.common.ui.resources.a";

	private static Resources cachedResources;

	public DrawableResources(Context context, String apkName) {
		super(context, apkName);
	}

	/**
	 * Loads only on the first call. An instance created later with a different archive name still
	 * gets the cached Resources until clear() runs.
	 */
	@Override
	public Resources getResources() {
		Resources resources = cachedResources;
		if (resources != null) {
			return resources;
		}

		cachedResources = loadResources();
		Logger.instance().d(logTag, "Drawable APK. Resources loaded");
		return cachedResources;
	}
	
	@Override
	public void clear() {
		cachedResources = null;
		Logger.instance().d(logTag, "Drawable APK. Resources cleared");
	}
}
