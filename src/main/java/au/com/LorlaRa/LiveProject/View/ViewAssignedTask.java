/*
 * Shows the current project's tasks in a pull-to-refresh list, as either all tasks or only
 * assigned ones. A load runs GetTasksTask in the background: it fetches tasks through
 * LPWebService, reloads TaskManager from the local database and schedules task notifications. Back
 * on the UI thread, updateListView takes the list from TaskManager, sorts it by the saved sort
 * preference and gives it to the adapter. A pulled refresh reloads without a progress dialog. A
 * tapped row is passed to the onOpenTask listener, which has to be set before the first tap.
 */
package au.com.LorlaRa.LiveProject.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import au.com.LorlaRa.LiveProject.Activity.ProjectDetailActivity;
import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.Adapter.TaskListAdapter;
import au.com.LorlaRa.LiveProject.Manager.ProjectManager;
import au.com.LorlaRa.LiveProject.Manager.TaskManager;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.PullToRefreshListView;
import au.com.LorlaRa.LiveProject.Util.TaskNotifyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class ViewAssignedTask extends LinearLayout implements PullToRefreshListView.OnRefreshListener{

	Activity mActivity ;
	Project mProject;
	public int sortAssignTaskMode ;
	PullToRefreshListView listview;
	TaskListAdapter taskAdapter;
	ArrayList<Task> taskArray;
	FrameLayout _topBarLayout;
	/**
	 * Receives the task ID and name of a tapped row; onItemClick calls it without checking for
	 * null.
	 */
	private ViewActivity.onOpenTaskDetail onOpenTask;


	
	public ViewAssignedTask(Activity activity) {
		super(activity);
		mActivity = activity;
		// Read once at construction; the background fetch reads the current project again when it
		// runs.
		mProject = ProjectManager.getInstance().getCurrentProject();
		setupView();
	}
	
	protected void setupView()
	{
		inflate(mActivity, R.layout.view_assigned_tasks, this);
		listview = (PullToRefreshListView)findViewById(R.id.listViewAssignedTask);
		//set up refresh
		listview.setOnRefreshListener(this);
		
		listview.setOnItemClickListener(onClickTask);
		taskAdapter = new TaskListAdapter(mActivity);
		listview.setAdapter(taskAdapter);
	}
	
	public void loadData(boolean show_progress_dialog)
	{
		// Passing true shows a cancelable loading dialog while the fetch runs.
		loadTasks(show_progress_dialog);
	}
	
	protected void loadTasks(boolean show_progress_dialog)
	{
				
		// retrieve task for this sub project
		GetTasksTask task = new GetTasksTask(show_progress_dialog);
		task.execute();		
	}
	
	@Override
	public void onRefresh() {
		// A pull already shows the list's own refresh indicator, so no dialog is shown.
		loadTasks(false);
	}
	
	


	
	/**
	 * Reloads from the database only, with no network call, then redraws the list.
	 */
	public void updateLocalDB()
	{
		//retrieve task from DB 	
		TaskManager.getInstance().getTaskFromDB(mActivity);
		updateListView();
	}
	
	protected void updateListView()
	{
		
		//check the instance of this class , if it is view all task then put all task to arrray ortherwise put assign task to array
		if (this.getClass().getName().equals(ViewAllTask.class.getName())) 
			taskArray = TaskManager.getInstance().getAllTask();
		else
			taskArray = TaskManager.getInstance().getAssignTask();
		
		//sort task 
		sortTask(LPPreferences.getViewTaskAssignSortType(mActivity));
				
		taskAdapter.setArrayTasks(taskArray);
		
		// Stops the pull spinner and stamps the header with the current time as yyyy-MM-dd
		// HH:mm:ss.
		listview.onRefreshComplete();
		listview.setLastUpdated(getResources().getString(R.string.last_updated) + " " + DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * Redraws the sibling tab's list from data already in TaskManager. The host activity has to be
	 * a ProjectDetailActivity for the cast to work. Each sibling view is null-checked, because it
	 * may not have been created yet.
	 */
	protected void updateOtherListView()
	{
		if (this.getClass().getName().equals(ViewAllTask.class.getName())) 
		{
			ViewAssignedTask assignTaskView = ((ProjectDetailActivity)mActivity).viewAssignedTask;
			if(assignTaskView != null)
			{	
				assignTaskView.updateListView();
			}
		}
		else
		{
			ViewAllTask allTaskView = ((ProjectDetailActivity)mActivity).viewAllTask;
			if (allTaskView!= null) {
				allTaskView.updateListView();
			}
		}
	}
		
	class GetTasksTask extends AsyncTask<Void, Void, Integer> 
	{
		boolean isShowLoading;
		public ProgressDialog dialog;
		
		public GetTasksTask(boolean isShowLoading)
		{
			super();
			this.isShowLoading = isShowLoading;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//show loading dialog
			if (isShowLoading)
			{
				dialog=ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_loading), true, true,new DialogInterface.OnCancelListener(){
		            public void onCancel(DialogInterface pDialog)
		            {
		                // Cancelling the dialog cancels the task, and AsyncTask then skips
		                // onPostExecute, so the list is not updated.
		                cancel(true);
		            }
		        });
				// Only the back button cancels the load; a touch outside the dialog does not.
				dialog.setCanceledOnTouchOutside(false);
			}
			
		}
		
		//Process in thread
		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer res = LPWebService.getAllTasks(mActivity, ProjectManager.getInstance().getCurrentProject());
			
			//retrieve task from DB
			TaskManager.getInstance().getTaskFromDB(mActivity);
			sortTask(LPPreferences.getViewTaskAssignSortType(mActivity));
			
			//set notify
			TaskNotifyManager.scheduleNotifyForTasks(mActivity);
			
			return res;
		}
		
		// Complete process task
		@Override
		protected void onPostExecute(Integer result) 
		{
			// skipped once the activity is finishing; one behind another screen shows the result on return
			if (!mActivity.isFinishing()) 
			{
				// dismiss loading dialog when process finished
				if (isShowLoading) {
					dialog.dismiss();
				}

				// check result status and show an error alert on failure
				switch (result) 
				{

				case 10:
				case 10001:
					updateListView();
					break;
				default:
					AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.Error),	mActivity.getString(R.string.Error_orther));
				}
				super.onPostExecute(result);
				
				// Runs on every path, including errors, so the pull spinner never stays visible.
				listview.onRefreshComplete();
			}
		}
	};

	AdapterView.OnItemClickListener onClickTask = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			//check range of list view
			if (position<=taskArray.size()) {
				Task objTask  =	taskArray.get(position-1);
				onOpenTask.openTask(objTask.getTaskID(),objTask.getTaskName());
			}
			
		}	
	};
	
	/**
	 * Opens TaskDetailActivity directly, passing only the task ID under key_task_id.
	 */
	public void openTaskDetail(Task task)
	{
		// navigate to task detail view
		Intent intent = new Intent(mActivity, TaskDetailActivity.class);
		intent.putExtra("key_task_id", task.getTaskID());
		mActivity.startActivity(intent);
	}
	
	public ViewActivity.onOpenTaskDetail getOnOpenTask() {
		return onOpenTask;
	}

	public void setOnOpenTask(ViewActivity.onOpenTaskDetail onOpenTask) {
		this.onOpenTask = onOpenTask;
	}

	/**
	 * Stores the mode on every task so that Task.TaskComparator can read it. Reversing after the
	 * sort gives the reverse of the comparator's order. A null list is left alone.
	 */
	public void sortTask(int comparableMode)
	{
		if (taskArray!= null) {
			
			for (Task objTask : taskArray) {
				objTask.comparableMode = comparableMode;
			}
			
			Collections.sort(taskArray,Task.TaskComparator);
			Collections.reverse(taskArray);
		}
		
	}	
}
