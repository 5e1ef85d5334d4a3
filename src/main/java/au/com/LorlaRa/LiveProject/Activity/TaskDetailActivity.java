/*
 * Shows one task with its comments below it, and lets the user post a text comment with an
 * optional photo, log time, or open the task's bags. A normal launch reads the task id from the
 * intent, loads the task from the local TaskAdapter store and calls setup, which builds the header
 * view and the comment list. A launch from a notification instead finishes the earlier shown
 * instance, then refreshes projects and tasks from LPWebService in AsyncTasks before calling
 * setup. New comments are stored locally with a temporary id and BackgroundSync is started. The id
 * later carried by a "posted_comment_event" broadcast replaces the temporary one and marks the
 * comment posted.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.LorlaRa.LiveProject.Adapter.CommentListAdapter;
import au.com.LorlaRa.LiveProject.Controller.HBQRCodeScanController;
import au.com.LorlaRa.LiveProject.Controller.HBScanWorkFlowManager;
import au.com.LorlaRa.LiveProject.Database.CommentAdapter;
import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.HBDataManager;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.BackgroundSync;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.Ulti;
import au.com.LorlaRa.LiveProject.View.ViewTaskDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class TaskDetailActivity extends GeneralActivity implements ViewTaskDetail.onClickBagListener, HBQRCodeScanController.onCompletedScanAndUpdateBagListener{
	public static final String TAG = "TaskDetailActivity";
	CommentListAdapter commentAdapter;
	/**
	 * The comment list shown under the header. It is the task's getComments list, replaced after a
	 * post or after returning from LogTimeActivity, and searched by updateComment.
	 */
	ArrayList<TaskComment> arrayComments;
	ViewTaskDetail viewTaskDetail;
	EditText txtMessage;
	ListView commentListView;
	/**
	 * The resized photo waiting to be attached to the next comment. Null means no photo, which
	 * also shortens the image menu to two choices.
	 */
	Bitmap imageComment;
	Activity mActivity;
	Task mTask;
	ImageView imgImage;
	public static final String KEY_COMMENT_ID = "keyCommentId";
	/**
	 * The three request codes are told apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_LOGTIME = 0x3;

    public long currentTaskID;
    /**
     * A fixed file on external storage that both the camera and the gallery copy write into;
     * showFile decodes it.
     */
    private File mFileTemp;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	FrameLayout mainLayout;
	/**
	 * Set while a notification launch is refreshing data, and cleared when the task download
	 * returns code 10.
	 */
	boolean isReject = false;
	public long currentProjectID;
	public static final String FLAG_FROM_NOTIFICATION = "flagFromNotification";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		mActivity = this;
		setTitle(getString(R.string.text_task_detail));
		// After recreation, the task is reloaded by the saved id only when the saved "saveState"
		// flag is true.
		if(savedInstanceState != null){
			if(savedInstanceState.getBoolean("saveState", false) == true){
				currentTaskID = savedInstanceState.getLong("taskID");
				mTask = TaskAdapter.getInstance(mActivity).getTaskById(currentTaskID);
				Log.i("TaskDetailHazibag","when save instance ! null");
			}
		}
        boolean noti = getIntent().getBooleanExtra(FLAG_FROM_NOTIFICATION, false);
        // A notification launch does not call setup here. The view is built only after
        // GetTasksTask finishes, so fields such as commentAdapter stay null until then.
        if(noti){
        	isReject = true;
            currentProjectID = getIntent().getLongExtra(Constant.project_id,0);
            currentTaskID = getIntent().getLongExtra(Constant.task_id, 0);
            updateAllTask();
			// finishCurInstance runs before instance is reassigned below, so it closes the
			// previously shown task screen, not this one.
			finishCurInstance();
			HBDataManager.getInstance().setActivityCall(mActivity.getClass());
        }else{
			long taskID = getIntent().getLongExtra("key_task_id", -1);
			if (taskID != -1) {
				currentTaskID = taskID;
				mTask = TaskAdapter.getInstance(mActivity).getTaskById(taskID);
			}
			// Records the task's name and id in the scan workflow singleton for use by scan flows
			// started from this screen.
			HBScanWorkFlowManager.getInstance().taskNameFromTaskActivity = mTask.getTaskName();
			HBScanWorkFlowManager.getInstance().taskIdFromTaskActivity = currentTaskID;
			setup();

        }
		// A static reference read by finishCurInstance during a later notification launch;
		// openLogTimeActivity clears it.
		instance = this;
	}

	static TaskDetailActivity instance;
	private void finishCurInstance(){
		if (instance!=null) {
			try {
				instance.finish();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Projects are fetched first only when the notified project is missing from the local store.
	 * Either path ends in GetTasksTask for that project.
	 */
	private void updateAllTask(){
        ProjectAdapter pAdapter = ProjectAdapter.getInstance(mActivity);
        if (pAdapter.isExists(currentProjectID)){
            GetTasksTask task = new GetTasksTask(true);
            task.execute();
        }else{
            GetProjectsTask t = new GetProjectsTask(true);
            t.execute();
        }
    }


    /**
     * Downloads all projects for the current user, then starts GetTasksTask on result 10; any
     * other code shows an error alert.
     */
    class GetProjectsTask extends AsyncTask<Void, Void, Integer>{
        ProgressDialog dialog;
        boolean isShowLoading = true;

        public GetProjectsTask(boolean isShowLoading){
            this.isShowLoading = isShowLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isShowLoading){
                // Cancelling the dialog with back cancels the task, so AsyncTask runs onCancelled
                // instead of onPostExecute and nothing below happens.
                dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_loading), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        GetProjectsTask.this.cancel(true);
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return LPWebService.getAllProjects(mActivity, UserManager.getInstance().getCurrentUser().getUserId());
        }

        @Override
        protected void onPostExecute(Integer rs) {
            // dialog exists only when isShowLoading was true, so the dismiss is guarded the same
            // way.
            if(isShowLoading){
                dialog.dismiss();
            }
            // Code 10 continues to the task download, 10001 shows the Internet_fail message, and
            // anything else shows the generic error.
            switch (rs){
                case 10:
                    GetTasksTask task = new GetTasksTask(true);
                    task.execute();
                    break;
                case 10001:
                    AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Internet_fail));
                    break;
                default:
                    AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Error_orther));
                    break;
            }
            super.onPostExecute(rs);
        }
    }

    /**
     * Downloads the tasks of currentProjectID, then reloads the current task from the local store
     * and builds the screen.
     */
    class GetTasksTask extends AsyncTask<Void, Void, Integer>{
        ProgressDialog dialog;
        boolean isShowLoading = true;

        public GetTasksTask(boolean isShowLoading){
            this.isShowLoading = isShowLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isShowLoading){
                dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_loading), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        GetTasksTask.this.cancel(true);

                    }
                });
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return LPWebService.getAllTasks(mActivity, ProjectAdapter.getInstance(mActivity).getProjectById(currentProjectID));
        }

        @Override
        protected void onPostExecute(Integer rs) {
        	// The result is applied unless this activity is finishing; one behind another screen
        	// shows it when the user comes back.
        	if(!mActivity.isFinishing()){
        		if(isShowLoading){
        			dialog.dismiss();
        		}
        		switch (rs){
        		case 10:
        			isReject = false;
        			Task task = TaskAdapter.getInstance(mActivity).getTaskById(currentTaskID);
        			// A null result means the task is not in the store after the refresh. The user
        			// is told, and mTask keeps any earlier value.
        			if(task == null){
        				AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_delete_this_task));
        			}else{
        				mTask = task;
        			}
        			// setup needs a task to show
        			if (mTask != null) {
        				setup();
        			}
        			break;
        		case 10001:
        			AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Internet_fail));
        			break;
        		default:
        			AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Error_orther));
        			break;
        		}
        		super.onPostExecute(rs);
        	}

        }
    }

	/**
	 * Order matters: setupView creates viewTaskDetail and commentAdapter and fills arrayComments,
	 * which the two update calls then use. Last, the task is reported as read in the background.
	 */
	private void setup(){
		Log.i("TaskDetailHazibag","on Setup");
		setupView();

		updateTaskDetail();
		updateTaskComments();
		if (mTask != null) {
			updateReadTask(mTask.getTaskID());
		}
	}

	private void updateTaskComments() {
		// Hands the current list to the adapter, then scrolls so the first comment sits just under
		// the header.
		commentAdapter.setArrayComments(arrayComments);
		scrollToComment();
	}


	private void updateTaskDetail() {
		if (mTask != null) {
			viewTaskDetail.setTask(mTask);
			setTitle(mTask.getTitleTask(mActivity));
		}
	}

    @Override
    protected void setupView() {
        // btn_next acts as the clock button; onClick routes it to openLogTimeActivity.
        initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
        initButton(R.id.btn_next, ButtonKey.BUTTON_CLOCK);
		commentListView = (ListView) findViewById(R.id.listview_task_detail);
		viewTaskDetail = new ViewTaskDetail(this);
		viewTaskDetail.setBagClick(this);
		// mTask must be set before this call; its comment list becomes arrayComments.
		arrayComments = mTask.getComments();

		// The task detail view is the list header, so comment rows start at position 1, which
		// scrollToComment relies on.
		commentListView.addHeaderView(viewTaskDetail);
		commentAdapter = new CommentListAdapter(mActivity);
		commentListView.setAdapter(commentAdapter);
		Button btnPost = (Button) findViewById(R.id.btn_post);
		btnPost.setOnClickListener(this);
		txtMessage = (EditText) findViewById(R.id.txt_message);
		imgImage = (ImageView) findViewById(R.id.img_comment);
		imgImage.setOnClickListener(this);
		super.setupView();

		// Apps other than LIVE_PROJECT get different drawables for the add and post buttons.
		if(MyApplication.AppId != MyApplication.LIVE_PROJECT){
			setupSubProject();
		}
    }

    void setupSubProject(){
		ImageView imgComment = (ImageView) findViewById(R.id.img_comment);
		imgComment.setImageResource(R.drawable.hbbg_buttton_add);
		View v = findViewById(R.id.btn_post);
		v.setBackgroundResource(R.drawable.hbbg_buttton_post);
	}

	protected void onResume() {
		// Register mMessageReceiver to receive messages.
		updateTaskDetail();
		// When a controller exists, this activity is re-attached as its listener each time it
		// comes to the front.
		if (mQRCodeController!=null){
			mQRCodeController.setOnCompletedScanAndUpdateBag(this);
		}
		super.onResume();
		// The receiver is registered only while the screen is in front, and onPause removes it. An
		// id swap broadcast while the screen is away reaches the list only when the task is
		// reloaded.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("posted_comment_event"));
		
		//When we want to update the bag number, we just set HBScanWorkFlowManager.getInstance().setShouldTaskUpdateBagNumber(true)
		//option -> update bag will be done in this context
		boolean shouldUpBagNumer = HBScanWorkFlowManager.getInstance().getShouldTaskUpdateBagNumber();
		// The flag is cleared before the update, so each request raises the bag count once.
		if (shouldUpBagNumer) {
			HBScanWorkFlowManager.getInstance().setShouldTaskUpdateBagNumber(false);
			onUpdateNewBag();
		}
		BackgroundSync.getInstance().start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void scrollToComment() {
		if (commentListView != null) {
			// Position 1 is the first comment after the header. The 45 dp offset is converted to
			// pixels for this screen's density.
			commentListView.setSelectionFromTop(1, Ulti.convertDensityToPixel(mActivity,45));
		}
	}

	@Override
	protected void onPause() {
		// Unregister since the activity is not visible
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			long oldid = intent.getLongExtra("oldid",0);
			long newid = intent.getLongExtra("newid",0);
			Log.d("receiver", "old id: " + oldid + " newid: "+newid);
			updateComment(oldid,newid);
		}
	};

	/**
	 * Finds the comment whose id equals oldid, gives it newid, marks it posted and redraws the
	 * list. Only the first match changes; no match leaves the list as it was.
	 */
	private void updateComment(long oldid,long newid){
		for (TaskComment comment: arrayComments){
			if (comment.getCommentID()==oldid){
				comment.setCommentID(newid);
				comment.setPost(true);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_next){
			openLogTimeActivity();
        }else if(v.getId() == R.id.btn_post){
			// An empty name means no attachment. Otherwise the pending bitmap is saved first and
			// its file name is attached.
			String name = "";
			if (imageComment!=null){
				name = Ulti.saveFileForComment(imageComment,mActivity);
			}
			postComment(name);
        }else if(v.getId() == R.id.img_comment){
			selectImagePopup();
        }else{
        	super.onClick(v);
        }
    }

	private void openLogTimeActivity(){
		// Clearing instance means a notification launch that arrives while log time is open does
		// not finish this screen.
		instance = null;
		Intent intent = new Intent(mActivity, LogTimeActivity.class);
		intent.putExtra("key_task_id", mTask.getTaskID());
		startActivityForResult(intent, REQUEST_CODE_LOGTIME);
	}

	private void postComment(String imageName){
		// Blank or whitespace-only text posts nothing and leaves the picked photo in place, so a
		// photo alone is never posted.
		if (!TextUtils.isEmpty(txtMessage.getText().toString().trim())) {
			TaskComment comment = new TaskComment();
			// The temporary id is copied into the attachment below, so it must be set before the
			// attachment is built.
			comment.setTempCommentID();
			comment.setTaskID(mTask.getTaskID());
			comment.setCommentUsername(UserManager.getInstance().getCurrentUser().getName());
			comment.setUserID(UserManager.getInstance().getCurrentUser().getUserId());
			comment.setCommentDescription(txtMessage.getText().toString().trim());
			comment.setTimeLog(0);
			// Create and update dates are stored converted from local time to GMT.
			comment.setCreateDate(DateHelper.convertLocalToGMT(Calendar.getInstance()));
			comment.setUpdateDate(DateHelper.convertLocalToGMT(Calendar.getInstance()));
			if (!TextUtils.isEmpty(imageName)){
				ArrayList<Attachment> attachments = new ArrayList<Attachment>();
				Attachment attach = new Attachment();
				attach.setFileName(imageName);
				attach.setCommentID(comment.getCommentID());
				attachments.add(attach);
				comment.setAttachments(attachments);
			}

			long idComment = CommentAdapter.getInstance(mActivity).insertComment(comment);
			// Only a positive insert id adds the comment to the screen. The input fields below are
			// cleared either way.
			if(idComment > 0){
				arrayComments = mTask.getComments();
				arrayComments.add(comment);
				updateTaskComments();
			}
			txtMessage.setText("");
			imageComment = null;
			imgImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_image));
			Ulti.hideKeyboard(mActivity, txtMessage);
			// Starts BackgroundSync after the local insert so the stored comment can be sent.
			BackgroundSync.getInstance().start();
		}
	}

	private void updateReadTask(final long taskID) {
		// A fire-and-forget call that marks the task read on the web service; its result is
		// ignored.
		AsyncTask<Void, Void, Void> mReadTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {

			}

			@Override
			protected Void doInBackground(Void... params) {
				LPWebService.updateReadTask(mActivity, taskID);
				return null;
			}
		};
		mReadTask.execute();
	}

	private void selectImagePopup(){
		// The temp file is rebuilt each time the menu opens, so the camera intent has a target.
		mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		final CharSequence[] items = {getString(R.string.take_photo),getString(R.string.choose_existing)};
		final CharSequence[] items2 = {getString(R.string.take_photo),getString(R.string.choose_existing),getString(R.string.remove_photo)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item indexes 0 and 1 mean the same in both lists. Index 2, remove photo, exists only
		// when a photo is pending.
		builder.setSingleChoiceItems(imageComment==null?items:items2, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						takePicture();
						break;
					case 1:
						openGallery();
						break;
					case 2:
						imageComment = null;
						imgImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_image));
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle(R.string.title_image);
		AlertDialog alert = builder.create();
		alert.show();
	}


	private void takePicture(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = Uri.fromFile(mFileTemp);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void openGallery(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results are ignored, and the super call and QR controller
		// also run only on success.
		if(resultCode == RESULT_OK){
			// mFileTemp is rebuilt because the activity may have been recreated while the camera
			// or gallery was open, which leaves the field null.
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
			switch(requestCode){
			case REQUEST_CODE_GALLERY:
				try {
					mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
					// The picked image is copied into the temp file, so both sources end at the
					// same path for showFile. Any failure shows the generic error.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					Ulti.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					showFile();
				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);
					AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.Error_orther));
				}
				break;

			case REQUEST_CODE_TAKE_PICTURE:
				showFile();
				break;
			case REQUEST_CODE_LOGTIME:
				// The task is re-read so the header shows the updated values and the comments hold
				// the new one under whichever id it has (BackgroundSync may have posted it already).
				mTask = TaskAdapter.getInstance(mActivity).getTaskById(currentTaskID);
				arrayComments = mTask.getComments();
				updateTaskDetail();
				updateTaskComments();
				break;

			default:
				break;
			}

			// GeneralActivity's onActivityResult hands the result to the QR controller; a second
			// hand-over here ran every scan twice (two status dialogs, a new bag posted twice).
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	private void showFile(){
		String path = mFileTemp.getPath();
		if (path != null) {
			// The decoded photo goes through getResizedBitmap with 1024 before it is kept and
			// shown.
			Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
			imageComment = Ulti.getResizedBitmap(bitmap,1024);
			imgImage.setImageBitmap(imageComment);
		}
	}


    /**
     * Passes the task id and name so the bag screen works on this task.
     */
    protected void openBagActivity(){
        Intent intent = new Intent(this, HBBagActivity.class);
        intent.putExtra("key_task_id", currentTaskID);
        intent.putExtra("key_task_name", mTask.getTaskName());
        startActivity(intent);
    }
    @Override
    public void onBagClick() {
        openBagActivity();
    }

    /**
     * Left empty: this screen reacts only to onUpdateNewBag.
     */
    @Override
    public void onCompletedScanAndUpdateBag() {

    }

    @Override
    public void onUpdateNewBag() {
        // Only the in-memory count rises by one and the header is redrawn; nothing is written to
        // the store here.
        mTask.setNumBag(mTask.getNumBag() + 1);
        updateTaskDetail();
    }
}
