/*
 * Runs as an Android Service that implements the settings interface through one inner stub
 * returned to every binding client. onCreate caches the system managers that the stub methods use.
 * Brightness and roaming go through Settings, device admins through DevicePolicyManager,
 * background data through NetworkPolicyManager, UI flags through system properties, and recent
 * tasks through ActivityTaskManager. The power and device policy managers are static, so every
 * instance in the process shares them. Most of the later stub methods are synchronized on the
 * stub, so those calls run one at a time.
 */
package com.symbol.osx.proxyframework.settingshelper;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityTaskManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.UserInfo;
import android.net.NetworkPolicyManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.symbol.osx.multiuser.MultiUserManager;
import com.symbol.osx.mxaddonservice.MxAddonServiceManager;

import java.util.List;

public class SettingsServiceHelper extends Service {
	
	/**
	 * Gates DEBUG_LOG and the diagnostic messages in the UI-flag setters.
	 */
	private static boolean DEBUG         = true;
	/**
	 * Static and filled lazily by the bind helpers, so the first instance to bind sets it for all
	 * instances in the process.
	 */
	private static PowerManager sPm = null;
	private static DevicePolicyManager sDpm = null;
	private MultiUserManager mMultiUserManager = null;
	private UserManager mUserManager = null;
	private ActivityTaskManager mActivityTaskManager;
	
	/**
	 * Property keys for the two UI flags; every read uses default false, so an unset property
	 * counts as false.
	 */
	private String restrict_background_data_ui	= "persist.sys.osx.bgdata_ui";
	private String data_roaming_ui_state 		= "persist.sys.osx.data_roaming_ui";
	private MxAddonServiceManager mMxAddonManager = null;
	
	public void onCreate() {
		super.onCreate();
		bindPowerManager();
		bindDevicePolicyManager();
		// Android calls onCreate before onBind, so these fields are set before any client reaches
		// the stub.
		if(mMultiUserManager == null)
			mMultiUserManager = (MultiUserManager)this.getSystemService("multiuser");
	        
		if (mUserManager == null)
		    mUserManager = (UserManager)this.getSystemService(Context.USER_SERVICE);
		
		if (mMxAddonManager == null)
			mMxAddonManager = (MxAddonServiceManager) this.getSystemService("mxaddonservice");
		
		mActivityTaskManager = (ActivityTaskManager)getSystemService(ACTIVITY_TASK_SERVICE);
	}  
	
	/**
	 * Called again from each stub method that uses sPm, so a null from an earlier lookup is
	 * retried on the next call.
	 */
	private void bindPowerManager() { 
		if (null == sPm) {
		    sPm = (PowerManager) getSystemService(Context.POWER_SERVICE);  		
		}
	}
	
	private void bindDevicePolicyManager() {
		if (null == sDpm) {
		    sDpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);  		
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client receives the same stub instance, so all synchronized methods share one
		// lock.
		return mBinder;
	}
	
	private final ISettingsServiceHelperStub mBinder = new ISettingsServiceHelperStub();

	private class ISettingsServiceHelperStub extends ISettingsServiceHelper.Stub {
		
		@Override
		public void setBacklightBrightness(int percent) {
			// Scales a percentage to the device range: with percent 50 and a maximum of 255,
			// 50*255/100 gives 127 by integer division. The multiplication comes first so small
			// percentages are not truncated to 0. The value is not clamped, so values outside 0 to
			// 100 are written scaled as given.
			bindPowerManager();

	    	try {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
						percent * sPm.getMaximumScreenBrightnessSetting() / 100);
			} catch (SecurityException ex) {
				Log.e("SettingsServiceHelper", "ERROR: Unable to contact Power manager : " + ex.toString());
			}
		}
		
    	@Override
		public void setActiveAdmin(ComponentName adminReceiver) {
			bindDevicePolicyManager();

			try {
				sDpm.setActiveAdmin(adminReceiver, true);
			} catch (RuntimeException e) {
				Log.e("SettingsServiceHelper", "ERROR: Exception trying to activate admin " + adminReceiver, e);
			}
		}
		
		@Override
		public void removeActiveAdmin(ComponentName adminReceiver) {
			bindDevicePolicyManager();

			try {
				sDpm.removeActiveAdmin(adminReceiver);
			} catch (RuntimeException e) {
				Log.w("SettingsServiceHelper", "ERROR: Exception trying to remove active admin " + adminReceiver, e);
			}
		}
		
