/*
 * Shows the project held by ProjectManager as three overlapping views in one FrameLayout:
 * activities, assigned tasks and all tasks. A tab bar picks which one is visible. chooseTab hides
 * all three, then shows and loads one, and records which task view is current so that the sort
 * popup can reload it. The chosen sort order is stored in LPPreferences and read again each time
 * the popup opens. The options menu marks every activity of the project as read in the database,
 * and each resume after the first refreshes the activity and assigned-task views.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.ProjectManager;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.Ulti;
import au.com.LorlaRa.LiveProject.View.ViewActivity;
import au.com.LorlaRa.LiveProject.View.ViewAllTask;
import au.com.LorlaRa.LiveProject.View.ViewAssignedTask;
import au.com.LorlaRa.LiveProject.View.ViewTabbar;

import java.util.Calendar;

@SuppressLint({ "NewApi" })
public class ProjectDetailActivity extends GeneralActivity implements View.OnClickListener, ViewTabbar.OnChooseTab, ViewActivity.onOpenTaskDetail, PopupMenu.OnMenuItemClickListener{

	Button btnCheckRead,_btnSortingAssignTask;
	ViewTabbar viewTabbar;
	ViewActivity viewActivity;
	public ViewAssignedTask viewAssignedTask;
	// The task view that a sort choice reloads. It stays null until a task tab is chosen, and the
	// sort button stays hidden on the activities tab, which is the one shown first.
	ViewAssignedTask _currentTaskView;
	public ViewAllTask viewAllTask;
	RelativeLayout viewTopBar;
	FrameLayout mainLayout;
	// Skips the refresh on the resume that follows onCreate, because setupView has already loaded
	// the first tab.
	boolean isFirstTime = true;
	PopupMenu popup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		setupView();
	}

	@Override
	protected void onResume() {
		if (isFirstTime)
			isFirstTime = false;
		else
			updateLocalDB();

		super.onResume();
	}
	
	// The listener is registered before the first tab is chosen; the first tab is applied by
	// calling chooseTab directly, not through the tab bar.
	protected void setupTabbar(int tabbarVisibility, int chooseTabInit) {
		viewTabbar = (ViewTabbar) this.findViewById(R.id.tabbar);
		viewTabbar.setOnChooseTab(this);
		viewTabbar.setVisibility(tabbarVisibility);
		chooseTab(chooseTabInit);
	}

	@Override
	protected void setupView() {
		super.setupView();
		viewActivity = new ViewActivity(this);
		viewActivity.setOnOpenTask(this);
		
		viewAssignedTask = new ViewAssignedTask(this);
		viewAssignedTask.setOnOpenTask(this);
		
		viewAllTask = new ViewAllTask(this);
		viewAllTask.setOnOpenTask(this);

		mainLayout = (FrameLayout) this.findViewById(R.id.frameMain);
		// All three views share the frame and overlap, so chooseTab must hide the two that are not
		// selected.
		mainLayout.addView(viewActivity);
		mainLayout.addView(viewAssignedTask);
		mainLayout.addView(viewAllTask);
		
		viewTopBar = (RelativeLayout)findViewById(R.id.layout_view_top_bar);
		initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
		
		// Needs a current project in ProjectManager, because getProjectName is called on it
		// without a null check.
		setTitle(ProjectManager.getInstance().getCurrentProject().getProjectName());
		
		_btnSortingAssignTask = (Button)findViewById(R.id.btn_sortAssigningTask);
		_btnSortingAssignTask.setVisibility(View.VISIBLE);
		_btnSortingAssignTask.setOnClickListener(this);
		
		// This must run after the three views and the sort button exist, because chooseTab uses
		// all of them.
		setupTabbar(View.VISIBLE, R.id.linear_activities);
		
		if (MyApplication.AppId != MyApplication.LIVE_PROJECT) {
			setupSubProject();
		}
	
	}
	void setupSubProject(){
		_btnSortingAssignTask.setBackgroundResource(R.drawable.hbicon_sort);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next) {
			openOptionsMenu();
		} else if (id == R.id.btn_sortAssigningTask) {
			// Each press builds a new popup. Its check mark comes from the saved sort type: item 0
			// for update date and item 1 for due date, so the order of items in the menu resource
			// must match. Any other saved value leaves both items unchecked.
			popup = new PopupMenu(mActivity, _btnSortingAssignTask);
	        popup.inflate(R.menu.sorting_checkable_menu);
	        popup.setOnMenuItemClickListener(this);
	        int currentTaskSortType = LPPreferences.getViewTaskAssignSortType(this);
	        Log.d("menu", "sort"+currentTaskSortType);
	        switch (currentTaskSortType) {
			case Task.COMPARE_BY_UPDATE_DATE:
				popup.getMenu().getItem(0).setChecked(true);
				break;
			case Task.COMPARE_BY_DUE_DATE:
				popup.getMenu().getItem(1).setChecked(true);
				break;
			}
	        popup.show();
		}
		// The base handler runs for every click, including the two handled above.
		super.onClick(v);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is added, and onOptionsItemSelected does not check which item was picked.
		menu.add(getString(R.string.text_mark_as_read));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Marks everything as read by setting the read count to the total (for example, 12 of 12)
		// and stamping the current time, then saves the project through ProjectAdapter.
		Project p = ProjectManager.getInstance().getCurrentProject();
		p.setReadActivities(p.getTotalActivities());
		p.setDateSetAllReadActivities(Calendar.getInstance());
		ProjectAdapter.getInstance(mActivity).updateProject(p);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void chooseTab(int id) {
		Ulti.log("****************************************************************************************");
		// Every tab choice starts from all views hidden. btn_next is made INVISIBLE rather than
		// GONE, so it keeps its place in the layout.
		viewActivity.setVisibility(View.GONE);
		viewAssignedTask.setVisibility(View.GONE);
		viewAllTask.setVisibility(View.GONE);
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		if (id == R.id.linear_activities) {
			viewActivity.setVisibility(View.VISIBLE);
			_btnSortingAssignTask.setVisibility(View.GONE);
			viewActivity.loadActivities(ViewActivity.GetActivitiesTask.GET_OLD_ACTIVITY,
					true, false);
		} else if (id == R.id.linear_assigned_tasks) {
			viewAssignedTask.setVisibility(View.VISIBLE);
			viewAssignedTask.loadData(true);
			_btnSortingAssignTask.setVisibility(View.VISIBLE);
			_currentTaskView = viewAssignedTask;
		} else if (id == R.id.linear_all_tasks) {
			viewAllTask.setVisibility(View.VISIBLE);
			viewAllTask.loadData(false);
			_btnSortingAssignTask.setVisibility(View.VISIBLE);
			_currentTaskView = viewAllTask;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Only the activity and assigned-task views are refreshed here; the all-tasks view is not.
	public void updateLocalDB() {
		viewActivity.onRefresh();
		viewAssignedTask.onRefresh();
	}

	@Override
	public void openTask(long taskId, String taskName) {
		Intent i = new Intent(mActivity, TaskDetailActivity.class);
		// Only the task id is passed on, under "key_task_id".
		i.putExtra("key_task_id", taskId);
		mActivity.startActivity(i);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// If the chosen sort matches the saved one, this returns true without reloading. For
		// example, with due date saved, picking update date saves COMPARE_BY_UPDATE_DATE, reloads
		// the current task view and returns false.
		item.setChecked(true);
		int currentTaskSortType = LPPreferences.getViewTaskAssignSortType(this);
		
		int itemId = item.getItemId();
		if (itemId == R.id.menu_updateDate) {
			if(currentTaskSortType==Task.COMPARE_BY_UPDATE_DATE)
				return true;
			LPPreferences.saveViewTaskAssignSortType(this, Task.COMPARE_BY_UPDATE_DATE);
			_currentTaskView.loadData(true);
			Log.d("menu", ""+item.getItemId());
		} else if (itemId == R.id.menu_dueDate) {
			if(currentTaskSortType==Task.COMPARE_BY_DUE_DATE)
				return true;
			LPPreferences.saveViewTaskAssignSortType(this, Task.COMPARE_BY_DUE_DATE);
			_currentTaskView.loadData(true);
		}
        return false;
	}


}
