package androidx.databinding;

/**
 * SMALL REPLACEMENT of androidx data binding (runtime not served): the component a binding may be
 * built with; the project's bindings need no members of it.
 */
public interface DataBindingComponent {
}
