/*
 * Holds the current project's task lists in one lazily created instance. getTaskFromDB loads the
 * current project's tasks, reorders them by status group and fills each task's assignee names. It
 * then picks the current user's tasks from that ordered list, so both getters return null until it
 * has run.
 */
package au.com.LorlaRa.LiveProject.Manager;

import android.app.Activity;

import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.User;

import java.util.ArrayList;
import java.util.Collections;

public class TaskManager {

	private static TaskManager instance = null;
	private Task currentTask;
	private ArrayList<Task> allTask;
	private ArrayList<Task> assignTask;


	public TaskManager(){

	}
	public static TaskManager getInstance(){
		if (instance == null){
			instance = new TaskManager();
		}
		return instance;
	}

	public ArrayList<Task> getAllTask() {
		return allTask;
	}
	public ArrayList<Task> getAssignTask() {
		return assignTask;
	}
	
	/**
	 * Needs a current project and a current user from their managers; each call replaces both
	 * lists.
	 */
	public void getTaskFromDB(Activity activity){
		Project currentProject = ProjectManager.getInstance().getCurrentProject();
		User currentUser = UserManager.getInstance().getCurrentUser();
		allTask = TaskAdapter.getInstance(activity).getAllTaskByProjectID(currentProject.getProjectID());
		sortGroupTask();
		for (int i = 0; i < allTask.size(); i ++)
		{
			allTask.get(i).initUsernamesString(activity);
		}
		
		assignTask = TaskAdapter.getInstance(activity).getAllTaskOfUser(currentUser.getUserId(), allTask);
	}

	/**
	 * Puts unresolved tasks first, then resolved, then every other status. Within a group,
	 * Task.compareTo sorts by its date (update date by default) oldest first, and reverse makes it
	 * newest first, so updates at 10 and 30 end as 30, 10.
	 */
	public void sortGroupTask(){
		ArrayList<Task> open = new ArrayList<>();
		ArrayList<Task> close = new ArrayList<>();
		ArrayList<Task> dup = new ArrayList<>();
		for(Task task : allTask){
			if(task.getStatus() == Task.TaskStatus.STATUS_UNRESOLVED){
				open.add(task);
			}else if(task.getStatus() == Task.TaskStatus.STATUS_RESOLVED){
				close.add(task);
			}else{
				dup.add(task);
			}
		}
		Collections.sort(open);
		Collections.reverse(open);
		Collections.sort(close);
		Collections.reverse(close);
		Collections.sort(dup);
		Collections.reverse(dup);
		allTask =  new ArrayList<>();
		allTask.addAll(open);
		allTask.addAll(close);
		allTask.addAll(dup);
	}

	public Task getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(Task currentTask) {
		this.currentTask = currentTask;
	}
	
	
}
