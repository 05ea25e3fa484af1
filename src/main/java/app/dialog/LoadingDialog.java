/*
 * Shows a modal dialog that cannot be cancelled and whose icon spins while it is visible. The
 * style, layout, icon view and animation are all looked up by resource name when the dialog is
 * built. show starts the spin and dismiss stops it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.device.SdkHelper;

public class LoadingDialog extends Dialog {

    /* The loading icon */
    public ImageView iconView;
    /* The rotation animation */
    public Animation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context, SdkHelper.getResourceId(context, "style", "authsdk_loading_dialog"));

        // 一个自定义样式的Dialog
        this.setContentView(SdkHelper.getResourceId(context, "layout", "authsdk_loading_dialog_layout"));

        // 拿到进度条控件引用
        iconView = findViewById(SdkHelper.getResourceId(context, "id", "authsdk_iv_loading"));

        // 初始化动画
        rotateAnimation = AnimationUtils.loadAnimation(context, SdkHelper.getResourceId(context, "anim", "authsdk_anim_loading"));

        // 设置动画匀速持续旋转
        // Linear interpolation keeps the spin at constant speed across repeats.
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // 设置不可取消
        setCancelable(false);
        // With both flags off, neither the back key nor a touch outside closes the dialog, so it
        // stays up until code calls dismiss.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Ends the rotation started in show, so the animation does not outlive the visible dialog.
        rotateAnimation.cancel();
    }

    @Override
    public void show() {
        super.show();
        // The animation starts only after super.show puts the window on screen, and each later
        // show restarts it.
        iconView.startAnimation(rotateAnimation);
    }
}
