/*
 * Drives the wellness area screen the way a user reaches it, through Robolectric: each test starts
 * from openWellnessArea, which opens the first stored diagram, picks the wellness menu item and
 * binds the started screen's form. The tests then type values or press the -/+ and reset buttons,
 * and read back field texts, which buttons are enabled and the invalid-input dialog. A save is
 * checked twice: against the rows read back through dao, and against the diagram canvas, where the
 * area is found as the filled path painted in AREA_FILL.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.FragmentWellnessAreaBinding;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.renderer.DiagramRendererFactory;
import com.elbelio.mollier_h_x.renderer.DiagramView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Issue 7, the wellness area as a user reaches it from the diagram's menu: two temperatures and
 * four corner humidities by typing and by -/+, the checks on them, reset, and save back to the
 * diagram.
 */
@RunWith(RobolectricTestRunner.class)
public class WellnessAreaActivityTest {

    /** The fill colour of the wellness area in the diagram. */
    private static final int AREA_FILL = Color.argb(255, 224, 224, 224);

    /**
     * Set again before each test; diagram is the stored record whose id and wellness area id the
     * tests use to read saved values back through dao.
     */
    private DiagramVO diagram;
    private ActivityController<DiagramActivity> diagramScreen;
    private ActivityController<WellnessAreaActivity> wellnessScreen;
    private FragmentWellnessAreaBinding area;

