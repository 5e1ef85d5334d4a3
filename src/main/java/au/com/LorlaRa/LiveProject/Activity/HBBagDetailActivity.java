/*
 * Shows the activity history of one bag, whose ID comes from the "key_bag_id" extra. It always
 * builds its own HBQRCodeScanController in setupView, with itself as listener, and clears
 * havingScanButton so GeneralActivity.onStart does not add a second scan button.
 * GetAllBagActivities calls HBWebServices.getAllBagActivities, and for result 10 updateListView
 * reads the rows back from BagActivityAdapter by BagID. When a scan finishes, the screen reloads
 * and sets HBScanWorkFlowManager flags. HBBagActivity.onResume checks those flags to reload its
 * own list.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import au.com.LorlaRa.LiveProject.Adapter.BagActivitiesListAdapter;
import au.com.LorlaRa.LiveProject.Controller.HBQRCodeScanController;
import au.com.LorlaRa.LiveProject.Controller.HBScanWorkFlowManager;
import au.com.LorlaRa.LiveProject.Database.BagActivityAdapter;
import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.HBWebServices;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class HBBagDetailActivity extends GeneralActivity implements PullToRefreshListView.OnRefreshListener,
        HBQRCodeScanController.onCompletedScanAndUpdateBagListener {

    /**
     * Shadows the base field. The base onActivityResult and onNewIntent would see their own null
     * field, so this class overrides both to use this controller.
     */
    private HBQRCodeScanController mQRCodeController;
    private String BagID;
    Activity mActivity;
    BagActivitiesListAdapter adapterBagAct;
    PullToRefreshListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_bag_detail);

        // Must be read before setupView, which uses it as the title.
        BagID = getIntent().getStringExtra("key_bag_id");

        setupView();
        // Cleared before onStart runs, so only the scan button added in setupView appears.
        havingScanButton = false;

        loadAllBagActivities(true, BagID);
    }

    @Override
    protected void setupView() {
        setTitle(BagID);
        initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
        // Button Scan
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.linear_parent);
        mQRCodeController = new HBQRCodeScanController(this);
        mQRCodeController.setOnCompletedScanAndUpdateBag(this);
        mQRCodeController.setButtonScan(parentLayout, HBQRCodeScanController.TOP_ABOVE_HEADER_INDEX);
        
        adapterBagAct = new BagActivitiesListAdapter(mActivity);
        // List view activities
        listview = (PullToRefreshListView) findViewById(R.id.listViewBagActivities);

        listview.setOnRefreshListener(this);
        listview.setAdapter(adapterBagAct);
    }

    @Override
    public void onClick(View v) {
        // onClick of Header's Button
        super.onClick(v);
    }

    /**
     * Load all Bag Activities from webservices
     * 
     * @param isShowLoading
     *            true: show dialog loading, fasle : not
     * @param bagID
     *            : BagID to get activities details
     */
    private void loadAllBagActivities(boolean isShowLoading, String bagID) {
        GetAllBagActivities task = new GetAllBagActivities(isShowLoading, bagID);
        task.execute();
    }

    @Override
    public void onRefresh() {
        // Shows the dialog, and ends the pull state right away; onPostExecute calls
        // onRefreshComplete again when the load ends.
        loadAllBagActivities(true, BagID);
        listview.onRefreshComplete();

    }

    // update ListView data
    private void updateListView() {

        // Rereads the local store for this bag instead of using anything the task returned.
        adapterBagAct.setArrayBagActivities(BagActivityAdapter.getInstance(mActivity)
                .getAllBagActivityByBagID(BagID));
        listview.onRefreshComplete(getResources().getString(R.string.last_updated) + " "
                + DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

        listview.setSelection(1);

    }

    /*
     * Using Async to get Bag activities from WebServices
     */
    class GetAllBagActivities extends AsyncTask<Void, Void, Integer> {

        ArrayList<BagActivity> newBagActivity;
        ProgressDialog dialog;
        /**
         * A copy taken at construction, so each task keeps the bag ID it was started with.
         */
        private String BagID;
        boolean isShowLoading;
        public GetAllBagActivities(boolean isShowLoading, String bagID) {
            super();
            this.BagID = bagID;
            this.isShowLoading = isShowLoading;
            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isShowLoading == true){
                dialog = ProgressDialog.show(mActivity, "",
                        mActivity.getString(R.string.text_loading), true, true,
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });
                // Taps outside the dialog are ignored; only the back key cancels the load through
                // cancel(true).
                dialog.setCanceledOnTouchOutside(false);
            }
           
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                newBagActivity = new ArrayList<BagActivity>();
              

                return HBWebServices.getAllBagActivities(mActivity, BagID);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes 1000 and gets the generic error alert.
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
                // Unlike HBBagActivity, result 10001 shows no alert on this screen.
                case 10001:

                    break;

                default:
                    AlertHelper.showMessageAlert(mActivity,
                            getString(R.string.Error),
                            getString(R.string.Error_orther));
                    break;
            }// end switch
            // Runs for every result, so the pull header is reset even when the load fails.
            listview.onRefreshComplete();
        }// end onPostExecute
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // Sends the request code to this class's own controller; super is not called.
            mQRCodeController.getRequestResult(requestCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // An intent sent with CLEAR_TOP and SINGLE_TOP, as HBChooseTaskAssignActivity.openActivity
        // does, reaches an existing instance here instead of creating a new one.
        mQRCodeController.taskChosenWithIntent(intent);
    }

    @Override
    public void onCompletedScanAndUpdateBag() {
        // Reloads this bag's history with a dialog, then flags the bag list so it reloads when it
        // resumes.
        loadAllBagActivities(true, BagID);
        
        HBScanWorkFlowManager.getInstance().setShouldTaskUpdateBagDetail(true);
        
    }

    @Override
    public void onUpdateNewBag() {
        // Only sets the flag; HBBagActivity.onResume checks it and reloads its bag list.
        HBScanWorkFlowManager.getInstance().setShouldTaskUpdateBagNumber(true);
    }

}
