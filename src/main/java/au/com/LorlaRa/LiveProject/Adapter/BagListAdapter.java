/*
 * Shows Bag records as list rows with ID, name, status label and last-updated time. setArrayBag
 * stores the list and refreshes the view. getView inflates or reuses a row through its tagged
 * ViewHolder and hands binding to setupItemToView. That method looks up the status text in a
 * string array and recolours the ID when the app is not the LIVE_PROJECT variant.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.Bag;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class BagListAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Holds the caller's list by reference. It is null until setArrayBag is called, and getCount
	 * then reports 0.
	 */
	private ArrayList<Bag> arrayBag;

	public BagListAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setArrayBag(ArrayList<Bag> arrayBag) {
		this.arrayBag = arrayBag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (arrayBag != null && arrayBag.size() > 0 ? arrayBag.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the element itself, so it requires a set list and an in-range position.
		return arrayBag.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView txtBagID;
		TextView txtStatus;
		TextView txtUpdateDate;
		TextView txtBagName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater
					.inflate(R.layout.item_bag_list, null);

			holder.txtBagID = (TextView) convertView
					.findViewById(R.id.txt_id_bag);
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.txt_status);
			holder.txtUpdateDate = (TextView) convertView
					.findViewById(R.id.txt_update_date);
			holder.txtBagName = (TextView) convertView
					.findViewById(R.id.txt_bag_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (arrayBag != null && arrayBag.size() > 0) {
			setupItemToView(holder, position);
		}

		return convertView;
	}

	private void setupItemToView(ViewHolder holder, int position) {
		Bag mbag = arrayBag.get(position);

		holder.txtBagID.setText(mbag.getUDID());

		holder.txtBagName.setText(mbag.getBagName());

		// The status integer is used directly as an index into array_status_name. It must lie
		// between 0 and the array length minus 1: status 2 picks the third label.
		String[] statusName = mActivity.getResources().getStringArray(
				R.array.array_status_name);
		holder.txtStatus.setText(statusName[mbag.getStatus()]);

		// The last-updated date is converted from GMT to local time, then shown after the
		// last_updated resource string as "yyyy-MM-dd HH:mm:ss".
		String date = mActivity.getResources().getString(R.string.last_updated)
				+ " "
				+ DateHelper.getStringFromDate(
						DateHelper.convertGMTToLocal(
								mbag.getLast_updated_date())
								.getTime(), "yyyy-MM-dd HH:mm:ss");
		holder.txtUpdateDate.setText(date);
		
		// Only when AppId differs from LIVE_PROJECT is the ID text tinted with the colour resource
		// in MyApplication.AppColor.
		if(MyApplication.AppId != MyApplication.LIVE_PROJECT){
			holder.txtBagID.setTextColor(mActivity.getResources().getColor(MyApplication.AppColor));
		}

	}
}
