/*
 * Sends a list of checklist details for one task to CheckListServices.updateCheckListDetail on a
 * background thread, optionally behind a cancellable progress dialog. onPostExecute acts on the
 * returned code. Code 10 calls the listener's success callback, 10001 shows the Internet_fail
 * alert, and any other code shows the generic error alert. Failures are reported only through
 * alerts, so the listener hears only about success.
 */
package au.com.LorlaRa.LiveProject.BackgroundTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Object.CheckListDetail;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.CheckListServices;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;

import java.util.ArrayList;

public class BGTaskUpdateCheckListDetailt extends AsyncTask<Void, Void, Integer>
{
	ProgressDialog dialog;
	boolean showProgress = false;
	long taskId;
	ArrayList<CheckListDetail> ck;
	Activity activity;

	UpdateChecklistDetailListener listener=null;
	
	public BGTaskUpdateCheckListDetailt(Activity activity, boolean showProgress,long taskId,ArrayList<CheckListDetail> ck) 
	{
		this.showProgress = showProgress;
		this.activity = activity;
		this.taskId=taskId;
		// The list is kept by reference, so any changes the caller makes before doInBackground
		// runs are included in what is sent.
		this.ck=ck;

	}
	
	public void setListener(UpdateChecklistDetailListener listener)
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
					new DialogInterface.OnCancelListener() 
					{
						public void onCancel(DialogInterface dialog) 
						{
							// If the user backs out of the dialog, the task is cancelled and
							// AsyncTask skips onPostExecute, so no alert or callback follows.
							BGTaskUpdateCheckListDetailt.this.cancel(true);
						}
					});
			dialog.setCanceledOnTouchOutside(false);
		}

	}

	@Override
	protected Integer doInBackground(Void... arg0) 
	{

		Log.d("LIVEPROJECT_DEBUG", "run services");
		// Each run builds a new services instance, and nothing from it is kept after the result
		// code is returned.
		CheckListServices services=new CheckListServices(activity);
		return services.updateCheckListDetail(ck, taskId);
	}

	@Override
	protected void onPostExecute(Integer result) 
	{

		super.onPostExecute(result);
		if(showProgress){dialog.dismiss();}
		switch (result) {
		case 10:
			// If no listener is set, a successful update ends silently.
			if(listener!=null)
				listener.onUpdateChecklistDetailsSuccess();
			break;
		case 10001:
			AlertHelper.showMessageAlert(activity,
					activity.getString(R.string.Error),
					activity.getString(R.string.Internet_fail));
			break;

		default:
			AlertHelper.showMessageAlert(activity,
					activity.getString(R.string.Error),
					activity.getString(R.string.Error_orther));
			break;
		}
	}
	
	public interface UpdateChecklistDetailListener
	{
		public void onUpdateChecklistDetailsSuccess();
	}
}
