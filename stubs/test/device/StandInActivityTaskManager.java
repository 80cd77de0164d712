// Stand-in for the device's task manager service, which Robolectric leaves empty: it gives and removes
// the recent tasks that ShadowActivityManager#setRecentTasks holds, each user's apart.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityTaskManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityTaskManager;

/**
 * Tasks come from the ActivityManager's recent list, kept for the matching userId up to maxNum in
 * list order; removeTask writes that list back without matching taskIds.
 */
@Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
public class StandInActivityTaskManager extends ShadowActivityTaskManager {
	private static ActivityManager activityManager() {
		return RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
	}

	@Implementation
	protected List<RecentTaskInfo> getRecentTasks(int maxNum, int flags, int userId) {
		List<RecentTaskInfo> tasks = new ArrayList<>();
		for (RecentTaskInfo task : activityManager().getRecentTasks(Integer.MAX_VALUE, flags)) {
			if (task.userId == userId && tasks.size() < maxNum) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	@Implementation
	protected boolean removeTask(int taskId) {
		List<RecentTaskInfo> tasks = new ArrayList<>(activityManager().getRecentTasks(Integer.MAX_VALUE, 0));
		boolean removed = tasks.removeIf(task -> task.taskId == taskId);
		shadowOf(activityManager()).setRecentTasks(tasks);
		return removed;
	}
}
