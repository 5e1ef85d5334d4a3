/*
 * Lists the attachments of one task and opens or downloads them on tap. The task is looked up in
 * the local database by the "key_task_id" extra. Tapping a row opens the file if it is already
 * stored in the attachment folder; otherwise it starts a DownloadFileTask that writes the file
 * there and shows progress in that row's views. Every path is built as folder plus attachment file
 * name and must pass isInsideFolder before it is read or written.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.LorlaRa.LiveProject.Adapter.FileListAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadFileManageActivity extends GeneralActivity implements AdapterView.OnItemClickListener{
	/**
	 * Attachments of the task, or an empty list when the extra is missing or no task is found;
	 * indexes match the adapter rows.
	 */
	ArrayList<Attachment> arrayAttach;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_download);
		setupView();
	}

	@Override
	protected void setupView() {
		ListView listView = (ListView) findViewById(R.id.listViewFiles);
		listView.setOnItemClickListener(this);
		initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
		setTitle(getString(R.string.text_attachments));
		FileListAdapter adapter = new FileListAdapter(this);
		listView.setAdapter(adapter);
		
		Task mTask = null;
		long taskID  = getIntent().getLongExtra("key_task_id", -1);
		if (taskID != -1) {
			mTask = TaskAdapter.getInstance(mActivity).getTaskById(taskID);
		}
		
		 arrayAttach = new ArrayList<Attachment>();
		if (mTask != null) {
			arrayAttach = mTask.getAttachments();
		}
		adapter.setArrayAttachments(arrayAttach);
		super.setupView();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight to arrayAttach because this list has no header row.
		Attachment attachment = arrayAttach.get(position);
		String folder = Ulti.getTaskAttachmentFolder(this);
		String filePath = folder + attachment.getFileName();
		// A name that resolves outside the folder is never opened. It falls to the download path
		// instead, where the same check makes the task fail and show the error toast.
		if (isInsideFolder(folder, filePath) && Ulti.isExistedFile(filePath)) {
			Ulti.openFile(this, filePath);
		} else {
			TextView txtPer = (TextView) view.findViewById(R.id.txt_precent);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.img_download);
			DownloadFileTask task = new DownloadFileTask(attachment.getFileName(), attachment.getUrl(),txtPer,imgIcon);
			task.execute();
		}
	}

	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved first. A separator
	 * is added to the base before the prefix test: with base "/data/files", the target
	 * "/data/files2/a.pdf" is rejected, and a name such as "../a.pdf" resolves to "/data/a.pdf"
	 * and is rejected too. If either path cannot be resolved, the result is false.
	 */
	private boolean isInsideFolder(String folder, String filePath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Background Async Task to download file
	 */
	class DownloadFileTask extends AsyncTask<Integer, String, Integer> {
		String fileName;
		String fileUrl;
		/**
		 * Row views captured at tap time; progress text and the final icon state are written to
		 * them.
		 */
		TextView textView;
		ImageView imgIcon;
		
		public DownloadFileTask(String fileName, String url, TextView textView, ImageView imgView){
			super();
			this.fileName = fileName;
			this.fileUrl = url;
			this.textView = textView;
			this.imgIcon = imgView;
		}
		

		/**
		 * Before starting background thread show waiting text
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			textView.setText("Please wait!");
		}

		/**
		 * Downloading file in background thread
		 */
		@Override
		protected Integer doInBackground(Integer...level) {
	        // Declared outside the try so the catch can close the streams and delete the partial
	        // file.
	        String outputPath = null;
	        InputStream input = null;
	        OutputStream output = null;
	        try {
	            /**
	             * Prevent Android.os.NetworkOnMainThreadException, run this
	             * method in separate thread
	             */
	            String folder = Ulti.getTaskAttachmentFolder(DownloadFileManageActivity.this);
	            outputPath = folder + fileName;
	            // Returns failure before any network access when the name escapes the folder.
	            if (!isInsideFolder(folder, outputPath)) {
	                return 0;
	            }
	            URL url = new URL(fileUrl);
	            URLConnection conection = url.openConnection();
	            conection.connect();
	            // getting file length
	            int lenghtOfFile = conection.getContentLength();
	            // unknown length: give up
	            if (lenghtOfFile == -1) {
	                return 0;
	            }

	            // input stream to read file - with 8k buffer
	            input = new BufferedInputStream(conection.getInputStream(), 8192);

	            // Output stream to write file
	            output = new FileOutputStream(outputPath);

	            // Copies in 1 KB chunks; each chunk publishes progress and is written immediately.
	            byte data[] = new byte[1024];

	            long total = 0;
	            int count;

	            while ((count = input.read(data)) != -1) {
	                // total is a long, so total * 100 does not overflow for large files. For
	                // example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25 / 100".
	                total += count;
	                // publishing the progress....
	                // After this onProgressUpdate will be called
	                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

	                // writing data to file
	                output.write(data, 0, count);
	            }

	            // a stream that ends before the announced length is a failed download
	            if (total < lenghtOfFile) {
	                // Thrown rather than returned, so the catch below also removes the truncated
	                // file.
	                throw new IOException("download ended after " + total + " of " + lenghtOfFile + " bytes");
	            }

	            // flushing output
	            output.flush();

	            // closing streams
	            output.close();
	            input.close();

          } catch (Exception e) {
              e.printStackTrace();
              // close what is open and drop the partial file, so the next tap downloads it again
              try {
                  if (output != null) output.close();
                  if (input != null) input.close();
              } catch (IOException ignored) {
              }
              // The file is deleted only when output is non-null, which is exactly when the output
              // file was created.
              if (output != null) new File(outputPath).delete();
              return 0;
          }

			// 1 means success and 0 failure; onPostExecute checks only for 1.
			return 1;
		}

		/**
		 * Updating progress text
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
				// Values are whole percentages formatted by doInBackground, so they parse as
				// integers.
				int pgress = Integer.parseInt(progress[0]);
				textView.setText(pgress + " / 100");
		}

		/**
		 * After completing background task clear the progress text
		 * **/
		@Override
		protected void onPostExecute(Integer isSuccess) {
			textView.setText("");
			if (isSuccess.intValue() == 1) {
				// Hiding the download icon marks the row as done; the next tap finds the file and
				// opens it.
				imgIcon.setVisibility(View.GONE);
			} else {
				// error occur when download file
				Toast.makeText(mActivity, R.string.down_file_error,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
