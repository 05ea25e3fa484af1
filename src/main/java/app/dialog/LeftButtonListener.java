/*
 * Closes the message dialog on a left-button click, then passes the click to the dialog's left
 * listener when one is set.
 */
package app.dialog;

import android.view.View;

public class LeftButtonListener implements View.OnClickListener {

    public final MessageDialog dialog;

    public LeftButtonListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.leftListener == null) return;
        dialog.leftListener.onClick(v);
    }
}
