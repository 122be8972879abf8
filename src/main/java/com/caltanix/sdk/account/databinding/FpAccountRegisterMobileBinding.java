/*
 * Declares the typed binding for the mobile registration layout. Eight views are exposed as final
 * fields: inputs for code, confirm password, mobile and password, a calling-code text, register
 * and verify buttons, and a heading text. The string bean is held for the concrete subclass to
 * read. Instances come from the inflate or bind factories, each of which passes
 * fp__account_register_mobile to the data-binding library; the subclass implements setStringBean
 * and applies the strings.
 */
package com.caltanix.sdk.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.caltanix.sdk.account.R;
import com.caltanix.sdk.db.bean.StringValuesBean;

public abstract class FpAccountRegisterMobileBinding extends ViewDataBinding {
  @NonNull
  public final EditText fpAccountCodeField;

  @NonNull
  public final EditText fpAccountConfirmPasswordField;

  @NonNull
  public final TextView fpAccountCountryCallingCode;

  @NonNull
  public final EditText fpAccountMobileField;

  @NonNull
  public final EditText fpAccountPasswordField;

  @NonNull
  public final Button fpAccountRegisterButton;

  @NonNull
  public final Button fpAccountVerifyCodeButton;

  @NonNull
  public final TextView registerMobile;

  /**
   * Read by executeBindings in the subclass. A null value is permitted and leaves the bound hints
   * and texts empty there.
   */
  @Bindable
  protected StringValuesBean mStringBean;

  /**
   * Argument order must match the slot casts in the subclass constructor, which are positional.
   */
  protected FpAccountRegisterMobileBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText fpAccountCodeField,
      EditText fpAccountConfirmPasswordField, TextView fpAccountCountryCallingCode,
      EditText fpAccountMobileField, EditText fpAccountPasswordField,
      Button fpAccountRegisterButton, Button fpAccountVerifyCodeButton, TextView registerMobile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fpAccountCodeField = fpAccountCodeField;
    this.fpAccountConfirmPasswordField = fpAccountConfirmPasswordField;
    this.fpAccountCountryCallingCode = fpAccountCountryCallingCode;
    this.fpAccountMobileField = fpAccountMobileField;
    this.fpAccountPasswordField = fpAccountPasswordField;
    this.fpAccountRegisterButton = fpAccountRegisterButton;
    this.fpAccountVerifyCodeButton = fpAccountVerifyCodeButton;
    this.registerMobile = registerMobile;
  }

  /**
   * The subclass records the bean and requests a rebind; views update in the following binding
   * pass.
   */
  public abstract void setStringBean(@Nullable StringValuesBean stringBean);

  @Nullable
  public StringValuesBean getStringBean() {
    return mStringBean;
  }

  @NonNull
  public static FpAccountRegisterMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the library's default component, so globally installed binding adapters are
    // used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FpAccountRegisterMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root. With false, root is used only
    // for layout parameters.
    return ViewDataBinding.<FpAccountRegisterMobileBinding>inflateInternal(inflater, R.layout.fp__account_register_mobile, root, attachToRoot, component);
  }

  @NonNull
  public static FpAccountRegisterMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FpAccountRegisterMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Produces a detached root with no parent-derived layout parameters.
    return ViewDataBinding.<FpAccountRegisterMobileBinding>inflateInternal(inflater, R.layout.fp__account_register_mobile, null, false, component);
  }

  public static FpAccountRegisterMobileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FpAccountRegisterMobileBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view tree. The layout id must match how the view was inflated, otherwise
    // the cast or the lookup fails.
    return (FpAccountRegisterMobileBinding)bind(component, view, R.layout.fp__account_register_mobile);
  }
}
