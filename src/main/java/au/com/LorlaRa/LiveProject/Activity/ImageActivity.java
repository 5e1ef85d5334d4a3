/*
 * Shows one attachment image with a title and a back button. The intent supplies a file name and
 * an optional URL. onCreate copies them into an Attachment, titles the screen with the name, then
 * wires the views and loads the picture either from the task attachment folder or through
 * ImageLoader.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.ImageLoader;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.io.File;

public class ImageActivity extends Activity implements View.OnClickListener {

	public static final String KEY_FILENAME = "file_name";
	public static final String KEY_URL = "file_url";
	ImageView imageView;
	Activity mActivity;

	Attachment 	attach;
	Button 		btnBack;

	private ImageLoader imageLoader;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back){
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * initData must run before setTitle and setupView, because both read attach and attach is only
	 * created there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		setContentView(R.layout.activity_image);

		initData();

		setTitle( attach.getFileName() );

		setupView();

	}

	/**
	 * Either extra may be absent; a missing URL makes loadImage fall back to the local attachment
	 * folder.
	 */
	void initData(){

		attach = new Attachment();
		attach.setFileName( getIntent().getStringExtra( KEY_FILENAME ));
		attach.setUrl( getIntent().getStringExtra( KEY_URL ));
	}


	protected void setTitle(String titleStr){
		TextView txtTitle = (TextView) findViewById( R.id.txt_title );
		txtTitle.setText(titleStr);
	}


	protected void  setupView(){
		btnBack = (Button) findViewById( R.id.btn_back );
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		imageView = (ImageView) findViewById(R.id.imageView);
		imageLoader = new ImageLoader( mActivity );
		loadImage();
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so only a non-blank URL goes to
	 * ImageLoader. The local path is the attachment folder string joined directly to the file
	 * name. If no file exists there, the ImageView is hidden instead of left blank.
	 */
	private void loadImage() {
		if ( TextUtils.isEmpty(attach.getUrl()) ){
			String imageFileStr = Ulti.getTaskAttachmentFolder(mActivity) + attach.getFileName();
			File imgFile 		= new File(imageFileStr);
			if (imgFile.exists()){
				Bitmap myBitmap = BitmapFactory.decodeFile( imageFileStr );
				imageView.setImageBitmap( myBitmap );
			}
			else{
				imageView.setVisibility(View.GONE);
			}
		}
		else{
			imageLoader.DisplayImage( attach.getUrl(), imageView);
		}
	}



}
