/*
 * Fetches all checklists for one task off the UI thread through CheckListServices, optionally
 * behind a cancellable progress dialog. On result code 10, onPostExecute puts the fetched list
 * into the ChecklistManager singleton and passes it to Ulti.CreateChecklistReport. It then hands
 * the result code, together with the services object, to the listener if one is set. The listener
 * has to be set before execute for the callback to be heard.
 */
package au.com.LorlaRa.LiveProject.BackgroundTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Manager.ChecklistManager;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.CheckListServices;
import au.com.LorlaRa.LiveProject.Util.Ulti;

public class BGGetChecklist extends AsyncTask<Void, Void, Integer>
{
	ProgressDialog dialog;
	boolean showProgress = false;
	long taskId;
	Activity activity;
	onBGChecklistCompleted listener;

	CheckListServices services;
	
	public BGGetChecklist(Activity activity, boolean showProgress,long taskId)
	{
		this.showProgress = showProgress;
		this.activity = activity;
		this.taskId=taskId;
		// The services object is created here rather than in doInBackground, so that onPostExecute
		// and the listener can read its arrChecklist after the fetch.
		services=new CheckListServices(activity);
	}
	public void setListener(onBGChecklistCompleted listener)
	{
		this.listener=listener;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		if (showProgress) 
		{
			dialog = ProgressDialog.show(
					activity,
					"",
					activity.getString(R.string.text_loading),
					true,
					true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task. AsyncTask then calls
							// onCancelled instead of onPostExecute, so neither the manager nor the
							// listener is told.
							BGGetChecklist.this.cancel(true);
						}
					});
			dialog.setCanceledOnTouchOutside(false);
		}

	}

	@Override
	protected Integer doInBackground(Void... arg0) 
	{

		Log.d("LIVEPROJECT_DEBUG", "run services");
		
		return services.getAllCheckList(taskId);
	}

	@Override
	protected void onPostExecute(Integer result)
	{

		super.onPostExecute(result);
		// The dialog exists only when showProgress was true, which is why the same flag guards the
		// dismiss.
		if(showProgress){dialog.dismiss();}
		if(result==10)
		{
			ChecklistManager.getInstance().arrChecklist = services.arrChecklist;
			Ulti.CreateChecklistReport(ChecklistManager.getInstance().arrChecklist);
		}
		if(listener!=null)
		{
			listener.onBGChecklistFinish(result,services);
		}
			
	}

	public interface onBGChecklistCompleted 
	{
		public void onBGChecklistFinish(int result,CheckListServices services);
	}


}
