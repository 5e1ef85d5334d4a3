/*
 * Shows one Task's fields: name, status, assignees, dates, logged time, description, and
 * checklist, attachment and bag counts. setmTask and setTask both store the task and redraw
 * everything, and a task has to be set before any tap, because onClick reads mTask. Attachment and
 * bag rows are hidden when their count is zero. A tap on attachments opens
 * DownloadFileManageActivity, a tap on the checklist opens CheckListActivity only when it has
 * items, and a tap on the bag goes to the listener set through setBagClick.
 */
package au.com.LorlaRa.LiveProject.View;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Activity.CheckListActivity;
import au.com.LorlaRa.LiveProject.Activity.DownloadFileManageActivity;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

public class ViewTaskDetail extends LinearLayout implements View.OnClickListener {
	Task mTask;
	Activity mActivity;
	/**
	 * Called on a bag tap without a null check, so it has to be set when the bag row can be shown.
	 */
	private onClickBagListener mBagClick;

	public ViewTaskDetail(Activity activity) {
		super(activity);
		this.mActivity = activity;		
		setupView();
	}

	private void setupView() {
		// Only inflates the layout; the fields are filled when a task is set.
		inflate(mActivity, R.layout.view_task_detail, this);

	}

	public Task getmTask() {
		return mTask;
	}

	public void setmTask(Task mTask) {
		this.mTask = mTask;

		updateTaskDetail();
	}

	private void updateTaskDetail() {

		TextView txtTaskName = (TextView) findViewById(R.id.txt_task_name);
		txtTaskName.setText(mTask.getTaskName());

		TextView txtStatus = (TextView) findViewById(R.id.txt_status);
		txtStatus.setText(mTask.getStatusName(mActivity));

		TextView txtAssignee = (TextView) findViewById(R.id.txt_assignee);
		
		//init username string
		mTask.initUsernamesString(mActivity);
		
		txtAssignee.setText(mTask.getUsernameString());

		TextView txtCreateDate = (TextView) findViewById(R.id.txt_create_date);
		// Dates are formatted as an abbreviated month name, a two-digit day and a four-digit year.
		txtCreateDate.setText(DateHelper.getStringFromDate(mTask.getCreateDate().getTime(), "MMM dd, yyyy"));

		TextView txtDueDate = (TextView) findViewById(R.id.txt_due_date);
		txtDueDate.setText(DateHelper.getStringFromDate(mTask.getDueDate().getTime(), "MMM dd, yyyy"));

		TextView txtTimeLogged = (TextView) findViewById(R.id.txt_time_logged);
		// Joining with "" turns the number into text; TextView.setText(int) would treat the number
		// as a string resource id.
		txtTimeLogged.setText(mTask.getTimeLogged() + "");

		TextView txtDescription = (TextView) findViewById(R.id.txt_description);
		txtDescription.setText(mTask.getTaskDescription());
		
		LinearLayout linearBag = (LinearLayout) findViewById(R.id.linear_bag);
		// Listeners are set again on each redraw; setOnClickListener replaces the old one, so taps
		// never fire twice.
		linearBag.setOnClickListener(this);
		TextView txtBagNum = (TextView) findViewById(R.id.txt_bag_num);
		
		TextView txtNumOfChecklist = (TextView) findViewById(R.id.txt_ChecklistNumber);
		LinearLayout linearCheckList = (LinearLayout) findViewById(R.id.checkListRow);
		linearCheckList.setOnClickListener(this);
		txtNumOfChecklist.setText(""+mTask.numOfChecklist);

		
		// check attachment and set listener for it
		LinearLayout linearAttach = (LinearLayout) findViewById(R.id.linear_attach);
		linearAttach.setOnClickListener(this);
		TextView txtAttachmentNum = (TextView) findViewById(R.id.txt_attachments_num);

		// For example, three attachments show the row with "3", and none hides the row and clears
		// its text.
		if (mTask.getAttachments().size() != 0) {
			linearAttach.setVisibility(View.VISIBLE);
			txtAttachmentNum.setText(mTask.getAttachments().size() + "");
		} else {
			linearAttach.setVisibility(View.GONE);
			txtAttachmentNum.setText("");
		}
		
		if (mTask.getNumBag() != 0) {
			linearBag.setVisibility(VISIBLE);
			txtBagNum.setText(mTask.getNumBag() +"");
		}else
		{
			linearBag.setVisibility(GONE);
			txtBagNum.setText("");
		}
		
		// In LIVE_PROJECT the whole bag block is hidden, even when the bag count shown above is
		// not zero.
		if (MyApplication.AppId == MyApplication.LIVE_PROJECT) 
		{
			RelativeLayout relativeBag = (RelativeLayout) findViewById(R.id.relative_bag);
			relativeBag.setVisibility(GONE);
		}
		
		
		if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
		{
		setupSubProject();
		}
	}
	
