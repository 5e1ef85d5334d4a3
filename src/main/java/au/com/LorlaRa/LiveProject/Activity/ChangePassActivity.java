/*
 * Lets the signed-in user change their password. The button handler checks the three fields
 * locally, then runs a background task that sends the new password to the web service. On success
 * the task stores the new password's MD5 hash on the current user and in the local database.
 * verify() fills the newString field that the task later reads, so the task must only start after
 * verify() returns true. The server's result code chooses which alert is shown, and the success
 * alert closes the screen when dismissed.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.Ulti;

/**
 * The change password screen.
 * 
 * - Display and handle change password screen.
 */

public class ChangePassActivity extends GeneralActivity implements View.OnClickListener {
	EditText txtOldPass, txtNewPass, txtNewPass2;

	/**
	 * Trimmed new password captured by verify(); ChangePasswordTask reads it both for the request
	 * and for the hash saved locally.
	 */
	String newString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		setupView();
	}

	@Override
	protected void setupView() {
		txtOldPass = (EditText) findViewById(R.id.txt_old_pass);
		txtNewPass = (EditText) findViewById(R.id.txt_new_pass);
		txtNewPass2 = (EditText) findViewById(R.id.txt_new_pass2);
		Button btnChangePass = (Button) findViewById(R.id.btn_change_pass);
		btnChangePass.setOnClickListener(this);
		setTitle(getString(R.string.text_change_password));
		initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
		super.setupView();
		if(MyApplication.AppId != MyApplication.LIVE_PROJECT)
		{
			setupSubProject();
		}
	}
	
	void setupSubProject()
	{
		findViewById(R.id.btn_change_pass).setBackgroundResource(R.drawable.hbbg_bt_login);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_change_pass) {
			// The task starts only when all local checks pass; otherwise verify() has already
			// shown its alert.
			if (verify()) {
				new ChangePasswordTask().execute();
			}

		}
		super.onClick(v);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one alert shows. The MD5 of the
	 * typed old password must equal the stored password, both new fields must be at least 6
	 * characters after trimming, and they must match. For example, "  abc12 " trims to "abc12" (5
	 * characters) and fails the length check even when both fields agree.
	 */
	private Boolean verify() {
		Boolean valid = true;
		String oldString = txtOldPass.getText().toString().trim();
		// Assigned before any check runs, so it holds the latest input even when validation fails.
		newString = txtNewPass.getText().toString().trim();
		String newString2 = txtNewPass2.getText().toString().trim();

		if (!Ulti.md5(oldString).equals(
				UserManager.getInstance().getCurrentUser().getPassword())) {
			valid = false;
			AlertHelper.showMessageAlert(mActivity, mActivity
					.getString(R.string.text_change_password), mActivity
					.getString(R.string.text_wrong_old_password));
		} else if (newString.length() < 6 || newString2.length() < 6) {
			valid = false;
			AlertHelper.showMessageAlert(mActivity, mActivity
					.getString(R.string.text_change_password), mActivity
					.getString(R.string.text_incorrect_length_password));
		} else if (!newString.equals(newString2)) {
			valid = false;
			AlertHelper.showMessageAlert(mActivity, mActivity
					.getString(R.string.text_change_password), mActivity
					.getString(R.string.text_password_not_match));
		}

		return valid;
	}

	/**
	 * Change password task.
	 * 
	 * - Update new password on LiveProject web service and database. - Show
	 * dialog when waiting if connect to web service on background thread.
	 */

	class ChangePasswordTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog dialog;
		StringBuilder message = new StringBuilder();

		@Override
		protected Integer doInBackground(Void... param) {
			// Runs off the UI thread; the integer it returns is the result code handled in
			// onPostExecute.
			return LPWebService.changePassword(mActivity, newString);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is always created in onPreExecute, which runs before this
			// method.
			dialog.dismiss();
			switch (result) {
			// On success the local copy keeps the MD5 hash, the same form that verify() compares
			// against next time.
			case 10:

				User user = UserManager.getInstance().getCurrentUser();
				user.setPassword(Ulti.md5(newString));
				UserAdapter.getInstance(mActivity).insertOrUpdateUser(user);
				// The OK handler of this alert finishes the activity.
				AlertHelper.showMessageAlert(mActivity, getString(R.string.text_change_password_success), onClickOk);
				break;

			// Handled with the same wrong-old-password message that the local check uses.
			case 18:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.text_wrong_old_password));
				break;

			case 10001:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.Error),
						getString(R.string.Internet_fail));
				break;

			// Any code other than 10, 18 and 10001 gets the generic error alert.
			default:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.Error),
						getString(R.string.Error_orther));
				break;

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			message = new StringBuilder();
			// The dialog is cancelable: backing out of it cancels the task with interruption. A
			// cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result alert
			// appears.
			dialog = ProgressDialog.show(mActivity, "",
					mActivity.getString(R.string.text_loading), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			// Only the back key can cancel the dialog; a touch outside it cannot.
			dialog.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * Used by the success alert, so the screen closes once the user acknowledges the change.
	 */
	DialogInterface.OnClickListener	onClickOk = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {			
			dialog.dismiss();	
			mActivity.finish();
		}
	};
	

}
