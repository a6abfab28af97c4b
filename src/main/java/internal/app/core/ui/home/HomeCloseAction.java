/*
 * A shared click action that does nothing, for a dialog button whose only effect is to close the
 * dialog.
 */
package internal.app.core.ui.home;

import android.view.View;

/** "Đóng": only closes the dialog (the dialog closes itself before a button's action). */
public final class HomeCloseAction implements View.OnClickListener {
    /**
     * The single shared instance; the constructor is private.
     */
    public static final HomeCloseAction INSTANCE = new HomeCloseAction();

    private HomeCloseAction() {
    }

    @Override
    public void onClick(View v) {
    }
}
