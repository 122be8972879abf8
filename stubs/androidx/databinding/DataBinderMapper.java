package androidx.databinding;

import android.view.View;

import java.util.List;

/**
 * SMALL REPLACEMENT of androidx data binding (runtime not served): what a module's generated
 * mapper answers, from layout id to binding.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int localId);

    public List<DataBinderMapper> collectDependencies() {
        return null;
    }
}
