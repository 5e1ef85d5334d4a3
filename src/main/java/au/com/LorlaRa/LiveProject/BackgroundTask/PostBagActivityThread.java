/*
 * Posts one bag activity for a task, together with a status and a bag name, to HBWebServices on a
 * background thread behind a progress dialog. Code 10 calls the listener's onPostBagSuccess with
 * the status given to the constructor. Code 10001 shows the Internet_fail alert, and any other
 * code shows the generic error alert. setPostBagListener has to be called before execute.
 */
package au.com.LorlaRa.LiveProject.BackgroundTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.HBWebServices;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;

public class PostBagActivityThread extends AsyncTask<Void, Void, Integer>
{
	ProgressDialog dialog;
	
	long taskID;
	String bagName;
	int status;
	
	Activity _activity;
	
	BagActivity bagActivities;
	
	onPostBagListener _listener;
	
	public PostBagActivityThread(Activity activity, long taskID, BagActivity bagAct,int status,String bagName)
	{
		this.taskID = taskID;
		this.status = status;
		this.bagName = bagName;
		this.bagActivities = bagAct;
		this._activity = activity;
	}

	public void setPostBagListener(onPostBagListener listener)
	{
		this._listener = listener;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
			dialog = ProgressDialog.show(
					_activity,
					"",
					_activity.getString(R.string.text_loading),
					true,
					true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task. AsyncTask then skips
							// onPostExecute, so no alert or callback is shown.
							PostBagActivityThread.this.cancel(true);
						}
					});
			dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected Integer doInBackground(Void... arg0) 
	{
		try
		{
			// All four stored request values go to the service in a single call, and the result is
			// logged before it is returned.
			int rs = HBWebServices.postBagActivities(_activity, taskID, bagActivities, status, bagName);
			Log.i("QRCodeControll", "result"+rs);
			return rs;
		}catch(Exception e){
			e.printStackTrace();
			// An exception produces 1000, which matches neither 10 nor 10001, so it ends in the
			// generic error alert.
			return 1000;
		}

	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		dialog.dismiss();
		switch (result) {
		case 10:
			// The status passed back is the one given to the constructor, not a value returned by
			// the server.
			_listener.onPostBagSuccess(status);
			break;
		// 10001: no connection, told as GetBagStatusThread tells it.
		case 10001:
			AlertHelper.showMessageAlert(_activity, _activity.getString(R.string.Error),
					_activity.getString(R.string.Internet_fail));
			break;

		default:
			AlertHelper.showMessageAlert(_activity, _activity.getString(R.string.Error),
					_activity.getString(R.string.Error_orther));
			break;
		}
	}

	public interface onPostBagListener 
	{
		public void onPostBagSuccess(int status);
	}
}
