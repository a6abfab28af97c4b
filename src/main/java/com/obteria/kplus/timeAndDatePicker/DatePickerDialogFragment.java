/*
 * Builds the dialog each time the fragment creates it. Arguments choose the date shown, with
 * today's value used for any missing key, plus an optional minimum date. The listener set
 * beforehand is passed straight to the dialog.
 */
package com.obteria.kplus.timeAndDatePicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.obteria.kplus.R;

import java.util.Calendar;

/**
 * Date picker dialog: shows the "Year", "Month", "Day" of its arguments, refuses dates before
 * "MinDate", and reports the date picked with ok to its listener.
 */
public class DatePickerDialogFragment extends DialogFragment {

	public static final String YEAR = "Year";
	public static final String MONTH = "Month";
	public static final String DAY = "Day";
	public static final String MIN_DATE = "MinDate";

	private DatePickerDialog.OnDateSetListener mListener;

	public void setListener(DatePickerDialog.OnDateSetListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar dateToShow = Calendar.getInstance();
		// -1 means "no minimum", so a MIN_DATE argument of exactly -1 is treated the same way.
		long minDate = -1;
		Bundle args = getArguments();
		if (args != null) {
			// The month is zero-based as in Calendar, so a caller passes 0 for January.
			dateToShow.set(args.getInt(YEAR, dateToShow.get(Calendar.YEAR)),
					args.getInt(MONTH, dateToShow.get(Calendar.MONTH)),
					args.getInt(DAY, dateToShow.get(Calendar.DAY_OF_MONTH)));
			minDate = args.getLong(MIN_DATE, -1);
		}
		FixedDatePickerDialog datePickerDialog = new FixedDatePickerDialog(dateToShow, getActivity(),
				R.style.DialogTheme, mListener);
		if (minDate != -1) {
			datePickerDialog.getDatePicker().setMinDate(minDate);
		}
		return datePickerDialog;
	}
}
