/*
 * Checks with Robolectric that two data-binding classes, for the user-center and mobile-register
 * layouts, copy texts from a StringValuesBean into their views. Each binding is built over a
 * freshly inflated layout and given the same bean. The main looper is drained before any view is
 * read.
 */
package com.caltanix.sdk.account.databinding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;

import com.caltanix.sdk.account.R;
import com.caltanix.sdk.db.bean.StringValuesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data-bound account layouts take their texts from the string bean once it is set.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingsTest {

    @Test
    public void userCenterAndMobileRegisterShowTheBeanTexts() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Only three bean fields are set, and the assertions read exactly these three, so other
        // texts in the layouts go unchecked.
        StringValuesBean strings = new StringValuesBean();
        strings.fp__account_bind_your_account = "Bind your account";
        strings.fp__account_usercenter_logout = "Log out";
        strings.fp__account_mobile = "Mobile";

        // The layout is inflated with a null parent, so it stands alone, and the binding is built
        // over its root view.
        FpAccountUserCenterBinding center = new FpAccountUserCenterBindingImpl(null, inflater.inflate(R.layout.fp__account_user_center, null));
        center.setStringBean(strings);
        FpAccountRegisterMobileBinding mobile = new FpAccountRegisterMobileBindingImpl(null, inflater.inflate(R.layout.fp__account_register_mobile, null));
        mobile.setStringBean(strings);
        // Draining the main looper runs any binding work posted after setStringBean; without it
        // the views could still hold the layout's own defaults.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bind your account", center.fpAccountBindAccountButton.getText().toString());
        assertEquals("Log out", center.fpAccountLogoutClickable.getText().toString());
        // The id check confirms that the binding field points at the view with that id, not only
        // that some view is there.
        assertEquals(R.id.fp__account_fpid, center.fpAccountFpid.getId());
        // The mobile field receives its bean text as a hint rather than as text.
        assertEquals("Mobile", mobile.fpAccountMobileField.getHint().toString());
    }
}
