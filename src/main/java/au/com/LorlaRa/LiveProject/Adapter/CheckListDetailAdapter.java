/*
 * Shows CheckListDetail entries as rows that look either like a checkbox or like a text field with
 * an arrow. setArray stores the list and refreshes the view. getView reuses rows through a tagged
 * ViewHolder and calls setupItemToView. That method first picks the status icon from the
 * completion state and the app variant, then sets visibility from the entry type, then hides empty
 * content. Because of that order, the empty-content check overrides the type rules.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.CheckListDetail;
import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;

public class CheckListDetailAdapter extends BaseAdapter{

	private Activity mActivity;

	/**
	 * Holds the caller's list by reference. It is null until setArray is called, and getCount then
	 * reports 0.
	 */
	private ArrayList<CheckListDetail> arrayCheclistDetail;

	public CheckListDetailAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setArray(ArrayList<CheckListDetail> arrayChecklistDetail) {
		this.arrayCheclistDetail = arrayChecklistDetail;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (arrayCheclistDetail != null && arrayCheclistDetail.size() > 0 ? arrayCheclistDetail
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
	 * Caches the status icon, the arrow and both text views, and is stored as the row's tag.
	 */
	class ViewHolder {			

		ImageView img_status;
		TextView txt_checklist_detail_des;
		TextView txt_checklist_content;
		ImageView img_arrow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_checklist_detail, null);

			holder.img_status = (ImageView) convertView
					.findViewById(R.id.img_status);
			
			holder.img_arrow = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			
			holder.txt_checklist_detail_des = (TextView) convertView
					.findViewById(R.id.txt_checklist_detail_des);
			
			holder.txt_checklist_content = (TextView) convertView
					.findViewById(R.id.txt_checklist_detail_content);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (arrayCheclistDetail != null && arrayCheclistDetail.size() > 0) {
			setupItemToView(holder, position);
		}
		
		return convertView;
	}

	private void setupItemToView(ViewHolder holder, int position) {		
		CheckListDetail ckd = arrayCheclistDetail.get(position);
		
		// A COMPLETTED status gets the checked icon, any other status the unchecked one. For apps
		// other than LIVE_PROJECT, the drawable just set is replaced right away by the matching
		// hbicon resource.
		if(ckd.status == CheckListDetail.COMPLETTED){
			holder.img_status.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_checkbox_checked));			
			if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
				holder.img_status.setImageResource(R.drawable.hbicon_checkbox_checked);
		} else {
			holder.img_status.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_checkbox));		
			if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
				holder.img_status.setImageResource(R.drawable.hbicon_checkbox_check);
		}
		
		holder.txt_checklist_detail_des.setText(ckd.description);
		holder.txt_checklist_content.setText(ckd.checklist_content);
		
		// Checkbox entries show only the status icon and hide both the content text and the arrow.
		if(ckd.checklist_type == CheckListDetail.CHECKLIST_TYPE_CHECKBOX){
			holder.txt_checklist_content.setVisibility(View.GONE);
			holder.img_arrow.setVisibility(View.GONE);
			holder.img_status.setVisibility(View.VISIBLE);
		}
		
		// Text-field entries show the content and the arrow and hide the status icon, which is the
		// reverse of the checkbox case.
		if(ckd.checklist_type == CheckListDetail.CHECKLIST_TYPE_TEXTFIELD){
			holder.txt_checklist_content.setVisibility(View.VISIBLE);
			holder.img_arrow.setVisibility(View.VISIBLE);
			holder.img_status.setVisibility(View.GONE);
		}
		
		// This runs last, so an empty checklist_content hides the content text even for a
		// text-field entry, whose arrow stays visible. The field must be non-null.
		if(ckd.checklist_content.isEmpty()){
			holder.txt_checklist_content.setVisibility(View.GONE);
		}
		
		
	}
}
