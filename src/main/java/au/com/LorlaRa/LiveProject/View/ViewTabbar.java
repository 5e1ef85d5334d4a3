/*
 * A three-tab bar for activities, all tasks and assigned tasks. A tap sets every tab back to gray
 * with its default icon, highlights the tapped tab, and reports the tapped view's id to the
 * OnChooseTab listener. For an app other than LIVE_PROJECT, an alternate icon set is used.
 */
package au.com.LorlaRa.LiveProject.View;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.R;

public class ViewTabbar extends LinearLayout implements View.OnClickListener{
	
	LinearLayout linearActivity;
	LinearLayout linearAllTask;
	LinearLayout linearAssignTask;
	TextView txtActivity;
	TextView txtAllTask;
	TextView txtAssignTask;
	Context mContext;
	/**
	 * Called on every tab tap without a null check, so it has to be set before the bar is used.
	 */
	private OnChooseTab onChooseTab;
	
	public OnChooseTab getOnChooseTab() {
		return onChooseTab;
	}

	public void setOnChooseTab(OnChooseTab onChooseTab) {
		this.onChooseTab = onChooseTab;
	}

	public ViewTabbar(Context context) {
		super(context);
		setupView(context);
	}
	public ViewTabbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}
	
	private void setupView(Context context)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_tabbar, this, true);
		
		mContext = context;
		linearActivity = (LinearLayout)findViewById(R.id.linear_activities);
		linearActivity.setOnClickListener(this);
		
		linearAllTask = (LinearLayout)findViewById(R.id.linear_all_tasks);
		linearAllTask.setOnClickListener(this);
		
		linearAssignTask = (LinearLayout)findViewById(R.id.linear_assigned_tasks);
		linearAssignTask.setOnClickListener(this);
		
		txtActivity = (TextView)findViewById(R.id.txt_activities);
		txtAssignTask = (TextView)findViewById(R.id.txt_assigned_tasks);
		txtAllTask = (TextView)findViewById(R.id.txt_all_tasks);
		
		// For an app other than LIVE_PROJECT, all three tabs start with the alternate icons and
		// only the activities tab starts in the app color.
		if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
			{
			txtActivity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hbactivities_task_tap, 0, 0);
			txtAssignTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hbactivities_task_tap, 0, 0);
			txtAllTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hball_task_tap, 0, 0);
			
			
			txtActivity.setTextColor(getResources().getColor(MyApplication.AppColor));

			}
		
	}
	

	@Override
	public void onClick(View view) {
		
		// The clicked view's id decides which tab is highlighted; only the three tab rows register
		// this listener.
		updateView(view.getId());
	}
	
	private void updateView(int id)
	{
		// Resetting all three tabs before highlighting one keeps exactly one tab highlighted. An
		// id that matches no tab leaves all three gray, and the listener is still called with it.
		Resources res = mContext.getResources();
		txtActivity.setTextColor(res.getColor(R.color.tabbar_gray));
		txtAssignTask.setTextColor(res.getColor(R.color.tabbar_gray));
		txtAllTask.setTextColor(res.getColor(R.color.tabbar_gray));
		
		txtActivity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_activity, 0, 0);
		txtAssignTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_assign_task, 0, 0);
		txtAllTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_all_task, 0, 0);
		
		if (id == R.id.linear_activities) {
			txtActivity.setTextColor(getResources().getColor(MyApplication.AppColor));
			txtActivity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_activity_tap, 0, 0);
		}
		else if (id == R.id.linear_assigned_tasks) {
			txtAssignTask.setTextColor(getResources().getColor(MyApplication.AppColor));
			txtAssignTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_assign_task_tap, 0, 0);
		}
		else if (id == R.id.linear_all_tasks) {
			txtAllTask.setTextColor(getResources().getColor(MyApplication.AppColor));
			txtAllTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_all_task_tap, 0, 0);
		}
		// The listener runs after the colors change, so the new tab looks selected before any
		// content switch.
		onChooseTab.chooseTab(id);
		
		if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
		{
			// Runs after the highlight and swaps the tapped tab's highlighted icon for the
			// alternate one. The other tabs keep the default icons set by the reset above.
			setupSubProject(id);
		}
	}
	
	void setupSubProject(int id){
		if (id == R.id.linear_activities) {
			
			txtActivity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hbactivities_task_tap, 0, 0);
		}
		else if (id == R.id.linear_assigned_tasks) {
			// The assigned tab uses the same alternate icon as the activities tab.
			txtAssignTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hbactivities_task_tap, 0, 0);
		}
		else if (id == R.id.linear_all_tasks) {
			
			txtAllTask.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hball_task_tap, 0, 0);
		}
	}
	
	public interface OnChooseTab
	{
		public void chooseTab(int id);
	}
	

}
