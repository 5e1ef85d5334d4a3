/*
 * Settings screen with a notification switch and a row that opens the password change screen. The
 * switch starts from the saved preference. Each change is saved, then either unschedules all task
 * notifications or schedules them for tasks on a background thread. Clicks on anything other than
 * the row go to GeneralActivity's handler.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.TaskNotifyManager;

public class SettingActivity extends GeneralActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    Switch notification_switch;
    LinearLayout setting_row;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setupView();
	}
	
	@Override
	protected void setupView() {
		
	    setting_row = (LinearLayout)findViewById(R.id.setting_row);
	    setting_row.setOnClickListener(this);
	    notification_switch = (Switch)findViewById(R.id.notification_switch);
	    notification_switch.setOnCheckedChangeListener(this);
	    

	    // The listener is already registered, so when the saved value is true this call fires
	    // onCheckedChanged and reschedules notifications each time the screen opens.
	    notification_switch.setChecked(LPPreferences.getNotificationSetting(mActivity)); 
        
		setTitle("Settings");
		initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
		super.setupView();
        
		// setupSubProject runs only when AppId is not LIVE_PROJECT.
		if (MyApplication.AppId != MyApplication.LIVE_PROJECT) {
			setupSubProject();
		}
	}

	void setupSubProject() {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_row) {
			Intent intent = new Intent(this, ChangePassActivity.class);
			startActivity(intent);
			return;
		}
		// Other views, such as the back button set up by initButton, are handled by
		// GeneralActivity.
		super.onClick(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// set settings
		Log.d("LIVEPROJECT_DEBUG", "change notification setting " + isChecked);
		LPPreferences.saveNoticationSetting(mActivity, isChecked);
		
		final Activity activity = this;
		new AsyncTask<Boolean, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Boolean... params) {
				
				// params[0] is the isChecked value passed to execute, so false unschedules and
				// true schedules.
				if (!params[0]) {
					TaskNotifyManager.unscheduleAllTaskNotified(activity);
				}
				else {
					TaskNotifyManager.scheduleNotifyForTasks(activity);										
				}
				
				return null;
				
			}
			
		}.execute(isChecked);
	}

}
