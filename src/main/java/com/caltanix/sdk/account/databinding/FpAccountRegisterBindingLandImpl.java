/*
 * Binds the landscape variant of the email registration layout using exactly the same tag slots,
 * dirty bits and bean strings as FpAccountRegisterBindingImpl. The constructor maps seven tagged
 * views, stores them, clears their tags and forces an initial bind. Writes to the bean and full
 * invalidations are recorded in mDirtyFlags under the instance lock, and each one requests a
 * rebind. The binding pass then takes and resets the flags and pushes the bean's five strings onto
 * the views when any bit was set.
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
import com.caltanix.sdk.db.bean.StringValuesBean;

public class FpAccountRegisterBindingLandImpl extends FpAccountRegisterBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final RelativeLayout mboundView1;

  // Pending rebind bits, see the flag mapping below
  private long mDirtyFlags = -1L;

  public FpAccountRegisterBindingLandImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven tagged views fill slots 0 to 6. sViewsWithIds is null because every bound view carries
    // a tag.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private FpAccountRegisterBindingLandImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields means nothing inside the bean is observed. Slots 5, 3 and 4 are the
    // confirm, email and password inputs; slot 6 is the button and slot 2 is the heading.
    super(bindingComponent, root, 0
        , (EditText) bindings[5]
        , (EditText) bindings[3]
        , (EditText) bindings[4]
        , (Button) bindings[6]
        , (TextView) bindings[2]
        );
    // The binding tags are only needed while mapping, so they are removed here.
    this.fpAccountConfirmPasswordField.setTag(null);
    this.fpAccountEmailField.setTag(null);
    this.fpAccountPasswordField.setTag(null);
    this.fpAccountRegisterButton.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (RelativeLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.registerEmail.setTag(null);
    // Registers this binding on the root so later lookups from that view return it.
    setRootTag(root);
    // Schedules the initial pass, which sets all views even if setStringBean is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 stands for "rebind everything". Overwriting the field is harmless because the
      // binding pass treats 0x1 and 0x2 the same.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // This stays true while either bit, or the starting -1, remains unconsumed.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any id other than BR.stringBean is rejected with false, leaving the caller free to try
    // another binding.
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
      // OR merges this bit with whatever is already pending.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.stringBean);
    // The request coalesces with other pending ones, so several sets in a row produce one pass
    // that uses the last bean.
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
      // Taking and zeroing the flags atomically lets concurrent setters schedule a new pass
      // instead of racing this one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String stringBeanCgAccountMainloginRegisterByEmail = null;
    java.lang.String stringBeanFpAccountEmail = null;
    java.lang.String stringBeanFpAccountReEnterPassword = null;
    java.lang.String stringBeanFpAccountRegister = null;
    java.lang.String stringBeanFpAccountPassword = null;
    StringValuesBean stringBean = mStringBean;

    // Example: flags of 0x3 after both a set and an invalidation still give one pass, since 0x3 &
    // 0x3 is nonzero.
    if ((dirtyFlags & 0x3L) != 0) {

        // Without a bean the five locals remain null, and the views are cleared accordingly.
        if (stringBean != null) {
          // read stringBean.cg__account_mainlogin_register_by_email
          stringBeanCgAccountMainloginRegisterByEmail = stringBean.cg__account_mainlogin_register_by_email;
          // read stringBean.fp__account_email
          stringBeanFpAccountEmail = stringBean.fp__account_email;
          // read stringBean.fp__account_re_enter_password
          stringBeanFpAccountReEnterPassword = stringBean.fp__account_re_enter_password;
          // read stringBean.fp__account_register
          stringBeanFpAccountRegister = stringBean.fp__account_register;
          // read stringBean.fp__account_password
          stringBeanFpAccountPassword = stringBean.fp__account_password;
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // Each input gets a hint from the bean, so user-typed text is never overwritten by this
      // pass.
      this.fpAccountConfirmPasswordField.setHint(stringBeanFpAccountReEnterPassword);
      this.fpAccountEmailField.setHint(stringBeanFpAccountEmail);
      this.fpAccountPasswordField.setHint(stringBeanFpAccountPassword);
      // Only the button and heading have their displayed text replaced.
      TextViewBindingAdapter.setText(this.fpAccountRegisterButton, stringBeanFpAccountRegister);
      TextViewBindingAdapter.setText(this.registerEmail, stringBeanCgAccountMainloginRegisterByEmail);
    }
  }
  /* flag mapping
      flag 0 (0x1L): stringBean
      flag 1 (0x2L): null
    flag mapping end*/
}
