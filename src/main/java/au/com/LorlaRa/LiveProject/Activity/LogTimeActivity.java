/*
 * Lets the user log time, change a task's status and add a comment, then saves the result locally
 * and starts a background sync. onCreate loads the task by the id in the intent, starts
 * BGGetChecklist for it and preselects its current status. The time picker and the spinner store
 * the chosen minutes and status index in fields. Pressing Next validates those fields, then
 * SaveCommentTask writes the status and comment off the UI thread and returns the comment id to
 * the caller with RESULT_OK.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.LorlaRa.LiveProject.Database.CommentAdapter;
import au.com.LorlaRa.LiveProject.BackgroundTask.BGGetChecklist;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Manager.ChecklistManager;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.BackgroundSync;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.SimpleTimePickerDialog;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;
import java.util.Calendar;

public class LogTimeActivity extends GeneralActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
	
	Spinner 		spinnerStatus;
	TextView 		txtLogTime;
	EditText 		txtComments;
	
	Task 			mTask;
	TaskComment 	comment;

	/**
	 * Zero means no time was picked; saving and validation treat only values above zero as logged
	 * time.
	 */
	int timeLogged;//minute logged
	/**
	 * Holds the spinner position, which is used directly as the task status value.
	 */
	int selectedTaskStatus;// selected status index

	@Override
	public void onClick(View v) {
		
		int vId = v.getId();
		
		if (vId == R.id.txt_log_time){
			this.showTimePickerView();
		}
		else if (vId == R.id.btn_next){
			if ( verifyBeforeSaveComment() ){
				new SaveCommentTask().execute();
			}
		}
		else super.onClick(v);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_log_time);
		
		setupView();
		
		// -1 marks a missing id; the checklist fetch is still started, with that same -1.
		long taskID = getIntent().getLongExtra("key_task_id", -1);
		if (taskID != -1) 
			mTask = TaskAdapter.getInstance(mActivity).getTaskById(taskID);
		new BGGetChecklist(this, true, taskID).execute();
		
		updateTaskInfo();
		
		// A comment flagged new is inserted by saveComment; otherwise the existing row is updated.
		if (comment == null) {
			comment = new TaskComment();
			comment.setNewComment(true);
		}
		else comment.setNewComment(false);
		
	}
	
	@Override
	protected void setupView(){
		initButton( R.id.btn_back, ButtonKey.BUTTON_BACK);
		initButton( R.id.btn_next, ButtonKey.BUTTON_CHECK);
		
		setTitle( getString( R.string.text_log_time ));
		
		spinnerStatus = (Spinner) findViewById(R.id.spinner_status);
		txtLogTime	  = (TextView) findViewById(R.id.txt_log_time);
		txtComments	  = (EditText) findViewById(R.id.edit_text_comments);
		txtLogTime.setOnClickListener(this);
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter  = ArrayAdapter.createFromResource(this,
		        R.array.status_array, R.layout.spinner_simple_right_align_layout);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinnerStatus.setAdapter(adapter);
		// Spinner positions double as status values: updateTaskInfo selects position
		// mTask.getStatus(), so the order of status_array must match the status numbering.
		spinnerStatus.setOnItemSelectedListener(this);
		// The base setup runs last, after this screen's own views and listeners are in place.
		super.setupView();

	}

	private void updateTaskInfo() {
		int position = mTask.getStatus();
		spinnerStatus.setSelection(position);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		selectedTaskStatus = pos;
        Log.d("LIVEPROJECT_DEBUG", "task status selected index : "+pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private void showTimePickerView() {
        SimpleTimePickerDialog timePicker = new SimpleTimePickerDialog(mActivity, new  TimePickerDialog.OnTimeSetListener() {
        	
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	txtLogTime.setText(pad(hourOfDay)+":"+pad(minute));
            	// Stores the duration in minutes, e.g. picking 1:30 gives 1*60+30 = 90. The picker
            	// opens at 0:00 in 24-hour mode.
            	timeLogged = hourOfDay*60+minute;
            }
        }, 0, 0, true );
        
        timePicker.show();
        timePicker.setTitle( getString( R.string.text_log_time ));
    }
	
	/**
	 * Left-pads to two digits: 7 becomes "07", while 12 stays "12".
	 */
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	/**
	 * Runs on SaveCommentTask's worker thread. Both branches write the task status only when it
	 * differs from the selection. They copy description and time only when non-empty or positive,
	 * so an untouched field leaves the comment's existing value. A new comment also gets a
	 * temporary id and the task id. It is added to the task's in-memory list only if the insert
	 * returns a positive result.
	 */
	private void saveComment(boolean isNewComment) {
		comment.setPost(false);
		
		if (isNewComment){
			if (mTask.getStatus() != selectedTaskStatus) {
				mTask.setStatus(selectedTaskStatus);
				comment.setTaskStatus(selectedTaskStatus);
				long result = TaskAdapter.getInstance(mActivity).updateTaskStatus(mTask); 
				Log.i("Update task status", "Result " + result);
			}
			comment.setTempCommentID();
			comment.setTaskID(mTask.getTaskID());
			comment.setCommentUsername(UserManager.getInstance().getCurrentUser().getName());
			comment.setUserID(UserManager.getInstance().getCurrentUser().getUserId());
			String comment_description = txtComments.getText().toString().trim();
			if (comment_description.length() > 0) {
				comment.setCommentDescription(comment_description);
			}
			if (timeLogged > 0) {
				comment.setTimeLog(timeLogged);
			}
			comment.setCreateDate(DateHelper.convertLocalToGMT(Calendar.getInstance()));
			comment.setUpdateDate(DateHelper.convertLocalToGMT(Calendar.getInstance()));
			long result = CommentAdapter.getInstance(mActivity).insertComment(comment);
			if(result > 0){
				ArrayList<TaskComment> arrayComments =  mTask.getComments();
				arrayComments.add(comment);
			}
			Log.i("Insert new comment", "Result " + result);

		}
		else{
			if (mTask.getStatus() != selectedTaskStatus) {
				mTask.setStatus(selectedTaskStatus);
				comment.setTaskStatus(selectedTaskStatus);
				long result = TaskAdapter.getInstance(mActivity).updateTaskStatus(mTask); 
				Log.i("Update task status", "Result " + result);
			}
			String comment_description = txtComments.getText().toString().trim();
			if (comment_description.length() > 0) {
				comment.setCommentDescription(comment_description);
			}
			if (timeLogged > 0) {
				comment.setTimeLog(timeLogged);
			}
			comment.setCommentUsername(UserManager.getInstance().getCurrentUser().getName());
			comment.setUserID(UserManager.getInstance().getCurrentUser().getUserId());
			comment.setCreateDate(DateHelper.convertLocalToGMT(Calendar.getInstance()));
			comment.setUpdateDate(DateHelper.convertLocalToGMT(Calendar.getInstance()));
			long result = CommentAdapter.getInstance(mActivity).updateComment(comment);
			Log.i("Update new comment", "Result " + result);
		}
		
        // Runs only after the local database writes above have returned.
        BackgroundSync.getInstance().start();
	}

	/**
	 * Returns true when at least one thing changed: a new status, logged minutes or comment text.
	 * Choosing STATUS_RESOLVED while any checklist is incomplete shows an alert and returns false
	 * regardless. If nothing changed, status is already false and an alert asks for input.
	 */
	private boolean verifyBeforeSaveComment() {
		boolean status = false;
		if (mTask.getStatus() != selectedTaskStatus) {
			 status = true;
		}

		if (timeLogged > 0) {
			status = true;
		}

		if (txtComments.getText().toString().trim().length() > 0) {
			status = true;
		}
		if (selectedTaskStatus == Task.TaskStatus.STATUS_RESOLVED && checkingChecklistAllChecked() == false) {
			//warn when status 1 is selected while a checklist is not fully checked
			AlertHelper.showMessageAlert(this, getString(R.string.text_alert_checklist));
			status = false;
		}
		else if (mTask.getStatus() == selectedTaskStatus && timeLogged == 0 && txtComments.getText().toString().trim().length() == 0 ) {
			AlertHelper.showMessageAlert(this, getString(R.string.text_alert_log_time));
		}
		return status;
	}

	/**
	 * A checklist counts as done when numOfCompleted equals its item count; one list at 2 of 3
	 * makes the whole result false. An empty ChecklistManager list returns true.
	 */
	public boolean checkingChecklistAllChecked()
	{
		boolean result = true;
		ArrayList<CheckList> arr = ChecklistManager.getInstance().arrChecklist;
		for (CheckList ck : arr){
			if (ck.numOfCompleted != ck.items.size())
				result = false;
		}
		return result;
	}

	class SaveCommentTask extends AsyncTask<Void, Void, Integer>{

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so no
			// result is set and the screen stays open.
			dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_loading), true, true, new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			LogTimeActivity.this.saveComment( comment.isNewComment() );
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
	        dialog.dismiss();
	        Ulti.hideKeyboard(mActivity, txtComments);
			Intent returnIntent = new Intent();
			// The caller receives the saved comment's id under keyCommentId.
			returnIntent.putExtra("keyCommentId", comment.getCommentID());
			setResult(RESULT_OK, returnIntent);
			mActivity.finish();
			super.onPostExecute(result);
		}

	}

}
