// Stand-in for the device's network policy service, which Robolectric leaves empty:
// it keeps the restrict-background flag.
package device;

import android.net.NetworkPolicyManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NetworkPolicyManager.class, isInAndroidSdk = false)
public class StandInNetworkPolicyManager {
	private boolean restrictBackground;

	@Implementation
	protected void setRestrictBackground(boolean restrictBackground) {
		this.restrictBackground = restrictBackground;
	}

	@Implementation
	protected boolean getRestrictBackground() {
		return restrictBackground;
	}
}
