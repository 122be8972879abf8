/*
 * Decides from remote config whether to prompt for an app update, then shows that prompt.
 * judgeVersionView reads the installed version code and walks the '&'-separated entries of
 * AdUtil.mPopVersionViewConfig, each shaped "flag;start;end". The first entry whose inclusive
 * range holds the version picks the dialog: flag "1" gives a suggested, dismissable prompt, and
 * any other flag gives a forced one. Both buttons send a "popUpdate" analytics event, and "update"
 * opens AdUtil.mShopUrl.
 */
package com.evreNix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.evreNix.utils.AdUtil;
import com.facebook.internal.plugin.R;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.Tools;

public class PopViewTools {

    public static void judgeVersionView(Activity act) {
        // Nothing is shown unless there is an activity, a non-empty config and a non-empty shop
        // URL to open.
        if (act != null && (!TextUtils.isEmpty(AdUtil.mPopVersionViewConfig)) && (!TextUtils.isEmpty(AdUtil.mShopUrl))) {
            int versionCode = 0;
            try {
                PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                // If the version code can't be read, no prompt is shown, rather than matching
                // ranges against 0.
                return;
            }
            // The '&' is escaped because split takes a regex. For example, "1;100;120&0;1;99" with
            // version 110 matches the first entry and gives a suggested dialog.
            String[] conditions = AdUtil.mPopVersionViewConfig.split("\\&");
            for (String condition : conditions) {
                final String[] items = condition.split(";");
                // Entries that don't split into exactly three parts are skipped.
                if (items.length == 3) {
                    if (judgeCondition(versionCode, items[1], items[2])) {
                        final boolean suggest = "1".equals(items[0]);
                        showVersionDialog(act, suggest);
                        // Stops at the first match, so at most one dialog is shown per call.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both bounds are inclusive. If either bound is not an integer, the catch turns it into false.
     * With start "5" and end "3" the range never matches.
     */
    private static boolean judgeCondition(int versionCode, String start, String end) {
        try {
            int istart = Integer.parseInt(start);
            int iend = Integer.parseInt(end);
            if (versionCode >= istart && versionCode <= iend) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    private static void showVersionDialog(final Activity act, final boolean suggest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle(R.string.pop_view_title_available)
                .setMessage(suggest ? R.string.pop_view_msg_suggest : R.string.pop_view_msg_forced)
                .setCancelable(false)
                .setPositiveButton(R.string.pop_view_btn_update, null);
        // Only the suggested prompt gets a "later" button. The forced prompt offers update alone.
        if (suggest) {
            builder.setNegativeButton(R.string.pop_view_btn_later, null);
        }
        final AlertDialog dialog = builder.create();
        // Back is always consumed here. It dismisses only a suggested dialog, so a forced one
        // can't be left with back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (suggest) {
                        arg0.dismiss();
                    }
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        // Dialog buttons exist only once the dialog is shown, so their listeners are attached
        // here. Replacing a button's click listener also drops the builder's automatic dismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (suggest) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("pop", suggest ? "suggested" : "forced");
                            bundle.putString("click", "cancel");
                            AnalyticsControl.sendThinkingDataEvent("popUpdate", bundle);
                            // The cancel path dismisses the dialog itself, since the default
                            // dismiss no longer runs.
                            dialog.dismiss();
                        }
                    });
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pop", suggest ? "suggested" : "forced");
                        bundle.putString("click", "update");
                        AnalyticsControl.sendThinkingDataEvent("popUpdate", bundle);
                        // Update does not dismiss the dialog, so it stays up after the shop URL
                        // opens.
                        Tools.gotoUrl(act, AdUtil.mShopUrl);
                    }
                });
            }
        });
        dialog.show();
    }
}
