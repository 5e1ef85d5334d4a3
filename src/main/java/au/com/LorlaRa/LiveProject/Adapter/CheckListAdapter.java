/*
 * Shows CheckList entries as rows with a description, a report text and a next arrow. setArray
 * stores the list and refreshes the view. getView reuses rows through a tagged ViewHolder and
 * calls setupItemToView, which reads the fields of the checklist at that position.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Holds the caller's list by reference. It is null until setArray is called, and getCount then
	 * returns 0.
	 */
	private ArrayList<CheckList> arrayChecklit;

	public CheckListAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setArray(ArrayList<CheckList> arrayChecklist) {
		this.arrayChecklit = arrayChecklist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (arrayChecklit != null && arrayChecklit.size() > 0 ? arrayChecklit
				.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's two text views and its arrow image so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView txt_checklist_des;	
		TextView txt_checklist_report;		
		ImageView button_next;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and view lookups happen only for a new row. A recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_checklist, null);

			holder.txt_checklist_des = (TextView) convertView
					.findViewById(R.id.txt_checklist_des);
			
			holder.txt_checklist_report = (TextView) convertView
					.findViewById(R.id.txt_checklist_report);
			
			holder.button_next = (ImageView) convertView
					.findViewById(R.id.button_next);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (arrayChecklit != null && arrayChecklit.size() > 0) {
			setupItemToView(holder, position);
		}

		return convertView;
	}

	private void setupItemToView(ViewHolder holder, int position) {
		// Reads the public description and checkListReport fields straight from the entry.
		CheckList ck = arrayChecklit.get(position);
		holder.txt_checklist_des.setText(ck.description);		
		holder.txt_checklist_report.setText(ck.checkListReport);
		
		// The arrow appears only for checklists that have items. INVISIBLE rather than GONE keeps
		// the arrow's space, so rows stay aligned. The items list must be non-null here.
		if (ck.items.size() == 0) {
			holder.button_next.setVisibility(View.INVISIBLE);
		} else {
			holder.button_next.setVisibility(View.VISIBLE);
		}
	}
}
