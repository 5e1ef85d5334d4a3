/*
 * Signs a user in, either by restoring a saved session or by checking the entered email and
 * password with the web service, falling back to the local user table. onCreate first compares the
 * stored database version, and only when it is not older does it check the saved login and build
 * the form. A successful login sets UserManager's current user, persists the user id, caches the
 * user locally, starts a background fetch of the company's users and opens ProjectsActivity.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Database.DBDefine;
import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import com.crittercism.app.Crittercism;

public class LoginActivity extends GeneralActivity implements View.OnClickListener {
	EditText 			txtEmail;
	EditText 			txtPass;
	
	String emailString;
	String passString;

	/**
	 * Closes the login screen once the new-database alert is acknowledged.
	 */
	DialogInterface.OnClickListener inOk = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mActivity.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		havingScanButton = false;
		initCrittercism();

		// When the stored version is older, the alert is shown and the form is never built.
		// Otherwise setupView still runs after checkLogin, even if the home screen was opened.
		if (!isNewDBVersion()){
			checkLogin();
			setupView();
		}

	}

	protected void initCrittercism(){
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

	}
	
	/**
	 * -1 means no saved session. A saved id is looked up in the local user table and becomes the
	 * current user before ProjectsActivity opens.
	 */
	protected void checkLogin(){
		long userID = LPPreferences.getLoginState(mActivity);
		if (userID != -1){
			User user = UserAdapter.getInstance(mActivity).getUserById(userID);
			UserManager.getInstance().setCurrentUser(user);
			openHomeScreen();
		}
	}
	
	/**
	 * A stored -1 marks the first run: the current DATABASE_VERSION is saved and false is
	 * returned. An older stored value, e.g. 3 against 4, shows the new_db alert and returns true.
	 * An equal or newer value returns false without saving.
	 */
	private boolean isNewDBVersion(){
		boolean result= false;
		int oldVersion = LPPreferences.getDBVersion(mActivity);
		if (oldVersion==-1) LPPreferences.saveDBVersion(mActivity, DBDefine.DATABASE_VERSION);
		else if (oldVersion < DBDefine.DATABASE_VERSION){
			AlertHelper.showMessageAlert(mActivity, getString(R.string.new_db), inOk);
			result = true;
		}
		return result;
		
	}

	@Override
	protected void setupView(){
		super.setupView();

		setTitle( getString(R.string.app_name));
		
		txtEmail = (EditText) findViewById(R.id.txt_email);
		txtPass	 = (EditText) findViewById(R.id.txt_pass);
		
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		
		TextView txtVersion = (TextView) findViewById(R.id.txt_version);
		txtVersion.setText("Version " + Ulti.getVersionName(mActivity));
		
		initButton(R.id.btn_next, ButtonKey.BUTTON_INFO);
		ImageView appLogo = (ImageView) findViewById(R.id.app_logo);
		appLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));

        // Runs last so its title and logo override the defaults set above.
        setupForSubProject();
	}
	
	 protected void  setupForSubProject(){
		 Ulti.log("INIT APPLICATION");
	        if (MyApplication.AppId == MyApplication.HAZIBAG_PROJECT){
	            setTitle( getString(R.string.hazibag_project_name));
	            findViewById(R.id.btn_login).setBackgroundResource(R.drawable.hbbg_bt_login);
	            ImageView appLogo = (ImageView) findViewById(R.id.app_logo);
	            appLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_hazitrack));
	            findViewById(R.id.txt_title).setVisibility(View.GONE);
	        }

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		if (vId == R.id.btn_login){
			if (verify()){
				Ulti.hideKeyboard(mActivity, txtPass);
				new LoginTask().execute();
			}
		}
		else if (vId == R.id.btn_next){
			openForgotPassScreen();
		}
	}

	public void openForgotPassScreen(){
		Intent intent=new Intent(mActivity, ForgotPassActivity.class);
		startActivity(intent);
	}

	protected void openHomeScreen(){
        Intent intent=new Intent(mActivity, ProjectsActivity.class);
        startActivity(intent);
        // finish removes the login screen, so Back from ProjectsActivity does not return here.
        finish();
	}

	/**
	 * Checks stop at the first failure, in this order: empty email, empty password (both give the
	 * same message), email format, then a password shorter than six characters after trimming
	 * ("abc12" is rejected). The trimmed values are kept in emailString and passString for
	 * LoginTask.
	 */
	private Boolean verify() {

		emailString	= txtEmail.getText()	.toString().trim();
		passString	= txtPass.getText()		.toString().trim();

		if (TextUtils.isEmpty(emailString)){
			AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_Login),  
					mActivity.getString(R.string.text_empty_email_pass));
			return false;
		}

		else if (TextUtils.isEmpty(passString)){
			AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_Login),  
					mActivity.getString(R.string.text_empty_email_pass));
			return false;
		}
		else if (!Ulti.checkEmail(emailString)){
			AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_Login),  
					mActivity.getString(R.string.text_incorrect_email));
			return false;
		}
		else if (passString.length()<6){
			AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_Login),
					mActivity.getString(R.string.text_incorrect_email_or_password));
			return false;
		}
		return true;
	}

	class GetUsersTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Reads the company id from the current user, so it must start only after that user is
			// set.
			return LPWebService.getUsers(mActivity, UserManager.getInstance().getCurrentUser().getCompanyId());
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The result is only logged; no state changes here.
			switch (result) {
				case 10:
					Log.i("GetUsersTask", "success");
					break;
				case 10001:
					Log.i("GetUsersTask", getString(R.string.Internet_fail));

					break;
				default:
					Log.i("GetUsersTask", getString(R.string.Error_orther));
			}
			super.onPostExecute(result);
		}

	}

	class LoginTask extends AsyncTask<Void, Void, Integer>{

		StringBuilder message = new StringBuilder();
		User user = new User();

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_loading), true,
					true, new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			dialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The password is sent as its MD5 hash. The service call fills the User object created
			// with the task.
			return LPWebService.login(mActivity, emailString, Ulti.md5(passString),  user);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();

			switch (result) {
				case 10:
					// The current user is set first because GetUsersTask reads its company id.
					UserManager.getInstance().setCurrentUser(user);
					LPPreferences.saveLoginState(mActivity, user.getUserId());
					UserAdapter.getInstance(mActivity).insertOrUpdateUser(user);
					
					new GetUsersTask().execute();
					
					openHomeScreen();
					break;
				case 10001:
					// On 10001 the login is retried against the local user table with the same
					// email and hash. The next line reads UserManager's current user, so this
					// branch relies on a successful local login having set it.
					if (UserAdapter.getInstance(mActivity).login(emailString, Ulti.md5(passString))){
						LPPreferences.saveLoginState(mActivity, UserManager.getInstance().getCurrentUser().getUserId());
						openHomeScreen();
					}
					else{
						AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Internet_fail));
					}
					break;
				// 6 shows the wrong-credentials message; any other code shows a generic error.
				case 6:
					AlertHelper.showMessageAlert(mActivity, getString(R.string.text_incorrect_email_or_password));
					break;

				default:
					AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Error_orther));
			}
			super.onPostExecute(result);
		}
	}

}
