/*
 * A loading dialog that spins an image from its layout through a full circle every mDuration
 * milliseconds, endlessly, while the dialog is shown. The layout and the image view are looked up
 * by resource name through ResourceUtils, using the current activity. The window gets a
 * transparent background and no dimming, so only the spinner shows over the screen. show() starts
 * the animation and installs a dismiss listener that ends it and drops the references.
 */
package com.caltanix.sdk.utils.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class DDCommonLoadingDialog extends Dialog {

    private ImageView mIvIng;

    private ObjectAnimator mObjectAnimator = null;

    private long mDuration = 1000;  //默认执行时间1s

    public DDCommonLoadingDialog(@NonNull Context context) {
        super(context);
    }

    public DDCommonLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DDCommonLoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //应用背景 透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by its name at runtime, not through a generated resource
        // constant.
        setContentView(ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(),  "dd_common_loading_dialog"));
        // The back key can cancel the dialog, but touches outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // A dim amount of 0 keeps the screen behind the spinner at full brightness.
        getWindow().setDimAmount(0);
    }

    @Override
    public void show() {
        super.show();

        startAnim();

        // The listener is set again on every show(), so each later dismiss ends the animator from
        // the latest show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //关闭加载框时 停止动画
                endAnim();
            }
        });
    }

    /**
     * 开始动画效果
     */
    private void startAnim() {
        //设置属性 点击非区域 不取消
        setCanceledOnTouchOutside(false);
        // This ends any animator left from an earlier show, so two animators never rotate the same
        // view at once.
        if (this.mObjectAnimator != null) {
            this.mObjectAnimator.end();
        }
        // The image view is looked up again on every show rather than kept from onCreate.
        this.mIvIng = (ImageView) findViewById(ResourceUtils.getId(ContextConstantUtils.getCurrentActivity(), "iv_ing"));
        //属性动画 动画是绕着自身中心点进行旋转 中心点不可改变 (若是想改变中心坐标点部分,先平移图片位置在做旋转动画)
        this.mObjectAnimator = ObjectAnimator.ofFloat(this.mIvIng, "rotation", 0f, 360f);
        //时间
        this.mObjectAnimator.setDuration(this.mDuration);
        //无限次执行
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        //从头开始
        mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimator.start();
    }

    /**
     * 结束动画效果
     */
    private void endAnim() {
        // Nulling both fields lets the next show() build a fresh animator and look up the view
        // again.
        mObjectAnimator.end();
        mObjectAnimator = null;
        mIvIng = null;
    }

}
