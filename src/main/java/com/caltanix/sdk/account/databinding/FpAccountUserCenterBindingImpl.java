/*
 * Binds the strings of a StringValuesBean onto the labels and buttons of the user-center layout.
 * The public constructor maps the inflated view tree into an 11-slot array and hands the typed
 * views to the superclass. invalidateAll then marks everything dirty and schedules a bind.
 * setStringBean, or setVariable with the stringBean id, stores a new bean and sets flag 0x1.
 * executeBindings later takes and clears the flag word under the object's lock and, when either
 * flag is set, copies seven strings from the bean into seven text views. mDirtyFlags is the state
 * that the setters and the binding pass share.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.caltanix.sdk.account.BR;
import com.caltanix.sdk.account.R;
import com.caltanix.sdk.db.bean.StringValuesBean;

public class FpAccountUserCenterBindingImpl extends FpAccountUserCenterBinding  {

    /**
     * No included layouts are declared, so null is what mapBindings receives for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have ids but no binding expression, so they are registered by id and land at
        // fixed slots 9 and 10 of the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fp__account_fpid, 9);
        sViewsWithIds.put(R.id.fp__account_bound_info, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public FpAccountUserCenterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the size of the array that mapBindings fills (slots 0 to 10), and it matches the
        // highest index the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FpAccountUserCenterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed to the superclass is the number of observable fields this binding watches,
        // which is why onFieldChange has nothing to react to.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[5]
            );
        // Clears the tags that the layout placed on bound views; setRootTag below then lets the
        // root view carry this binding.
        this.fpAccountBindAccountButton.setTag(null);
        this.fpAccountChangePasswordButton.setTag(null);
        this.fpAccountFanpageButton.setTag(null);
        this.fpAccountLogoutClickable.setTag(null);
        this.fpAccountSupportButton.setTag(null);
        this.fpAccountSwitchAccountButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Runs last, after every view field is assigned, because the bind pass it schedules writes
        // to those views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all flag. It falls inside the 0x3 mask that
                // executeBindings checks, so the next pass rewrites every text even if no bean was
                // ever set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags, and again
            // after each setter call until the next pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the stringBean variable is known. Any other id returns false and changes nothing,
        // and a value for this id that is not a StringValuesBean throws ClassCastException at the
        // cast.
        if (BR.stringBean == variableId) {
            setStringBean((StringValuesBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStringBean(@Nullable StringValuesBean StringBean) {
        // The field is written outside the lock and only the flag update is synchronized;
        // executeBindings reads mStringBean after it has released its own lock.
        this.mStringBean = StringBean;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.stringBean);
        // Schedules executeBindings instead of running it here, so several setter calls made
        // before that pass runs are handled by one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a setter that runs during this
        // pass sets a fresh flag and causes a later pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String fpAccountSwitchAccountButtonStringBeanFpAccountSwitchAccount = null;
        java.lang.String fpAccountLogoutClickableStringBeanFpAccountUsercenterLogout = null;
        com.caltanix.sdk.db.bean.StringValuesBean stringBean = mStringBean;
        java.lang.String stringBeanFpAccountUsercenterFanpage = null;
        java.lang.String stringBeanFpAccountBindYourAccount = null;
        java.lang.String stringBeanFpAccountUsercenterUserCenter = null;
        java.lang.String stringBeanFpAccountChangePassword = null;
        java.lang.String fpAccountSupportButtonStringBeanFpAccountUsercenterSupport = null;

        // Example: after setStringBean, dirtyFlags is 0x1, and 0x1 & 0x3 = 0x1, so the strings are
        // read; after only invalidateAll it is 0x2, which also passes.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null bean every local stays null, so each setText below receives null and
                // the labels lose their text.
                if (stringBean != null) {
                    // read stringBean.fp__account_switch_account
                    fpAccountSwitchAccountButtonStringBeanFpAccountSwitchAccount = stringBean.fp__account_switch_account;
                    // read stringBean.fp__account_usercenter_logout
                    fpAccountLogoutClickableStringBeanFpAccountUsercenterLogout = stringBean.fp__account_usercenter_logout;
                    // read stringBean.fp__account_usercenter_user_center
                    stringBeanFpAccountUsercenterUserCenter = stringBean.fp__account_usercenter_user_center;
                    // read stringBean.fp__account_usercenter_fanpage
                    stringBeanFpAccountUsercenterFanpage = stringBean.fp__account_usercenter_fanpage;
                    // read stringBean.fp__account_bind_your_account
                    stringBeanFpAccountBindYourAccount = stringBean.fp__account_bind_your_account;
                    // read stringBean.fp__account_usercenter_support
                    fpAccountSupportButtonStringBeanFpAccountUsercenterSupport = stringBean.fp__account_usercenter_support;
                    // read stringBean.fp__account_change_password
                    stringBeanFpAccountChangePassword = stringBean.fp__account_change_password;
                }
        }
        // Uses the same mask as the read step, so reading and writing always happen together; each
        // view receives exactly one bean field, and mboundView2 takes the user-center string.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpAccountBindAccountButton, stringBeanFpAccountBindYourAccount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpAccountChangePasswordButton, stringBeanFpAccountChangePassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpAccountFanpageButton, stringBeanFpAccountUsercenterFanpage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpAccountLogoutClickable, fpAccountLogoutClickableStringBeanFpAccountUsercenterLogout);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpAccountSupportButton, fpAccountSupportButtonStringBeanFpAccountUsercenterSupport);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpAccountSwitchAccountButton, fpAccountSwitchAccountButtonStringBeanFpAccountSwitchAccount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, stringBeanFpAccountUsercenterUserCenter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): stringBean
        flag 1 (0x2L): null
    flag mapping end*/
}
