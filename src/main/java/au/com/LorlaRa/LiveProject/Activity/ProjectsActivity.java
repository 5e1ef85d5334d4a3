/*
 * Shows the current user's projects in a pull-to-refresh list. A background GetProjectsTask loads
 * them at creation and again on each later resume or pull, and falls back to the local database
 * when the web service reports no connection. Creation also registers the device for GCM push
 * messages when Play Services is available and no registration ID is stored for the current app
 * version. Tapping a project stores it in ProjectManager before the detail screen opens. Logging
 * out notifies the server, clears the login state, wipes the local tables on a background thread
 * and returns to the login screen.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import au.com.LorlaRa.LiveProject.Adapter.ProjectListAdapter;
import au.com.LorlaRa.LiveProject.Database.ActivityAdapter;
import au.com.LorlaRa.LiveProject.Database.AttachmentAdapter;
import au.com.LorlaRa.LiveProject.Database.CommentAdapter;
import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.ProjectManager;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.PullToRefreshListView;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ProjectsActivity extends GeneralActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener {
	/**
	 * Set true at the end of onCreate so that the onResume which follows creation skips a second
	 * fetch; onResume clears it again.
	 */
	boolean isOncreate;
	PullToRefreshListView listview;
	ProjectListAdapter projectAdapter;
	/**
	 * Holds the list last passed to updateListView; onClickProject indexes into it, so it must be
	 * the same list the adapter shows.
	 */
	ArrayList<Project> projectArray;
	/**
	 * Keeps only the task started in onCreate; each refresh starts its own task.
	 */
	GetProjectsTask task;

	public ProjectsActivity() {
		isOncreate = false;
	}

	/**
	 * Request code handed to the Play Services error dialog, used to identify the result it
	 * reports back.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projects);
		setupView();
		// Passing true makes the first load show a cancellable loading dialog.
		task = new GetProjectsTask(true);
		task.execute();
		isOncreate = true;

		// Register with GCM only when no registration ID is stored yet
		if (checkPlayServices()) {
			// getRegistrationId returns empty both when nothing is stored and when the app version
			// changed, so either case starts a fresh registration.
			if (getRegistrationId().isEmpty()) {
				registerInBackground();
			}
		}
	}

	private boolean checkPlayServices() {
		// A recoverable problem shows the library's resolution dialog, while an unrecoverable one
		// closes the activity; either way GCM registration is skipped for this creation.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Ulti.log("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private void unregisterGCM() {
		// Sends the stored registration ID to the server with flag 0 on a background thread, where
		// registration elsewhere sends 1; the outcome is ignored.
		AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params ) {
				LPWebService
						.registerToServer(mActivity, LPPreferences.getRegisterGCMSID(mActivity), 0);
                return null;
            }
			@Override
			protected void onPostExecute(Void result) {
			}
		};
		mRegisterTask.execute();
	}

	private String getRegistrationId() {
		String registrationId = "";
		// Stays 0 if the package lookup fails, which then counts as a version change unless 0 is
		// already stored.
		int appVer = 0;
		try {
			PackageInfo packageInfo=mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			appVer = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A stored version that differs from the current one saves the new version and returns
		// empty so the caller registers again; for example, stored 3 and current 4 saves 4 and
		// yields "".
		if (LPPreferences.getAppVer(mActivity) != appVer) {
			// New version may have new stuff...
			LPPreferences.saveAppVer(mActivity, appVer);
			Ulti.log("App version changed, register new gcm id");
		} else {
			registrationId = LPPreferences.getRegisterGCMSID(mActivity);
			if (registrationId.isEmpty()) {
				Ulti.log("Registration not found.");
			}else{
                // With a stored ID for the same version, the ID is re-sent to the server in the
                // background every time this runs.
                registerToServer(registrationId);
            }

        }
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously and sends the
	 * registration ID to the server. Retries while registration fails.
	 */
	private void registerInBackground() {
		// The server call runs only if gcm.register returns without an IOException; on failure
		// regid stays empty.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params ) {
				String msg = "";
				String regid = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
					regid = gcm.register(MyApplication.GCMSENDER_ID);
					Ulti.log("Register new device");
					LPWebService
							.registerToServer(mActivity,regid,1);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
                try {
                    // Waits ten seconds before returning, on success and on failure alike, which
                    // spaces out the attempts that onPostExecute repeats.
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return regid;
            }

			protected void onPostExecute(String result ) {
				// Each new attempt is a fresh AsyncTask started from the main thread after the
				// ten-second wait, so attempts continue until GCM returns a non-empty ID.
				if (result.isEmpty()) {
					Ulti.log("Register devices to GCM again");
					registerInBackground();
				}else{
					Ulti.log("Register succesful");
				}
			}
		}.execute(null, null, null);
	}

    /**
     * Re-sends an existing ID with flag 1, the same flag a fresh registration sends.
     */
    private void registerToServer(final String regId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params ) {
                LPWebService
                        .registerToServer(mActivity,regId,1);
                return  null;
            }

            protected void onPostExecute(String result ) {
            }
        }.execute(null, null, null);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The resume right after onCreate is skipped because onCreate's own task is already
		// loading; every later resume reloads without the dialog.
		if (isOncreate == true) {
			isOncreate = false;
		} else {
			onRefresh();
		}
	}

	@Override
	protected void setupView() {
		String title = getString(R.string.text_projects);
		// The title becomes the projects label followed by " v" and the version name.
		String version = Ulti.getVersionName(mActivity);
		title += " v" + version;
		setTitle(title);
		initButtonProjectScreen();
		listview = (PullToRefreshListView) findViewById(R.id.listViewProjects);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(onClickProject);
		projectAdapter = new ProjectListAdapter(mActivity);
		listview.setAdapter(projectAdapter);
	}

	protected void initButtonProjectScreen() {
		initButton(R.id.btn_back, ButtonKey.BUTTON_LOGOUT);
		initButton(R.id.btn_next, ButtonKey.BUTTON_KEY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			AlertHelper.showMessageAlertOKCancel(mActivity,
					getString(R.string.text_Logout),
					getString(R.string.text_are_you_sure), onClickOKLogout);
			break;
		}
		case R.id.btn_next: {
			openSettingScreen();
			break;
		}
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener onClickProject = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg) {
			// Position is shifted by one because of the pull-to-refresh header
			Project currProject = projectArray.get(position - 1);
			ProjectManager.getInstance().setCurrentProject(currProject);
			openProjectDetailScreen();
		}
	};

	protected void updateListView(ArrayList<Project> array) {
		projectArray = array;
		// Sorts by Project's natural ordering, then reverses it into descending order; the same
		// list object goes to the adapter, so row positions and projectArray stay aligned.
		Collections.sort(projectArray);
		Collections.reverse(projectArray);
		projectAdapter.setArrayProjects(projectArray);
		// Stamps the list header with the current local time in yyyy-MM-dd HH:mm:ss.
		listview.setLastUpdated(getResources().getString(R.string.last_updated)+ " "+ DateHelper.getStringFromDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
		listview.onRefreshComplete();
	}

	DialogInterface.OnClickListener onClickOKLogout = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
            // The server call and the table wipe both run as background tasks, so the login screen
            // opens without waiting for either one.
            unregisterGCM();
			// Writes -1 as the stored login state and resets the last activity date to empty,
			// alongside the table wipe.
			LPPreferences.saveLoginState(mActivity, -1L);
			deleteDB();
			LPPreferences.saveLastDateActivity(mActivity, "");
			openLoginScreen();
		}
	};

	private void deleteDB() {
		AsyncTask<Void, Void, Void> deleteDBTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				deletedAllTable();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		};
		deleteDBTask.execute();
	}

	protected void deletedAllTable() {
		// Deletes the rows of each local table in turn on deleteDB's worker thread.
		ActivityAdapter.getInstance(mActivity).deleteAllActivities();
		AttachmentAdapter.getInstance(mActivity).deleteAllAttachments();
		CommentAdapter.getInstance(mActivity).deleteAllComments();
		TaskAdapter.getInstance(mActivity).deleteAllTasks();
		ProjectAdapter.getInstance(mActivity).deleteAllProjects();
		UserAdapter.getInstance(mActivity).deleteAllUser();
	}

	public void openLoginScreen() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		startActivity(intent);
		// finish removes this screen from the back stack, so pressing back from login does not
		// return to the project list.
		finish();
	}

	public void openSettingScreen() {
		Intent intent = new Intent(mActivity, SettingActivity.class);
		startActivity(intent);
	}

	public void openProjectDetailScreen() {
		Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
		startActivity(intent);
	}

	class GetProjectsTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog dialog;
		boolean isShowLoading = false;

		public GetProjectsTask(boolean showLoading) {
			isShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowLoading) {
				// Cancelling the dialog cancels the task; a cancelled AsyncTask does not call
				// onPostExecute, so the dialog and list handling there is skipped.
				dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_loading),
									   	true, true, new DialogInterface.OnCancelListener() {
										        @Override 
										        public void onCancel(DialogInterface dialog) {
										            GetProjectsTask.this.cancel(true);
										        }
										    });
				// Touches outside the dialog do not dismiss it; only cancelling, such as with the
				// back key, stops the load.
				dialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns the service's status code; on success, onPostExecute reads the fetched
			// projects from LPWebService.arrayProjects.
			return LPWebService.getAllProjects(mActivity,
					UserManager.getInstance().getCurrentUser().getUserId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog exists only when the task was created with showLoading true.
			if (isShowLoading) {
				dialog.dismiss();
			}
			switch (result) {
			// success
			case 10: {
				updateListView(LPWebService.arrayProjects);
				break;
			}
			// no internet: show the cached projects
			case 10001: {
				updateListView(ProjectAdapter.getInstance(mActivity)
						.getAllProject());
				break;
			}
			// Any other status shows a generic error and leaves the list as it was.
			default: {
				AlertHelper.showMessageAlert(mActivity, getString(R.string.Error),
						getString(R.string.Error_orther));
				break;
			}
			}
			super.onPostExecute(result);
			// Ends the pull-to-refresh spinner on every path, including the error case where
			// updateListView did not run.
			listview.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		// Refreshes use a local task without a dialog; the task field keeps only the first one.
		GetProjectsTask task = new GetProjectsTask(false);
		task.execute();
	}

	/**
	 * Fetches the users of the current user's company after a two-second pause and only logs which
	 * status came back.
	 */
	class GetUsersTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return LPWebService.getUsers(mActivity, UserManager.getInstance().getCurrentUser().getCompanyId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 10: {
				Log.i("GetUsersTask", "success");
				break;
			}
			case 10001: {
				Log.i("GetUsersTask", getString(R.string.Internet_fail));
				break;
			}
			default: {
				Log.i("GetUsersTask", getString(R.string.Error_orther));
				break;
			}
			}
			super.onPostExecute(result);
		}
	}
}
