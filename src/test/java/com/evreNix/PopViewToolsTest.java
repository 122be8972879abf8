/*
 * Feeds PopViewTools.judgeVersionView a version rule string and a shop link through AdUtil
 * statics, drains the looper, and checks the latest AlertDialog. The tests look at its buttons,
 * the shop intent it starts, and whether it can be closed. tearDown resets both statics to empty
 * so no rule leaks into another test.
 */
package com.evreNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evreNix.utils.AdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopViewToolsTest {
    private static final String SHOP = "market://details?id=coloring.color.number.happy.paint.art.drawing.puzzle";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        AdUtil.mPopVersionViewConfig = "";
        AdUtil.mShopUrl = "";
    }

    private AlertDialog judge(String config) {
        AdUtil.mPopVersionViewConfig = config;
        AdUtil.mShopUrl = SHOP;
        PopViewTools.judgeVersionView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no dialog was shown, which the last test relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void suggestedUpdateOpensTheShopOrGoesAwayLater() {
        // this build is version code 2450: the first rule misses, the second matches
        AlertDialog dialog = judge("0;1;2000&1;2400;2500");
        assertTrue(dialog.isShowing());
        // The positive button must start a VIEW intent whose data is exactly the configured shop
        // link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(SHOP, shop.getDataString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateHasNoWayOutButTheShop() {
        AlertDialog dialog = judge("0;2450;2450");
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unlike the suggested case, clicking the shop button leaves this dialog showing, and the
        // dismiss button is hidden.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noDialogOutsideTheConfiguredVersions() {
        // Neither rule, one of which has a non-numeric field, may produce a dialog.
        assertNull(judge("1;1;100&x;2450"));
    }
}
