// Stand-in for the device platform's multi-user service ("multiuser"), which no registry serves.
// It holds the device's multi-user state as it is given when made; the platform registers it on a device.
package com.symbol.osx.multiuser;

import android.app.ActivityManager;
import android.content.Context;

public class MultiUserManager {
	private final Context mContext;
	private final boolean mMultiUserEnabled;
	private final boolean mDataSeparationEnabled;
	private final String mActiveUser;

	public MultiUserManager(Context context, boolean multiUserEnabled, boolean dataSeparationEnabled, String activeUser) {
		mContext = context;
		mMultiUserEnabled = multiUserEnabled;
		mDataSeparationEnabled = dataSeparationEnabled;
		mActiveUser = activeUser;
	}

	public void forceStopPkg(String packageName) {
		((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).forceStopPackage(packageName);
	}

	public boolean isMultiUserEnabled() {
		return mMultiUserEnabled;
	}

	public boolean isDataSeparationEnabled() {
		return mDataSeparationEnabled;
	}

	public String getActiveUser() {
		return mActiveUser;
	}
}
