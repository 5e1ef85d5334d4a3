package au.com.LorlaRa.LiveProject.Controller;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import au.com.LorlaRa.LiveProject.Activity.HBBagActivity;
import au.com.LorlaRa.LiveProject.Activity.HBBagDetailActivity;
import au.com.LorlaRa.LiveProject.Activity.HBChooseProjectActivity;
import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.BackgroundTask.GetBagStatusThread;
import au.com.LorlaRa.LiveProject.BackgroundTask.PostBagActivityThread;
import au.com.LorlaRa.LiveProject.Manager.HBDataManager;
import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.GPSTracker;
import au.com.LorlaRa.LiveProject.View.DialogButton;
import au.com.LorlaRa.LiveProject.View.DialogScan;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Calendar;

/**
 * Drives the bag scan flow for a host activity: scan a QR code, ask the server for the bag status,
 * show the matching dialog, then post the new status. Workflow state lives in the
 * HBScanWorkFlowManager singleton, so it is shared across screens.
 */
public class HBQRCodeScanController implements View.OnClickListener, DialogScan.onDialogClickListener, DialogButton.onButtonDialogListener, GetBagStatusThread.onBagStatusListener, PostBagActivityThread.onPostBagListener{

	public interface onCompletedScanAndUpdateBagListener
	{
		//It is called when user click on Done button which is displayed on success dialog
		void onCompletedScanAndUpdateBag();
		
		//It is called when users scan a new bag successful. It is used to update new bag on task detail screen
		void onUpdateNewBag();
	}
	public static final int TOP_ABOVE_HEADER_INDEX = 1;
	Activity _activity;
	ImageButton _btn_scan;
	DialogScan _scanDialog;	
	GPSTracker _gps;
	onCompletedScanAndUpdateBagListener _listener;
	// The place picked on the map for the current scan, or null to post the device's location.
	LatLng _pickedLocation;
	
	public HBQRCodeScanController(Activity activity) {
		_activity = activity;
		_gps = new GPSTracker(_activity,false);
	}	
	
	/**
	 * Set onCompletedScanAndUpdateBagListener
	 * @param listener
	 */
	public void setOnCompletedScanAndUpdateBag(onCompletedScanAndUpdateBagListener listener)
	{
		_listener = listener;
	}	
	
	/**
	 * Display Scan Button 
	 * @param parentViewLayout
	 * @param index
	 */
	public void setButtonScan(ViewGroup parentViewLayout, int index) {
		View viewScan = _activity.getLayoutInflater().inflate(
				R.layout.view_button_scan, null);
		parentViewLayout.addView(viewScan, index); // add scan below header
		_btn_scan = (ImageButton) viewScan.findViewById(R.id.btn_scan);
		_btn_scan.setOnClickListener(this);
	}
	
	/***
	 * OnclickButton Scan
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {

		if (v == _btn_scan) {
			openScanActivity();
		}
	}
	
	/**
	 * Open Scan screen for result with ScanMode="QR_CODE_MODE"
	 */
	private void openScanActivity()
	{
		// camera activity for result.
		Intent intent = new Intent(_activity, CaptureActivity.class);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		// Request code 100 must match the branch in getRequestResult that reads the scanned value.
		_activity.startActivityForResult(intent, 100);
	}
	

	/***
	 * Result from SCAN
	 * 
	 * @param requestCode
	 * @param intent
	 */
	public void getRequestResult(int requestCode, Intent intent) {
		// resetValue clears the previous bag and task choice, so it must run before bagIdCaptured
		// is stored.
		if (requestCode == 100) {

			HBScanWorkFlowManager.getInstance().resetValue();
			_pickedLocation = null;
			HBScanWorkFlowManager.getInstance().bagIdCaptured = intent	.getStringExtra("keyValue");
			
			GetBagStatusThread getBagStatus = new GetBagStatusThread(_activity, HBScanWorkFlowManager.getInstance().bagIdCaptured);
			getBagStatus.execute();
			getBagStatus.setOnBagStatusListener(this);
		}
		if (requestCode == 101) {
			if(intent == null)
				return;
			
			// Element 0 is the latitude and element 1 is the longitude.
			double[] arrLatLong = intent
					.getDoubleArrayExtra("key_latLong");
			_pickedLocation = new LatLng(arrLatLong[0], arrLatLong[1]);
			_scanDialog.setLatLong(_pickedLocation);
		}
		if(requestCode == 102)
		{
			// Code 102 ignores the intent; the chosen task name is read from the singleton.
			_scanDialog.setTaskName(HBScanWorkFlowManager.getInstance().taskNameChosen);
		}
	}
	
	/**
	 * Called when user chose task
	 * 
	 * @param intent
	 */
	public void taskChosenWithIntent(Intent intent)
	{
		getRequestResult(102, intent);
	}


