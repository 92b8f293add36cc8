/*
 * Stand-in for androidx.databinding.adapters.Converters, because the data-binding adapters
 * library is not served by the package registry here. Only convertColorToDrawable, which
 * AirflowListEntryBindingImpl calls.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    private Converters() {
    }

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