    @Before
    public void openWellnessArea() throws Exception {
        // The diagram screen must be open before its menu is clicked; openStarted then launches
        // the activity that this click started, as a controller of its own.
        diagram = firstDiagram();
        diagramScreen = openDiagram(diagram.get_id());
        clickMenu(diagramScreen.get(), R.id.action_wellness_settings);
        wellnessScreen = openStarted(diagramScreen, WellnessAreaActivity.class);
        // The form is reached through the first child of activityFrame, which is the inflated
        // fragment root; binding it gives the fields and buttons by their binding names.
        View root = ((ViewGroup) wellnessScreen.get().findViewById(R.id.activityFrame)).getChildAt(0);
        area = DataBindingUtil.bind(root);
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    /**
     * Only forwards to click; the tests use it for the -/+ and reset buttons so a press reads
     * apart from typing.
     */
    private void press(View button) throws Exception {
        click(button);
    }

    /** The invalid-input dialog's message, after which the dialog is closed; null without one. */
    private String invalidInputMessage() throws Exception {
        // Settle first so a dialog posted by the last input is already added before the lookup by
        // tag; null here means the last input was taken.
        settle();
        DialogFragment dialog = (DialogFragment) wellnessScreen.get().getSupportFragmentManager().findFragmentByTag("dialog_invalid_user_input");
        if (dialog == null) {
            return null;
        }
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Closing the dialog with its positive button keeps it from being found again by the next
        // check.
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /** The corners of the filled wellness area among what was drawn. */
    private static String areaDrawn(ShadowCanvas canvas) {
        // Walks the path paints in draw order and takes the first filled path in the area colour;
        // returning its points as a string lets two draws be compared with equals, and null means
        // no such path was drawn.
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            Paint paint = canvas.getDrawnPathPaint(i);
            if (paint.getColor() == AREA_FILL && paint.getStyle() == Paint.Style.FILL) {
                return shadowOf(canvas.getDrawnPath(i)).getPoints().toString();
            }
        }
        return null;
    }

    /** The area as the app's renderer draws the stored diagram on a canvas like the view's. */
    private String areaOfStoredDiagram() throws Exception {
        // Renders the diagram as it is now stored, on a fresh bitmap with the view's size and
        // screen position, so the expected area comes from the saved rows and not from the
        // screen's own redraw.
        DiagramView view = diagramScreen.get().findViewById(R.id.diagram);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        DiagramRendererFactory.newAndroidInstance(view.getContext(), canvas, location[0], location[1], view.getWidth(), view.getHeight())
                .render(dao(DiagramVO.class).queryForId(diagram.get_id()));
        return areaDrawn(shadowOf(canvas));
    }

    @Test
    public void savingRedrawsTheDiagramWithTheNewArea() throws Exception {
        // Defaults the form shows, each with two decimals; the presses below step by 1.00, e.g.
        // TMax 26.00 to 27.00 and left bottom 5.80 to 4.80.
        assertEquals("26.00", text(area.wellnessAreaTMax));
        assertEquals("20.00", text(area.wellnessAreaTMin));
        assertEquals("5.80", text(area.wellnessAreaLeftBottom));
        assertEquals("8.30", text(area.wellnessAreaLeftTop));
        assertEquals("13.70", text(area.wellnessAreaRightTop));
        assertEquals("9.50", text(area.wellnessAreaRightBottom));
        String before = areaDrawn(draw(diagramScreen.get()));

        press(area.wellnessAreaTMaxIncrement);
        type(area.wellnessAreaTMin, "18");
        press(area.wellnessAreaLeftBottomDecrement);
        type(area.wellnessAreaLeftTop, "9");
        press(area.wellnessAreaRightTopIncrement);
        type(area.wellnessAreaRightBottom, "10.5");
        assertEquals("27.00", text(area.wellnessAreaTMax));
        assertEquals("4.80", text(area.wellnessAreaLeftBottom));
        assertEquals("14.70", text(area.wellnessAreaRightTop));
        // No dialog, so every typed and stepped value lies within its limits and its partner.
        assertNull(invalidInputMessage());

        clickMenu(wellnessScreen.get(), R.id.action_save);
        Intent result = returnTo(diagramScreen, wellnessScreen);
        assertEquals(diagram.get_id(), result.getIntExtra("diagram", -1));

        WellnessAreaVO stored = dao(WellnessAreaVO.class).queryForId(diagram.getWellnessArea().get_id());
        // The two temperatures fill four corners: 1 and 4 take the lower value (18), 2 and 3 the
        // upper (27); humidities 1 to 4 are left bottom, left top, right top and right bottom.
        assertEquals(18f, stored.getTemperature1(), 0f);
        assertEquals(27f, stored.getTemperature2(), 0f);
        assertEquals(27f, stored.getTemperature3(), 0f);
        assertEquals(18f, stored.getTemperature4(), 0f);
        // Humidities get a small tolerance since values such as 5.8 - 1 need not be exact floats.
        assertEquals(4.8f, stored.getHumidity1(), 1e-4f);
        assertEquals(9f, stored.getHumidity2(), 1e-4f);
        assertEquals(14.7f, stored.getHumidity3(), 1e-4f);
        assertEquals(10.5f, stored.getHumidity4(), 1e-4f);

        String after = areaDrawn(draw(diagramScreen.get()));
        // Unequal to before shows the screen redrew; equal to the stored render shows the redraw
        // uses the saved values.
        assertNotEquals(before, after);
        assertEquals(areaOfStoredDiagram(), after);
    }

    @Test
    public void aFieldWithoutANumberStopsTheSave() throws Exception {
        type(area.wellnessAreaTMin, "18");
        type(area.wellnessAreaRightBottom, "");

        clickMenu(wellnessScreen.get(), R.id.action_save);
        settle();

        // The activity stays open and the stored rows keep their defaults (20 and 9.5), so the
        // TMin typed as 18 was not saved either.
        assertFalse(wellnessScreen.get().isFinishing());
        WellnessAreaVO stored = dao(WellnessAreaVO.class).queryForId(diagram.getWellnessArea().get_id());
        assertEquals(20f, stored.getTemperature1(), 0f);
        assertEquals(9.5f, stored.getHumidity4(), 1e-4f);
    }

    @Test
    public void resetRestoresTheDefaults() throws Exception {
        type(area.wellnessAreaTMax, "40");
        type(area.wellnessAreaLeftBottom, "0");
        // A typed limit (40 for TMax, 0 for left bottom) disables the button that would pass it;
        // reset must enable both again.
        assertFalse(area.wellnessAreaTMaxIncrement.isEnabled());
        assertFalse(area.wellnessAreaLeftBottomDecrement.isEnabled());

        press(area.wellnessAreaResetButton);

        assertEquals("26.00", text(area.wellnessAreaTMax));
        assertEquals("20.00", text(area.wellnessAreaTMin));
        assertEquals("5.80", text(area.wellnessAreaLeftBottom));
        assertEquals("8.30", text(area.wellnessAreaLeftTop));
        assertEquals("13.70", text(area.wellnessAreaRightTop));
        assertEquals("9.50", text(area.wellnessAreaRightBottom));
        assertTrue(area.wellnessAreaTMaxIncrement.isEnabled());
        assertTrue(area.wellnessAreaLeftBottomDecrement.isEnabled());
    }

    @Test
    public void aTypedLimitIsTakenAndAValuePastItIsRefused() throws Exception {
        // field, its button that stops at the limit, the limit, a value past it and the message
        Object[][] limits = {
                {area.wellnessAreaTMax, area.wellnessAreaTMaxIncrement, "40", "40.5", "Der größte zulässige Wert ist 40.00."},
                {area.wellnessAreaTMin, area.wellnessAreaTMinDecrement, "0", "-0.5", "Der kleinste zulässige Wert ist 0.00."},
                {area.wellnessAreaRightTop, area.wellnessAreaRightTopIncrement, "25", "25.5", "Der größte zulässige Wert ist 25.00."},
                {area.wellnessAreaRightBottom, area.wellnessAreaRightBottomIncrement, "25", "25.5", "Der größte zulässige Wert ist 25.00."},
                {area.wellnessAreaLeftBottom, area.wellnessAreaLeftBottomDecrement, "0", null, null},
                {area.wellnessAreaLeftTop, area.wellnessAreaLeftTopDecrement, "0", null, null},
        };
        // For each row, exactly the limit is taken unchanged as typed, e.g. "40" and not "40.00",
        // and its button is disabled; a value past it, e.g. "40.5", brings the message and puts
        // the limit back in the field as "40.00". Rows with a null value past the limit check only
        // the limit.
        for (Object[] limit : limits) {
            EditText field = (EditText) limit[0];
            View stop = (View) limit[1];
            type(field, (String) limit[2]);
            assertNull(invalidInputMessage());
            assertEquals(limit[2], text(field));
            assertFalse(stop.isEnabled());
            if (limit[3] != null) {
                type(field, (String) limit[3]);
                assertEquals(limit[4], invalidInputMessage());
                assertEquals(String.format("%.2f", Float.parseFloat((String) limit[2])), text(field));
            }
        }
        // the buttons stop at a limit too
        type(area.wellnessAreaRightTop, "24.5");
        press(area.wellnessAreaRightTopIncrement);
        assertEquals("25.00", text(area.wellnessAreaRightTop));
        assertFalse(area.wellnessAreaRightTopIncrement.isEnabled());
        assertNull(invalidInputMessage());
    }

    @Test
    public void aCornerPastItsPartnerIsRefused() throws Exception {
        // field, its partner's value, the field's button towards the partner, the partner's button
        // towards the field, a value past the partner and the message
        Object[][] corners = {
                {area.wellnessAreaTMax, "20", area.wellnessAreaTMaxDecrement, area.wellnessAreaTMinIncrement, "19", "Der kleinste zulässige Wert ist 20.00."},
                {area.wellnessAreaTMin, "26", area.wellnessAreaTMinIncrement, area.wellnessAreaTMaxDecrement, "27", "Der größte zulässige Wert ist 26.00."},
                {area.wellnessAreaLeftBottom, "9.5", area.wellnessAreaLeftBottomIncrement, area.wellnessAreaRightBottomDecrement, "9.6", "Der größte zulässige Wert ist 9.50."},
                {area.wellnessAreaRightBottom, "5.8", area.wellnessAreaRightBottomDecrement, area.wellnessAreaLeftBottomIncrement, "5.7", "Der kleinste zulässige Wert ist 5.80."},
                {area.wellnessAreaLeftTop, "13.7", area.wellnessAreaLeftTopIncrement, area.wellnessAreaRightTopDecrement, "13.8", "Der größte zulässige Wert ist 13.70."},
                {area.wellnessAreaRightTop, "8.3", area.wellnessAreaRightTopDecrement, area.wellnessAreaLeftTopIncrement, "8.2", "Der kleinste zulässige Wert ist 8.30."},
        };
        // Reset before each row so the partner holds its default: TMax pairs with TMin, left
        // bottom with right bottom, left top with right top.
        for (Object[] corner : corners) {
            press(area.wellnessAreaResetButton);
            EditText field = (EditText) corner[0];

            // equal to its partner: taken, neither may move towards the other
            type(field, (String) corner[1]);
            // E.g. TMax typed as 20 equals TMin's 20: taken, and both TMax's decrement and TMin's
            // increment are disabled.
            assertNull(invalidInputMessage());
            assertFalse(((View) corner[2]).isEnabled());
            assertFalse(((View) corner[3]).isEnabled());

            // past its partner: refused, the field takes the partner's value
            type(field, (String) corner[4]);
            // E.g. TMax typed as 19 is below TMin: the message names 20.00 as the smallest value
            // and the field shows "20.00".
            assertEquals(corner[5], invalidInputMessage());
            assertEquals(String.format("%.2f", Float.parseFloat((String) corner[1])), text(field));
        }
    }
}
