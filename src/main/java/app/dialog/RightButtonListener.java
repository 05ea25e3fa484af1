/*
 * Closes the message dialog on a right-button click, then passes the click to the dialog's right
 * listener when one is set.
 */
package app.dialog;

import android.view.View;

public class RightButtonListener implements View.OnClickListener {

    public final MessageDialog dialog;

    public RightButtonListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.rightListener == null) return;
        dialog.rightListener.onClick(v);
    }
}
