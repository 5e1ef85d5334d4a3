/*
 * Turns a list of projects into list rows, each showing the project name and a badge with its
 * remaining activity count. getView reuses a recycled row when it gets one, taking the ViewHolder
 * from the row's tag. Otherwise it inflates item_project_list and stores a new holder as the tag.
 * In both cases setupItemToView then fills the holder for that position. The badge styling also
 * depends on the app-wide values MyApplication.AppId and AppColor.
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
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;

public class ProjectListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private ArrayList<Project> arrayProjects;
	public ProjectListAdapter(Activity activity)
	{
		this.mActivity=activity;
	}
	
	public void setArrayProjects(ArrayList<Project> arrayProjects)
	{
		this.arrayProjects = arrayProjects;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return arrayProjects != null && arrayProjects.size() > 0 ? arrayProjects.size() : 0;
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
		
		ViewHolder viewHolder;
		// The cast in the else branch relies on every row from this adapter having been built
		// here, with its holder set as the tag.
		if (convertView == null) {

			viewHolder=new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_project_list, null);
			viewHolder.txtName=(TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txtUnread=(TextView)convertView.findViewById(R.id.txt_unread);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(arrayProjects!=null && arrayProjects.size()>0)
			setupItemToView(viewHolder,position);

		return convertView;
	}

	/**
	 * The badge's text and visibility are set on every path, because a recycled row may still show
	 * the previous project's badge.
	 */
	private void setupItemToView(ViewHolder viewHolder,int position) 
	{
		Project  project=arrayProjects.get(position);
		viewHolder.txtName.setText(project.getProjectName());
		
		
		int userRemainActivity = project.getRemainActivity();
		if (userRemainActivity > 0) {
			// The text is capped: 120 shows as "99+" and 99 shows as "99", while 0 or a negative
			// count hides the badge.
			if (userRemainActivity > 99) {
				viewHolder.txtUnread.setText("99+");
			} else {
				viewHolder.txtUnread.setText("" + userRemainActivity);
			}

			viewHolder.txtUnread.setVisibility(View.VISIBLE);
		} else {

			viewHolder.txtUnread.setVisibility(View.GONE);
		}
		
		// The badge background and text colour are replaced only when the app id differs from
		// LIVE_PROJECT. Otherwise the layout's own styling stays.
		if(MyApplication.AppId!=MyApplication.LIVE_PROJECT)
		{
			viewHolder.txtUnread.setBackgroundResource(R.drawable.hbnumber);
			viewHolder.txtUnread.setTextColor(mActivity.getResources().getColor(MyApplication.AppColor));
		}


	}
	
	/**
	 * Caches a row's two text views so that a reused row skips findViewById.
	 */
	class ViewHolder
	{
		TextView txtName;
		TextView txtUnread;
	}

}
