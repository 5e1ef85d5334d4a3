/*
 * Edits the free text of one checklist item and saves the whole item list through
 * BGTaskUpdateCheckListDetailt. The intent's INDEX_RECEIVER picks a checklist from
 * ChecklistManager and ITEM_INDEX picks the item within it; both fall back to 0. Any text change
 * sets contentChanged, and going back after a change asks whether to save. A successful save
 * closes the screen through onUpdateChecklistDetailsSuccess.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import au.com.LorlaRa.LiveProject.BackgroundTask.BGTaskUpdateCheckListDetailt;
import au.com.LorlaRa.LiveProject.Manager.ChecklistManager;
import au.com.LorlaRa.LiveProject.Object.CheckListDetail;
import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;

public class TextFormActivity extends GeneralActivity implements BGTaskUpdateCheckListDetailt.UpdateChecklistDetailListener{
    EditText tfContent;
    ArrayList<CheckListDetail> checklistDetailArray;
    CheckListDetail currentEditedItem;
    boolean contentChanged = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_form);
        int checklistDetailIndex = getIntent().getIntExtra("INDEX_RECEIVER", 0);
        checklistDetailArray = ChecklistManager.getInstance().arrChecklist.get(checklistDetailIndex).items;
        int itemIndex = getIntent().getIntExtra("ITEM_INDEX", 0);
        currentEditedItem = checklistDetailArray.get(itemIndex);
        setTitle(currentEditedItem.description);
        tfContent = (EditText)findViewById(R.id.tf_content);
        tfContent.setText(currentEditedItem.checklist_content);
        // The listener is added after setText, so loading the item's text does not count as a
        // change.
        tfContent.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Never reset, so an edit that restores the original text still counts as changed.
				contentChanged = true;
				
			}
        });
        initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
        initButton(R.id.btn_next, ButtonKey.BUTTON_CHECK);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // btn_next also falls through to the else branch below, so super.onClick receives it after
        // the save starts.
        if(v.getId() == R.id.btn_next){
            updateChecklistContent();
        }
        if (v.getId() == R.id.btn_back && contentChanged){
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setMessage("Your data is changed. Do you want to save it before leaving?");
            // The positive button, labelled No, leaves without saving. The negative one, labelled
            // Yes, saves and leaves once the update reports success.
            alert.setPositiveButton("No", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.cancel();
    				TextFormActivity.this.onBackPressed();
    				
    			}
    		});
            alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				updateChecklistContent();
    			}
    		});
    		alert.show();
    	} else {
    		super.onClick(v);
    	}
    }
    
    void updateChecklistContent(){
    	// The edited text is written into the shared item first, so the list passed on carries it.
    	// taskId is -1 when TASKID_RECEIVER is missing.
    	currentEditedItem.checklist_content = tfContent.getText().toString();
        long taskId = getIntent().getLongExtra("TASKID_RECEIVER", -1);
        BGTaskUpdateCheckListDetailt bg = new BGTaskUpdateCheckListDetailt(mActivity, true, taskId, checklistDetailArray);
        bg.setListener(this);
        bg.execute();
    }

	@Override
	public void onUpdateChecklistDetailsSuccess() {
		// The screen closes only after a successful update.
		onBackPressed();
		
	}
}
