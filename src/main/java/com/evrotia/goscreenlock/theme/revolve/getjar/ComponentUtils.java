/*
 * Disables one component, named by package and class, through the package manager; DONT_KILL_APP
 * keeps the owning app's process running while the setting changes.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtils {

	public static void disableComponent(Context context, String pkg, String cls) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, cls),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
