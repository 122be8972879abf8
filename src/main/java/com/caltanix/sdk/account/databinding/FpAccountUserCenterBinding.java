/*
 * Binds the user center layout. inflate builds the view tree from fp__account_user_center, and
 * bind wraps an existing tree of that layout; both go through the default binding component. A
 * subclass passes the eight views to the constructor and implements setStringBean, while
 * getStringBean returns whatever mStringBean holds.
 */
package com.caltanix.sdk.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.caltanix.sdk.account.R;
import com.caltanix.sdk.db.bean.StringValuesBean;

/**
 * Binding base for the fp__account_user_center layout; the view fields are fixed at construction
 * and the string source is held in mStringBean.
 */
public abstract class FpAccountUserCenterBinding extends ViewDataBinding {
  @NonNull
  public final Button fpAccountBindAccountButton;

  @NonNull
  public final TextView fpAccountBoundInfo;

  @NonNull
  public final Button fpAccountChangePasswordButton;

  @NonNull
  public final Button fpAccountFanpageButton;

  @NonNull
  public final TextView fpAccountFpid;

  @NonNull
  public final TextView fpAccountLogoutClickable;

  @NonNull
  public final Button fpAccountSupportButton;

  @NonNull
  public final Button fpAccountSwitchAccountButton;

  /**
   * This is the string source the layout reads, and it is null from construction until a bean is
   * set.
   */
  @Bindable
  protected StringValuesBean mStringBean;

  protected FpAccountUserCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button fpAccountBindAccountButton, TextView fpAccountBoundInfo,
      Button fpAccountChangePasswordButton, Button fpAccountFanpageButton, TextView fpAccountFpid,
      TextView fpAccountLogoutClickable, Button fpAccountSupportButton,
      Button fpAccountSwitchAccountButton) {
    // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observable fields from
    // it.
    super(_bindingComponent, _root, _localFieldCount);
    this.fpAccountBindAccountButton = fpAccountBindAccountButton;
    this.fpAccountBoundInfo = fpAccountBoundInfo;
    this.fpAccountChangePasswordButton = fpAccountChangePasswordButton;
    this.fpAccountFanpageButton = fpAccountFanpageButton;
    this.fpAccountFpid = fpAccountFpid;
    this.fpAccountLogoutClickable = fpAccountLogoutClickable;
    this.fpAccountSupportButton = fpAccountSupportButton;
    this.fpAccountSwitchAccountButton = fpAccountSwitchAccountButton;
  }

  public abstract void setStringBean(@Nullable StringValuesBean stringBean);

  @Nullable
  public StringValuesBean getStringBean() {
    return mStringBean;
  }

  @NonNull
  public static FpAccountUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // As with LayoutInflater, attachToRoot true adds the new tree to root at once, while false
    // uses root only for layout parameters.
    return ViewDataBinding.<FpAccountUserCenterBinding>inflateInternal(inflater, R.layout.fp__account_user_center, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FpAccountUserCenterBinding bind(@NonNull View view) {
    // view must be the root of an fp__account_user_center tree, since the result is cast to this
    // type.
    return (FpAccountUserCenterBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fp__account_user_center);
  }
}
