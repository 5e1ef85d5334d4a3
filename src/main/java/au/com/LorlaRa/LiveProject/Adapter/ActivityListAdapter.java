/*
 * Turns a list of ProjectActivity records into rows for an Android list, grouped under day
 * headers. The caller hands over the list through setArrayActivities, which refreshes the view.
 * getView inflates a new row or reuses a recycled one through its ViewHolder, then setupItemToView
 * fills it. A row shows its header only when its day differs from the previous item's, so the
 * grouping follows the order the caller gives. Filling a row also marks that activity as read.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Object.ProjectActivity;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter{
	
	private Activity mActivity;
	
	/**
	 * Holds the caller's list by reference. It stays null until setArrayActivities is called, and
	 * until then getCount reports no rows.
	 */
	private ArrayList<ProjectActivity> arrayActivities;

	/**
	 * Stored as the row's tag so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{		
		TextView txtDate;
		TextView txtSmallDate;
		TextView txtNotification;		
	}
	
	public ActivityListAdapter(Activity mActivity){
		this.mActivity = mActivity;
	}
	
	public void setArrayActivities(ArrayList<ProjectActivity> arrayActivities){
		this.arrayActivities = arrayActivities;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (arrayActivities != null && arrayActivities.size() > 0 ? arrayActivities.size() : 0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no recycled row, so one is inflated and its holder is
		// built once.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.item_activity_list, null);

			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			holder.txtSmallDate = (TextView) convertView.findViewById(R.id.txt_small_date);
			holder.txtNotification = (TextView) convertView.findViewById(R.id.txt_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(arrayActivities!= null && arrayActivities.size() > 0)
			setupItemToView(holder, position);

		return convertView;
	}
	
	private void setupItemToView(ViewHolder holder, int position){		
		ProjectActivity projectActivity = arrayActivities.get(position);	
		
		// Position 0 always gets a header. A later row hides it when DateHelper.isSameDay matches
		// it with the row before: for items at 9:00 and 17:00 on one day, only the first shows the
		// header.
		if(position > 0 &&
				DateHelper.isSameDay(projectActivity.getCreateDate().getTime(), this.arrayActivities.get(position - 1).getCreateDate().getTime())){
			holder.txtDate.setVisibility(View.GONE);
		}else{
			// Set explicitly because a recycled row may still carry GONE from an earlier position.
			holder.txtDate.setVisibility(View.VISIBLE);
			
			String dayStr = DateHelper.getTodayYesterday(projectActivity.getCreateDate());
			// An empty label from getTodayYesterday falls back to the full weekday date in upper
			// case.
			if(TextUtils.isEmpty(dayStr)){
				holder.txtDate.setText(DateHelper.getStringFromDate(projectActivity.getCreateDate().getTime(), "EEEE, MMMM d, yyyy").toUpperCase());
			}else{
				holder.txtDate.setText(dayStr);
			}
		}		
		
		// Set data
		holder.txtSmallDate.setText(DateHelper.getStringFromDate(projectActivity.getCreateDate().getTime(), "MMM dd, yyyy")+ " at "+ 
									DateHelper.getStringFromDate(projectActivity.getCreateDate().getTime(), "hh:mm a"));
		
		holder.txtNotification.setText(projectActivity.getNotification());
		
		// Binding a row has a side effect: scrolling an item into view marks it read.
		if(!projectActivity.isRead()){
			projectActivity.setRead(true);
		}
	}
}
