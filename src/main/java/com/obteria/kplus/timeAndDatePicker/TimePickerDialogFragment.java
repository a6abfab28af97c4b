/*
 * Shows a 12-hour TimePickerDialog that starts at the Hour and Minute arguments and passes the
 * chosen time to the listener given to setListener. On API levels 16 to 20 other than 19, the
 * dialog gets the wrapper mTimeSetListener plus OK and Cancel buttons that set isCancelled, and
 * the wrapper forwards only when that flag is false. On other levels the caller's listener goes to
 * the dialog directly. setListener must be called before the dialog is created, because
 * getConstructorListener reads mListener at that moment.
 */
package com.obteria.kplus.timeAndDatePicker;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.TimePicker;

import com.obteria.kplus.R;

public class TimePickerDialogFragment extends DialogFragment {

	/**
	 * Argument keys read in onCreateDialog; a missing key or missing arguments gives 0.
	 */
	public static final String HOUR = "Hour";
	public static final String MINUTE = "Minute";

	private TimePickerDialog.OnTimeSetListener mListener;
	/**
	 * Shared between the button listeners, which write it, and mTimeSetListener, which reads it.
	 */
	private boolean isCancelled = false;

	public void setListener(TimePickerDialog.OnTimeSetListener mListener) {
		this.mListener = mListener;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Take the initial values from the arguments, defaulting to 0
		int hour = 0;
		int minute = 0;

		Bundle args = getArguments();
		if (args != null) {
			hour = args.getInt(HOUR, 0);
			minute = args.getInt(MINUTE, 0);
		}

		// Create a new instance of TimePickerDialog and return it
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
				R.style.DialogTheme, getConstructorListener(), hour, minute,
				false);

		// On affected versions, track whether the dialog was cancelled so the
		// listener only fires on ok.
		if (isAffectedVersion()) {
			timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getActivity().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isCancelled = false;
						}
					});
			timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getActivity().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isCancelled = true;
						}
					});
		}
		return timePickerDialog;
	}

	private boolean isAffectedVersion() {
		// Examples: SDK 16, 17, 18 and 20 give true; 19 gives false; 15 and 21 give false.
		return Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	private TimePickerDialog.OnTimeSetListener getConstructorListener() {
		return isAffectedVersion() ? mTimeSetListener : mListener;
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (!isCancelled) {
				// mListener must be set by this point, or this call fails.
				mListener.onTimeSet(view, hourOfDay, minute);
			}
		}
	};
}
