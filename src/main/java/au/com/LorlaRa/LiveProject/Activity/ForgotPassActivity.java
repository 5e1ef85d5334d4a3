/*
 * Lets the user ask for a password reset by email. setupView binds the reset button and header.
 * verify trims and checks the typed address and stores it in emailString. Only when it passes does
 * onClick start ResetPasswordTask, which reads that same field on a background thread.
 * onPostExecute turns the integer returned by LPWebService.resetPassword into an alert, and only
 * the branch for 10 closes the screen, through onClickOk once the user dismisses that alert.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.AlertHelper;
import au.com.LorlaRa.LiveProject.Util.Ulti;

public class ForgotPassActivity extends GeneralActivity implements
        View.OnClickListener {

    EditText txtEmail;
    String emailString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        setupView();
        // Cleared after setupView but before GeneralActivity.onStart reads it, so this screen
        // never gets the QR scan button, even in the HAZIBAG_PROJECT variant.
        havingScanButton = false;
    }

    @Override
    protected void setupView() {
        txtEmail = (EditText) findViewById(R.id.txt_email);
        Button btnResetPass = (Button) findViewById(R.id.btn_reset_pass);
        btnResetPass.setOnClickListener(this);

        setTitle(getString(R.string.text_forgot_password));
        initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
        // Runs GeneralActivity's lookup of btn_back, so its clicks also land in onClick and reach
        // super.onClick.
        super.setupView();

        // Any AppId other than LIVE_PROJECT gives the reset button the other variant's background.
        if (MyApplication.AppId != MyApplication.LIVE_PROJECT) {
            setupSubProject();
        }
    }

    // setup for subproject
    protected void setupSubProject() {
        Button btnResetPass = (Button) findViewById(R.id.btn_reset_pass);
        btnResetPass.setBackgroundResource(R.drawable.hbbg_bt_login);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset_pass) {
            if (verify()) {
                new ResetPasswordTask().execute();
            }
        }
        // Always called, so btn_back still triggers onBackPressed; for the reset button's id the
        // base method does nothing.
        super.onClick(v);
    }

    // check email
    private Boolean verify() {
        Boolean isvalid = true;
        emailString = txtEmail.getText().toString().trim();

        if (TextUtils.isEmpty(emailString)) {
            AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_forgot_password),
                    mActivity.getString(R.string.text_incorrect_email));
            isvalid = false;
        } else if (!Ulti.checkEmail(emailString)) {
            AlertHelper.showMessageAlert(mActivity, mActivity.getString(R.string.text_forgot_password),
                    mActivity.getString(R.string.text_incorrect_email));
            isvalid = false;
        }
        return isvalid;
    }

    // call rest service reset password
    class ResetPasswordTask extends AsyncTask<Void, Void, Integer> {

        ProgressDialog dialog;
        StringBuilder message = new StringBuilder();

        @Override
        protected Integer doInBackground(Void... params) {
            return LPWebService.resetPassword(mActivity, emailString);
        }

        /**
         * Dismisses the alert and finishes the activity; attached only to the alert for result 10.
         */
        DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mActivity.finish();
            }
        };

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog from onPreExecute is closed before any alert is shown, so the
            // two never overlap.
            dialog.dismiss();
            switch (result) {
                case 10:
                    AlertHelper.showMessageAlert(mActivity,
                            getString(R.string.text_reset_successful), onClickOk);
                    break;

                case 14:
                    AlertHelper.showMessageAlert(mActivity,
                            getString(R.string.text_email_not_exist));
                    break;

                case 10001:
                    AlertHelper.showMessageAlert(mActivity,
                            getString(R.string.Error),
                            getString(R.string.Internet_fail));
                    break;

                // Any result other than 10, 14 or 10001 falls here and gets the generic
                // Error_orther alert.
                default:
                    AlertHelper.showMessageAlert(mActivity,
                            getString(R.string.Error),
                            getString(R.string.Error_orther));
                    break;
            }// end switch
            super.onPostExecute(result);
        }// end onPostExecute

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message = new StringBuilder();
            // The fourth argument makes the dialog cancelable, and cancelling it calls
            // cancel(true) on this task.
            dialog = ProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.text_loading), true, true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
            // Taps outside the dialog are ignored, so only the back key can cancel the request.
            dialog.setCanceledOnTouchOutside(false);
        }

    }

}
