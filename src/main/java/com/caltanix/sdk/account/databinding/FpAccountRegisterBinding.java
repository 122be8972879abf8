/*
 * Declares the typed binding for the email registration layout, exposing its five bound views as
 * final fields: three text inputs, a register button and a heading text. It also holds the string
 * bean whose values label those views. Callers obtain an instance through the inflate or bind
 * factories, all of which hand the fp__account_register layout id to the data-binding library. A
 * concrete subclass implements setStringBean and performs the actual view updates.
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

public abstract class FpAccountRegisterBinding extends ViewDataBinding {
  @NonNull
  public final EditText fpAccountConfirmPasswordField;

  @NonNull
  public final EditText fpAccountEmailField;

  @NonNull
  public final EditText fpAccountPasswordField;

  @NonNull
  public final Button fpAccountRegisterButton;

  @NonNull
  public final TextView registerEmail;

  @Bindable
  protected StringValuesBean mStringBean;

  protected FpAccountRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText fpAccountConfirmPasswordField, EditText fpAccountEmailField,
      EditText fpAccountPasswordField, Button fpAccountRegisterButton, TextView registerEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fpAccountConfirmPasswordField = fpAccountConfirmPasswordField;
    this.fpAccountEmailField = fpAccountEmailField;
    this.fpAccountPasswordField = fpAccountPasswordField;
    this.fpAccountRegisterButton = fpAccountRegisterButton;
    this.registerEmail = registerEmail;
  }

  /**
   * Implementations store the bean, mark it dirty and schedule a rebind, so the views change in
   * the next binding pass rather than during this call.
   */
  public abstract void setStringBean(@Nullable StringValuesBean stringBean);

  @Nullable
  public StringValuesBean getStringBean() {
    return mStringBean;
  }

  @NonNull
  public static FpAccountRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the library's default component, so adapters installed through
    // DataBindingUtil.setDefaultComponent take part in binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FpAccountRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library picks the concrete binding class that matches the layout variant actually
    // inflated. When root is non-null and attachToRoot is false, root only supplies layout
    // parameters.
    return ViewDataBinding.<FpAccountRegisterBinding>inflateInternal(inflater, R.layout.fp__account_register, root, attachToRoot, component);
  }

  @NonNull
  public static FpAccountRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FpAccountRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is unattached and gets no layout parameters
    // from a container.
    return ViewDataBinding.<FpAccountRegisterBinding>inflateInternal(inflater, R.layout.fp__account_register, null, false, component);
  }

  public static FpAccountRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FpAccountRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated; the cast assumes the view came from
    // fp__account_register.
    return (FpAccountRegisterBinding)bind(component, view, R.layout.fp__account_register);
  }
}
