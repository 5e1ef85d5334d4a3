/*
 * Supplies list rows for a list of attachments. setArrayAttachments stores the list and asks the
 * list view to redraw, and getCount reports the list's size. getView inflates the item_download
 * layout for each row and hands it to setupItemToView. That method writes the file name, and shows
 * the download icon only when Ulti.isExistedFile finds no file of that name under the task
 * attachment folder. The row's percent text view is looked up and kept in the holder, but nothing
 * here writes to it.
 */
package au.com.LorlaRa.LiveProject.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private ArrayList<Attachment> arrayAttachment;
	
	public FileListAdapter(Activity activity)
	{
		this.mActivity=activity;
	}
	
	/**
	 * Returns the same list reference that setArrayAttachments stored, or null if that method has
	 * not been called yet.
	 */
	public ArrayList<Attachment> getArrayAttachments()
	{
		return arrayAttachment;
	}


	public void setArrayAttachments(ArrayList<Attachment> arrayAttachment)
	{
		this.arrayAttachment = arrayAttachment;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows, so getView is not asked for any position
		// while there is no data.
		return arrayAttachment != null && arrayAttachment.size() > 0 ? arrayAttachment.size() : 0;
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
		
		// Each call inflates a fresh row and holder instead of taking convertView, so every row
		// shows the result of a file check made at that moment.
		AttachmentViewHolder viewHolder=new AttachmentViewHolder();
			
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.item_download, null);
		viewHolder.txtFileName=(TextView)row.findViewById(R.id.txt_file_name);
		viewHolder.txtPercent=(TextView)row.findViewById(R.id.txt_precent);
		viewHolder.imgIconDownload=(ImageView)row.findViewById(R.id.img_download);
		row.setTag(viewHolder);
		
		
		if(arrayAttachment!=null && arrayAttachment.size()>0)
		setupItemToView(viewHolder,position);
		
		return row;
	}

	private void setupItemToView(AttachmentViewHolder viewHolder,int position) 
	{
		Attachment attachment =arrayAttachment.get(position);
		viewHolder.txtFileName.setText(attachment.getFileName());
		// The path is the folder string joined directly to the file name: with a folder "dir/" and
		// a file "a.pdf", the check is made on "dir/a.pdf".
		boolean isFileExited = Ulti.isExistedFile(Ulti.getTaskAttachmentFolder(mActivity)
				+ attachment.getFileName());

		// GONE is used rather than INVISIBLE, so the icon gives up its space in the row when the
		// file is already present.
		if (isFileExited) {
			viewHolder.imgIconDownload.setVisibility(View.GONE);

		} else {
			viewHolder.imgIconDownload.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the three views looked up for one row, and is stored as that row's tag.
	 */
	class AttachmentViewHolder
	{
		TextView txtFileName;
		TextView txtPercent;
		ImageView imgIconDownload;
	}

	

}
