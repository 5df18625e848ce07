/*
 * Fixed switch read by Platform.isDebugMode; it always returns false.
 */
package com.quatera.android.alice.framework;

public class PackageType {
	public static boolean isDebugModePackage() {
		return false;
	}
}