	/**
	 * Shows the dialog matching the bag status returned by the server
	 */
	@Override
	public void onBagStatusReturn(int status) {
		//BagStatus 0: never been scan before
		if (status == 0) {
			showAddBagDialog();
		}
		//BagStatus 1: In Transit
		//BagStatus 2: Checkinged
		else if(status == 1 || status == 2 ) {
			showAddStatusDialog();
		}
		//Bagstatus 3: Tracked
		else if (status == 3) {
			showTrackedNotifyDialog();
		}

	}

	/**
	 * Shows the dialog for adding a bag that has never been scanned
	 */
	private void showAddBagDialog() {
		
		_scanDialog = new DialogScan(_activity,DialogScan.CONFIRM_DIALOG);
		_scanDialog.show();
		_scanDialog.setDialogScanListener(this);
		_scanDialog.setQRString(HBScanWorkFlowManager.getInstance().bagIdCaptured);

		// Only task and bag screens carry a task of their own. From any other screen the task
		// context is cleared, so a task left over from an earlier screen is not offered.
		if(_activity.getClass() != TaskDetailActivity.class && _activity.getClass() != HBBagActivity.class && _activity.getClass() != HBBagDetailActivity.class) 
		{
			HBScanWorkFlowManager.getInstance().taskIdFromTaskActivity = HBScanWorkFlowManager.NONE_TASK_CHOOSEN;
			HBScanWorkFlowManager.getInstance().taskNameFromTaskActivity = "";
		}
		
		// taskNameChosen is null after resetValue, so an unchosen name falls back to the screen's
		// task name.
		_scanDialog.setTaskName((HBScanWorkFlowManager.getInstance().taskNameChosen == null)?HBScanWorkFlowManager.getInstance().taskNameFromTaskActivity:HBScanWorkFlowManager.getInstance().taskNameChosen);
		// A task picked in this flow wins. Otherwise the screen's task is used, which may itself
		// be NONE_TASK_CHOOSEN.
		HBScanWorkFlowManager.getInstance().taskIDChosen = (HBScanWorkFlowManager.getInstance().taskIDChosen == HBScanWorkFlowManager.NONE_TASK_CHOOSEN)?HBScanWorkFlowManager.getInstance().taskIdFromTaskActivity:HBScanWorkFlowManager.getInstance().taskIDChosen;
		_scanDialog.setLatLong(getCurrentUserLocation(true));

	}

	/**
	 * Shows the dialog for changing the status of an already scanned bag
	 */
	private void showAddStatusDialog() {
		_scanDialog = new DialogScan(_activity,DialogScan.STATUS_DIALOG);
		_scanDialog.show();
		_scanDialog.setDialogScanListener(this);

		_scanDialog.setQRString(HBScanWorkFlowManager.getInstance().bagIdCaptured);
		_scanDialog.setLatLong(getCurrentUserLocation(true));
	}

