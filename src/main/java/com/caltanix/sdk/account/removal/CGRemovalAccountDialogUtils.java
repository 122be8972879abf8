/*
 * Shows a dialog that lets the current user withdraw a pending account deletion. All the work is
 * posted to the current activity's UI thread. It first checks, in order, the IS_CHINA flag, login
 * state, that the shared removal status is Removing, and that deletion details exist. The first
 * failed check sends an AccountRemovalBean with Unknown status, code -99 and an error to
 * onRevokeAccountRemovalCallback and returns. When every check passes, a fullscreen dialog shows
 * the deletion details. The user can withdraw through revokeAccountRemoval, keep the deletion, or
 * close. Each choice dismisses the dialog and reloads the user center.
 */
package com.caltanix.sdk.account.removal;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountError;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.ToastUtil;

public class CGRemovalAccountDialogUtils {

    /**
     * isForceShowLogoutBtn hides the continue-deletion button and shows the close button instead.
     * If there is no current activity, nothing runs and no callback fires.
     */
    public static void showRevokeAccountView(boolean isForceShowLogoutBtn) {
        final Activity activity = ContextConstantUtils.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When IS_CHINA is false, the method stops here and reports
                    // CGMethodNotImplemented through the revoke callback.
                    if (!ContextConstantUtils.IS_CHINA) {
                        AccountRemovalBean accountRemovalBean = new AccountRemovalBean();
                        accountRemovalBean.fpid = ContextConstantUtils.getUserId();
                        // Unknown with -99 is the outcome used by every early return and by the
                        // continue-deletion choice, so listeners can treat it as "no withdrawal
                        // happened".
                        accountRemovalBean.accountRemoveGeneralStatus = CGAccountRemoveGeneralStatus.Unknown;
                        accountRemovalBean.accountRemoveStatus = -99;
                        accountRemovalBean.error = CGError.CGMethodNotImplemented;

                        CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView start Request ,But the Chinese version does not support it :"+accountRemovalBean.error.toJsonString(),null,CGError.ParamsError);
                        CGRemoveAccountManager.getInstance().onRevokeAccountRemovalCallback(accountRemovalBean);
                        return;
                    }
                    CGAccount account = CGAccount.getInstance();
                    if (!account.isUserLoggedIn()) {
                        CGError error = CGError.UserNotLoggedIn;
                        CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView error:"+error.toJsonString());
                        AccountRemovalBean accountRemovalBean = new AccountRemovalBean();
                        accountRemovalBean.fpid = ContextConstantUtils.getUserId();
                        accountRemovalBean.accountRemoveGeneralStatus = CGAccountRemoveGeneralStatus.Unknown;
                        accountRemovalBean.accountRemoveStatus = -99;
                        accountRemovalBean.error = error;
                        CGRemoveAccountManager.getInstance().onRevokeAccountRemovalCallback(accountRemovalBean);
                        return;
                    }

                    // Calling equals on the constant means a null shared status takes this error
                    // branch instead of throwing.
                    if (!CGAccountRemoveGeneralStatus.Removing.equals(CGRemoveAccountManager.removeStatusCodeGeneral)) {
                        CGError error = CGAccountError.CurrentAccountStatus();
                        CGRemoveAccountManager.getInstance().reportToRum("revokeAccountRemoval error:"+error.toJsonString(),null,error);
                        AccountRemovalBean accountRemovalBean = new AccountRemovalBean();
                        accountRemovalBean.fpid = ContextConstantUtils.getUserId();
                        accountRemovalBean.accountRemoveGeneralStatus = CGAccountRemoveGeneralStatus.Unknown;
                        accountRemovalBean.accountRemoveStatus = -99;
                        accountRemovalBean.error = error;
                        CGRemoveAccountManager.getInstance().onRevokeAccountRemovalCallback(accountRemovalBean);
                        return;
                    }

                    // Details are needed for the message text. Without them the dialog is not
                    // shown, and a missing-details error is sent instead.
                    CGAccountRemovalDetailInfo details = CGRemoveAccountManager.getInstance().getAccountRemovalDetailInfo();
                    if (details == null) {
                        AccountRemovalBean accountRemovalBean = new AccountRemovalBean();
                        accountRemovalBean.fpid = ContextConstantUtils.getUserId();
                        accountRemovalBean.accountRemoveGeneralStatus = CGAccountRemoveGeneralStatus.Unknown;
                        accountRemovalBean.accountRemoveStatus = -99;
                        CGError error = CGAccountError.MissingDeletionDetails();
                        accountRemovalBean.error = error;
                        CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView error:"+accountRemovalBean.error.toJsonString(),null,error);

                        CGRemoveAccountManager.getInstance().onRevokeAccountRemovalCallback(accountRemovalBean);
                        return;
                    }

                    CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView start:");
                    // Builds HTML with the delete time and the surplus day count in red, and the
                    // application time in grey. For example, surplusTime 7 gives "7天".
                    String message = String.format("<font color=#e64340>永久注销时间：%s</font><br/><br/>" +
                                    "<font color=#878D96>您于%s提交了注销账号的申请，该账号下全部权益和信息将于</font><font color=#e64340>%s天</font><font color=#878D96>后被删除，且无法恢复。</font><br/><br/><font color=#878D96>您是否要撤回注销，继续游玩游戏？</font>",
                            details.deleteTime,details.applicationTime,details.surplusTime);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // The layout and view ids are looked up by name. If any of them is missing
                    // from the layout, findViewById returns null and the setText or setVisibility
                    // calls below throw.
                    View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_removal_account_dialog"), null);
                    TextView titleTx = (TextView) view.findViewById(ResourceUtils.getId(activity, "title_tx"));
                    TextView leftTv = (TextView) view.findViewById(ResourceUtils.getId(activity, "left_tv"));
                    TextView rightTv = (TextView) view.findViewById(ResourceUtils.getId(activity, "right_tv"));
                    TextView warningTx = (TextView) view.findViewById(ResourceUtils.getId(activity, "warning_tx"));
                    ImageButton imgClose = (ImageButton) view.findViewById(ResourceUtils.getId(activity, "close_button"));

                    titleTx.setText("提示");
                    leftTv.setText("继续注销");
                    // The two visibilities are always opposite, so the dialog offers exactly one
                    // of continue-deletion or close next to the revoke button.
                    leftTv.setVisibility(isForceShowLogoutBtn?View.GONE:View.VISIBLE);
                    imgClose.setVisibility(isForceShowLogoutBtn?View.VISIBLE:View.GONE);
                    rightTv.setText(ResourceUtils.getString(activity, "fp__account_revoke"));
                    warningTx.setText(Html.fromHtml(message));


                    int themeId = ResourceUtils.getStyleId(activity, "fp__dialog_fullscreen");
                    final Dialog dialog = new Dialog(activity, themeId);
                    dialog.setContentView(view);
                    Window window = dialog.getWindow();
                    window.setWindowAnimations(ResourceUtils.getStyleId(activity, "popwin_anim"));
                    // Touching outside the dialog does not dismiss it, so the user must use one of
                    // its buttons.
                    dialog.setCanceledOnTouchOutside(false);

                    // Centers the dialog by setting gravity on the window's layout attributes.
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.gravity = Gravity.CENTER;

                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // Hides the status and navigation bars, and the sticky immersive flag lets
                        // them return only briefly on a swipe.
                        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                    // The listeners are attached after show. This works because this code is still
                    // running on the UI thread, so no click can be handled before run returns.
                    dialog.show();

                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            CGRemoveAccountManager.getInstance().reloadDDUserCenter();
                        }
                    });

                    leftTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continuing the deletion counts as the user cancelling the
                            // withdrawal. The callback gets CGUserCancels before the dialog is
                            // dismissed.
                            AccountRemovalBean accountRemovalBean = new AccountRemovalBean();
                            accountRemovalBean.fpid = ContextConstantUtils.getUserId();
                            accountRemovalBean.accountRemoveGeneralStatus = CGAccountRemoveGeneralStatus.Unknown;
                            accountRemovalBean.accountRemoveStatus = -99;
                            CGError error = CGAccountError.CGUserCancels();
                            accountRemovalBean.error = error;
                            CGRemoveAccountManager.getInstance().onRevokeAccountRemovalCallback(accountRemovalBean);
                            CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView continue to log out",null,error);
                            dialog.dismiss();
                            CGRemoveAccountManager.getInstance().reloadDDUserCenter();
                        }
                    });
                    rightTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The withdrawal result comes back asynchronously. The dialog stays
                            // open until a non-null bean arrives, and a null bean is ignored.
                            CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView revokeAccountRemoval");
                            CGRemoveAccountManager.getInstance().revokeAccountRemoval(new CGRemoveAccountManager.RemovalCallBack() {
                                @Override
                                public void callback(AccountRemovalBean accountRemovalBean) {
                                    if (accountRemovalBean != null) {
                                        dialog.dismiss();
                                        CGRemoveAccountManager.getInstance().reloadDDUserCenter();
                                        CGRemoveAccountManager.getInstance().onRevokeAccountRemovalCallback(accountRemovalBean);
                                        // The toast depends only on whether the returned bean
                                        // carries an error: any error shows the failure text,
                                        // otherwise the success text.
                                        if (accountRemovalBean.error != null) {
                                            ToastUtil.getInstance().toastMessage("账号注销撤回失败!");
                                        } else {
                                            ToastUtil.getInstance().toastMessage("账号注销已撤回!");
                                        }
                                        CGRemoveAccountManager.getInstance().reportToRum("showRevokeAccountView revokeAccountRemoval callback:"+accountRemovalBean.toJsonString(),null,accountRemovalBean.error);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
