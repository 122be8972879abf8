package androidx.databinding;

import android.view.View;

/**
 * SMALL REPLACEMENT of androidx data binding (runtime not served): what a module's generated
 * mapper answers, from layout id to binding.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
