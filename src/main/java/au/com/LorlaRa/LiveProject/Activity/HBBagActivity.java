/*
 * Lists the bags of one task, whose id comes from the "key_task_id" extra (default -1). GetBags
 * calls HBWebServices.getAllBagByTaskID in the background and gets back only a status code. For
 * 10, updateListView fills the list from the local BagAdapter store for that task, not from the
 * call's return value. A pull-to-refresh reloads without a dialog. onResume reloads with a dialog
 * when HBScanWorkFlowManager reports that bag counts or details changed. Tapping a row opens
 * HBBagDetailActivity for that bag's UDID.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import au.com.LorlaRa.LiveProject.Adapter.BagListAdapter;
import au.com.LorlaRa.LiveProject.Controller.HBScanWorkFlowManager;
import au.com.LorlaRa.LiveProject.Database.BagAdapter;
import au.com.LorlaRa.LiveProject.Object.Bag;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.HBWebServices;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class HBBagActivity extends GeneralActivity implements PullToRefreshListView.OnRefreshListener {

    /**
     * Shadows GeneralActivity.mActivity; after onCreate both refer to this same activity.
     */
    private Activity mActivity;
    private long taskID;

    BagListAdapter bagAdapter;
    PullToRefreshListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_bag);

        setupView();
        // The first load shows the modal progress dialog.
        loadAllBag(true);
    }

    @Override
    protected void setupView() {
        setTitle(getString(R.string.bags_activity_title));
        initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
        // Read in setupView, which runs before loadAllBag, so the first GetBags already has the
        // id.
        taskID = getIntent().getLongExtra("key_task_id", -1);
        bagAdapter = new BagListAdapter(mActivity);
        listview = (PullToRefreshListView) findViewById(R.id.listViewBags);

        listview.setOnItemClickListener(onClickBag);
        listview.setOnRefreshListener(this);
        listview.setAdapter(bagAdapter);
    }

    /**
     * Listener Click item Bag
     */
    AdapterView.OnItemClickListener onClickBag = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // get bag at position
            Bag mBag = (Bag) bagAdapter.getItem(position - 1);
            // Open activity views Bag activities
            openBagDetailActivity(mBag.getUDID());

        }
    };

    /**
     * This method open Activity views Bag Detail activities
     * 
     * @param BagID
     *            ID of Bag
     */
    protected void openBagDetailActivity(String BagID) {
        Intent intent = new Intent(this, HBBagDetailActivity.class);
        intent.putExtra("key_bag_id", BagID);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    public void onRefresh() {

        // Passes false, so a pull-to-refresh shows no modal dialog.
        loadAllBag(false);

    }

    // update ListView data
    private void updateListView() {

        // Reloads from the local store for taskID, so what the list shows is whatever the web call
        // left there.
        bagAdapter.setArrayBag(BagAdapter.getInstance(mActivity).getAllBagsbyTaskId(taskID));
        listview.onRefreshComplete(getResources().getString(R.string.last_updated) + " "
                + DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

        // Scrolls to row 1, the same offset onClickBag subtracts.
        listview.setSelection(1);

    }

    // call Ansync to update list
    private void loadAllBag(boolean isShowLoading) {
        GetBags task = new GetBags(isShowLoading, taskID);
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check if bag scan need to be load
        if (HBScanWorkFlowManager.getInstance().getShouldTaskUpdateBagNumber()
                || HBScanWorkFlowManager.getInstance().getShouldTaskUpdateBagDetail()) {
            loadAllBag(true);
        }

    }

    /*
     * Using Async to get Bags from WebServices
     */
    class GetBags extends AsyncTask<Void, Void, Integer> {

        ArrayList<Bag> newBags;
        ProgressDialog dialog;
         /**
          * A copy taken at construction, so a task keeps the id it started with.
          */
         long taskID;
        boolean isShowLoading;

        public GetBags(boolean isShowLoading, long taskID) {
            this.taskID = taskID;
            this.isShowLoading = isShowLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog exists only when isShowLoading is true, and onPostExecute dismisses it
            // under the same condition.
            if(isShowLoading == true){
                dialog = ProgressDialog.show(mActivity, "",
                        mActivity.getString(R.string.text_loading), true, true,
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);

                            }
                        });
            dialog.setCanceledOnTouchOutside(false);
            }
            
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                newBags = new ArrayList<Bag>();
                return HBWebServices.getAllBagByTaskID(mActivity, taskID);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes 1000, which matches no case and gets the generic error
                // alert.
                return 1000;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (isShowLoading) {
                dialog.dismiss();
            }
            switch (result) {
                case 10:
                    updateListView();
                    break;
                case 10001:
                    AlertHelper.showMessageAlert(mActivity,
                            mActivity.getString(R.string.Error),
                            mActivity.getString(R.string.Internet_fail));
                    break;

                default:
                    AlertHelper.showMessageAlert(mActivity,
                            mActivity.getString(R.string.Error),
                            mActivity.getString(R.string.Error_orther));
                    break;
            }// end switch
            super.onPostExecute(result);
            // Runs for every result, so the pull-to-refresh header is reset even after an error.
            listview.onRefreshComplete();
        }// end onPostExecute
    }

}
