/*
 * Checks two Helper utilities against a Robolectric application context. calculateFloatValue moves
 * a value up or down by one step and stops at the given bounds, and enableViewAndChildren sets the
 * enabled flag through a nested view tree. The tests share no state.
 */
package com.elbelio.mollier_h_x.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the editors' +/- buttons and of enabling a group of views.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void calculateFloatValueStepsAndStopsAtItsBounds() {
        // The flag picks the direction: from 20 with step 5 and bounds -10..40, true gives 25 and
        // false gives 15, compared with zero tolerance.
        assertEquals(25f, Helper.calculateFloatValue(true, 20f, 5f, -10f, 40f), 0f);
        assertEquals(15f, Helper.calculateFloatValue(false, 20f, 5f, -10f, 40f), 0f);
        // reaching a bound exactly gives the bound
        assertEquals(40f, Helper.calculateFloatValue(true, 35f, 5f, -10f, 40f), 0f);
        // -5 minus 5 lands exactly on -10, so the bound itself comes back, not a value past it.
        assertEquals(-10f, Helper.calculateFloatValue(false, -5f, 5f, -10f, 40f), 0f);
        // a step past a bound stops at it
        assertEquals(40f, Helper.calculateFloatValue(true, 38f, 5f, -10f, 40f), 0f);
        // -8 minus 5 would be -13, below -10, so the result is clamped to -10, just as 38 plus 5 =
        // 43 is clamped to 40 above.
        assertEquals(-10f, Helper.calculateFloatValue(false, -8f, 5f, -10f, 40f), 0f);
    }

    @Test
    public void enableViewAndChildrenReachesEveryDescendant() {
        // outer holds button and inner, and inner holds nested, so nested is two levels down and
        // is only reached by recursing into child groups.
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout outer = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        Button button = new Button(context);
        Button nested = new Button(context);
        outer.addView(button);
        outer.addView(inner);
        inner.addView(nested);

        Helper.enableViewAndChildren(outer, false);
        // The single OR fails the assertion if any one of the four views stayed enabled.
        assertFalse(outer.isEnabled() || inner.isEnabled() || button.isEnabled() || nested.isEnabled());
        Helper.enableViewAndChildren(outer, true);
        assertTrue(outer.isEnabled() && inner.isEnabled() && button.isEnabled() && nested.isEnabled());
    }
}
