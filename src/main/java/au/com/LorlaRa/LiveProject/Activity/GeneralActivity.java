/*
 * Base screen for the app's activities. Subclasses set their layout and then call setupView and
 * initButton to bind header buttons; every click goes to onClick, where btn_back leads to
 * onBackPressed. In the HAZIBAG_PROJECT variant, onStart adds a QR scan button through
 * HBQRCodeScanController while havingScanButton is still true. Setting parentLayout on that path
 * keeps it from being added twice. Scan results come back to the same controller through
 * onActivityResult, and chosen tasks come back through onNewIntent.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.Controller.HBQRCodeScanController;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.R;

import com.google.zxing.client.android.CaptureActivity;

public class GeneralActivity extends FragmentActivity implements View.OnClickListener {
    Button btnBack;
    LinearLayout parentLayout;
    protected HBQRCodeScanController mQRCodeController;
    /**
     * Subclasses must set this to false in onCreate, which runs before onStart, to leave out the
     * scan button.
     */
    protected boolean havingScanButton = true;
    /**
     * Assigned in onCreate so that inner listeners and tasks in subclasses can use it as a
     * Context; it is null until super.onCreate runs.
     */
    protected Activity mActivity;

    /**
     * Keys passed to initButton to choose which icon a header button gets.
     */
    public static final class ButtonKey {
        public static final int BUTTON_INFO = 0;
        public static final int BUTTON_BACK = 1;
        public static final int BUTTON_LOGOUT = 2;
        public static final int BUTTON_KEY = 3;
        public static final int BUTTON_CHECK = 4;
        public static final int BUTTON_CLOCK = 5;

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // parentLayout is assigned only when the scan button is added. In every other case this
        // check passes on each onStart, and the inner condition is what blocks it.
        if (parentLayout == null) {
            if (havingScanButton && MyApplication.AppId == MyApplication.HAZIBAG_PROJECT) {
                mQRCodeController = new HBQRCodeScanController(this);
                parentLayout = (LinearLayout) findViewById(R.id.linear_parent);
                mQRCodeController.setButtonScan(parentLayout, HBQRCodeScanController.TOP_ABOVE_HEADER_INDEX);
            }
        }
    }

    /*
     * Open activity scan QRCode
     */
    public void openScanActivity() {
        // Opens the zxing CaptureActivity in QR mode with request code 100; its result returns
        // through onActivityResult.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Results other than RESULT_OK, such as a cancelled scan, are dropped. The request code is
        // passed on unchecked, and the controller decides what it means.
        if (resultCode == RESULT_OK) {
            if (mQRCodeController != null)
                mQRCodeController.getRequestResult(requestCode, intent);
        }

    }

    // this method need to override if child activity implement singleTop
    @Override
    protected void onNewIntent(Intent intent) {
        // Neither super nor setIntent is called, so getIntent still returns the intent that
        // started the screen.
        if (mQRCodeController != null)
            mQRCodeController.taskChosenWithIntent(intent);
    }

    /*
     * Method call for all sub Activity, edit title bar
     */
    protected void setTitle(String title_text) {
        // Requires the layout to contain txt_title. The color comes from the resource id held in
        // MyApplication.AppColor.
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(title_text);
        txtTitle.setTextColor(getResources().getColor(MyApplication.AppColor));
    }

    protected void setupView() {
        // back button
        btnBack = (Button) findViewById(R.id.btn_back);
        // A null check lets layouts without a back button use this method.
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

    }

    /**
     * Picks the drawable from the app variant and the key, then shows the button and sends its
     * clicks to onClick. An unknown key keeps the default: xml_button_info for LIVE_PROJECT and
     * hbicon_info otherwise. For example, BUTTON_BACK (1) in the other variant gives hbicon_back.
     * The id must exist in the layout.
     */
    protected void initButton(int id, int buttonKey) {

        Button btn = (Button) findViewById(id);
        int resID = R.drawable.xml_button_info;

        if (MyApplication.AppId == MyApplication.LIVE_PROJECT) {

            switch (buttonKey) {
                case ButtonKey.BUTTON_BACK:
                    resID = R.drawable.xml_button_back;
                    break;
                case ButtonKey.BUTTON_CHECK:
                    resID = R.drawable.xml_button_check;
                    break;
                case ButtonKey.BUTTON_CLOCK:
                    resID = R.drawable.xml_button_clock;
                    break;
                case ButtonKey.BUTTON_INFO:
                    resID = R.drawable.xml_button_info;
                    break;
                case ButtonKey.BUTTON_KEY:
                    resID = R.drawable.xml_button_key;
                    break;
                case ButtonKey.BUTTON_LOGOUT:
                    resID = R.drawable.xml_button_logout;
                    break;
            }

        } else {
            // other project
            resID = R.drawable.hbicon_info;

            switch (buttonKey) {
                case ButtonKey.BUTTON_BACK:
                    resID = R.drawable.hbicon_back;
                    break;
                case ButtonKey.BUTTON_CHECK:
                    resID = R.drawable.hbicon_check;
                    break;
                case ButtonKey.BUTTON_CLOCK:
                    resID = R.drawable.hbicon_clock;
                    break;
                case ButtonKey.BUTTON_INFO:
                    resID = R.drawable.hbicon_info;
                    break;
                case ButtonKey.BUTTON_KEY:
                    resID = R.drawable.hbicon_key;
                    break;
                case ButtonKey.BUTTON_LOGOUT:
                    resID = R.drawable.hbicon_logout;
                    break;
            }

        }
        btn.setBackgroundResource(resID);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
    }

}
