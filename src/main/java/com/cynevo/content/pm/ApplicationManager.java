/*
 * Installs and removes packages through PackageManager's hidden installPackage and deletePackage
 * methods, which are found by reflection when the object is built. Every install overload narrows
 * its input from path string to File to Uri and ends in one reflective call. Results arrive
 * asynchronously on binder observer stubs, which forward them to one shared OnFinishObserver; if
 * none is set, the results are dropped.
 */
package com.cynevo.content.pm;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApplicationManager {
	/**
	 * Default install flag, used by the two-argument install overload, so an already installed
	 * package is replaced.
	 */
	public static final int INSTALL_REPLACE_EXISTING = 0x00000002;
	public static final int INSTALL_SUCCEEDED = 1;
	
	public static final int DELETE_SUCCEEDED = 1;
	public static final int DELETE_KEEP_DATA = 0x00000001;
	
	private PackageManager pm;
	private Method installMethod;
	private Method delMethod;
	/**
	 * One listener receives both install and delete results, so setting it before either call is
	 * needed to see any outcome.
	 */
	private OnFinishObserver onInstalledPackaged;
	

	
	private static final String TAG = "ApplicationManager";
	
	/**
	 * Throws NoSuchMethodException when the platform PackageManager lacks either signature, so no
	 * instance exists without both methods.
	 */
	public ApplicationManager(Context context) throws SecurityException, NoSuchMethodException {
		this.pm = context.getPackageManager();
		
		// installPackage and deletePackage are hidden APIs, so they are looked up by reflection
		final Class<?> intType = Integer.TYPE;
		installMethod = pm.getClass().getMethod("installPackage",
				new Class<?>[] { Uri.class, IPackageInstallObserver.class,
						intType, String.class });
		
		delMethod = pm.getClass().getMethod("deletePackage",
				new Class<?>[] { String.class, IPackageDeleteObserver.class,
						intType });
	}
	
	public void setOnInstalledPackaged(OnFinishObserver onInstalledPackaged) {
		this.onInstalledPackaged = onInstalledPackaged;
	}

	/**
	 * Both observers are created once per instance and reused for every call, so concurrent
	 * operations report through the same stubs.
	 */
	private PackageInstallObserver observer = new PackageInstallObserver();
	private PackageDeleteObserver delObserver = new PackageDeleteObserver();

	class PackageInstallObserver extends
			IPackageInstallObserver.Stub {
		@Override
		public void packageInstalled(String packageName, int returnCode) throws RemoteException
		{
			if(onInstalledPackaged != null)
				onInstalledPackaged.packageInstalled(packageName, returnCode);
		}
	}
	
	class PackageDeleteObserver extends
    IPackageDeleteObserver.Stub {
		@Override
		public void packageDeleted(String packageName, int returnCode) throws RemoteException
		{
			// Delete results reuse the install listener field, reaching it through its
			// packageDeleted callback.
			if(onInstalledPackaged != null)
				onInstalledPackaged.packageDeleted(packageName, returnCode);
		}
		};
		
	public void installPackage(Context context, String location) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		installPackage(context, new File(location), INSTALL_REPLACE_EXISTING);
    }
	public void installPackage(Context context, String location, int flags) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		installPackage(context, new File(location), flags);
    }

	public void installPackage(Context context, File file, int flags) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if(file.exists()) {
        	installPackage(context, Uri.fromFile(file), flags);
        }
        else {
        	// A missing file fails here, before any reflective call, so no observer callback
        	// fires.
        	throw new IllegalArgumentException();
        }
    }

	public void installPackage(Context context, Uri packageUri, int flags) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // The flags are boxed for the int parameter, and this app's own package name is passed as
        // the installer name; errors inside the hidden method surface as
        // InvocationTargetException.
        installMethod.invoke(pm, packageUri, observer, flags, context.getApplicationContext().getPackageName());
    }

	public void deletePackage(String packageName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Defaults to DELETE_KEEP_DATA, so the package's data is kept after removal.
		deletePackage(packageName, DELETE_KEEP_DATA);
	}
	
	public void deletePackage(String packageName, int flags) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		delMethod.invoke(pm, packageName, delObserver, flags);
	}
	
}
