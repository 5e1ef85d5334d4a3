/*
 * A reusable alert dialog with a message, an optional title and OK and Cancel buttons. The `type`
 * passed at construction decides whether the title shows. Either button closes the dialog. If a
 * listener was set with setOnClick, it hears which button was pressed.
 */
package au.com.LorlaRa.LiveProject.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.R;

/**
 * Tapping outside the dialog never closes it, so only the two buttons or Back dismiss it.
 */
public class DialogButton extends Dialog implements android.view.View.OnClickListener {
    private String strTitle = "", strMessage;
    private TextView  txtMessage, txtTitle;
    /**
     * Public so that a caller can change it after construction; DialogScan makes it visible for
     * its exit warning.
     */
    public Button btn_cancel;
    private Button btn_done;
    public final static int TITLE_TYPE = 1;
    public final static int NO_TITLE_TYPE = 2;
    private onButtonDialogListener onClick;




    public DialogButton(Context context,String title, String message,
                        int type) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before initView, because every findViewById in initView
        // reads this layout.
        this.setContentView(R.layout.dialog_alert);

        strTitle = title;
        strMessage = message;

        initView(type);

    }

    private void initView(int type) {
        this.setCanceledOnTouchOutside(false);

        txtMessage = (TextView) findViewById(R.id.txt_message);
        txtMessage.setText(strMessage);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        // Any type other than the two constants leaves the title's visibility and text exactly as
        // the layout defines them.
        switch (type) {
            case TITLE_TYPE:
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(strTitle);
                break;
            case NO_TITLE_TYPE:
                txtTitle.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        btn_done = (Button) findViewById(R.id.btn_ok);
        btn_done.setOnClickListener(this);

        btn_cancel = (Button) findViewById(R.id.btnCancel);
        btn_cancel.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // OK dismisses before notifying, while Cancel notifies first; in both cases a null
        // listener means the tap only closes the dialog.
        if (v.getId() == R.id.btn_ok) {
            this.dismiss();
            if (onClick != null) {
                onClick.onButtonDialogClick();
            }
        }
        if(v.getId() == R.id.btnCancel){
            if (onClick != null) {
                onClick.onCancelClick();

            }
            this.dismiss();
        }

    }

    public void setOnClick(onButtonDialogListener onClick) {
        this.onClick = onClick;
    }

    public interface onButtonDialogListener {
        public void onButtonDialogClick();
        public void onCancelClick();
    }

}
