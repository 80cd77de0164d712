// Stand-in for the device's policy service, which Robolectric leaves empty: activating an admin
// makes it active, so that isAdminActive, getActiveAdmins and removeActiveAdmin agree.
package device;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

@Implements(DevicePolicyManager.class)
public class StandInDevicePolicyManager extends ShadowDevicePolicyManager {
	@Implementation
	protected void setActiveAdmin(ComponentName policyReceiver, boolean refreshing) {
		setActiveAdmin(policyReceiver);
	}
}