	/**
	 * Colors every value field with the app's color so the other app variants get their own
	 * accent.
	 */
	void setupSubProject(){
		TextView txtStatus = (TextView) findViewById(R.id.txt_status);
		txtStatus.setTextColor(getResources().getColor(MyApplication.AppColor));
		TextView txtAssignee = (TextView) findViewById(R.id.txt_assignee);
		txtAssignee.setTextColor(getResources().getColor(MyApplication.AppColor));
		TextView txtCreateDate = (TextView) findViewById(R.id.txt_create_date);
		txtCreateDate.setTextColor(getResources().getColor(MyApplication.AppColor));
		
		TextView txtDueDate = (TextView) findViewById(R.id.txt_due_date);
		txtDueDate.setTextColor(getResources().getColor(MyApplication.AppColor));
		TextView txtTimeLogged = (TextView) findViewById(R.id.txt_time_logged);
		
		txtTimeLogged.setTextColor(getResources().getColor(MyApplication.AppColor));
		TextView txtAttachmentNum = (TextView) findViewById(R.id.txt_attachments_num);
		
		txtAttachmentNum.setTextColor(getResources().getColor(MyApplication.AppColor));
		TextView txtBagNum = (TextView) findViewById(R.id.txt_bag_num);
		
		txtBagNum.setTextColor(getResources().getColor(MyApplication.AppColor));
		TextView txtNumOfChecklist = (TextView) findViewById(R.id.txt_ChecklistNumber);
		txtNumOfChecklist.setTextColor(getResources().getColor(MyApplication.AppColor));
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.linear_attach) {
			// Checked again, although the row is hidden when the count is zero.
			if (mTask.getAttachments().size() != 0)
			{
				openAttchmentActivity();
			}
		}
		else if (id == R.id.linear_bag)
		{
			mBagClick.onBagClick();
		}
		else if (id == R.id.checkListRow)
		{
			openCheckListActivity();
		}
	}


	public void setTask(Task mTask) {
		this.mTask = mTask;

		updateTaskDetail();
	}
	
	private void openAttchmentActivity() {
		Intent intentAttach = new Intent(mActivity, DownloadFileManageActivity.class);
		intentAttach.putExtra("key_task_id", mTask.getTaskID());
		mActivity.startActivity(intentAttach);
	}
	
	private void openCheckListActivity() {
		// With zero checklist items a tap does nothing.
		if (mTask.numOfChecklist != 0) {

			Intent intentChecklist = new Intent(mActivity, CheckListActivity.class);
			intentChecklist.putExtra(Constant.task_id, mTask.getTaskID());
			mActivity.startActivity(intentChecklist);
		}
		
	}

	
	public interface onClickBagListener
	{
		public void onBagClick();
	}

	public onClickBagListener getmBagClick() {
		return mBagClick;
	}

	public void setBagClick(onClickBagListener mBagClick) {
		this.mBagClick = mBagClick;
	}
}
