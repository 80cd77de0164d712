// Stand-in for the device platform's add-on service ("mxaddonservice"), which no registry serves.
// It writes system properties, persist.* ones included, as the privileged platform does.
package com.symbol.osx.mxaddonservice;

import android.os.SystemProperties;

public class MxAddonServiceManager {
	public void setSystemProperty(String key, String value) {
		SystemProperties.set(key, value);
	}
}
