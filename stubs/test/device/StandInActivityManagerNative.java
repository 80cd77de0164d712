// Stand-in for the device's activity manager service behind ActivityManagerNative.getDefault(), which
// Robolectric leaves empty. It clears an installed package's data through the package manager, and
// tells the observer the outcome before it answers, as the device does.
package device;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class StandInActivityManagerNative {
	@Implementation
	protected static IActivityManager getDefault() {
		return ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new StandInActivityManagerNative());
	}

	public boolean clearApplicationUserData(String packageName, boolean keepState,
			IPackageDataObserver observer, int userId) throws RemoteException {
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		boolean succeeded = true;
		try {
			packageManager.getPackageInfo(packageName, 0);
			packageManager.clearApplicationUserData(packageName, null);
		} catch (PackageManager.NameNotFoundException e) {
			succeeded = false;
		}
		observer.onRemoveCompleted(packageName, succeeded);
		return succeeded;
	}
}
