/*
 * Shows a task's comments as list rows. Each row has date, author, description, a summary of
 * logged time and status change, an optional attachment image and a posting progress bar.
 * setArrayComments sorts the list in place, reverses it and refreshes the view. getView binds each
 * row through setupItemToView. Local attachments are decoded from the task attachment folder, and
 * ones with a URL go to an ImageLoader built in the constructor. Every image view shares the
 * onclickImage listener, which reads the row position from the view's tag and opens ImageActivity
 * for that comment's first attachment.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Activity.ImageActivity;
import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.ImageLoader;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CommentListAdapter extends BaseAdapter{
	private Activity mActivity;
	private ArrayList<TaskComment> arrayComments;
	
	/**
	 * Created once from the constructor's activity. A later setmActivity call does not rebuild it.
	 */
	private ImageLoader imageLoader;
	
	class CommentViewHolder{		
		TextView txtCommentDate;
		TextView txtCommentUsername;
		TextView txtCommentDescription;
		TextView txtCommentTimeLoggedAndStatus;
		ImageView imgWarning;
		ImageView imgComment;
		ProgressBar progressBar;
	}
	
	public Activity getmActivity() {
		return mActivity;
	}

	public CommentListAdapter(Activity mActivity){
		this.mActivity = mActivity;
		imageLoader = new ImageLoader(mActivity);
	}
	
	/**
	 * Replaces the activity used for inflation, resources and starting ImageActivity.
	 */
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	public ArrayList<TaskComment> getArrayComments() {
		return arrayComments;
	}

	public void setArrayComments(ArrayList<TaskComment> arrayComments) {
		// Sorts the caller's list itself by TaskComment's natural order, then reverses it. Rows
		// therefore run in the opposite of that order, and the list must be non-null.
		Collections.sort(arrayComments);
		Collections.reverse(arrayComments);
		this.arrayComments = arrayComments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (arrayComments != null && arrayComments.size() > 0 ? arrayComments.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if(convertView == null){
			holder = new CommentViewHolder();
			
			LayoutInflater layoutInflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_comment_list, null);
			
			holder.txtCommentDate = (TextView)convertView.findViewById(R.id.txt_comment_date);
			holder.txtCommentUsername = (TextView)convertView.findViewById(R.id.txt_comment_user_name);
			holder.txtCommentDescription = (TextView)convertView.findViewById(R.id.txt_comment_description);
			holder.txtCommentTimeLoggedAndStatus = (TextView)convertView.findViewById(R.id.txt_comment_time_logged_and_status);
			holder.imgWarning = (ImageView)convertView.findViewById(R.id.img_warning);
			holder.imgComment = (ImageView)convertView.findViewById(R.id.img_comment);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		if(arrayComments!= null && arrayComments.size() > 0)		
			setupItemToView(holder, position);
		
		return convertView;
	}
	
	private void setupItemToView(CommentViewHolder holder, int position){
		TaskComment tComment = arrayComments.get(position);		

		// Reset to VISIBLE first because a recycled row may have been hidden for a comment without
		// an image.
		holder.imgComment.setVisibility(View.VISIBLE);

		// Only the first attachment is shown. Its local path is the task attachment folder joined
		// with the file name.
		if(tComment.getAttachments() !=  null && tComment.getAttachments().size() != 0){
			Attachment attach = tComment.getAttachments().get(0);	
			String filePath = Ulti.getTaskAttachmentFolder(mActivity) + attach.getFileName();
			File file = new File(filePath);
			
			// With a URL, the loader gets both the URL and the local path. Without one, a file
			// already on disk is decoded directly, and otherwise the image is hidden.
			if(!TextUtils.isEmpty(attach.getUrl())){			
				imageLoader.DisplayImage(tComment.getAttachments().get(0).getUrl(), holder.imgComment, filePath);
			}else{
				if(file.exists()){			
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					holder.imgComment.setImageBitmap(bitmap);				
				}else
					holder.imgComment.setVisibility(View.GONE);
			}
		}else{
			holder.imgComment.setVisibility(View.GONE);
		}
		
		// The position tag lets the shared click listener find which comment was tapped.
		holder.imgComment.setTag(R.id.TAG_POSITION,position);
		holder.imgComment.setOnClickListener(onclickImage);
		
		// The update date is converted from GMT to local time and formatted twice, giving text
		// such as "MMM dd, yyyy at hh:mm a".
		holder.txtCommentDate.setText(DateHelper.getStringFromDate(DateHelper.convertGMTToLocal(tComment.getUpdateDate()).getTime(), "MMM dd, yyyy") + 
									" at "+ DateHelper.getStringFromDate(DateHelper.convertGMTToLocal(tComment.getUpdateDate()).getTime(), "hh:mm a"));
		
		holder.txtCommentUsername.setText(tComment.getCommentUsername());
		
		// The logged total is split into hours and remaining minutes. 125 gives 2 and 5, which
		// reads "2 hours 5 minutes", and 60 gives "1 hour".
		int hour = tComment.getTimeLog() / 60;
		int minute = tComment.getTimeLog() - hour * 60;	
		String timeLoggedString = "";
		
		if(hour > 0){
			if(hour == 1)
				timeLoggedString = hour + " hour";
			else
				timeLoggedString = hour + " hours";
		}
		
		if(minute > 0){
			if(minute == 1){
				timeLoggedString += " " + minute + " minute";
			}else
				timeLoggedString += " " + minute + " minutes";
		}
		
		holder.txtCommentTimeLoggedAndStatus.setVisibility(View.VISIBLE);
		
		// Four cases: time logged with a status change, status change only, time logged only, or
		// neither, in which case the line is hidden.
		if(tComment.getTaskStatus() != Task.TaskStatus.STATUS_NONE && tComment.getTimeLog() > 0)
			holder.txtCommentTimeLoggedAndStatus.setText(tComment.getCommentUsername() + " logged " + timeLoggedString +  " and changed status to " + tComment.getTaskStatusName(mActivity));
		else if(tComment.getTimeLog() == 0 && tComment.getTaskStatus() != Task.TaskStatus.STATUS_NONE)
			holder.txtCommentTimeLoggedAndStatus.setText(tComment.getCommentUsername() + " changed status to " + tComment.getTaskStatusName(mActivity));
		else if(tComment.getTimeLog() > 0 && tComment.getTaskStatus() == Task.TaskStatus.STATUS_NONE)
			holder.txtCommentTimeLoggedAndStatus.setText(tComment.getCommentUsername() + " logged " + timeLoggedString);
		else
			holder.txtCommentTimeLoggedAndStatus.setVisibility(View.GONE);	
		
		
		// An empty or null description hides the text view instead of leaving a blank line.
		if(!TextUtils.isEmpty(tComment.getCommentDescription())){
			holder.txtCommentDescription.setVisibility(View.VISIBLE);
			holder.txtCommentDescription.setText(tComment.getCommentDescription());
		}else
			holder.txtCommentDescription.setVisibility(View.GONE);

		
		// The progress bar is visible until isPost becomes true. It is then made INVISIBLE,
		// keeping its space.
		if(tComment.isPost())
			holder.progressBar.setVisibility(View.INVISIBLE);
		else
			holder.progressBar.setVisibility(View.VISIBLE);			


	}
	
	View.OnClickListener onclickImage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag(R.id.TAG_POSITION);
			
			// Gets the first attachment of the tapped comment and passes its file name and URL to
			// ImageActivity as extras.
			Attachment attach = arrayComments.get(pos).getAttachments().get(0);
			 
			Intent intent = new Intent(mActivity, ImageActivity.class);
			intent.putExtra("file_name", attach.getFileName());
			intent.putExtra("file_url", attach.getUrl());
			mActivity.startActivity(intent);
		}
	};
	

}
