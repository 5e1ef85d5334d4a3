/*
 * A scanning dialog that runs in one of three modes, fixed at construction: confirm (task button
 * plus cancel and confirm), status (transfer point or final destination) and success (done).
 * initView shows the sections for that mode and binds only that mode's buttons. Their taps are
 * forwarded in onClick to the onDialogClickListener given to setDialogScanListener. The location
 * button instead opens a map activity whose result goes back to the host activity. In confirm and
 * status modes, Back first asks for confirmation through a DialogButton, and this class receives
 * that dialog's callbacks.
 */
package au.com.LorlaRa.LiveProject.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Activity.MapHazibagActivity;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.UltiHazibag;

import com.google.android.gms.maps.model.LatLng;

public class DialogScan extends Dialog implements View.OnClickListener, DialogButton.onButtonDialogListener {

    /**
     * Values for `type`. Any other value binds none of the mode buttons and leaves every section
     * as the layout defines it.
     */
    public final static int CONFIRM_DIALOG = 1;
    public final static int STATUS_DIALOG = 2;
    public final static int SUCCESS_DIALOG = 3;
    private Button  btnCancel, btnConfirm, btnTransfer, btnDestin,btnDone, btnLocation, btnTask;
    private TextView txtTitle, txtDescription, txtBarcode;
    private RelativeLayout relative_task, bag_name_layout;
    private LinearLayout linearConfirm,linearStatus, linearSuccess;
    /**
     * Should be set before the dialog is shown, because onClick calls it for every button except
     * location.
     */
    onDialogClickListener mListener;
    Activity context;
    int dialogType;
    DialogButton exitDialog;
    EditText edittext_bagname;


    public onDialogClickListener getDialogScanListener() {
        return mListener;
    }

    public void setDialogScanListener(onDialogClickListener mListener) {
        this.mListener = mListener;
    }

