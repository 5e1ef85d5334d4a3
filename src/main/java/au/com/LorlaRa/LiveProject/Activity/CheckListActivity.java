/*
 * Shows the checklists of one task in a pull-to-refresh list. BGGetChecklist fetches the data and
 * reports back through onBGChecklistFinish. On success the list is rebound to ChecklistManager's
 * shared arrChecklist, so row positions here match the indexes CheckListDetailActivity uses when
 * it reads that same list. The list loads once in onCreate, then reloads on every later resume and
 * on each pull-down.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import au.com.LorlaRa.LiveProject.Adapter.CheckListAdapter;
import au.com.LorlaRa.LiveProject.BackgroundTask.BGGetChecklist;
import au.com.LorlaRa.LiveProject.Manager.ChecklistManager;
import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.CheckListServices;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.PullToRefreshListView;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;
import java.util.Date;

/**
 * The check list screen.
 * 
 * - Display and handle about check list information.
 */

public class CheckListActivity extends GeneralActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		BGGetChecklist.onBGChecklistCompleted, AdapterView.OnItemClickListener {
	protected ArrayList<CheckList> checkListArray;
	PullToRefreshListView listview;
	CheckListAdapter checkListAdapter;
	/**
	 * Read from the launching intent; -1 when the extra is missing.
	 */
	protected long taskId;
    /**
     * True only between onCreate and the first onResume, so the first resume does not start a
     * second fetch right after the initial one.
     */
    boolean oncreate = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskId = getIntent().getLongExtra(Constant.task_id, -1);
		setContentView(R.layout.activity_checklist);
		setupView();
		checkListArray = new ArrayList<CheckList>();
		checkListAdapter = new CheckListAdapter(mActivity);
		checkListAdapter.setArray(checkListArray);
		listview.setAdapter(checkListAdapter);		
		// The initial load passes true as the second argument, while pull-to-refresh passes false.
		BGGetChecklist task = new BGGetChecklist(mActivity, true, taskId);
		task.setListener(this);
		task.execute();
		oncreate = true;
	}

	/**
	 * Ignores its argument and always binds the manager's arrChecklist, so checkListArray is the
	 * same list object the detail screen indexes into. The first refresh-complete call labels the
	 * header with the current time in yyyy-MM-dd HH:mm:ss format.
	 */
	protected void updateListView(ArrayList<CheckList> array) {
		Ulti.CreateChecklistReport(ChecklistManager.getInstance().arrChecklist);
		checkListArray = ChecklistManager.getInstance().arrChecklist;
		checkListAdapter.setArray(checkListArray);
		listview.onRefreshComplete(getResources().getString(R.string.last_updated)+" "+DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		listview.onRefreshComplete();
	}
	
	@Override
	protected void onResume() {
		 if (!this.oncreate)
		 this.onRefresh();
		 this.oncreate = false;
		 super.onResume();
	}
	
	@Override
	protected void setupView() {
		setTitle(getString(R.string.text_checklist));
		initButtonProjectScreen();
		listview = (PullToRefreshListView) findViewById(R.id.listView_CheckList);
		listview.setOnRefreshListener(this);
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

	@Override
	public void onRefresh() {
		BGGetChecklist task = new BGGetChecklist(mActivity, false, taskId);
		task.setListener(this);
		task.execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has a header row at position 0, so tapping the first checklist gives position
		// 1, which becomes index 0.
		position = position - 1; // because listview have header
		if (checkListArray.size() == 0) {
			return;
		}
		// A checklist with no items does not open a detail screen.
		if (checkListArray.get(position).items.size() == 0) {
			return;
		}

		Log.d("LIVEPROJECT_DEBUG", "checklist tap position :" + position);
		openChecklistDetail(position);
	}

	protected void openChecklistDetail(int position) {
		Intent intent = new Intent(mActivity, CheckListDetailActivity.class);
		// The detail screen looks the checklist up in ChecklistManager by this index, so the index
		// must refer to the manager's list.
		intent.putExtra(CheckListDetailActivity.INDEX_RECEIVER, position);
		intent.putExtra(CheckListDetailActivity.TASKID_RECEIVER, taskId);
		intent.putExtra(CheckListDetailActivity.DESCRIPTION_RECEIVER,
				checkListArray.get(position).description);
		mActivity.startActivity(intent);
	}

	@Override
	public void onBGChecklistFinish(int error_code, CheckListServices services) {
		switch (error_code) {
		// Code 10 is handled as success; the other branches leave the list content unchanged.
		case 10:
			updateListView(ChecklistManager.getInstance().arrChecklist);
            break;
		// Network failures are only logged, with no alert.
		case 10001:
    		Log.d("LIVEPROJECT_DEBUG", "warning : Checklist services error Network !!!");
			break;
		// There is no break here, so this case also falls through to the generic error alert.
		case 10002:
    		Log.d("LIVEPROJECT_DEBUG", "warning : Checklist services error request !!!");
		default:
			AlertHelper.showMessageAlert(mActivity, getString(R.string.Error),
					getString(R.string.Error_orther));
			break;
		}
		// Always runs, so the pull-to-refresh header stops spinning whatever the outcome.
		listview.onRefreshComplete();
	}
}
