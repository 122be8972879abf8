package androidx.databinding;

/**
 * SMALL REPLACEMENT of androidx data binding (runtime not served): the base of ViewDataBinding. No
 * code of the project registers for property changes, so notifyPropertyChanged has no one to tell.
 */
public class BaseObservable {
    public void notifyPropertyChanged(int fieldId) {
    }
}
