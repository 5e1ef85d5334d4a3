/*
 * Reuses ProjectDetailActivity so the user can pick a task for the scan workflow. The tab bar is
 * hidden, with assigned tasks chosen from the start. Picking a task stores its id and name in
 * HBScanWorkFlowManager, returns to the activity class held in callerActivity, and finishes this
 * screen.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.LorlaRa.LiveProject.Controller.HBScanWorkFlowManager;
import au.com.LorlaRa.LiveProject.R;

public class HBChooseTaskAssignActivity extends ProjectDetailActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupTabbar(int tabbarVisibility, int chooseTabInit) {
        // Ignores the arguments passed in and always hides the tab bar on the assigned-tasks tab.
        super.setupTabbar(View.GONE, R.id.linear_assigned_tasks);
    }

    @Override
    public void openTask(long taskId, String taskName) {
        // Stored before openActivity, so the values are already set when the caller screen gets
        // the intent.
        HBScanWorkFlowManager.getInstance().taskIDChosen = taskId;
        HBScanWorkFlowManager.getInstance().taskNameChosen = taskName;
        openActivity(taskId, taskName);
        finish();
    }

    private void openActivity(long taskId, String taskName) {
        // callerActivity must be set before this screen opens, or the Intent has no target class.
        Class<?> activityCall = HBScanWorkFlowManager.getInstance().callerActivity;
        Intent intent = new Intent(this, activityCall);
        // With SINGLE_TOP, a caller already in the task has the screens above it finished and gets
        // the intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
