/*
 * Receives one result as PermissionItem lists: granted, needs-rationale, and denied without
 * rationale.
 */
package com.gartatia.chain.permission.callback;

import com.gartatia.chain.permission.PermissionItem;

import java.util.List;

public interface PermissionResultListener {
	void onPermissionsResult(List<PermissionItem> granted, List<PermissionItem> rationale,
			List<PermissionItem> denied);
}
