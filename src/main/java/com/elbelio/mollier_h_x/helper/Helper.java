package com.elbelio.mollier_h_x.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Small static helpers shared by the editor fragments.
 */
public class Helper {

    /**
     * Steps a value up or down, kept inside the given range.
     *
     * @param increase true adds the step, false subtracts it
     * @param value    the current value
     * @param step     the amount to add or subtract
     * @param min      the lowest allowed result
     * @param max      the highest allowed result
     * @return value plus or minus step, limited to [min, max]
     */
    public static float calculateFloatValue(boolean increase, float value, float step, float min, float max) {
        float result = increase ? value + step : value - step;
        return Math.max(min, Math.min(max, result));
    }

    /**
     * Enables or disables a view and, for a ViewGroup, all of its descendants.
     */
    public static void enableViewAndChildren(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                enableViewAndChildren(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Hides the soft keyboard. Without a view the activity's focused view is used; without either
     * nothing happens.
     */
    public static void hideSoftInput(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
