/*
 * Small wrappers that build and show AlertDialogs on the given context. The two-argument and
 * titled forms pass straight through to UltiHazibag. The listener forms build the dialog here.
 * AlertDialog.Builder needs a context that can show a window, such as an Activity.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.LorlaRa.LiveProject.R;

/**
 * Message dialogs with an OK button (and Cancel for a question). The plain ones are
 * UltiHazibag's dialog.
 */
public class AlertHelper {

	public static void showMessageAlert(Context context, String message) {
		UltiHazibag.showMessageAlert(context, null, message);
	}

	public static void showMessageAlert(Context context, String title, String message) {
		UltiHazibag.showMessageAlert(context, title, message);
	}

	/**
	 * OK runs onOk. The dialog cannot be cancelled, so onOk always runs to close it.
	 */
	public static void showMessageAlert(Context context, String message, DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(message);
		// Not cancelable, so Back and taps outside the dialog cannot close it. OK with a null onOk
		// still closes it, because a positive button always dismisses its dialog.
		alertbox.setCancelable(false);
		alertbox.setPositiveButton(R.string.OK, onOk);
		alertbox.show();
	}

	/**
	 * OK runs onOk; Cancel only closes the dialog.
	 */
	public static void showMessageAlertOKCancel(Context context, String title, String message,
			DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(title);
		alertbox.setMessage(message);
		// onOk may be null; the OK button then only closes the dialog.
		alertbox.setPositiveButton(R.string.OK, onOk);
		// Unlike the OK-only form, this dialog stays cancelable, so Back also closes it without
		// calling onOk.
		alertbox.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertbox.show();
	}
}
