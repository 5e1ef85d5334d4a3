/*
 * Reads a project's activities from ActivityAdapter and orders them for display, newest first.
 */
package au.com.LorlaRa.LiveProject.Manager;

import android.content.Context;

import au.com.LorlaRa.LiveProject.Database.ActivityAdapter;
import au.com.LorlaRa.LiveProject.Object.ProjectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityManager {

	/**
	 * The stored activities of the project, newest first (same date: higher id first). Never
	 * null.
	 */
	public static ArrayList<ProjectActivity> getActivitiesOfProject(Context context, long projectID)
	{
		// Collections.sort reorders this list in place, so the adapter's result must be a
		// modifiable list.
		ArrayList<ProjectActivity> activities = ActivityAdapter.getInstance(context).getActivityOfProject(projectID);
		Collections.sort(activities, new Comparator<ProjectActivity>() {
			@Override
			public int compare(ProjectActivity a, ProjectActivity b) {
				// b is compared with a, which gives descending order: an activity created at 10:00
				// comes before one created at 09:00. Only equal dates fall through to the id
				// comparison.
				int result = b.getCreateDate().compareTo(a.getCreateDate());
				if (result == 0)
					result = Long.compare(b.getActivityID(), a.getActivityID());
				return result;
			}
		});
		return activities;
	}
}
