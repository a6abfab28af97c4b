/*
 * Builds a date picker dialog that starts on the date held in a Calendar and reports the chosen
 * date only through its own OK button. Both constructors pass a null listener to the base dialog,
 * so the base class never calls back itself; initializePicker then replaces the buttons so that
 * Cancel just dismisses and OK reads the values from the picker.
 */
package com.obteria.kplus.timeAndDatePicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

public class FixedDatePickerDialog extends DatePickerDialog {
	
	public FixedDatePickerDialog(Calendar dateToShow, Context context,
			OnDateSetListener callBack) {
		// Calendar.MONTH is zero-based, which is the month form DatePickerDialog expects, and
		// Calendar.DATE is the day of the month.
		super(context, null, dateToShow.get(Calendar.YEAR), dateToShow.get(Calendar.MONTH),
				dateToShow.get(Calendar.DATE));
		initializePicker(callBack);

	}

	public FixedDatePickerDialog(Calendar dateToShow, Context context, int theme,
			OnDateSetListener callBack) {
		super(context, theme, null, dateToShow.get(Calendar.YEAR), dateToShow.get(Calendar.MONTH),
				dateToShow.get(Calendar.DATE));
		initializePicker(callBack);
	}

	private void initializePicker(final OnDateSetListener callback) {

		final DatePicker picker;
		// Get the datePicker from Dialog
		picker = getDatePicker();

		setCancelable(true);

		// A null click listener means Cancel only dismisses the dialog and the callback is never
		// invoked.
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext()
				.getText(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);

		setButton(DialogInterface.BUTTON_POSITIVE, getContext()
				.getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus first commits any value still being edited in a picker
						// field, so the values read below include it.
						picker.clearFocus();
						// Check for the Date after clearing the focus.
						callback.onDateSet(picker, picker.getYear(),
								picker.getMonth(), picker.getDayOfMonth());
					}
				});
	}

}