	/**
	 * Shows the success dialog with the description for the posted bag status
	 * 
	 * @param status
	 */
	public void showSuccessDialog(int status)
	{
		_scanDialog = new DialogScan(_activity,DialogScan.SUCCESS_DIALOG);
		_scanDialog.show();
		_scanDialog.setQRString(HBScanWorkFlowManager.getInstance().bagIdCaptured);
		// The place the bag activity was posted at.
		_scanDialog.setLatLong(getPostLocation());
		_scanDialog.setDialogScanListener(this);
		//bagStatus: 1:In Transit, 2:CheckingIn, 3:Tracked
		switch (status) {
		// Each success text matches the status just posted: 1 new bag, 2 transfer point, 3 final
		// destination.
		case 1:
			_scanDialog.setStringSuccessDescription(R.string.content_descrip_success);
			break;
		case 2:
			_scanDialog.setStringSuccessDescription(R.string.content_descrip_tranfer_success);
			break;
		case 3:
			_scanDialog.setStringSuccessDescription(R.string.content_descrip_destination_success);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the notice that the bag has already been tracked
	 */
	private void showTrackedNotifyDialog() {
		DialogButton finalDialog = new DialogButton(_activity,
				_activity.getString(R.string.title_dialog_final),
				_activity.getString(R.string.content_descrip_final),
				DialogButton.TITLE_TYPE);
		finalDialog.show();

	}
	
	/**
	 * Display dialog with dialogType
	 * 
	 * @param dialogtype
	 */
	public void showDialog(int dialogtype)
	{
		// An existing dialog is reused as it is, so dialogtype only applies when no dialog exists
		// yet.
		if(_scanDialog == null)
		{
			_scanDialog = new DialogScan(_activity,dialogtype);
			_scanDialog.setDialogScanListener(this);
		}
		_scanDialog.setLatLong(getCurrentUserLocation(true));
		HBDataManager.getInstance().setActivityCall(_activity.getClass());
		_scanDialog.show();
	}	

	/**
	 * Get Current Latlong of user
	 * 
	 * @param isAskingSetting
	 * @return
	 */
	public LatLng getCurrentUserLocation(boolean isAskingSetting) {
		Location lo;
		// With no fix the result is (0, 0), which callers cannot tell apart from a real position
		// there.
		LatLng position = new LatLng(0, 0);

		lo = _gps.getLocation(isAskingSetting);
		if (lo != null) {
			position = new LatLng(lo.getLatitude(), lo.getLongitude());
		}
		return position;
	}
	
	/**
	 * Post bag activity to api server
	 * @param taskId
	 * @param bagActivity
	 * @param bagStatus
	 * @param bagname
	 */
	public void postBagActivity(long taskId, BagActivity bagActivity, int bagStatus, String bagname) {
		
		PostBagActivityThread postBag = new PostBagActivityThread(_activity, taskId, bagActivity, bagStatus, bagname);
		postBag.setPostBagListener(this);
		postBag.execute();
	}
	
	/**
	 * The place a bag activity is posted at: the one picked on the map wins; otherwise the
	 * device's location, read with no prompt to turn on location settings.
	 */
	private LatLng getPostLocation() {
		return (_pickedLocation != null) ? _pickedLocation : getCurrentUserLocation(false);
	}

	/**
	 * Create Bag actitivty object after bag user scan bag
	 * @return
	 */
	private BagActivity createBagActivity()
	{
		Calendar rightNow = Calendar.getInstance();
		BagActivity bagActi = new BagActivity();
		bagActi.setNofication("");
		LatLng position = getPostLocation();
		bagActi.setLatitude(position.latitude);
		bagActi.setLongitude(position.longitude);
		bagActi.setCreated_date(rightNow);
		bagActi.setBagUDID(HBScanWorkFlowManager.getInstance().bagIdCaptured);
		
		return bagActi;
	}
	
	@Override
	public void onPostBagSuccess(int status) {
		// Only status 1 adds a new bag, so only then is the host told to refresh its bags. The
		// host sets the task flag itself where it needs it: set here as well, task detail counted
		// the bag again on its next resume.
		if(status == 1 && _listener != null)
		{
			_listener.onUpdateNewBag();	
		}
		showSuccessDialog(status);
	}
	
	/**
	 * Open Choose project screen
	 */
	public void openChooseProjectScreen()
	{
		HBScanWorkFlowManager.getInstance().callerActivity = _activity.getClass();
		Intent intent = new Intent(_activity, HBChooseProjectActivity.class);
		_activity.startActivity(intent);
	}	
	
	@Override
	public void onButtonDialogClick() {
		openChooseProjectScreen();
		
	}
	
	@Override
	public void onTaskButtonClick() {
		openChooseProjectScreen();
		
	}

	@Override
	public void onConfirm() {

		//Check if the user has not selected any Task
		if(HBScanWorkFlowManager.getInstance().taskIDChosen == HBScanWorkFlowManager.NONE_TASK_CHOOSEN)
		{
			// Posting is blocked until a task is set. This dialog's listener is this controller,
			// whose onButtonDialogClick opens the choose-project screen.
			DialogButton selectTaskDialog = new DialogButton(_activity,
					"",
					_activity.getString(R.string.mesage_select_task),
					DialogButton.NO_TITLE_TYPE);
			selectTaskDialog.setOnClick(this);
			selectTaskDialog.show();
		}
		else
		{
			//BagStatus 1: It means that user is confirming to change the status of Bag from NeverBeenScan to In Transit 
			_scanDialog.dismiss();
			// A new bag takes its name from the dialog, while the status changes below reuse
			// currentBagNameCheckingStatus.
			postBagActivity(HBScanWorkFlowManager.getInstance().taskIDChosen,createBagActivity(),1,_scanDialog.getBagName());		
		}
	}

	@Override
	public void onTransferPointClick() {
		_scanDialog.dismiss();
		
		//Bag Status 2: It means that user is confirming to change the status of Bag from In Transit to Checking In
		postBagActivity(HBScanWorkFlowManager.getInstance().taskIDChosen,createBagActivity(),2,HBScanWorkFlowManager.getInstance().currentBagNameCheckingStatus);
	}

	@Override
	public void onFinalDestination() {
		_scanDialog.dismiss();
		
		//Bag Status 3: It means that user is confirming to change the status of Bag from Checking In to Tracked
		postBagActivity(HBScanWorkFlowManager.getInstance().taskIDChosen,createBagActivity(),3,HBScanWorkFlowManager.getInstance().currentBagNameCheckingStatus);
	}
	
	
	
	@Override
	public void onDone(int dialogType) {
		_scanDialog.dismiss();
		if(_listener != null)
			_listener.onCompletedScanAndUpdateBag();
	}

	@Override
	public void onCancel() {
		_scanDialog.dismiss();
	}

	@Override
	public void onCancelClick() {
		
	}
	


}
