/*
 * Small UI helpers: one formats a latitude and longitude as text, and one shows a one-button
 * alert.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.LorlaRa.LiveProject.R;

import java.text.DecimalFormat;

public class UltiHazibag {
	
	/**
	 * An exact zero prints as 0.00, while other values get three decimals without a forced leading
	 * zero. So -33.86785 and 0 give "-33.868, 0.00", and 0.5 prints as .500.
	 */
	public static String getValueLocation(double mlat, double mlong)
    {	
    	String strLocation = "";
    	DecimalFormat df = new DecimalFormat("#.000");
    	
    	if (mlat == 0) 
    	{
    		strLocation +="0.00";
    	}
    	else
    	{
			strLocation = df.format(mlat);
    	}
    	if (mlong == 0) 
    	{
    		strLocation += ", 0.00";
    	}
    	else
    	{
    		strLocation += ", " + df.format(mlong);
    	}
    	return strLocation;
    }
	
	public static void showMessageAlert(Context _context, String title, String message)
    {
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
 	   	alertbox.setTitle(title);
 	   	alertbox.setMessage(message);
 	
 	   	// The OK button only dismisses the dialog; nothing is reported back to the caller.
 	   	alertbox.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
 	        public void onClick(DialogInterface dialog, int which) {
 	        	dialog.dismiss();
 	        }
 	    });
 	   	alertbox.show();
    }
}
