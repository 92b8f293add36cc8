/*
 * Drives AirTransitionActivity under Robolectric from a diagram screen. Each test builds a fresh
 * DiagramScreen, places states on it, opens the editor and reads the editor's views through its
 * data binding. Expected values come from air(t)'s calculate methods rather than from literals,
 * with tolerances sized to the two decimals the fields show. Each input step is followed by
 * idle(), so that the work it posted has run before anything is read. Saving goes through
 * screen.save, and the stored result is read back through DiagramScreen.lastTransition or
 * transitions.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramActivityTest.air;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.FragmentAirTransitionBinding;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The air transition editor the diagram opens: typing and +/- keep temperature and the two
 * humidities consistent, Save stores and closes, and the mixing step takes its share by seek bar
 * and field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirTransitionActivityTest {

    /** The editor's views, found through its data binding. */
    static class Editor {
        final AirTransitionActivity activity;
        final FragmentAirTransitionBinding binding;

        /**
         * Binds to the view that the fragment tagged airTransitionFragment has already inflated.
         * The activity must be created and that fragment added first, or getView returns null and
         * the bind fails.
         */
        Editor(AirTransitionActivity activity) {
            this.activity = activity;
            View root = activity.getSupportFragmentManager().findFragmentByTag("airTransitionFragment").getView();
            binding = DataBindingUtil.bind(root);
        }

        /** Focus the field, type, move on to the name field. */
        void type(EditText field, String text) {
            // After setText, focus moves away to the name field, so the editor treats the entry as
            // finished, as it would when a user leaves the field. idle then runs whatever that
            // posted.
            field.requestFocus();
            field.setText(text);
            binding.airTransitionName.requestFocus();
            idle();
        }

        void click(View button) {
            // A disabled button fails the test here instead of being clicked, because a user could
            // not press it.
            assertTrue(button.isEnabled());
            button.performClick();
            idle();
        }

        /**
         * Parses the field as shown; for example, "25.00" gives 25.0. An empty or non-numeric text
         * throws NumberFormatException.
         */
        float value(EditText field) {
            return Float.parseFloat(field.getText().toString());
        }
    }

    private DiagramScreen screen;

    @Before
    public void openDiagram() throws Exception {
        screen = new DiagramScreen();
    }

    @Test
    public void typingAndStepButtonsKeepTheHumiditiesConsistent() throws Exception {
        screen.setStateAt(20f, 7.2f);
        Editor editor = new Editor(screen.openEditor());
        FragmentAirTransitionBinding b = editor.binding;
        // the editor shows the relative humidity in percent, as it reads it
        assertEquals(air(20f).calculateRelativeHumidity(7.2f) * 100, editor.value(b.airTransitionRelativeHumidity), 0.006f);

        // Typing a temperature holds x at 7.20 and recomputes the relative humidity for 25 °C. The
        // expected text follows the field's two-decimal format.
        editor.type(b.airTransitionTemperature, "25");
        assertEquals("25.00", b.airTransitionTemperature.getText().toString());
        assertEquals("7.20", b.airTransitionSpecificHumidity.getText().toString());
        assertEquals(air(25f).calculateRelativeHumidity(7.2f) * 100, editor.value(b.airTransitionRelativeHumidity), 0.006f);

        // The increment button steps the temperature by one degree, from 25.00 to 26.00, again
        // keeping x.
        editor.click(b.airTransitionTemperatureIncrement);
        assertEquals("26.00", b.airTransitionTemperature.getText().toString());
        assertEquals(air(26f).calculateRelativeHumidity(7.2f) * 100, editor.value(b.airTransitionRelativeHumidity), 0.006f);

        // Typing 50 percent makes x follow. The expected x is the specific humidity at 26 °C with
        // φ = 0.5.
        editor.type(b.airTransitionRelativeHumidity, "50");
        float x = air(26f).calculateSpecificHumidity(0.5f);
        assertEquals(x, editor.value(b.airTransitionSpecificHumidity), 0.006f);

        // The decrement lowers x by 1 g/kg. The relative humidity shown is derived from an x that
        // is itself rounded to two decimals, so it gets the wider tolerance of 0.05.
        editor.click(b.airTransitionSpecificHumidityDecrement);
        assertEquals(x - 1, editor.value(b.airTransitionSpecificHumidity), 0.006f);
        assertEquals(air(26f).calculateRelativeHumidity(x - 1) * 100, editor.value(b.airTransitionRelativeHumidity), 0.05f);

        // The increment adds one percentage point of relative humidity. phi is read back and
        // divided by 100, so it should equal the previous fraction plus 0.01, and x is then
        // recomputed from phi.
        editor.click(b.airTransitionRelativeHumidityIncrement);
        float phi = editor.value(b.airTransitionRelativeHumidity) / 100;
        assertEquals(air(26f).calculateRelativeHumidity(x - 1) + 0.01f, phi, 0.001f);
        assertEquals(air(26f).calculateSpecificHumidity(phi), editor.value(b.airTransitionSpecificHumidity), 0.006f);

        screen.save(editor.activity);
        AirTransitionsVO state = DiagramScreen.lastTransition();
        // The tolerance is 0, because 26 was reached by whole-degree steps and no rounding
        // applies.
        assertEquals(26f, state.getTemperature(), 0f);
        // Save derives x once more from the rounded relative humidity
        assertEquals(air(26f).calculateSpecificHumidity(phi), state.getSpecificHumidity(), 0.02f);
        assertEquals(phi, state.getRelativeHumidity(), 0.0005f);
        // The enthalpy is checked against the stored x, not the expected one, so this tests that
        // the saved values agree with each other.
        assertEquals(air(26f).calculateEnthalpy(state.getSpecificHumidity()), state.getSpecificEnthalpy(), 0.001f);
    }

    @Test
    public void aValueOutsideTheDiagramIsClampedAndSaveWaitsForTheDialog() throws Exception {
        screen.setStateAt(20f, 7.2f);
        Editor editor = new Editor(screen.openEditor());

        // 55 °C is above the diagram's maximum of 40 °C. The editor shows
        // dialog_invalid_user_input with 40.00 in its message, sets the field to 40.00 and
        // disables the increment.
        editor.type(editor.binding.airTransitionTemperature, "55");
        DialogFragment dialog = (DialogFragment) editor.activity.getSupportFragmentManager().findFragmentByTag("dialog_invalid_user_input");
        assertEquals(editor.activity.getString(R.string.graph_configuration_hint_maximum, "40.00"),
                DiagramScreen.message((AlertDialog) dialog.getDialog()));
        assertEquals("40.00", editor.binding.airTransitionTemperature.getText().toString());
        assertFalse(editor.binding.airTransitionTemperatureIncrement.isEnabled());

        // Saving while the dialog is open stores the clamped 40 °C at once but does not finish the
        // activity. Only the dialog's positive button finishes it.
        shadowOf(editor.activity).clickMenuItem(R.id.action_save);
        idle();
        assertFalse(editor.activity.isFinishing());
        assertEquals(40f, DiagramScreen.lastTransition().getTemperature(), 0f);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.activity.isFinishing());
    }

    @Test
    public void theValidatorKeepsAnEditedTransitionWithinItsType() throws Exception {
        // A first state at 20 °C, then a heating step placed at 30 °C with the same x. The editor
        // then opens on that heating step.
        screen.firstStateAt(20f, 7.2f);
        screen.chooseTransitionType(R.id.transitionsHeating);
        screen.setStateAt(30f, 7.2f);
        Editor editor = new Editor(screen.openEditor());

        // heating below the state before
        editor.type(editor.binding.airTransitionTemperature, "15");
        // 15 °C is below the previous 20 °C, which a heating may not go under. The validator
        // dialog names 20, and the field is set back to 20.00.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) editor.activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_air_transition_validator")).getDialog();
        assertEquals(editor.activity.getString(R.string.error_validation_heating_temperature, 20f), DiagramScreen.message(dialog));
        assertEquals("20.00", editor.binding.airTransitionTemperature.getText().toString());
        // heating keeps x: only the temperature can be edited
        assertFalse(editor.binding.airTransitionSpecificHumidity.isEnabled());
        assertFalse(editor.binding.airTransitionRelativeHumidityIncrement.isEnabled());
        // The dialog is confirmed before saving, so the stored temperature is the corrected 20 °C
        // rather than the typed 15 °C.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        screen.save(editor.activity);
        assertEquals(20f, DiagramScreen.lastTransition().getTemperature(), 0f);
    }

    @Test
    public void mixingWithAStateOfTheSameHumidityIsDrawnBetweenTheTwo() throws Exception {
        // firstStateAt returns the air flow's colour, which is used later to find its drawn line.
        // The tap at 30 °C with the same x and the list entry at index 2 add a mixing step.
        int colour = screen.firstStateAt(20f, 7.2f);
        screen.tapAt(30f, 7.2f);
        screen.choose("add-transition", R.array.list_add_air_transition, 2);
        AirTransitionActivity editor = screen.openEditor();
        // The first save stores the tapped state and moves on to the mixing step. The second save,
        // through screen.save, stores the mix.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
        screen.save(editor);

        AirTransitionsVO mixed = DiagramScreen.lastTransition();
        assertEquals(AirTransitionType.AirTransitionMixingType, mixed.getType());
        // With equal x and the default 50 % share, the mix lies half way: (20 + 30) / 2 = 25 °C.
        // The point checked next, 22.5 °C, is half way from 20 °C to that mix.
        assertEquals(25f, mixed.getTemperature(), 0.01f);
        // the air flow's line runs through the mixed state; a NaN point would drop the whole line
        screen.waitForDrawnState(colour, 22.5f, mixed.getSpecificHumidity());
    }

    @Test
    public void mixingPercentageBySeekBarAndField() throws Exception {
        screen.firstStateAt(20f, 7.2f);
        screen.tapAt(30f, 12f);
        screen.choose("add-transition", R.array.list_add_air_transition, 2);

        // Choosing mixing adds two rows before the editor opens. They are the tapped state with
        // index 2 and the mix with index 3, already placed half way.
        List<AirTransitionsVO> transitions = DiagramScreen.transitions();
        assertEquals(3, transitions.size());
        AirTransitionsVO parent = transitions.get(0);
        AirTransitionsVO clicked = transitions.get(1);
        AirTransitionsVO mixed = transitions.get(2);
        assertEquals(AirTransitionType.AirTransitionStaticTempAndHumidityType, clicked.getType());
        assertEquals(2, clicked.getIndex());
        assertEquals(AirTransitionType.AirTransitionMixingType, mixed.getType());
        assertEquals(3, mixed.getIndex());
        // half way between the two states
        assertEquals(25f, mixed.getTemperature(), 0.01f);
        assertEquals((parent.getSpecificHumidity() + 12f) / 2, mixed.getSpecificHumidity(), 0.01f);
        // The intent that opens the editor carries the row ids of the mix and of its parent. -1 is
        // only the fallback for an absent extra.
        Intent intent = shadowOf(screen.activity).peekNextStartedActivity();
        assertEquals(mixed.get_id(), intent.getIntExtra(DiagramFragment.EXTRA_AIR_TRANSITION_MIXING, -1));
        assertEquals(parent.get_id(), intent.getIntExtra(DiagramFragment.EXTRA_PARENT_AIR_TRANSITION, -1));

        Editor editor = new Editor(screen.openEditor());
        FragmentAirTransitionBinding b = editor.binding;
        // the clicked state first, then the mixing step
        shadowOf(editor.activity).clickMenuItem(R.id.action_save);
        idle();
        assertFalse(editor.activity.isFinishing());
        assertEquals(View.VISIBLE, b.airTransitionMixingView.getVisibility());
        assertEquals(View.GONE, b.airTransitionNewView.getVisibility());
        assertEquals("50", b.airTransitionMixingPercentage.getText().toString());
        assertEquals(50, b.airTransitionMixingSeekBar.getProgress());
        assertEquals("1.", b.airTransitionMixingId1.getText().toString());
        assertEquals("2.", b.airTransitionMixingId2.getText().toString());

        // Moving the seek bar rewrites the percentage field. Typing into the focused field moves
        // the seek bar back, so the two controls follow each other both ways.
        b.airTransitionMixingSeekBar.setProgress(30);
        assertEquals("30", b.airTransitionMixingPercentage.getText().toString());
        b.airTransitionMixingPercentage.requestFocus();
        b.airTransitionMixingPercentage.setText("40");
        assertEquals(40, b.airTransitionMixingSeekBar.getProgress());

        screen.save(editor.activity);
        // Both rows are read again, because the save writes the clicked state and the mix anew.
        clicked = DiagramScreen.transitions().get(1);
        mixed = DiagramScreen.lastTransition();
        // A share of 40 moves the mix from the clicked state toward the parent by 40 %, and the
        // row stores 60. For example, with the parent at 20 °C and the clicked state at 30 °C, t =
        // 30 - 10 * 0.4 = 26 °C.
        float t = clicked.getTemperature() - (clicked.getTemperature() - parent.getTemperature()) * 0.4f;
        float x = clicked.getSpecificHumidity() - (clicked.getSpecificHumidity() - parent.getSpecificHumidity()) * 0.4f;
        assertEquals(60, mixed.getMixingPercentage());
        assertEquals(t, mixed.getTemperature(), 0.001f);
        assertEquals(x, mixed.getSpecificHumidity(), 0.001f);
        assertEquals(air(t).calculateRelativeHumidity(x), mixed.getRelativeHumidity(), 0.0001f);
        assertEquals(air(t).calculateEnthalpy(x), mixed.getSpecificEnthalpy(), 0.001f);
    }
}
