/*
 * Immutable description of one dialog button: its kind, its label and its click action.
 */
package internal.app.core.ui;

import android.view.View;

/** A button of a CommonHelpers dialog: type 2 the positive button, 1 the negative, others the neutral one. */
public class RetryDialogOption {
    public final int type;
    public final String label;
    public final View.OnClickListener listener;

    public RetryDialogOption(int type, String label, View.OnClickListener listener) {
        this.type = type;
        this.label = label;
        this.listener = listener;
    }
}
