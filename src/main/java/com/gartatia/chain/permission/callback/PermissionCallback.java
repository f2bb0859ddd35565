/*
 * Receives permission outcomes from PermissionManager as arrays of full permission names.
 */
package com.gartatia.chain.permission.callback;

public interface PermissionCallback {
	void onAllGranted();
	void onGranted(String... permissions);
	void onNeverAskAgain(String... permissions);
	void onRationaleNeeded(String... permissions);
}
