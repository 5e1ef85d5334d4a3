/*
 * Lists the items of one checklist and lets the user edit them. Text items open TextFormActivity;
 * checkbox items toggle in place, and then the whole item list is sent by
 * BGTaskUpdateCheckListDetailt. The item list is the same object held in ChecklistManager's
 * arrChecklist, so status changes made here also change that shared data. The checklist index,
 * task id and description arrive as intent extras set by CheckListActivity.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.LorlaRa.LiveProject.Adapter.CheckListDetailAdapter;
import au.com.LorlaRa.LiveProject.BackgroundTask.BGTaskUpdateCheckListDetailt;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.ChecklistManager;
import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.Object.CheckListDetail;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;

public class CheckListDetailActivity extends GeneralActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	/**
	 * These intent extra keys are also reused when starting TextFormActivity, which receives the
	 * task id, the checklist index and the item index.
	 */
	public static final String INDEX_RECEIVER = "INDEX_RECEIVER";
	public static final String DESCRIPTION_RECEIVER = "DESCRIPTION_RECEIVER";
	public static final String TASKID_RECEIVER = "TASKID_RECEIVER";
	public static final String ITEM_INDEX = "ITEM_INDEX";
	ListView listview;
	CheckListDetailAdapter checkListAdapter;
	ArrayList<CheckListDetail> checkListDetailArray; // holds checklist detail
	/**
	 * Index into ChecklistManager.arrChecklist; defaults to 0 when the extra is absent.
	 */
	int detailIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checklist_detail);
		setupView();
		checkListDetailArray = new ArrayList<CheckListDetail>();
		checkListAdapter = new CheckListDetailAdapter(mActivity);
		listview.setAdapter(checkListAdapter);
		detailIndex = getIntent().getIntExtra(INDEX_RECEIVER, 0);
		ArrayList<CheckList> arrChecklist = ChecklistManager.getInstance().arrChecklist;
		// An out-of-range index leaves the empty list, so the screen shows no rows instead of
		// failing.
		if (detailIndex >= 0 && detailIndex < arrChecklist.size()) {			
			checkListDetailArray = arrChecklist.get(detailIndex).items;
		}
		updateListView(checkListDetailArray);
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// Rebinds on every resume so the rows reflect the current item objects when returning from
		// TextFormActivity.
		updateListView(checkListDetailArray);
	}
	@Override
	protected void setupView() {
		String description = getIntent().getStringExtra(DESCRIPTION_RECEIVER);
		setTitle(description);
		initButtonProjectScreen();
		listview = (ListView) findViewById(R.id.listView_CheckList_detail);
		listview.setClickable(true);
		listview.setOnItemClickListener(this);
	}

	protected void initButtonProjectScreen() {
		initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}

	protected void updateListView(ArrayList<CheckListDetail> array) {
		checkListDetailArray = array;
		checkListAdapter.setArray(checkListDetailArray);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Checked before anything else, so while offline nothing is toggled or opened and the tap
		// only shows an alert.
		if (!Ulti.isNetworkAvailable(mActivity)) {
			AlertHelper.showMessageAlert(mActivity, getString(R.string.Error),
					getString(R.string.Internet_fail));
			return;
		}
		// The row's own status icon is changed directly, without rebinding the adapter.
		ImageView img = (ImageView) view.findViewById(R.id.img_status);
		CheckListDetail curItem = checkListDetailArray.get(position);
		long task_id = getIntent().getLongExtra(TASKID_RECEIVER, -1);
		if (curItem.checklist_type == CheckListDetail.CHECKLIST_TYPE_TEXTFIELD) {
			Intent intent = new Intent(this, TextFormActivity.class);
			intent.putExtra(TASKID_RECEIVER, task_id);
			intent.putExtra(INDEX_RECEIVER, detailIndex);
			intent.putExtra(ITEM_INDEX, position);
			startActivity(intent);
		} else if (curItem.checklist_type == CheckListDetail.CHECKLIST_TYPE_CHECKBOX) {
			// Flips between COMPLETTED and INCOMPLETE; any other status counts as not complete and
			// becomes COMPLETTED.
			if (curItem.status == CheckListDetail.COMPLETTED) {
				curItem.status = CheckListDetail.INCOMPLETE;
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_checkbox));

				// For apps other than LIVE_PROJECT, the default icon just set is replaced by the
				// sub-project icon.
				if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
				{
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.hbicon_checkbox_check));
				}
			} else {
				curItem.status = CheckListDetail.COMPLETTED;
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_checkbox_checked));

				if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
				{
				  img.setImageDrawable(getResources().getDrawable(
						R.drawable.hbicon_checkbox_checked));
				}

			}
			// Sends the whole item list, not only the toggled item, under the task id from the
			// intent (-1 if missing).
			BGTaskUpdateCheckListDetailt bg = new BGTaskUpdateCheckListDetailt(
					mActivity, true, task_id, checkListDetailArray);
			bg.execute();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative button resends the list; every button dismisses the dialog.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE: {
			long task_id = getIntent().getLongExtra(TASKID_RECEIVER, -1);
			BGTaskUpdateCheckListDetailt bg = new BGTaskUpdateCheckListDetailt(
					mActivity, true, task_id, checkListDetailArray);
			bg.execute();
		}
			break;
		default:
			break;
		}
		dialog.dismiss();
	}
}
