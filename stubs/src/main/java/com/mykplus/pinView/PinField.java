// Stand-in for the PIN entry field library (com.mykplus.pinView): an EditText taking a fixed number
// of digits (4, or the layout's app:noOfFields) that reports the PIN once all are entered.
package com.mykplus.pinView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import org.jetbrains.annotations.NotNull;

public class PinField extends EditText {

    /** Told the PIN once every field is filled; returns true to close the keyboard. */
    public interface OnTextCompleteListener {
        boolean onTextComplete(@NotNull String enteredText);
    }

    private int numberOfFields = 4;
    private int fieldColor;
    private OnTextCompleteListener onTextCompleteListener;

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("noOfFields".equals(attrs.getAttributeName(i))) {
                numberOfFields = attrs.getAttributeIntValue(i, numberOfFields);
            }
        }
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(numberOfFields)});
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() == numberOfFields && onTextCompleteListener != null) {
                    // The returned value is ignored in this stub, unlike the library, which closes
                    // the keyboard when it is true.
                    onTextCompleteListener.onTextComplete(s.toString());
                }
            }
        });
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        onTextCompleteListener = listener;
    }

    public int getNumberOfFields() {
        return numberOfFields;
    }

    public void setFieldColor(int color) {
        fieldColor = color;
        if (getBackground() != null) {
            // Only tints the background here, while the library paints its drawn fields in this
            // color.
            getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

    public int getFieldColor() {
        return fieldColor;
    }
}