		@Override
		public void forceAppStop(String name) {
			// Does nothing when the multiuser manager was unavailable in onCreate.
			if(null != mMultiUserManager) {
				mMultiUserManager.forceStopPkg(name);
			}
		}
		
		@Override
		public boolean clearAppData(String name) {
			// Returns false if the user service is missing, if the user list is null or empty, or
			// if any user's clear fails. With two users reporting true then false, allCleared ends
			// false.
			boolean result = false;

			try {	
			    if (mUserManager != null) {
			        mUserManager.getUserCount();
			    } else {
			        Log.w("SettingsServiceHelper", "User Service is not running");
			        return result;  // defaults to false
			    }
				List<UserInfo> users = mUserManager.getUsers();
				if (null != users) {
					boolean allCleared = true;
					for ( final UserInfo userinfo : users ) {
						{
							RemoveDataObserver obs = new RemoveDataObserver();
							
							// This immediate return value is overwritten at the end of the
							// iteration by the observer's reported outcome.
							result = ActivityManagerNative.getDefault().clearApplicationUserData(
									name, false, obs, userinfo.id);
							
							// wait for the observer callback before moving to the next user
							synchronized (obs) {
								// finished is tested under the observer's lock, so a callback that
								// arrives before wait is not missed. The loop also absorbs
								// spurious wakeups, and interrupts are ignored so waiting
								// continues.
								while (!obs.finished) {
									try {
										obs.wait();
									} catch (InterruptedException ie) {
									}
								}
							}
							
							// Once any user fails, allCleared stays false for all later users.
							allCleared &= obs.removeResult;
							result = allCleared;
						}
					}
				}
			} catch (RemoteException e) {
				// On a remote failure, result keeps its last value, which can be true if the
				// earlier users had already cleared successfully.
				Log.e("SettingsServiceHelper", "ERROR: Unable to communicate with activity manager for clearAppData() " + e.toString());
			}
			
			return result;
		}
		
		@Override
		public void setBackgroundDataSetting(boolean restriction) {
			
			// The manager is fetched on each call rather than cached in onCreate.
			NetworkPolicyManager npm = (NetworkPolicyManager)getSystemService(Context.NETWORK_POLICY_SERVICE);
			npm.setRestrictBackground(restriction);
		}
		
		@Override
		public boolean getBackgroundDataStatus() {
			NetworkPolicyManager npm = (NetworkPolicyManager)getSystemService(Context.NETWORK_POLICY_SERVICE);
			return npm.getRestrictBackground();
		}
		
		@Override
		public synchronized boolean setBackgroundDataUI(boolean restriction) {
			boolean result = true;
			// Returns true when the value is already set, or when a read-back after the write
			// matches the request. It returns false only when the property still differs after the
			// write through mMxAddonManager.
			if(restriction == SystemProperties.getBoolean(restrict_background_data_ui, false)){
				if(DEBUG) Log.e("SettingsServiceHelper", "No change in value");
			}else{
				if(DEBUG) Log.e("SettingsServiceHelper", "Setting to: " + Boolean.toString(restriction));
				mMxAddonManager.setSystemProperty(restrict_background_data_ui, Boolean.toString(restriction));
				if(restriction != SystemProperties.getBoolean(restrict_background_data_ui, false)){
					result = false;
				}
			}
			return result;
		}
		
		@Override
		public synchronized boolean getBackgroundDataUIStatus() {
			return SystemProperties.getBoolean(restrict_background_data_ui, false);
		}
		
		@Override
		public synchronized boolean setDataRoamingUI(boolean dataRoam) {
			boolean result = true;
			// Same compare, write and read-back scheme as setBackgroundDataUI, applied to the
			// roaming UI property.
			if(dataRoam == SystemProperties.getBoolean(data_roaming_ui_state, false)){
				if(DEBUG) Log.e("SettingsServiceHelper", "No change in value");
			}else{
				mMxAddonManager.setSystemProperty(data_roaming_ui_state, Boolean.toString(dataRoam));
				if(dataRoam != SystemProperties.getBoolean(data_roaming_ui_state, false)){
					result = false;
				}
			}
			return result;
		}
		
		@Override
		public synchronized boolean getDataRoamingUIStatus() {
			return SystemProperties.getBoolean(data_roaming_ui_state, false);
		}
		
