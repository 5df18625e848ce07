/*
 * Static helpers shared by the game and Android code: debug-gated logging, app version, network
 * and package checks, and posting work to the libGDX render thread or the Android UI thread. Most
 * helpers reach Android through MainActivity.getMainActivity() or by casting Gdx.app.
 */
package com.quatera.android.alice.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.quatera.android.alice.MainActivity;

import java.util.TimeZone;

public class Platform {
	/**
	 * Delegates to PackageType, which returns false, so log and logF output is suppressed.
	 */
	public static boolean isDebugMode() {
		return PackageType.isDebugModePackage();
	}

	/**
	 * Falls back to "0.0" if the activity or package lookup throws.
	 */
	public static String getAppVersion() {
		String version = "0.0";
		try {
			Context context = MainActivity.getMainActivity();
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch(Exception e) {
		}
		return version;
	}

	public static void log(String text) {
		if(isDebugMode()) {
			Gdx.app.debug("ALICE", text);
		}
	}

	/**
	 * Formats only when debug mode is on, so arguments cost nothing otherwise.
	 */
	public static void logF(String format, Object ... args) {
		if(isDebugMode()) {
			String text = String.format(format, args);
			Gdx.app.debug("ALICE", text);
		}
	}

	/**
	 * Not gated by debug mode; errors are always passed to Gdx.app.error.
	 */
	public static void logE(String text, Exception e) {
		Gdx.app.error("ALICE", text, e);
	}

	public static boolean isConnected() {
		Context context = MainActivity.getMainActivity();
		ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// No active network counts as not connected.
		return info == null ? false : info.isConnected();
	}

	public static void runGameThread(Runnable run) {
		Gdx.app.postRunnable(run);
	}

	/**
	 * Posts to the main activity's handler; the Runnable runs later, not inline, even when called
	 * from the UI thread.
	 */
	public static void runUiThread(Runnable run) {
		MainActivity context = MainActivity.getMainActivity();
		context.handler.post(run);
	}

	public static void finish() {
		Gdx.app.exit();
	}

	/**
	 * Only NameNotFoundException marks a package as missing; any other exception propagates.
	 */
	public static boolean isInstall(String packageName) {
		boolean install = true;
		AndroidApplication app = (AndroidApplication)Gdx.app;
		PackageManager pm = app.getPackageManager();

		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			install = false;
		}
		return install;
	}

	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}
}
