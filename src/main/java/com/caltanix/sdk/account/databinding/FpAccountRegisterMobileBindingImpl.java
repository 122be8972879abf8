/*
 * Implements the mobile registration binding. It maps eight tagged views plus two views located by
 * id into a ten-slot array and forces a first full bind. setStringBean and invalidateAll record
 * bits in mDirtyFlags under the instance lock and request a rebind. executeBindings takes and
 * clears those bits, and when either was set it copies six strings from the bean into four input
 * hints, the calling-code text and the verify button. The register button and the registerMobile
 * heading are held as fields but receive nothing from the bean.
 */
package com.caltanix.sdk.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.caltanix.sdk.account.BR;
import com.caltanix.sdk.account.R;
import com.caltanix.sdk.db.bean.StringValuesBean;

public class FpAccountRegisterMobileBindingImpl extends FpAccountRegisterMobileBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These two views carry ids but no binding tags, so mapBindings places them by id in slots 8
    // and 9, after the tagged views in slots 0 to 7.
    sViewsWithIds.put(R.id.register_mobile, 8);
    sViewsWithIds.put(R.id.fp__account_register_button, 9);
  }

  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final RelativeLayout mboundView1;

  // Pending rebind bits, see the flag mapping below
  private long mDirtyFlags = -1L;

  public FpAccountRegisterMobileBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Ten slots: eight from tags plus the two registered by id above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private FpAccountRegisterMobileBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Positional: slot 4 is the code input, 7 confirm, 2 calling code, 3 mobile, 6 password, 9 the
    // register button, 5 the verify button and 8 the heading.
    super(bindingComponent, root, 0
        , (EditText) bindings[4]
        , (EditText) bindings[7]
        , (TextView) bindings[2]
        , (EditText) bindings[3]
        , (EditText) bindings[6]
        , (Button) bindings[9]
        , (Button) bindings[5]
        , (TextView) bindings[8]
        );
    // The register button and registerMobile are absent from this list because they were located
    // by id and have no binding tag to clear.
    this.fpAccountCodeField.setTag(null);
    this.fpAccountConfirmPasswordField.setTag(null);
    this.fpAccountCountryCallingCode.setTag(null);
    this.fpAccountMobileField.setTag(null);
    this.fpAccountPasswordField.setTag(null);
    this.fpAccountVerifyCodeButton.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (RelativeLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // The first pass writes all six targets, setting them to null when no bean has been supplied
    // yet.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 requests a full rebind; overwriting a pending 0x1 changes nothing, because the
      // pass tests 0x3.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True until the first pass consumes the initial -1, and again after any set or
      // invalidation.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // A non-bean value passed with this id throws ClassCastException from the cast; other ids
    // return false.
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
    this.mStringBean = StringBean;
    synchronized(this) {
      // OR preserves any pending full-invalidation bit.
      mDirtyFlags |= 0x1L;
    }
    // Property listeners are told before the views change, since the views are only written during
    // executeBindings.
    notifyPropertyChanged(BR.stringBean);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Atomic take-and-clear, so a set that arrives mid-pass schedules a fresh pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String stringBeanFpAccountVerifyCode = null;
    java.lang.String stringBeanCgAccountConfirmPassword = null;
    java.lang.String stringBeanCgAccountMainloginCountryCallingCode = null;
    java.lang.String stringBeanFpAccountMobile = null;
    java.lang.String stringBeanCgAccountMainloginGetVerificationCode = null;
    java.lang.String stringBeanFpAccountPassword = null;
    StringValuesBean stringBean = mStringBean;

    // Example: flags of 0x1 or 0x2 both give a nonzero result with 0x3; only 0 skips reading the
    // bean.
    if ((dirtyFlags & 0x3L) != 0) {

        // A null bean leaves all six strings null.
        if (stringBean != null) {
          // read stringBean.fp__account_verify_code
          stringBeanFpAccountVerifyCode = stringBean.fp__account_verify_code;
          // read stringBean.cg__account_confirm_password
          stringBeanCgAccountConfirmPassword = stringBean.cg__account_confirm_password;
          // read stringBean.cg__account_mainlogin_country_calling_code
          stringBeanCgAccountMainloginCountryCallingCode = stringBean.cg__account_mainlogin_country_calling_code;
          // read stringBean.fp__account_mobile
          stringBeanFpAccountMobile = stringBean.fp__account_mobile;
          // read stringBean.cg__account_mainlogin_get_verification_code
          stringBeanCgAccountMainloginGetVerificationCode = stringBean.cg__account_mainlogin_get_verification_code;
          // read stringBean.fp__account_password
          stringBeanFpAccountPassword = stringBean.fp__account_password;
        }
    }
    // With a null bean, the four hints are cleared here and the two texts are cleared too.
    if ((dirtyFlags & 0x3L) != 0) {
      this.fpAccountCodeField.setHint(stringBeanFpAccountVerifyCode);
      this.fpAccountConfirmPasswordField.setHint(stringBeanCgAccountConfirmPassword);
      // The calling-code view and the verify button get displayed text; the four inputs get only
      // hints.
      TextViewBindingAdapter.setText(this.fpAccountCountryCallingCode, stringBeanCgAccountMainloginCountryCallingCode);
      this.fpAccountMobileField.setHint(stringBeanFpAccountMobile);
      this.fpAccountPasswordField.setHint(stringBeanFpAccountPassword);
      // The register button and registerMobile are never written by this binding.
      TextViewBindingAdapter.setText(this.fpAccountVerifyCodeButton, stringBeanCgAccountMainloginGetVerificationCode);
    }
  }
  /* flag mapping
      flag 0 (0x1L): stringBean
      flag 1 (0x2L): null
    flag mapping end*/
}
