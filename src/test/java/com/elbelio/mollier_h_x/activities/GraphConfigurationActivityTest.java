/*
 * Drives the graph configuration screen the way a user reaches it, from the diagram screen's
 * settings menu item, using the screen steps in DiagramScreens. Each test starts from the app's
 * first diagram plus a stored air flow with a heating step, then types into the five fields and
 * presses their -/+ buttons. The tests check the invalid-input dialog, button enabling at the
 * limits, reset, and that saving returns the diagram id, stores the values, rescales the heating
 * power and redraws the diagram. The diagram screen stays in the background until returnTo brings
 * it back.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.physics.AirConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Issue 7, the graph configuration as a user reaches it from the diagram's menu: axes, air
 * pressure and throughput by typing and by -/+, their limits, reset, and save back to the diagram.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphConfigurationActivityTest {

    /**
     * The app's first diagram; its graph configuration id is used to read back what saving stored.
     */
    private DiagramVO diagram;
    /**
     * Paused and stopped while the configuration screen is up; only returnTo resumes it.
     */
    private ActivityController<DiagramActivity> diagramScreen;
    private ActivityController<GraphConfigurationActivity> configurationScreen;

    @Before
    public void openGraphConfiguration() throws Exception {
        // The air flow gives a heating transition whose power depends on the throughput, so saving
        // a new throughput has a visible effect on stored data.
        diagram = firstDiagram();
        airflowWithTransitions(diagram, "Zuluft", Color.BLUE);
        diagramScreen = openDiagram(diagram.get_id());
        clickMenu(diagramScreen.get(), R.id.action_diagram_setting);
        // Fails unless the menu item started GraphConfigurationActivity for a result.
        configurationScreen = openStarted(diagramScreen, GraphConfigurationActivity.class);
    }

    private EditText field(int id) {
        return configurationScreen.get().findViewById(id);
    }

    private String text(int id) {
        return field(id).getText().toString();
    }

    private void press(int id) throws Exception {
        click(configurationScreen.get().findViewById(id));
    }

    private boolean enabled(int id) {
        return configurationScreen.get().findViewById(id).isEnabled();
    }

    /** The invalid-input dialog's message, after which the dialog is closed; null without one. */
    private String invalidInputMessage() throws Exception {
        settle();
        DialogFragment dialog = (DialogFragment) configurationScreen.get().getSupportFragmentManager().findFragmentByTag("dialog_invalid_user_input");
        if (dialog == null) {
            return null;
        }
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /**
     * Ordered by index: 0 is the start state and 1 the heating, as airflowWithTransitions numbers
     * them from 1.
     */
    private List<AirTransitionsVO> transitions() throws Exception {
        return dao(AirTransitionsVO.class).queryBuilder().orderBy("index", true).query();
    }

    @Test
    public void savingRedrawsTheDiagramWithTheNewAxesPressureAndThroughput() throws Exception {
        // The fields start at the defaults that newDiagram also uses, shown with two decimals
        // except the integer throughput.
        assertEquals("40.00", text(R.id.graphConfigurationTMax));
        assertEquals("-15.00", text(R.id.graphConfigurationTMin));
        assertEquals("25.00", text(R.id.graphConfigurationXMax));
        assertEquals("1013.25", text(R.id.graphConfigurationAirPressure));
        assertEquals("10000", text(R.id.graphConfigurationThroughFlow));
        List<String> before = texts(draw(diagramScreen.get()));
        assertTrue(before.contains("40.0"));
        assertTrue(before.contains("Luftdruck: 1013.25 hPa"));
        // Power at 10000, the base for the 1.1 ratio checked after saving.
        float powerBefore = transitions().get(1).getPower();

        type(field(R.id.graphConfigurationTMax), "45");
        // Worked steps: TMin -15 - 5 = -20, XMax 25 + 5 = 30, throughput 10000 + 1000 = 11000.
        press(R.id.graphConfigurationTMinDecrement);
        press(R.id.graphConfigurationXMaxIncrement);
        type(field(R.id.graphConfigurationAirPressure), "950");
        press(R.id.graphConfigurationThroughFlowIncrement);
        assertEquals("-20.00", text(R.id.graphConfigurationTMin));
        assertEquals("30.00", text(R.id.graphConfigurationXMax));
        assertEquals("11000", text(R.id.graphConfigurationThroughFlow));
        assertNull(invalidInputMessage());

        clickMenu(configurationScreen.get(), R.id.action_save);
        // Also asserts RESULT_OK and hands the result back to the diagram screen, which is
        // resumed.
        Intent result = returnTo(diagramScreen, configurationScreen);
        assertEquals(diagram.get_id(), result.getIntExtra("diagram", -1));

        GraphConfigurationVO stored = dao(GraphConfigurationVO.class).queryForId(diagram.getGraphConfiguration().get_id());
        assertEquals(45f, stored.getMaximumTemperature(), 0f);
        assertEquals(-20f, stored.getMinimumTemperature(), 0f);
        assertEquals(30f, stored.getMaximumHumidity(), 0f);
        assertEquals(950f, stored.getAirPressure(), 0f);
        assertEquals(11000, stored.getThrougFlow());

        // the heating's power follows the new throughput
        List<AirTransitionsVO> transitions = transitions();
        float power = transitions.get(1).getPower();
        assertEquals(AirConfiguration.calculatePowerForEnthalpy(transitions.get(0).getSpecificEnthalpy(), transitions.get(1).getSpecificEnthalpy(), 11000), power, 1e-4f);
        // 11000 / 10000 = 1.1, so the test expects power to scale linearly with the throughput.
        assertEquals(powerBefore * 1.1f, power, 1e-3f);

        // As drawnTexts notes, a second draw only yields texts if the diagram was given again, so
        // these labels prove the redraw.
        List<String> after = texts(draw(diagramScreen.get()));
        assertTrue(after.contains("45.0"));
        assertTrue(after.contains("-20.0"));
        assertTrue(after.contains("30.0"));
        assertTrue(after.contains("Luftdruck: 950.00 hPa"));
        assertFalse(after.contains("Luftdruck: 1013.25 hPa"));
    }

    @Test
    public void resetRestoresTheDefaults() throws Exception {
        type(field(R.id.graphConfigurationTMax), "60");
        type(field(R.id.graphConfigurationThroughFlow), "100");
        // 60 is TMax's upper limit and 100 the throughput's lower limit, so these buttons are off
        // until reset.
        assertFalse(enabled(R.id.graphConfigurationTMaxIncrement));
        assertFalse(enabled(R.id.graphConfigurationThroughFlowDecrement));

        press(R.id.graphConfigurationResetButton);

        assertEquals("40.00", text(R.id.graphConfigurationTMax));
        assertEquals("-15.00", text(R.id.graphConfigurationTMin));
        assertEquals("25.00", text(R.id.graphConfigurationXMax));
        assertEquals("1013.25", text(R.id.graphConfigurationAirPressure));
        assertEquals("10000", text(R.id.graphConfigurationThroughFlow));
        assertTrue(enabled(R.id.graphConfigurationTMaxIncrement));
        assertTrue(enabled(R.id.graphConfigurationThroughFlowDecrement));
    }

    /** A field with its buttons, its limits, values just past them and how a limit is shown. */
    private static final Object[][] LIMITS = {
            {R.id.graphConfigurationTMax, R.id.graphConfigurationTMaxDecrement, R.id.graphConfigurationTMaxIncrement, "20", "19.5", "20.00", "60", "60.5", "60.00"},
            {R.id.graphConfigurationTMin, R.id.graphConfigurationTMinDecrement, R.id.graphConfigurationTMinIncrement, "-30", "-30.5", "-30.00", "0", "0.5", "0.00"},
            {R.id.graphConfigurationXMax, R.id.graphConfigurationXMaxDecrement, R.id.graphConfigurationXMaxIncrement, "5", "4.9", "5.00", "50", "50.1", "50.00"},
            {R.id.graphConfigurationAirPressure, R.id.graphConfigurationAirPressureDecrement, R.id.graphConfigurationAirPressureIncrement, "500", "499.99", "500.00", "1100", "1100.01", "1100.00"},
            {R.id.graphConfigurationThroughFlow, R.id.graphConfigurationThroughFlowDecrement, R.id.graphConfigurationThroughFlowIncrement, "100", "99", "100", "1000000", "1000001", "1000000"},
    };

    @Test
    public void aTypedLimitIsTakenAndAValuePastItIsRefused() throws Exception {
        for (Object[] limits : LIMITS) {
            int field = (int) limits[0];
            int decrement = (int) limits[1];
            int increment = (int) limits[2];

            // at the lower limit: taken, only - is disabled
            type(field(field), (String) limits[3]);
            assertNull(invalidInputMessage());
            // A typed limit stays as typed, for example "20" rather than "20.00"; only a refused
            // value is replaced by the formatted limit.
            assertEquals(limits[3], text(field));
            assertFalse(enabled(decrement));
            assertTrue(enabled(increment));

            // past it: refused with the limit, which the field then shows
            type(field(field), (String) limits[4]);
            // For TMax, typing 19.5 gives the smallest-allowed message with 20.00, and the field
            // then shows 20.00.
            assertEquals("Der kleinste zulässige Wert ist " + limits[5] + ".", invalidInputMessage());
            assertEquals(limits[5], text(field));

            type(field(field), (String) limits[6]);
            assertNull(invalidInputMessage());
            assertEquals(limits[6], text(field));
            assertTrue(enabled(decrement));
            assertFalse(enabled(increment));

            // For the throughput, 1000001 gives the largest-allowed message with 1000000, with no
            // decimals.
            type(field(field), (String) limits[7]);
            assertEquals("Der größte zulässige Wert ist " + limits[8] + ".", invalidInputMessage());
            assertEquals(limits[8], text(field));
        }

        // each field now stands at its upper limit; 0 °C, the highest minimum, is
        // stored and drawn as the lowest temperature
        clickMenu(configurationScreen.get(), R.id.action_save);
        returnTo(diagramScreen, configurationScreen);
        // Every field ends at its upper limit, including TMin at 0, which is stored as the minimum
        // temperature.
        assertEquals(0f, dao(GraphConfigurationVO.class).queryForId(diagram.getGraphConfiguration().get_id()).getMinimumTemperature(), 0f);
        List<String> drawn = texts(draw(diagramScreen.get()));
        // redrawn up to 60 °C, with no temperature label below 0 °C
        assertTrue(drawn.contains("60.0"));
        // With the minimum at 0, a -5.0 label, one step below, must not be drawn.
        assertFalse(drawn.contains("-5.0"));
    }

    @Test
    public void theButtonsStepUpToALimitAndNoFurther() throws Exception {
        // a step of 5 (1000 for the throughput) that would pass the limit stops at it
        Object[][] steps = {
                {R.id.graphConfigurationTMax, "58", R.id.graphConfigurationTMaxIncrement, "60.00"},
                {R.id.graphConfigurationTMin, "-28", R.id.graphConfigurationTMinDecrement, "-30.00"},
                {R.id.graphConfigurationXMax, "7", R.id.graphConfigurationXMaxDecrement, "5.00"},
                {R.id.graphConfigurationAirPressure, "1098", R.id.graphConfigurationAirPressureIncrement, "1100.00"},
                {R.id.graphConfigurationThroughFlow, "600", R.id.graphConfigurationThroughFlowDecrement, "100"},
        };
        for (Object[] step : steps) {
            // Worked stops: TMax 58 + 5 = 63 gives 60, TMin -28 - 5 = -33 gives -30, XMax 7 - 5 =
            // 2 gives 5, throughput 600 - 1000 = -400 gives 100.
            type(field((int) step[0]), (String) step[1]);
            assertTrue(enabled((int) step[2]));
            press((int) step[2]);
            assertEquals(step[3], text((int) step[0]));
            // Landing on a limit turns off the button that pushed there, and no dialog appears
            // because the button never passes it.
            assertFalse(enabled((int) step[2]));
            assertNull(invalidInputMessage());
        }
        // and a step inside the limits is the plain step
        press(R.id.graphConfigurationTMaxDecrement);
        // TMax is still at 60 from the first row, so one - step gives 55.00 and turns + on again.
        assertEquals("55.00", text(R.id.graphConfigurationTMax));
        assertTrue(enabled(R.id.graphConfigurationTMaxIncrement));
    }
}
