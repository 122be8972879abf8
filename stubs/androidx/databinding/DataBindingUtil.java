package androidx.databinding;

import android.view.View;

/**
 * SMALL REPLACEMENT of androidx data binding (runtime not served): the default component (none)
 * and binding a view through the app's generated mapper, androidx.databinding.DataBinderMapperImpl,
 * when the build has one; without it a view binds to null.
 */
public class DataBindingUtil {
    private static DataBindingComponent defaultComponent;
    private static DataBinderMapper mapper;

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    static synchronized <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName("androidx.databinding.DataBinderMapperImpl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return (T) mapper.getDataBinder(component, root, layoutId);
    }
}
