/*
 * Behaves as ViewAssignedTask, also keeping its own host activity reference.
 */
package au.com.LorlaRa.LiveProject.View;

import android.app.Activity;

public class ViewAllTask extends ViewAssignedTask {

  Activity mActivity;
  
  public ViewAllTask(Activity activity) {
		super(activity);
		mActivity = activity;
		
	
		
	}

}
