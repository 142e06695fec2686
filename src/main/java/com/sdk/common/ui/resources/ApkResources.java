/*
 * Loads Android Resources from a separate APK archive kept in the app's conffiles folder, for
 * subclasses that cache and clear the result. loadResources builds an AssetManager by reflection
 * on the path from resolveApkPath, then wraps it in Resources using the host context's display
 * metrics and configuration. When AppConfig.isTap2Phone() is set, that path points at a decrypted
 * temporary copy. loadResources deletes the copy only after createAssetManager has registered it.
 */
package com.sdk.common.ui.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torrovik.common.CipherFilterInputStream;
import com.sdk.common.AppConfig;
import com.sdk.common.keystore.KeystoreEncrypter;
import com.sdk.common.ui.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

abstract class ApkResources {
	private String apkName;

	private String tempName;

	private Context context;

	public ApkResources(Context context, String apkName) {
		this.context = context;
		this.apkName = apkName;
		// The decrypted copy sits next to the archive with a "temp." prefix, so "drawables.apk"
		// becomes "temp.drawables.apk".
		this.tempName = new StringBuilder("temp.").append(apkName).toString();
	}

	protected final Context getContext() {
		return context;
	}
	
	public abstract Resources getResources();
	
	public abstract void clear();

	/**
	 * addAssetPath is called by reflection because it is not public API. Any failure is thrown
	 * as an IllegalStateException with its cause.
	 */
	private AssetManager createAssetManager() {
		try {
			AssetManager assetManager = AssetManager.class.newInstance();
			Method addAssetPath = assetManager.getClass().getMethod(
					"addAssetPath", String.class);

			addAssetPath.invoke(assetManager, resolveApkPath());
			return assetManager;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalStateException("Could not create asset manager", ex);
		}
	}

	/**
	 * Throws FileNotFoundException whenever File.delete returns false, which includes a temp file
	 * that was never created.
	 */
	private void deleteTempFile() throws FileNotFoundException {
 		File tempFile = new File(
				new File(context.getFilesDir(), "conffiles"),
				tempName);
		if(!tempFile.delete()){
			throw new FileNotFoundException();
		}
	}
	
	protected final String resolveApkPath() {
		String apkPath = apkName;
		if (AppConfig.isTap2Phone()) {
			// The archive is stored encrypted; it is decrypted into a temporary file that is used instead
			apkPath = tempName;
			InputStream is = null;
			OutputStream os = null;
			
			try {
				File fileFolder = new File(context.getFilesDir(), "conffiles");
				File archive = new File(fileFolder, apkName);
				File temp = new File(fileFolder, tempName);
				// An existing temp file is reused, and FileOutputStream truncates it, so a stale
				// copy is overwritten rather than appended to.
				if (!temp.exists() && !temp.createNewFile()) {
					throw new FileNotFoundException();
				}
				
				os = new FileOutputStream(temp);
				is = new FileInputStream(archive);
				is = new CipherFilterInputStream(is,
						KeystoreEncrypter.getDefaultInstance().decryptCipher());

				int read;
				// The decrypted stream is copied in 64 KiB chunks until read returns -1.
				byte[] bytes = new byte[65536];

				while ((read = is.read(bytes)) != -1) {
					os.write(bytes, 0, read);
				}
			} catch (Exception ex) {
				// A failure here is only printed, and the temp name is still returned, so the
				// asset manager may be given an empty or partial file.
				ex.printStackTrace();
			} finally {
				try {
					if (os != null) {
						os.flush();
						os.close();
					}

					if (is != null) {
						is.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return Utils.getResourcesPath(context, apkPath);
	}


	protected Resources loadResources() {
		final Resources origin = context.getResources();
		final Resources apkResources = new Resources(createAssetManager(),
				origin.getDisplayMetrics(), origin.getConfiguration());
		
		// A failed delete is printed, and the Resources are still returned.
		if (AppConfig.isTap2Phone()) {
			try {
		 		deleteTempFile();
		 	} catch (FileNotFoundException ex) {
		 		ex.printStackTrace();
		 	}
		}
		
		return apkResources;
	}

}
