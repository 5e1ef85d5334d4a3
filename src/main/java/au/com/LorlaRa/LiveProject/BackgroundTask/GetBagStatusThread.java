/*
 * Asks HBWebServices for the status of one bag id on a background thread while a progress dialog
 * is shown. On code 1000, it reads the status that the call left in the bagStatus field of the
 * HBScanWorkFlowManager singleton and passes it to the listener. Code 10001 shows the
 * Internet_fail alert through UltiHazibag, and any other code shows the generic error alert
 * through AlertHelper. The STATUS_ constants give names to the values 0 to 3.
 */
package au.com.LorlaRa.LiveProject.BackgroundTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import au.com.LorlaRa.LiveProject.Controller.HBScanWorkFlowManager;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.HBWebServices;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.UltiHazibag;

public class GetBagStatusThread extends AsyncTask<Void, Void, Integer>
{
	ProgressDialog _dialog;
	Activity _activity;
	String _bagId;
	int _resultCode;
	onBagStatusListener _listener;
	
	public static final int STATUS_INVALID = 0;
	public static final int STATUS_TRACKING = 1;
	public static final int STATUS_TRANSFER = 2;
	public static final int STATUS_FINAL = 3;
	
	public GetBagStatusThread(Activity activity,String BagId)
	{
		this._activity = activity;
		_bagId = BagId;
	}

	public void setOnBagStatusListener(onBagStatusListener listener)
	{
		_listener=listener;
	}
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();

		// The dialog is always shown and can be cancelled, but its cancel listener does nothing.
		// Backing out hides the dialog while the request keeps running, and onPostExecute still
		// runs.
		_dialog = ProgressDialog.show(
					_activity,
					"",
					_activity.getString(R.string.text_loading),
					true,
					true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
			_dialog.setCanceledOnTouchOutside(false);

	}

	@Override
	protected Integer doInBackground(Void... arg0) 
	{
		try
		{
			// Any exception is turned into code 10002, which reaches the generic error alert.
			return HBWebServices.getStatusBagActivities(_activity, _bagId);
			
		}catch(Exception e){
			return 10002;
		}
		
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		_dialog.dismiss();
		_resultCode = result;
		
		switch (result)
		{
			case 1000:	
				// The listener must be set before execute. The status passed on comes from the
				// shared singleton, not from the returned code.
				_listener.onBagStatusReturn(HBScanWorkFlowManager.getInstance().bagStatus);
				break;
			
			case 10001:
				UltiHazibag.showMessageAlert(_activity,
						_activity.getString(R.string.Error),
						_activity.getString(R.string.Internet_fail));
				break;
			default:
				AlertHelper.showMessageAlert(_activity,
						_activity.getString(R.string.Error),
						_activity.getString(R.string.Error_orther));
				break;
		}
			
	}
	
	public interface onBagStatusListener
	{
		public void onBagStatusReturn(int status);
	}

}
