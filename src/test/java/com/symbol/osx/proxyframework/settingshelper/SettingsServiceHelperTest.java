package com.symbol.osx.proxyframework.settingshelper;

import static com.symbol.osx.proxyframework.settingshelper.ISettingsServiceHelper.Stub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import com.symbol.osx.multiuser.MultiUserManager;
import com.symbol.osx.mxaddonservice.MxAddonServiceManager;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceHelperTest {
	private static final String DESCRIPTOR = "com.symbol.osx.proxyframework.settingshelper.ISettingsServiceHelper";
	private static final ComponentName ADMIN = new ComponentName("com.example.app", "com.example.app.Admin");

	private Application app;
	private IBinder binder;

	@Before
	public void bindService() {
		app = RuntimeEnvironment.getApplication();
		// a new process on a device: the service's managers are got anew
		ReflectionHelpers.setStaticField(SettingsServiceHelper.class, "sPm", null);
		ReflectionHelpers.setStaticField(SettingsServiceHelper.class, "sDpm", null);
		// The default manager has multi-user off, data separation off and no active user.
		bind(new MultiUserManager(app, false, false, null));
	}

	private void bind(MultiUserManager multiUserManager) {
		// The managers go on the application's base context, whose shadow answers getSystemService
		// with them for these names.
		ShadowContextImpl platform = Shadow.extract(app.getBaseContext());
		platform.setSystemService("multiuser", multiUserManager);
		platform.setSystemService("mxaddonservice", new MxAddonServiceManager());
		Intent intent = new Intent(app, SettingsServiceHelper.class);
		// onBind is called directly instead of through bindService, so binder is the service's own
		// object and transact runs on this thread.
		binder = Robolectric.buildService(SettingsServiceHelper.class, intent).create().get().onBind(intent);
	}

	private Parcel call(int code, Consumer<Parcel> arguments) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// AIDL onTransact checks this token first and throws when it is absent or different.
		data.writeInterfaceToken(DESCRIPTOR);
		arguments.accept(data);
		// transact gives false for a code the stub does not know, so a wrong transaction constant
		// fails here instead of reading an empty reply.
		assertTrue(binder.transact(code, data, reply, 0));
		// The reply's read position must be rewound, and readException rethrows any exception the
		// service wrote, so a failing call fails the test.
		reply.setDataPosition(0);
		reply.readException();
		return reply;
	}

	private boolean ask(int code, Consumer<Parcel> arguments) throws RemoteException {
		// AIDL sends a boolean as an int, where 0 means false and any other value means true.
		return call(code, arguments).readInt() != 0;
	}

	private boolean ask(int code) throws RemoteException {
		return ask(code, data -> {});
	}

	private static Consumer<Parcel> flag(boolean value) {
		return data -> data.writeInt(value ? 1 : 0);
	}

	private static Consumer<Parcel> admin() {
		return data -> {
			// AIDL puts a 1 before a non-null Parcelable argument, and a 0 there would mean null,
			// so the component would not be read.
			data.writeInt(1);
			ADMIN.writeToParcel(data, 0);
		};
	}

	@Test
	public void hostDeclaresCreatesAndBindsTheService() throws Exception {
		ServiceInfo declared = app.getPackageManager().getServiceInfo(new ComponentName(app, SettingsServiceHelper.class), 0);
		assertTrue(declared.exported);
		Parcel reply = Parcel.obtain();
		// Binder answers INTERFACE_TRANSACTION with its descriptor string, which proves that the
		// bound object serves this interface.
		assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
		reply.setDataPosition(0);
		assertEquals(DESCRIPTOR, reply.readString());
	}

	@Test
	public void backlightBrightnessIsAPercentOfTheMaximum() throws Exception {
		call(TRANSACTION_setBacklightBrightness, data -> data.writeInt(50));
		// 127 is what integer division gives for 50 percent of 255: 50 * 255 = 12750, and 12750 /
		// 100 = 127.
		assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void setActiveAdminActivatesIt() throws Exception {
		call(TRANSACTION_setActiveAdmin, admin());
		assertTrue(app.getSystemService(DevicePolicyManager.class).isAdminActive(ADMIN));
	}

	@Test
	public void removeActiveAdminDeactivatesIt() throws Exception {
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		// The admin is made active first, so the assertion shows that it was removed and not that
		// it was never there.
		shadowOf(dpm).setActiveAdmin(ADMIN);
		call(TRANSACTION_removeActiveAdmin, admin());
		assertFalse(dpm.isAdminActive(ADMIN));
	}

	@Test
	public void forceAppStopStopsThePackage() throws Exception {
		call(TRANSACTION_forceAppStop, data -> data.writeString("com.example.app"));
		assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isPackageForceStopped("com.example.app"));
	}

	@Test
	public void clearAppDataAnswersWhetherItWorked() throws Exception {
		// Only the installed test app's data is cleared, so the recorded list holds just its name,
		// and a package that is not installed answers false.
		assertTrue(ask(TRANSACTION_clearAppData, data -> data.writeString(app.getPackageName())));
		ShadowApplicationPackageManager packages = Shadow.extract(app.getPackageManager());
		assertEquals(List.of(app.getPackageName()), packages.getClearedApplicationUserDataPackages());
		assertFalse(ask(TRANSACTION_clearAppData, data -> data.writeString("com.example.missing")));
	}

	@Test
	public void backgroundDataRestrictionReadsBack() throws Exception {
		call(TRANSACTION_setBackgroundDataSetting, flag(true));
		// The getter follows both values in turn, so it reports the flag as set and not inverted.
		assertTrue(ask(TRANSACTION_getBackgroundDataStatus));
		call(TRANSACTION_setBackgroundDataSetting, flag(false));
		assertFalse(ask(TRANSACTION_getBackgroundDataStatus));
	}

	@Test
	public void backgroundDataUIStateReadsBackFromAFreshDevice() throws Exception {
		assertTrue(ask(TRANSACTION_setBackgroundDataUI, flag(true)));
		assertTrue(ask(TRANSACTION_getBackgroundDataUIStatus));
		assertTrue(ask(TRANSACTION_setBackgroundDataUI, flag(false)));
		assertFalse(ask(TRANSACTION_getBackgroundDataUIStatus));
	}

	@Test
	public void dataRoamingUIStateReadsBack() throws Exception {
		assertTrue(ask(TRANSACTION_setDataRoamingUI, flag(true)));
		assertTrue(ask(TRANSACTION_getDataRoamingUIStatus));
	}

	@Test
	public void dataRoamingIsOffUntilSetAndReadsBack() throws Exception {
		// On a fresh device roaming reads false before any set call.
		assertFalse(ask(TRANSACTION_getDataRoamingStatus));
		assertTrue(ask(TRANSACTION_setDataRoaming, flag(true)));
		assertTrue(ask(TRANSACTION_getDataRoamingStatus));
		assertTrue(ask(TRANSACTION_setDataRoaming, flag(false)));
		assertFalse(ask(TRANSACTION_getDataRoamingStatus));
	}

	private static RecentTaskInfo task(int id, int userId, String packageName) {
		RecentTaskInfo task = new RecentTaskInfo();
		task.taskId = task.persistentId = id;
		task.userId = userId;
		// The base intent's component package is what the package argument is matched against.
		task.baseIntent = new Intent().setComponent(new ComponentName(packageName, packageName + ".Main"));
		return task;
	}

	/** A guest user, active with data separation on, and recent tasks of both users. */
	private void guestActiveWithRecentTasks() {
		shadowOf(app.getSystemService(UserManager.class)).addUser(10, "guest", 0);
		// Rebinding replaces binder, so later calls reach a service whose active user is "guest",
		// with data separation on.
		bind(new MultiUserManager(app, true, true, "guest"));
		shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(List.of(
				task(1, 0, "com.example.app"), task(2, 10, "com.example.app"), task(3, 10, "com.example.other")));
	}

	private List<Integer> recentTaskIds() {
		return app.getSystemService(ActivityManager.class).getRecentTasks(Integer.MAX_VALUE, 0).stream()
				.map(task -> task.taskId).collect(Collectors.toList());
	}

	@Test
	public void clearRecentAppRemovesTheActiveUsersTaskOfThePackage() throws Exception {
		guestActiveWithRecentTasks();
		assertTrue(ask(TRANSACTION_clearRecentApp, data -> data.writeString("COM.Example.App")));
		// "COM.Example.App" removes task 2, which is user 10's com.example.app, and keeps task 1
		// (user 0) and task 3 (another package), so matching ignores case and stays within the
		// active user's tasks.
		assertEquals(List.of(1, 3), recentTaskIds());
		// A package with no recent task of the active user answers false.
		assertFalse(ask(TRANSACTION_clearRecentApp, data -> data.writeString("com.example.none")));
	}

	@Test
	public void clearRecentAppsRemovesAllOfTheActiveUsersTasks() throws Exception {
		guestActiveWithRecentTasks();
		call(TRANSACTION_clearRecentApps, data -> {});
		// Tasks 2 and 3 belong to user 10, so only task 1 of user 0 is left.
		assertEquals(List.of(1), recentTaskIds());
	}
}
