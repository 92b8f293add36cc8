/*
 * Stand-in for androidx.databinding.adapters.ViewBindingAdapter, because the data-binding
 * adapters library is not served by the package registry here. Only setBackground, which
 * AirflowListEntryBindingImpl calls.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