    public DialogScan(Activity context, int type) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_dialog_scan);
        // initView reads only the inflated layout, so it can run before context and dialogType are
        // stored.
        initView(type);
        this.context = context;
        // Bound for every mode, unlike the mode buttons, which initView binds only in their own
        // case.
        btnLocation.setOnClickListener(this);
        this.dialogType = type;

    }

    @Override
    public void onBackPressed() {
        // In confirm mode, for example, Back shows the warning. Its OK reaches onButtonDialogClick
        // and closes this dialog. Its Cancel reaches onCancelClick, and the warning closes itself
        // while this dialog stays open.
        if (dialogType == CONFIRM_DIALOG || dialogType == STATUS_DIALOG) {
            exitDialog = new DialogButton(context,
                    "Warning!",context.getString(R.string.mesage_exit_dialog), DialogButton.TITLE_TYPE);
            exitDialog.btn_cancel.setVisibility(View.VISIBLE);
            exitDialog.setOnClick(this);
            exitDialog.show();

        } else {
            super.onBackPressed();
        }

    }

    private void initView(int type) {
        this.setCanceledOnTouchOutside(false);
        txtTitle = (TextView) findViewById(R.id.txt_title_dialog);
        txtDescription = (TextView) findViewById(R.id.txt_description);
        txtBarcode = (TextView) findViewById(R.id.txt_barcode);
        btnLocation = (Button) findViewById(R.id.btn_location);
        btnTask = (Button) findViewById(R.id.btn_task);
        edittext_bagname = (EditText)findViewById(R.id.txt_bag_name);

        linearConfirm = (LinearLayout) findViewById(R.id.linear_confirm);
        relative_task = (RelativeLayout) findViewById(R.id.relative_task);
        linearStatus = (LinearLayout) findViewById(R.id.linear_status);
        linearSuccess = (LinearLayout) findViewById(R.id.linear_success);
        bag_name_layout = (RelativeLayout)findViewById(R.id.input_bag_name_layout);
        switch (type) {
            case CONFIRM_DIALOG:
                txtTitle.setText(R.string.title_dialog_confirm);
                txtDescription.setText(R.string.content_descrip_confirm);
                // These buttons are looked up only in the matching mode, so in other modes
                // btnCancel and btnConfirm stay null.
                btnCancel = (Button) findViewById(R.id.btn_cancel);
                btnConfirm = (Button) findViewById(R.id.btn_confirm);
                linearConfirm.setVisibility(View.VISIBLE);
                // bag_name_layout is not touched in this case, so in confirm mode it keeps the
                // layout's visibility; status and success hide it.
                relative_task.setVisibility(View.VISIBLE);

                linearStatus.setVisibility(View.GONE);
                linearSuccess.setVisibility(View.GONE);

                btnTask.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnConfirm.setOnClickListener(this);
                break;
            case STATUS_DIALOG:
                txtTitle.setText(R.string.title_dialog_status);
                txtDescription.setText(R.string.content_descrip_status_choosing);
                btnTransfer = (Button) findViewById(R.id.btn_transfer);
                btnDestin = (Button) findViewById(R.id.btn_destination);

                linearConfirm.setVisibility(View.GONE);
                linearStatus.setVisibility(View.VISIBLE);
                relative_task.setVisibility(View.GONE);
                linearSuccess.setVisibility(View.GONE);
                bag_name_layout.setVisibility(View.GONE);
                btnTransfer.setOnClickListener(this);
                btnDestin.setOnClickListener(this);
                break;
            case SUCCESS_DIALOG:
                // Success mode sets no description here; the caller supplies one through
                // setStringSuccessDescription.
                txtTitle.setText(R.string.title_dialog_success);
                btnDone = (Button) findViewById(R.id.btn_done);

                linearConfirm.setVisibility(View.GONE);
                linearStatus.setVisibility(View.GONE);
                relative_task.setVisibility(View.GONE);
                linearSuccess.setVisibility(View.VISIBLE);
                bag_name_layout.setVisibility(View.GONE);

                btnDone.setOnClickListener(this);
                break;

            default:
                break;
        }
    }


    public void openMapScreen() {
        Intent mIntent = new Intent(context,
                MapHazibagActivity.class);
        // Request code 101. The map result arrives in the host activity's onActivityResult, not in
        // this dialog.
        context.startActivityForResult(mIntent,
                101);
    }

    public void setStringSuccessDescription(int desId) {
        txtDescription.setText(desId);
    }

    public void setQRString(String qr) {
        txtBarcode.setText(qr);
    }

    public void setLatLong(LatLng pos) {
        // The location button doubles as the display of the chosen position, as text formatted by
        // UltiHazibag.getValueLocation.
        btnLocation.setText(UltiHazibag.getValueLocation(pos.latitude,
                pos.longitude));

    }

    public void setTaskName(String taskName) {
        btnTask.setText(taskName);

    }
    /**
     * Returns whatever the task button shows: the last setTaskName value, or the layout's text if
     * none was set.
     */
    public String getTaskName() {
        return btnTask.getText().toString();

    }

    public String getBagName(){
        return edittext_bagname.getText().toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            mListener.onCancel();
        } else if (id == R.id.btn_confirm) {
            mListener.onConfirm();
        } else if (id == R.id.btn_transfer) {
            mListener.onTransferPointClick();
        } else if (id == R.id.btn_destination) {
            mListener.onFinalDestination();
        } else if (id == R.id.btn_done) {
            // The mode is passed along so that one listener can tell which dialog reported done.
            mListener.onDone(dialogType);
        } else if (id == R.id.btn_location) {
            openMapScreen();
        } else if (id == R.id.btn_task) {
            mListener.onTaskButtonClick();
        }
    }



    public interface onDialogClickListener {
        public void onCancel();

        public void onConfirm();

        public void onTransferPointClick();

        public void onFinalDestination();

        public void onDone(int dialogType);

        public void onTaskButtonClick();
    }

    @Override
    public void onButtonDialogClick() {
        this.dismiss();
    }

    @Override
    public void onCancelClick() {


    }
}
