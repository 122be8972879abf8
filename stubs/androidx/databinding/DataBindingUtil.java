package androidx.databinding;

/**
 * SMALL REPLACEMENT of androidx data binding (runtime not served): the default component (none).
 */
public class DataBindingUtil {
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }
}
