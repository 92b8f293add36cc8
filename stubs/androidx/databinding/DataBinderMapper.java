/*
 * Stand-in for androidx.databinding.DataBinderMapper, because the data-binding runtime is not
 * served by the package registry here. Written from its subclasses
 * (com.elbelio.mollier_h_x.DataBinderMapperImpl and the base adapters mapper).
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** A mapper depends on no other mapper unless it says so. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
