/*
 * Stand-in for androidx.databinding.DataBindingComponent, because the data-binding runtime is not
 * served by the package registry here. The app has no binding adapters of its own, so the
 * component has no members; it is only a parameter type.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
