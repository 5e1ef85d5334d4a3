/*
 * A TimePickerDialog whose title is reset to the log-time string each time the user changes the
 * time.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import au.com.LorlaRa.LiveProject.R;

public class SimpleTimePickerDialog extends TimePickerDialog implements TimePicker.OnTimeChangedListener {
    Context mContext;
    Integer mHour;
    Integer mMinute;

    public SimpleTimePickerDialog(Context context, OnTimeSetListener callBack,
                    int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
            mContext = context;
            mHour = hourOfDay;
            mMinute = minute;

    }

    @Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    	// The new hour and minute are ignored here; the chosen time reaches the caller through the
    	// OnTimeSetListener passed to the constructor.
    	this.setTitle(mContext.getString(R.string.text_log_time));
	}
}
