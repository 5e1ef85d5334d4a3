/*
 * Turns tasks into list rows showing a status header, the task name, the due date, the last-update
 * date and time, and the assignee names. getView uses the recycle pattern. It either inflates
 * item_task_list and caches its five text views in a ViewHolder tag, or reuses the holder of a
 * recycled row. setupItemToView then fills the holder. The header test compares each task with the
 * one before it, so tasks appear grouped under one header only if the list passed to setArrayTasks
 * is already ordered by status. All dates are converted from GMT to local time before they are
 * formatted.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private ArrayList<Task> arrayTasks;
	
	public TaskListAdapter(Activity activity)
	{
		this.mActivity=activity;
	}
	
	public void setArrayTasks(ArrayList<Task> arrayTasks)
	{
		this.arrayTasks=arrayTasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so setupItemToView is never asked for an index.
		return arrayTasks != null && arrayTasks.size() > 0 ? arrayTasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		// A recycled row already carries a holder in its tag, set by this branch when the row was
		// first built.
		if (convertView == null) {

			viewHolder=new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_task_list, null);
			viewHolder.txtStatus=(TextView)convertView.findViewById(R.id.txt_status);
			viewHolder.txtAssignees=(TextView)convertView.findViewById(R.id.txt_assignees);
			viewHolder.txtDueDate=(TextView)convertView.findViewById(R.id.txt_due_date);
			viewHolder.txtContent=(TextView)convertView.findViewById(R.id.txt_content);
			viewHolder.txtUpdate=(TextView)convertView.findViewById(R.id.txt_update_date);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(arrayTasks!=null && arrayTasks.size()>0)
			setupItemToView(viewHolder,position);

		return convertView;
	}

	/**
	 * Both header branches set visibility, so a recycled row that once showed a header does not
	 * keep it.
	 */
	private void setupItemToView(ViewHolder viewHolder,int position)
	{
		Task myTask=arrayTasks.get(position);
		// Status header is shown only on the first task of each status group
		if(position>0 && myTask.getStatus()==arrayTasks.get(position-1).getStatus())
		{
			// With statuses [1, 1, 2], rows 0 and 2 show a header and row 1 hides it. If status 1
			// appears again later in the list, it gets a second header.
			viewHolder.txtStatus.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.txtStatus.setVisibility(View.VISIBLE);

			viewHolder.txtStatus.setText(myTask.getStatusName(mActivity));

		}
		viewHolder.txtContent.setText(myTask.getTaskName());
		// The due date is shifted to local time and formatted with "MMM dd, yyyy", meaning the
		// abbreviated month, a two-digit day and a four-digit year.
		viewHolder.txtDueDate.setText("Due by "+DateHelper.getStringFromDate(DateHelper.convertGMTToLocal(myTask.getDueDate()).getTime(), "MMM dd, yyyy"));
		// The update date is converted twice: once for the date part and once for "hh:mm a", which
		// is a 12-hour clock with an AM/PM marker.
		viewHolder.txtUpdate.setText("Last updated on "+DateHelper.getStringFromDate(DateHelper.convertGMTToLocal(myTask.getUpdateDate()).getTime(), "MMM dd, yyyy")
				+" at "
				+DateHelper.getStringFromDate(DateHelper.convertGMTToLocal(myTask.getUpdateDate()).getTime(), "hh:mm a"));
		viewHolder.txtAssignees.setText(myTask.getUsernameString());
		
		// The colour overrides apply only outside LIVE_PROJECT. Otherwise the layout's own colours
		// stay.
		if(MyApplication.AppId!=MyApplication.LIVE_PROJECT)
		{
			viewHolder.txtAssignees.setTextColor(mActivity.getResources().getColor(MyApplication.AppColor));
			viewHolder.txtDueDate.setTextColor(mActivity.getResources().getColor(MyApplication.AppColor));
		}

	}
	/**
	 * Caches the five text views of one row.
	 */
	class ViewHolder
	{
		TextView txtStatus;
		TextView txtAssignees;
		TextView txtDueDate;
		TextView txtContent;
		TextView txtUpdate;
	}
}
