/*
 * Resolves names to things the app loads: a path under the private conffiles directory, and a
 * layout or drawable by resource name from the given Resources and package. A null or unknown name
 * gives null.
 */
package com.sdk.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;

public class Utils {

	public static String getResourcesPath(Context context, String resName) {
		// Only builds the path without touching disk, so "a.apk" gives filesDir/conffiles/a.apk.
		File arch = new File(context.getFilesDir(), "conffiles");
		arch = new File(arch, resName);
		return arch.getAbsolutePath();
	}

	@SuppressLint("ResourceType")
	public static View getCurrentView(Resources resources, String layoutName, String packageName, Context context) {
		if (layoutName == null)
			return null;
		int resId = resources.getIdentifier(layoutName, "layout", packageName);
		// getIdentifier returns 0 when the name is unknown.
		if (resId > 0) {
			XmlResourceParser parser = resources.getLayout(resId);
			try {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			if (inflater != null) {
				// A null parent means the layout params of the root from the XML are not applied.
				return inflater.inflate(parser, null);
			}
			} finally {
				parser.close();
			}
		}
		return null;
	}

	public static Drawable getCurrentDrawable(Resources resources, String drawableName, String packageName) {
		if (drawableName == null)
			return null;
		int resId = resources.getIdentifier(drawableName, "drawable", packageName);
		Drawable result = null;
		if (resId > 0) {
			result = resources.getDrawable(resId);
		}
		return result;
	}

}