		@Override
		public synchronized boolean setDataRoaming(boolean dataRoam) {			
			// Writes 1 or 0 to the Global key formed by appending 0 to DATA_ROAMING, the same key
			// getDataRoamingStatus reads. It returns true without checking the write.
			if(dataRoam == true){
				Settings.Global.putInt(getApplicationContext().getContentResolver(), Settings.Global.DATA_ROAMING + 0, 1);
			}else if(dataRoam == false){
				Settings.Global.putInt(getApplicationContext().getContentResolver(), Settings.Global.DATA_ROAMING + 0, 0);
			}
			return true;
		}
		
		@Override
		public synchronized boolean getDataRoamingStatus() {
			boolean result = true;
			int ret = 0;
			try{
				// getInt without a default throws when the setting is missing; that case and any
				// other exception yield false. Any stored value other than 1, such as 2, also
				// yields false.
				ret = Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.DATA_ROAMING +  0);

				if (ret != 1){	result = false; }
			}catch(Exception e){
				Log.e("SettingsServiceHelper", "ERROR: error in Settings.Global.getInt() ...");
				e.printStackTrace();
				result = false;
			}
			
			return result;
		}
		
		@Override
		public synchronized boolean clearRecentApp(String packageName) {
			
			// Uses user 0 unless data separation is enabled, in which case the active user's name
			// is mapped to an id.
			int userId = 0;
			if(mMultiUserManager != null && mMultiUserManager.isDataSeparationEnabled()){
				String activeUser = mMultiUserManager.getActiveUser();
				userId = getCurrentUserId(activeUser);
			}
			// Integer.MAX_VALUE asks for every recent task, with tasks that are unavailable
			// filtered out.
			final List<ActivityManager.RecentTaskInfo> recents = mActivityTaskManager.
	                getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE, userId);

			for (int i = 0; i < recents.size(); i++) {
	            
				String recentTaskPkg = recents.get(i).baseIntent.getComponent().getPackageName();			
				// Matching ignores case and stops at the first match, so only one task is removed.
				// The return value is removeTask's result, and false if no task matches.
				if(recentTaskPkg.compareToIgnoreCase(packageName) == 0){
					return mActivityTaskManager.removeTask(recents.get(i).persistentId);
				}
			}
			return false;
		}
		
		@Override
		public synchronized void clearRecentApps() {
			
			int userId = 0;
			if(mMultiUserManager != null && mMultiUserManager.isDataSeparationEnabled()){
				String activeUser = mMultiUserManager.getActiveUser();
				userId = getCurrentUserId(activeUser);
			}

			final List<ActivityManager.RecentTaskInfo> recents = mActivityTaskManager.
	                getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE, userId);
			for (int i = 0; i < recents.size(); i++) {
	            
				String recentTaskPkg = recents.get(i).baseIntent.getComponent().getPackageName();			
				// Every listed task is removed regardless of its package.
				mActivityTaskManager.removeTask(recents.get(i).persistentId);
			}
		}

		private int getCurrentUserId(String username) {
	        // Returns 0 when multiuser or data separation is off, or when no user has the given
	        // name; the first matching name wins.
	        int currentId = 0;
			if(mMultiUserManager.isMultiUserEnabled() && mMultiUserManager.isDataSeparationEnabled()) {		
	            List<UserInfo> users = mUserManager.getUsers();
	            for (UserInfo userinfo : users) {
	                if (username.equals(userinfo.name)) {
	                    currentId = userinfo.id;
	                    break;
	                }
	            }
			}
	        return currentId;
	    }

	    /**
	     * Reports the outcome of a data clear to the thread blocked in clearAppData. Both fields
	     * are written and read under this observer's monitor.
	     */
	    class RemoveDataObserver extends IPackageDataObserver.Stub {
			boolean finished = false,removeResult;

			@Override
			public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
				synchronized (this) {
					// notifyAll wakes the waiter only after both fields are set, because the lock
					// is held until the block exits.
					finished = true;
					DEBUG_LOG ("onRemoveCompleted callback " + packageName + " success = " +succeeded);
					removeResult = succeeded;
					notifyAll();
				}
			}
		}
	    
		/**
		 * Logs at verbose level only when DEBUG is true.
		 */
		private void DEBUG_LOG(String input) {
			if (DEBUG) {
				Log.v("SettingsServiceHelper", input);
			}
		}
	}
}
