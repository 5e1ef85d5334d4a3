/*
 * A project's activity feed, shown in a pull-to-refresh list inside a LinearLayout. Pulling
 * fetches newer activities, and the footer's load-more button fetches older ones. Both run
 * GetActivitiesTask, which picks a date bound from the locally stored activities, calls the web
 * service for activities and all tasks, then reads the project's full list back from the store. On
 * the UI thread, the task replaces activityArray, writes it to the store again and refreshes the
 * adapter and footer. Tapping a row looks up its task locally and hands it to the onOpenTaskDetail
 * listener, which must be set before rows are tapped.
 */
package au.com.LorlaRa.LiveProject.View;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.Adapter.ActivityListAdapter;
import au.com.LorlaRa.LiveProject.Database.ActivityAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Manager.ActivityManager;
import au.com.LorlaRa.LiveProject.Manager.ProjectManager;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.ProjectActivity;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.PullToRefreshListView;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewActivity extends LinearLayout implements
    PullToRefreshListView.OnRefreshListener {

  PullToRefreshListView listview;
  Button btnLoadMore;
  ProgressBar progressBar;

  TextView noMore;

  private onOpenTaskDetail onOpenTask;

  Activity mActivity;

  Project mProject;

  AdapterView.OnItemClickListener onClickActivity = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
      // position 0 is the pull-to-refresh header
      if (position <= activityArray.size()) {
        ProjectActivity activity = activityArray.get(position - 1);
        openTaskDetail(activity.getTaskID());
      }

    }
  };

  private OnClickListener onLoadMoreClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Older activities, with no blocking dialog; the footer shows its own spinner
                // instead.
                loadActivities(GetActivitiesTask.GET_OLD_ACTIVITY, false, true);

            }
        };

  public onOpenTaskDetail getOnOpenTask() {
    return onOpenTask;
  }

  public void setOnOpenTask(onOpenTaskDetail onOpenTask) {
    this.onOpenTask = onOpenTask;
  }

  ActivityListAdapter activityAdapter;

  ArrayList<ProjectActivity> activityArray = new ArrayList<ProjectActivity>();

  public ViewActivity(Activity activity) {
    super(activity);
    mActivity = activity;
    // Captured once; GetActivitiesTask re-reads ProjectManager's current project on every run.
    mProject = ProjectManager.getInstance().getCurrentProject();

    setupView();
  }


  private void setupView() {

    inflate(mActivity, R.layout.view_activities, this);
    listview = (PullToRefreshListView) findViewById(R.id.listViewActivities);
    listview.setOnRefreshListener(this);
    listview.setOnItemClickListener(onClickActivity);
    activityAdapter = new ActivityListAdapter(mActivity);
    listview.setAdapter(activityAdapter);

    // Inflated without a parent, so it is not yet in the list; updateListView attaches or removes
    // it.
    footerView = inflate(mActivity, R.layout.view_footer_load_more, null);
    btnLoadMore = (Button) footerView.findViewById(R.id.btn_load_more);
    btnLoadMore.setOnClickListener(onLoadMoreClick);

    progressBar = (ProgressBar) footerView
        .findViewById(R.id.progressBar1);
    noMore = (TextView) footerView.findViewById(R.id.noMoreItem);
  }



  View footerView;

  /**
   * `option` is GET_NEW_ACTIVITY or GET_OLD_ACTIVITY. A new task is created per call because an
   * AsyncTask can execute only once.
   */
  public void loadActivities(int option, boolean isShowLoading, boolean isLoadMore) {
    GetActivitiesTask task = new GetActivitiesTask(isShowLoading,isLoadMore);
    task.execute(option);

  }


  @Override
  public void onRefresh() {
    loadActivities(GetActivitiesTask.GET_NEW_ACTIVITY,false, false);

  }


  public void openTaskDetail(long taskId) {
    // A task missing from the local store gets a message instead of opening.
    Task task = TaskAdapter.getInstance(mActivity).getTaskById(taskId);
    if(task==null){
      AlertHelper.showMessageAlert(mActivity,mActivity.getString(R.string.text_delete_this_task));
    }else {
      Log.i("openTaskDetail", "onViewActivity "+taskId);
      onOpenTask.openTask(task.getTaskID(), task.getTaskName());
    }
  }

  public void startTaskDetail(Task task) {
        Intent mIntent = new Intent(mActivity, TaskDetailActivity.class);
        mIntent.putExtra("key_task_id", task.getTaskID());
        mActivity.startActivity(mIntent);

  }


  private void updateListView(boolean isLoadMore, int remainActivity) {
    activityAdapter.setArrayActivities(activityArray);

    // The pull-to-refresh header shows this label, stamped with the local time when the list was
    // updated.
    String lastUpdated = getResources().getString(R.string.last_updated) +" "+ DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    listview.onRefreshComplete(lastUpdated);
    // The footer-count checks keep the footer from being added twice or removed when absent.
    if(remainActivity != 0){
      if((listview.getFooterViewsCount()==0)){
        listview.addFooterView(footerView);
      }
    }
    else{
      if(listview.getFooterViewsCount()!=0)
        listview.removeFooterView(footerView);

    }


  }

   public class GetActivitiesTask extends AsyncTask<Integer, Void, Integer> {

    public static final int GET_NEW_ACTIVITY = 0;
    public static final int GET_OLD_ACTIVITY = 1;

    ProgressDialog dialog;

    /**
     * Nothing in the task writes this slot, so updateListView always gets -1, which is non-zero
     * and keeps the footer attached.
     */
    int[] remainActivity = new int[] {-1};



    boolean isShowLoading, isLoadMore;
    public GetActivitiesTask(boolean isShowLoading, boolean isLoadMore) {
      this.isShowLoading = isShowLoading;
      this.isLoadMore = isLoadMore;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The loading dialog can be cancelled. Cancelling calls cancel(true), after which AsyncTask
      // skips onPostExecute for this run.
      if(isShowLoading) {
        this.dialog = ProgressDialog.show(mActivity, "",
            mActivity.getString(R.string.text_loading), true,
            true, new DialogInterface.OnCancelListener() {

              @Override
              public void onCancel(DialogInterface dialog) {
                GetActivitiesTask.this.cancel(true);
              }
            });
        dialog.setCanceledOnTouchOutside(false);
      }

      if (isLoadMore) {
        btnLoadMore.setVisibility(View.GONE);
        noMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
      }
      // The last index before loading. For example, with 20 rows pos is 19, and after a load-more
      // setSelection(19) scrolls there again.
      pos = activityArray.size() - 1;



    }
    /**
     * Overwritten in onPreExecute before use.
     */
    int pos = 1;
    int servicesOption;
    // the list read back from the store, shown (and clicked) only from onPostExecute
    ArrayList<ProjectActivity> loaded;
    @Override
    protected Integer doInBackground(Integer... params) {
      int rs;
      try {
        servicesOption = params[0];
        String beginDate = "", endDate = "";
        // Newer fetch: beginDate is the latest stored create date, and endDate stays empty. With
        // nothing stored, the current time converted to GMT is used.
        if (servicesOption == GET_NEW_ACTIVITY) {


          beginDate = ActivityAdapter.getInstance(mActivity)
              .getLatestCreateDate(ProjectManager.getInstance().getCurrentProject().getProjectID());

          if(beginDate.isEmpty()){
            Calendar today = Calendar.getInstance();
            today = DateHelper.convertLocalToGMT(today);
            beginDate = DateHelper.getMyStringFromCalendar(today);
          }


          Ulti.log("LAY NEW ACTIVITY"+beginDate);
        }

        // Older fetch: endDate is the earliest stored create date, and beginDate stays empty. With
        // nothing stored, it falls back to the current GMT time.
        if (servicesOption == GET_OLD_ACTIVITY) {


          endDate = ActivityAdapter.getInstance(mActivity).getEarliestCreateDate(ProjectManager.getInstance().getCurrentProject().getProjectID());


            Ulti.log("LAY OLD ACTIVITY - LOADMORE --" + endDate+ "-");

          if(endDate.isEmpty()){
            Calendar today = Calendar.getInstance();
            today = DateHelper.convertLocalToGMT(today);
            endDate = DateHelper.getMyStringFromCalendar(today);
          }



        }

        // rs is the service's result code, which onPostExecute switches on.
        rs = LPWebService
            .getActivities(mActivity, ProjectManager.getInstance().getCurrentProject().getProjectID(),
                beginDate, endDate);
        // Also fetches all tasks of the project; its return value is ignored.
        LPWebService.getAllTasks(mActivity, ProjectManager.getInstance().getCurrentProject());


        // The whole project list is read back, not just the fetched page, and it later replaces
        // activityArray.
        loaded = ActivityManager.getActivitiesOfProject(
                mActivity,
            ProjectManager.getInstance().getCurrentProject().getProjectID());

        if(loaded == null){
          loaded = new ArrayList<ProjectActivity>();
        }


      } catch (Exception e) {
        e.printStackTrace();
        // Any exception becomes code 10002, which reaches the default branch and shows the generic
        // error alert.
        return 10002;
      }
      return rs;
    }

    protected void onPostExecute(Integer result) {

      // Nothing in onPostExecute runs once the activity is finishing; one behind another screen
      // shows the result when the user comes back.
      if (!mActivity.isFinishing()) {
          if(isShowLoading) {
                dialog.dismiss();
            }
            // Resets the footer to its button before the result code decides otherwise.
            btnLoadMore.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noMore.setVisibility(View.GONE);
            // 15 (nothing found) swaps the footer button for the no-more label only after an
            // older fetch; a newer fetch that finds nothing keeps it. 10 keeps the button, and
            // 10001 shows the network alert.
            switch (result) {
              case 10:

                break;
              case 15:
                if (servicesOption != GET_OLD_ACTIVITY) break;
                  btnLoadMore.setVisibility(View.GONE);
                  progressBar.setVisibility(View.GONE);
                  noMore.setVisibility(View.VISIBLE);
                break;
              case 10001:
                AlertHelper.showMessageAlert(mActivity,
                    mActivity.getString(R.string.Error),
                    mActivity.getString(R.string.Internet_fail));
                break;

              // Any other code, including 10002 from a caught exception, shows the generic error
              // alert.
              default:
                AlertHelper.showMessageAlert(mActivity,
                    mActivity.getString(R.string.Error),
                    mActivity.getString(R.string.Error_orther));
                break;
            }
          // loaded stays null only when an exception struck before it was assigned; the current
          // rows are then kept.
          if (loaded != null) activityArray = loaded;
          // The shown list is written back to the store each time.
          ActivityAdapter.getInstance(mActivity).AddActivities(activityArray);
          updateListView(isLoadMore,remainActivity[0]);


        super.onPostExecute(result);
        // Only load-more restores the scroll position; a pull refresh leaves the list where it is.
        if(isLoadMore){
          listview.setSelection(pos);
        }
      }

    }

  }

  /**
   * Implemented by the host, which receives the id and name of a task found in the local store.
   */
  public interface onOpenTaskDetail {
    void openTask(long taskId, String taskName);
  }

}
