/*
 * Maps the account module's fifteen data-binding layouts to their generated binding classes for
 * the AndroidX data binding runtime. A layout resource id is first turned into a small local index
 * through INTERNAL_LAYOUT_ID_LOOKUP. The view's tag string then picks either the default binding
 * class or the "layout-land" (landscape) one for that index. getLayoutId runs the reverse path,
 * from a tag string back to a layout id, and convertBrIdToString turns a variable id into its
 * name. All lookup tables are static, filled once during class initialization and only read
 * afterwards; collectDependencies hands the runtime one further mapper.
 */
package com.caltanix.sdk.account;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.caltanix.sdk.account.databinding.DdAccountBindBindingImpl;
import com.caltanix.sdk.account.databinding.DdAccountBindBindingLandImpl;
import com.caltanix.sdk.account.databinding.DdAccountMainLoginBindingImpl;
import com.caltanix.sdk.account.databinding.DdAccountMainLoginBindingLandImpl;
import com.caltanix.sdk.account.databinding.DdResetPasswordSuccessDialogBindingImpl;
import com.caltanix.sdk.account.databinding.DdResetPasswordSuccessDialogBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountAccountMismatchBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountAccountMismatchBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountBindAccountWithEmailBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountBindAccountWithEmailBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountBoundAccountBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountBoundAccountBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountChangePasswordBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountChangePasswordBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountEmailLoginBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountEmailLoginBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountMobileLoginBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountMobileLoginBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountRegisterBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountRegisterBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountRegisterMobileBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountRegisterMobileBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountResetPasswordBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountResetPasswordBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountSwitchAccountBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountSwitchAccountBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountSwitchToBoundAccountBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountSwitchToBoundAccountBindingLandImpl;
import com.caltanix.sdk.account.databinding.FpAccountUserCenterBindingImpl;
import com.caltanix.sdk.account.databinding.FpAccountUserCenterBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each R.layout id to a local index from 1 to 15. SparseIntArray.get returns 0 for an
   * absent key, so every stored index is positive and 0 means the layout does not belong to this
   * module. The initial capacity of 15 matches the number of entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    // These indices must stay in step with the case labels in getDataBinder. A new layout needs a
    // put with the next free index and a matching case, or its views fall through to the null
    // return.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dd__account_bind, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dd__account_main_login, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dd_reset_password_success_dialog, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_account_mismatch, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_bind_account_with_email, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_bound_account, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_change_password, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_email_login, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_mobile_login, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_register, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_register_mobile, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_reset_password, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_switch_account, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_switch_to_bound_account, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fp__account_user_center, 15);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id that is not in the table yields 0, so the whole block is skipped and
    // the method returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is only checked once the layout is known to be one of this module's, so views of
      // other layouts with no tag never reach this exception.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // In each case the two tag literals differ only in their prefix: "layout/" builds the
      // default binding class and "layout-land/" builds the landscape one. The order of the two
      // checks varies between cases but has no effect, because at most one literal can equal the
      // tag. Any other non-null tag, including one with a different numeric suffix, throws
      // IllegalArgumentException naming the layout.
      switch(localizedLayoutId) {
        case  1: {
          // Example: a view tagged "layout-land/dd__account_bind_0" fails this equals, matches the
          // next one, and gets a DdAccountBindBindingLandImpl.
          if ("layout/dd__account_bind_0".equals(tag)) {
            return new DdAccountBindBindingImpl(component, view);
          }
          if ("layout-land/dd__account_bind_0".equals(tag)) {
            return new DdAccountBindBindingLandImpl(component, view);
          }
          // Reached when the tag is non-null but matches neither the default nor the landscape
          // variant of this layout.
          throw new IllegalArgumentException("The tag for dd__account_bind is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout-land/dd__account_main_login_0".equals(tag)) {
            return new DdAccountMainLoginBindingLandImpl(component, view);
          }
          if ("layout/dd__account_main_login_0".equals(tag)) {
            return new DdAccountMainLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dd__account_main_login is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout-land/dd_reset_password_success_dialog_0".equals(tag)) {
            return new DdResetPasswordSuccessDialogBindingLandImpl(component, view);
          }
          if ("layout/dd_reset_password_success_dialog_0".equals(tag)) {
            return new DdResetPasswordSuccessDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dd_reset_password_success_dialog is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout-land/fp__account_account_mismatch_0".equals(tag)) {
            return new FpAccountAccountMismatchBindingLandImpl(component, view);
          }
          if ("layout/fp__account_account_mismatch_0".equals(tag)) {
            return new FpAccountAccountMismatchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_account_mismatch is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout-land/fp__account_bind_account_with_email_0".equals(tag)) {
            return new FpAccountBindAccountWithEmailBindingLandImpl(component, view);
          }
          if ("layout/fp__account_bind_account_with_email_0".equals(tag)) {
            return new FpAccountBindAccountWithEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_bind_account_with_email is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout-land/fp__account_bound_account_0".equals(tag)) {
            return new FpAccountBoundAccountBindingLandImpl(component, view);
          }
          if ("layout/fp__account_bound_account_0".equals(tag)) {
            return new FpAccountBoundAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_bound_account is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout-land/fp__account_change_password_0".equals(tag)) {
            return new FpAccountChangePasswordBindingLandImpl(component, view);
          }
          if ("layout/fp__account_change_password_0".equals(tag)) {
            return new FpAccountChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_change_password is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout-land/fp__account_email_login_0".equals(tag)) {
            return new FpAccountEmailLoginBindingLandImpl(component, view);
          }
          if ("layout/fp__account_email_login_0".equals(tag)) {
            return new FpAccountEmailLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_email_login is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fp__account_mobile_login_0".equals(tag)) {
            return new FpAccountMobileLoginBindingImpl(component, view);
          }
          if ("layout-land/fp__account_mobile_login_0".equals(tag)) {
            return new FpAccountMobileLoginBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_mobile_login is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fp__account_register_0".equals(tag)) {
            return new FpAccountRegisterBindingImpl(component, view);
          }
          if ("layout-land/fp__account_register_0".equals(tag)) {
            return new FpAccountRegisterBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_register is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout-land/fp__account_register_mobile_0".equals(tag)) {
            return new FpAccountRegisterMobileBindingLandImpl(component, view);
          }
          if ("layout/fp__account_register_mobile_0".equals(tag)) {
            return new FpAccountRegisterMobileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_register_mobile is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout-land/fp__account_reset_password_0".equals(tag)) {
            return new FpAccountResetPasswordBindingLandImpl(component, view);
          }
          if ("layout/fp__account_reset_password_0".equals(tag)) {
            return new FpAccountResetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_reset_password is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout-land/fp__account_switch_account_0".equals(tag)) {
            return new FpAccountSwitchAccountBindingLandImpl(component, view);
          }
          if ("layout/fp__account_switch_account_0".equals(tag)) {
            return new FpAccountSwitchAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_switch_account is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fp__account_switch_to_bound_account_0".equals(tag)) {
            return new FpAccountSwitchToBoundAccountBindingImpl(component, view);
          }
          if ("layout-land/fp__account_switch_to_bound_account_0".equals(tag)) {
            return new FpAccountSwitchToBoundAccountBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_switch_to_bound_account is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout-land/fp__account_user_center_0".equals(tag)) {
            return new FpAccountUserCenterBindingLandImpl(component, view);
          }
          if ("layout/fp__account_user_center_0".equals(tag)) {
            return new FpAccountUserCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fp__account_user_center is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, because every index the
    // table holds has a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is read; later entries in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same "no layout" value used for unknown tags, without consulting
    // the map.
    if (tag == null) {
      return 0;
    }
    // Both variant tags of a layout map to the same R.layout id. For example,
    // "layout-land/fp__account_register_0" and "layout/fp__account_register_0" both give
    // R.layout.fp__account_register.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for a missing key. Replacing that null with 0 avoids a
    // NullPointerException when the Integer is unboxed to int.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key. So 0 yields "_all", 1 yields "stringBean",
    // and any other id returns null to the caller.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The AndroidX base adapters mapper is this mapper's only declared dependency, created fresh
    // on each call.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static holder for the variable-id names. Java initializes a nested class on first access to
   * its static field, so this table is filled the first time convertBrIdToString runs, not when
   * the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Ids 0 and 1 are the only entries. Their names must match the ids that the generated
      // bindings use for their variables.
      sKeys.put(0, "_all");
      sKeys.put(1, "stringBean");
    }
  }

  /**
   * Reverse table from tag string to layout id, with two entries per layout for 30 in total. Its
   * keys must equal the tag literals tested in getDataBinder exactly. Otherwise getLayoutId could
   * resolve a tag to a layout whose binding lookup then throws IllegalArgumentException.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(30);

    static {
      // Each default/landscape pair shares one R.layout id. Adding a layout needs both of its tags
      // here as well as a case in getDataBinder.
      sKeys.put("layout/dd__account_bind_0", com.caltanix.sdk.account.R.layout.dd__account_bind);
      sKeys.put("layout-land/dd__account_bind_0", com.caltanix.sdk.account.R.layout.dd__account_bind);
      sKeys.put("layout-land/dd__account_main_login_0", com.caltanix.sdk.account.R.layout.dd__account_main_login);
      sKeys.put("layout/dd__account_main_login_0", com.caltanix.sdk.account.R.layout.dd__account_main_login);
      sKeys.put("layout-land/dd_reset_password_success_dialog_0", com.caltanix.sdk.account.R.layout.dd_reset_password_success_dialog);
      sKeys.put("layout/dd_reset_password_success_dialog_0", com.caltanix.sdk.account.R.layout.dd_reset_password_success_dialog);
      sKeys.put("layout-land/fp__account_account_mismatch_0", com.caltanix.sdk.account.R.layout.fp__account_account_mismatch);
      sKeys.put("layout/fp__account_account_mismatch_0", com.caltanix.sdk.account.R.layout.fp__account_account_mismatch);
      sKeys.put("layout-land/fp__account_bind_account_with_email_0", com.caltanix.sdk.account.R.layout.fp__account_bind_account_with_email);
      sKeys.put("layout/fp__account_bind_account_with_email_0", com.caltanix.sdk.account.R.layout.fp__account_bind_account_with_email);
      sKeys.put("layout-land/fp__account_bound_account_0", com.caltanix.sdk.account.R.layout.fp__account_bound_account);
      sKeys.put("layout/fp__account_bound_account_0", com.caltanix.sdk.account.R.layout.fp__account_bound_account);
      sKeys.put("layout-land/fp__account_change_password_0", com.caltanix.sdk.account.R.layout.fp__account_change_password);
      sKeys.put("layout/fp__account_change_password_0", com.caltanix.sdk.account.R.layout.fp__account_change_password);
      sKeys.put("layout-land/fp__account_email_login_0", com.caltanix.sdk.account.R.layout.fp__account_email_login);
      sKeys.put("layout/fp__account_email_login_0", com.caltanix.sdk.account.R.layout.fp__account_email_login);
      sKeys.put("layout/fp__account_mobile_login_0", com.caltanix.sdk.account.R.layout.fp__account_mobile_login);
      sKeys.put("layout-land/fp__account_mobile_login_0", com.caltanix.sdk.account.R.layout.fp__account_mobile_login);
      sKeys.put("layout/fp__account_register_0", com.caltanix.sdk.account.R.layout.fp__account_register);
      sKeys.put("layout-land/fp__account_register_0", com.caltanix.sdk.account.R.layout.fp__account_register);
      sKeys.put("layout-land/fp__account_register_mobile_0", com.caltanix.sdk.account.R.layout.fp__account_register_mobile);
      sKeys.put("layout/fp__account_register_mobile_0", com.caltanix.sdk.account.R.layout.fp__account_register_mobile);
      sKeys.put("layout-land/fp__account_reset_password_0", com.caltanix.sdk.account.R.layout.fp__account_reset_password);
      sKeys.put("layout/fp__account_reset_password_0", com.caltanix.sdk.account.R.layout.fp__account_reset_password);
      sKeys.put("layout-land/fp__account_switch_account_0", com.caltanix.sdk.account.R.layout.fp__account_switch_account);
      sKeys.put("layout/fp__account_switch_account_0", com.caltanix.sdk.account.R.layout.fp__account_switch_account);
      sKeys.put("layout/fp__account_switch_to_bound_account_0", com.caltanix.sdk.account.R.layout.fp__account_switch_to_bound_account);
      sKeys.put("layout-land/fp__account_switch_to_bound_account_0", com.caltanix.sdk.account.R.layout.fp__account_switch_to_bound_account);
      sKeys.put("layout-land/fp__account_user_center_0", com.caltanix.sdk.account.R.layout.fp__account_user_center);
      sKeys.put("layout/fp__account_user_center_0", com.caltanix.sdk.account.R.layout.fp__account_user_center);
    }
  }
}
