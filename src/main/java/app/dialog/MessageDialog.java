/*
 * Builds an alert with no title and a transparent window, showing a message and up to two buttons.
 * A button whose text is null or empty is hidden. A button with text gets a listener object that
 * dismisses this dialog and then calls the caller's matching listener, which is kept in the public
 * leftListener or rightListener field.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.device.SdkHelper;

public class MessageDialog extends Dialog {

    public String message;
    public String leftText;
    public String rightText;

    public TextView messageView;
    public Button leftButton;
    public Button rightButton;

    public View.OnClickListener leftListener;
    public View.OnClickListener rightListener;

    public MessageDialog(Context context, String message, String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        super(context);
        // requestWindowFeature must run before setContentView, or the platform throws; this
        // removes the default title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background means only what the layout itself draws is visible,
        // without the default dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(SdkHelper.getResourceId(context, "layout", "dialog_alert"));

        this.message = message;
        this.leftText = leftText;
        this.leftListener = leftListener;
        this.rightText = rightText;
        this.rightListener = rightListener;

        // Gets the individual components
        messageView = findViewById(SdkHelper.getResourceId(this.getContext(), "id", "tv_msg"));
        leftButton = findViewById(SdkHelper.getResourceId(this.getContext(), "id", "btn_left"));
        rightButton = findViewById(SdkHelper.getResourceId(this.getContext(), "id", "btn_right"));

        // A null or empty message leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(this.message)) {
            messageView.setText(this.message);
        }

        // Null or empty left text hides the button with GONE, so it takes no space and gets no
        // click listener.
        if (TextUtils.isEmpty(this.leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(this.leftText);
            // The listener keeps this dialog and reads leftListener only at click time, so
            // reassigning that field after construction still takes effect.
            leftButton.setOnClickListener(new LeftButtonListener(this));
        }

        // Same rule as the left button, using RightButtonListener and rightListener.
        if (TextUtils.isEmpty(this.rightText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(this.rightText);
            rightButton.setOnClickListener(new RightButtonListener(this));
        }
    }
}
