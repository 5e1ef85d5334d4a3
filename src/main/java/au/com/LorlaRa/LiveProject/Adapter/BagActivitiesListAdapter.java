/*
 * Shows BagActivity records as list rows, each with notification text, a location built from
 * coordinates and a last-updated time. setArrayBagActivities stores the list and refreshes the
 * view. getView reuses rows through a tagged ViewHolder and delegates filling to setupItemToView,
 * which reads the item at that position.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.UltiHazibag;

import java.util.ArrayList;

public class BagActivitiesListAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Holds the caller's list by reference. It stays null until setArrayBagActivities is called,
	 * and getCount then returns 0.
	 */
	private ArrayList<BagActivity> arraBagAct;

	public BagActivitiesListAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setArrayBagActivities(ArrayList<BagActivity> arraBagAct) {
		this.arraBagAct = arraBagAct;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (arraBagAct != null && arraBagAct.size() > 0 ? arraBagAct.size()
				: 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the stored element itself, so it needs a list to have been set and a position
		// within its size.
		return arraBagAct.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView txtNotification;
		TextView txtLocation;
		TextView txtUpdateDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.item_bag_activities_list, null);

			holder.txtNotification = (TextView) convertView
					.findViewById(R.id.txt_notification);
			holder.txtLocation = (TextView) convertView
					.findViewById(R.id.txt_location);
			holder.txtUpdateDate = (TextView) convertView
					.findViewById(R.id.txt_update_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are only filled when a non-empty list is present. The view is still returned either
		// way.
		if (arraBagAct != null && arraBagAct.size() > 0) {
			setupItemToView(holder, position);
		}

		return convertView;
	}

	private void setupItemToView(ViewHolder holder, int position) {
		BagActivity mBagAct = arraBagAct.get(position);

		holder.txtNotification.setText(mBagAct.getNofication());

		// The location text comes from UltiHazibag.getValueLocation, given the activity's latitude
		// and longitude.
		holder.txtLocation.setText(UltiHazibag.getValueLocation(
				mBagAct.getLatitude(), mBagAct.getLongitude()));

		// The creation date goes through DateHelper.convertGMTToLocal before formatting. The
		// result is the last_updated string resource, a space, then a 24-hour "yyyy-MM-dd
		// HH:mm:ss" stamp.
		String date = mActivity.getResources().getString(
				R.string.last_updated)
				+ " "
				+ DateHelper.getStringFromDate(
						DateHelper.convertGMTToLocal(
								mBagAct.getCreated_date())
								.getTime(), "yyyy-MM-dd HH:mm:ss");
		holder.txtUpdateDate.setText(date);

	}
}
