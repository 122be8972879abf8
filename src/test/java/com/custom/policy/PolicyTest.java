/*
 * Tests Policy's GDPR consent dialog and the personalised-ads flag derived from it. With
 * AdUtil.mJudgeGDPR on, showPolicyDialog shows a dialog whose content holds two clickable spans.
 * Confirming it closes the dialog, runs the callback and stores 18 under cy in the Policy
 * preferences. A later init reads that value back, so the dialog is skipped. Policy.mUserAge,
 * AdUtil.mJudgeGDPR and the EvreNix instance are static, so setUp and tearDown reset them.
 */
package com.custom.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evreNix.EvreNix;
import com.evreNix.utils.AdUtil;
import com.facebook.internal.plugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        Policy.mUserAge = 0;
    }

    @After
    public void tearDown() {
        AdUtil.mJudgeGDPR = false;
        Policy.mUserAge = 0;
        EvreNix.onDestroy();
    }

    @Test
    public void gdprAnswerIsSavedReadBackAtStartAndPersonalAdsFollowIt() {
        AdUtil.mJudgeGDPR = true;
        final int[] answered = {0};
        Policy.showPolicyDialog(activity, () -> answered[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);

        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, answered[0]);
        // After consent, 18 is stored under cy; this is the value later starts read instead of
        // asking again.
        assertEquals(18, activity.getSharedPreferences("Policy", Context.MODE_PRIVATE).getInt("cy", 0));

        // the next start reads the answer back, so the notice is not asked again
        Policy.mUserAge = 0;
        EvreNix.init(activity, null, false);
        Policy.showPolicyDialog(activity, () -> answered[0]++);
        // The callback runs at once without showing a new dialog, which brings the count to 2.
        assertEquals(2, answered[0]);
        assertTrue(Policy.personalAds());

        EvreNix.setPersonalizedAds(false);
        assertFalse(Policy.personalAds());
        Policy.mUserAge = 0;
        // After re-reading preferences through init, personal ads stay off, which shows that
        // setPersonalizedAds(false) was saved.
        Policy.init(activity);
        assertFalse(Policy.personalAds());
    }

    @Test
    public void noNoticeWithoutGdprAndPersonalAdsUntilAnAgeIsKnown() {
        final int[] answered = {0};
        Policy.showPolicyDialog(activity, () -> answered[0]++);
        assertEquals(1, answered[0]);
        // With GDPR off, no dialog is created and the callback runs directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Policy.personalAds());
    }
}
