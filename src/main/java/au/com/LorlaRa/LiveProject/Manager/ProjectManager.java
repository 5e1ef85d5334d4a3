/*
 * Keeps the current project in one lazily created instance. The project is cached in memory, its
 * ID is saved through LPPreferences, and it is reloaded through ProjectAdapter whenever the cache
 * is empty. Also builds a per-project unread-date string.
 */
package au.com.LorlaRa.LiveProject.Manager;

import android.content.Context;

import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;

import java.util.ArrayList;

public class ProjectManager {

	private static ProjectManager instance = null;
	private Project currentProject;

	public ProjectManager()
	{
		
	}
	public static ProjectManager getInstance(){
		if (instance == null){
			instance = new ProjectManager();
		}
		return instance;
	}

	/**
	 * Loads the project from the saved ID only while the cache is null; later calls return the
	 * cached object.
	 */
	public Project getCurrentProject() {
		if (currentProject == null)
		{
			long projectID = LPPreferences.getCurProject(MyApplication.getAppContext());
			currentProject = ProjectAdapter.getInstance(MyApplication.getAppContext()).getProjectById(projectID);
		}
		return currentProject;
	}

	public void setCurrentProject(Project currentProject) {
		this.currentProject = currentProject;
		LPPreferences.saveCurProject(MyApplication.getAppContext(), currentProject.getProjectID());
	}

	public String getUnreadDateProjectString(Context context)
	{
		String rs = "";
		// [{"(projectid)":"(getUnreadDate)","(projectid)":"(getUnreadDate)", ...}]
		ArrayList<Project> allProject = ProjectAdapter.getInstance(context).getAllProject();
		if (allProject.size() != 0)
		{
			rs += "[{";
			for (Project project : allProject)
			{
				rs += "\"" + project.getProjectID() + "\":" + "\"" + project.getGetUnreadDate() + "\",";
			}
			// Drops the comma after the last entry. For projects 5 with "x" and 7 with "", the
			// result is [{"5":"x","7":""}]; with no projects it is "".
			rs = rs.substring(0, rs.length() - 1);
			rs += "}]";
		}
		return rs;
	}
}
