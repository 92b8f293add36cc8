/*
 * Tests the diagram screen through the DiagramScreen helper. Each test starts from the diagram the
 * app creates on first start, taps at pixels derived from a temperature and a specific humidity,
 * and answers the dialogs found by tag. It then opens and saves the editor the tap started, and
 * checks the stored air flows and transitions and the pixels drawn into a bitmap. NATIVE graphics
 * mode makes view drawing produce real pixels, which the colour checks need. Expected humidities
 * and enthalpies come from AirConfiguration, so the assertions test the screen's use of those
 * formulas rather than the formulas themselves. The gesture helpers at the end build raw
 * MotionEvents for taps, drags and pinches.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.physics.AirConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * The diagram screen on a phone: taps on the diagram, the dialogs they open, the transitions menu,
 * what is drawn, zoom and pan, and Up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramActivityTest {

    /**
     * The colours the first and the second air flow of a diagram are stored with, as the tests
     * assert.
     */
    private static final int FIRST_AIRFLOW_COLOUR = 0xFF00A0E6;
    private static final int SECOND_AIRFLOW_COLOUR = 0xFFF0821E;

    /**
     * A new screen, and so a new trip from the diagram list, for each test.
     */
    private DiagramScreen screen;

    @Before
    public void openDiagram() throws Exception {
        screen = new DiagramScreen();
    }

    /**
     * Only temperature and pressure are set, at 101325 Pa; the tests call it for the expected
     * relative humidity, enthalpy and saturation humidity at a given specific humidity.
     */
    static AirConfiguration air(float temperature) {
        AirConfiguration air = new AirConfiguration();
        air.mTemperature = temperature;
        air.mAirPressure = 101325f;
        return air;
    }

    @Test
    public void tapOnAnEmptyDiagramSetsTheFirstStateOfANewAirFlow() throws Exception {
        screen.tapAt(20f, 7.2f);
        // cancel leaves the diagram as it is
        screen.choose("add-airflow-state", R.array.list_add_airflow_state, 0);
        // A cancelled choice stores no transition and starts no editor.
        assertTrue(DiagramScreen.transitions().isEmpty());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        // Item 1 of the same dialog sets the state.
        screen.setStateAt(20f, 7.2f);

        List<AirFlowVO> airFlows = DiagramScreen.airFlows();
        assertEquals(1, airFlows.size());
        assertEquals(1, airFlows.get(0).isSelected());
        assertEquals(FIRST_AIRFLOW_COLOUR, airFlows.get(0).getColor());
        AirTransitionsVO state = DiagramScreen.lastTransition();
        assertEquals(AirTransitionType.AirTransitionStaticTempAndHumidityType, state.getType());
        // The first state of an air flow has index 1.
        assertEquals(1, state.getIndex());
        assertEquals(20f, state.getTemperature(), 0f);
        assertEquals(7.2f, state.getSpecificHumidity(), 0.0001f);
        // Relative humidity and enthalpy are derived from the tapped temperature and humidity; the
        // expected values use the same calculation at 20 °C.
        assertEquals(air(20f).calculateRelativeHumidity(7.2f), state.getRelativeHumidity(), 0.0001f);
        assertEquals(air(20f).calculateEnthalpy(7.2f), state.getSpecificEnthalpy(), 0.001f);

        // peek leaves the intent queued, so openEditor can still take it with
        // getNextStartedActivity.
        Intent editor = shadowOf(screen.activity).peekNextStartedActivity();
        assertEquals(state.getAirFlow().getDiagram().get_id(), editor.getIntExtra(DiagramFragment.EXTRA_DIAGRAM, -1));
        assertEquals(airFlows.get(0).get_id(), editor.getIntExtra(DiagramFragment.EXTRA_AIRFLOW, -1));
        assertEquals(state.get_id(), editor.getIntExtra(DiagramFragment.EXTRA_AIR_TRANSITION, -1));
        // The editor fills its fields from the stored state with two decimals.
        AirTransitionActivityTest.Editor fields = new AirTransitionActivityTest.Editor(screen.openEditor());
        assertEquals("20.00", fields.binding.airTransitionTemperature.getText().toString());
        assertEquals("7.20", fields.binding.airTransitionSpecificHumidity.getText().toString());
    }

    @Test
    public void savedStateIsDrawnWhereTheUserTapped() throws Exception {
        // Before anything is saved, no pixel within 6 px of the target has the first flow's
        // colour.
        assertFalse(screen.shows(FIRST_AIRFLOW_COLOUR, screen.screenX(7.2f), screen.screenY(20f), 6));

        screen.setStateAt(20f, 7.2f);
        screen.save(screen.openEditor());

        AirTransitionsVO state = DiagramScreen.lastTransition();
        assertEquals(20f, state.getTemperature(), 0f);
        assertEquals(7.2f, state.getSpecificHumidity(), 0.01f);
        // the renderer draws the state's knot in the air flow's colour at the tapped pixel
        screen.waitForDrawnState(FIRST_AIRFLOW_COLOUR, 20f, 7.2f);
        // A control spot at 30 °C and 15 g/kg keeps the check from passing merely because the
        // colour appears everywhere.
        assertFalse(screen.shows(FIRST_AIRFLOW_COLOUR, screen.screenX(15f), screen.screenY(30f), 6));
    }

    @Test
    public void tapNextToAStateOffersANewAirFlowOrMixing() throws Exception {
        screen.firstStateAt(20f, 7.2f);

        screen.tapAt(30f, 10f);
        // Item 0 of the add-transition dialog changes nothing: one transition stays and no editor
        // starts.
        screen.choose("add-transition", R.array.list_add_air_transition, 0);
        assertEquals(1, DiagramScreen.transitions().size());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        screen.tapAt(30f, 10f);
        // Item 1 starts a second air flow at the tapped point.
        screen.choose("add-transition", R.array.list_add_air_transition, 1);

        List<AirFlowVO> airFlows = DiagramScreen.airFlows();
        assertEquals(2, airFlows.size());
        // The selection moves to the new flow and is cleared on the first.
        assertEquals(0, airFlows.get(0).isSelected());
        assertEquals(1, airFlows.get(1).isSelected());
        assertEquals(SECOND_AIRFLOW_COLOUR, airFlows.get(1).getColor());
        AirTransitionsVO state = DiagramScreen.lastTransition();
        assertEquals(airFlows.get(1).get_id(), state.getAirFlow().get_id());
        assertEquals(AirTransitionType.AirTransitionStaticTempAndHumidityType, state.getType());
        assertEquals(30f, state.getTemperature(), 0f);
        assertEquals(10f, state.getSpecificHumidity(), 0.0001f);
        screen.save(screen.openEditor());
        screen.waitForDrawnState(SECOND_AIRFLOW_COLOUR, 30f, 10f);

        // the mixing choice is followed in AirTransitionActivityTest.mixingPercentageBySeekBarAndField
    }

    @Test
    public void chosenTransitionTypeIsAddedByTheNextTap() throws Exception {
        // The state with index 1 is the parent that the chosen transition continues from.
        screen.firstStateAt(20f, 7.2f);
        AirTransitionsVO start = DiagramScreen.lastTransition();

        screen.chooseTransitionType(R.id.transitionsHeating);
        // With a type pending, the tap offers the set-state choice rather than the add-transition
        // list.
        screen.setStateAt(30f, 12f);

        AirTransitionsVO heated = DiagramScreen.lastTransition();
        assertEquals(AirTransitionType.AirTransitionHeatingType, heated.getType());
        // The heating transition follows the start state, so its index is 2.
        assertEquals(2, heated.getIndex());
        assertEquals(30f, heated.getTemperature(), 0f);
        // heating keeps the specific humidity of the state before
        assertEquals(start.getSpecificHumidity(), heated.getSpecificHumidity(), 0f);
        assertEquals(air(30f).calculateRelativeHumidity(start.getSpecificHumidity()), heated.getRelativeHumidity(), 0.0001f);
        assertEquals(air(30f).calculateEnthalpy(start.getSpecificHumidity()), heated.getSpecificEnthalpy(), 0.01f);

        Intent intent = shadowOf(screen.activity).peekNextStartedActivity();
        // The editor learns which state the transition continues from through the parent extra.
        assertEquals(start.get_id(), intent.getIntExtra(DiagramFragment.EXTRA_PARENT_AIR_TRANSITION, -1));
        screen.save(screen.openEditor());

        heated = DiagramScreen.lastTransition();
        assertEquals(30f, heated.getTemperature(), 0f);
        // Expected power after the save: the enthalpy rise times the constants in the assertion
        // below, with 10000 divided by 3600, checked within 0.05.
        float enthalpy = air(30f).calculateEnthalpy(start.getSpecificHumidity());
        assertEquals(enthalpy, heated.getSpecificEnthalpy(), 0.01f);
        // power from the enthalpy difference and the throughput of 10000 m³/h
        assertEquals((enthalpy - start.getSpecificEnthalpy()) * 1.2f * 1.006f * 10000f / 3600f, heated.getPower(), 0.05f);
        screen.waitForDrawnState(FIRST_AIRFLOW_COLOUR, 30f, start.getSpecificHumidity());

        // the type was for one tap: the next tap offers the choice again
        screen.tapAt(35f, 5f);
        // Finding the add-transition dialog by tag is the check that the pending type was used up.
        screen.dialog("add-transition");
    }

    @Test
    public void aTypeChosenBeforeTheSelectedAirFlowWasDeletedStartsANewAirFlow() throws Exception {
        // Builds two saved flows, with the second one selected, then sets heating as the pending
        // type.
        screen.firstStateAt(20f, 7.2f);
        screen.tapAt(30f, 10f);
        screen.choose("add-transition", R.array.list_add_air_transition, 1);
        screen.save(screen.openEditor());
        screen.chooseTransitionType(R.id.transitionsHeating);
        // the second, selected air flow is deleted in the air flow list: none is selected now
        DiagramScreens.clickMenu(screen.activity, R.id.action_airflow_settings);
        ActivityController<AirflowListActivity> list = DiagramScreens.openStarted(screen.controller, AirflowListActivity.class);
        RecyclerView rows = list.get().findViewById(R.id.airflowListView);
        // The row at position 1 is the second, selected air flow, as the comment above takes it.
        assertTrue(rows.getChildAt(1).performLongClick());
        DiagramScreens.clickActionMode(list.get(), R.id.action_delete);
        list.get().onBackPressed();
        DiagramScreens.returnTo(screen.controller, list);

        // The pending heating has no selected flow to continue, so this tap stores a static state
        // of a new air flow.
        screen.setStateAt(25f, 5f);

        List<AirFlowVO> airFlows = DiagramScreen.airFlows();
        assertEquals(2, airFlows.size());
        // Ordered by id, position 1 is the flow just created, which replaces the deleted one.
        assertEquals(1, airFlows.get(1).isSelected());
        AirTransitionsVO state = DiagramScreen.lastTransition();
        assertEquals(airFlows.get(1).get_id(), state.getAirFlow().get_id());
        assertEquals(AirTransitionType.AirTransitionStaticTempAndHumidityType, state.getType());
        assertEquals(25f, state.getTemperature(), 0f);
    }

    @Test
    public void transitionTypesWaitForAFirstState() {
        // With no state stored, the transitions screen is opened and every type button is checked.
        shadowOf(screen.activity).clickMenuItem(R.id.action_transition_settings);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(TransitionsActivity.class.getName(), intent.getComponent().getClassName());
        TransitionsActivity transitions = Robolectric.buildActivity(TransitionsActivity.class, intent).setup().get();
        // Idled so that the screen's setup has run before the buttons are read.
        idle();
        for (int id : new int[]{R.id.transitionsHeating, R.id.transitionsHumidifyAdiabatic, R.id.transitionsHumidifyIsotherm,
                R.id.transitionsCooling, R.id.transitionsCoolDrying, R.id.transitionsRotorDrying, R.id.transitionsRotorHeating}) {
            assertFalse(transitions.findViewById(id).isEnabled());
        }
    }

    @Test
    public void valuesTheRulesRejectAreNotStored() throws Exception {
        // beyond saturation
        screen.setStateAt(10f, 20f);
        // 20 g/kg at 10 °C is beyond saturation; the validator dialog's text is compared with the
        // string resource.
        AlertDialog dialog = screen.dialog("dialog_air_transition_validator");
        assertEquals(screen.activity.getString(R.string.error_validation_humidity_relative_max_exceed), DiagramScreen.message(dialog));
        // The positive button only closes the dialog: nothing is stored and no editor starts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DiagramScreen.transitions().isEmpty());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        screen.firstStateAt(20f, 7.2f);
        screen.chooseTransitionType(R.id.transitionsHeating);
        // heating to a lower temperature
        screen.setStateAt(12f, 7.2f);

        // Heating from 20 °C to 12 °C is rejected with the earlier temperature in the message;
        // only the first state stays stored.
        dialog = screen.dialog("dialog_air_transition_validator");
        assertEquals(screen.activity.getString(R.string.error_validation_heating_temperature, 20f), DiagramScreen.message(dialog));
        assertEquals(1, DiagramScreen.transitions().size());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void coolingBelowTheDewPointShowsTheCondensationHint() throws Exception {
        screen.firstStateAt(20f, 7.2f);
        // The humidity is read back as stored, for the arithmetic of the hint below.
        float x = DiagramScreen.lastTransition().getSpecificHumidity();

        screen.chooseTransitionType(R.id.transitionsCooling);
        screen.setStateAt(5f, 7.2f);
        AirTransitionActivityTest.Editor editor = new AirTransitionActivityTest.Editor(screen.openEditor());

        // The specific humidity at relative humidity 1 and 5 °C; the hint shows the excess over it
        // and ten times that excess.
        float saturated = air(5f).calculateSpecificHumidity(1f);
        AlertDialog hint = (AlertDialog) ((androidx.fragment.app.DialogFragment) editor.activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_update_airflow")).getDialog();
        assertTrue(hint.isShowing());
        assertEquals(editor.activity.getString(R.string.dialog_hint_title), shadowOf(hint).getTitle().toString());
        assertEquals(editor.activity.getString(R.string.hint_cooling_condensation, x - saturated, (x - saturated) * 10),
                DiagramScreen.message(hint));
        // the state ends on the saturation line
        assertEquals("5.00", editor.binding.airTransitionTemperature.getText().toString());
        // The editor moves the state onto that saturation humidity, shown with two decimals.
        assertEquals(String.format("%.2f", saturated), editor.binding.airTransitionSpecificHumidity.getText().toString());
    }

    @Test
    public void adiabaticHumidifyingBeyondSaturationRaisesTheTemperature() throws Exception {
        screen.firstStateAt(20f, 7.2f);
        float x = DiagramScreen.lastTransition().getSpecificHumidity();

        screen.chooseTransitionType(R.id.transitionsHumidifyAdiabatic);
        screen.setStateAt(5f, 7.2f);
        AirTransitionActivityTest.Editor editor = new AirTransitionActivityTest.Editor(screen.openEditor());

        // x rises by 0.4 g/kg per K of cooling: 13.2 g/kg is beyond saturation at 5 °C, so the
        // state moves up along its enthalpy until the air holds the water
        float t = editor.value(editor.binding.airTransitionTemperature);
        // Worked: 0.4 g/kg per K over 20 − 5 = 15 K adds 6 g/kg, so the intended point is 7.2 + 6
        // = 13.2 g/kg at 5 °C.
        float humidified = editor.value(editor.binding.airTransitionSpecificHumidity);
        assertTrue(t > 5f);
        // The humidified state keeps the enthalpy of that intended point within 0.1 while its
        // temperature rises above 5 °C.
        assertEquals(air(5f).calculateEnthalpy(x + 6f), air(t).calculateEnthalpy(humidified), 0.1f);
        // The new state is at most saturated, with 0.001 slack for float error.
        assertTrue(air(t).calculateRelativeHumidity(humidified) <= 1.001f);
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment) editor.activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_update_airflow")).getDialog();
        // The message reports the raised temperature shown in the field.
        assertEquals(editor.activity.getString(R.string.error_validation_humidify_adiabatic_humidity, t), DiagramScreen.message(dialog));
    }

    @Test
    public void isothermalHumidifyingKeepsTheTemperatureOfTheStateBefore() throws Exception {
        screen.firstStateAt(20f, 7.2f);

        screen.chooseTransitionType(R.id.transitionsHumidifyIsotherm);
        screen.setStateAt(30f, 10f);

        AirTransitionsVO humidified = DiagramScreen.lastTransition();
        assertEquals(AirTransitionType.AirTransitionIsothermicHumidificationType, humidified.getType());
        // The tap was at 30 °C, yet the state keeps 20 °C from the state before; only the humidity
        // comes from the tap.
        assertEquals(20f, humidified.getTemperature(), 0f);
        assertEquals(10f, humidified.getSpecificHumidity(), 0.0001f);
        assertEquals(air(20f).calculateEnthalpy(10f), humidified.getSpecificEnthalpy(), 0.01f);
        assertEquals(air(20f).calculateRelativeHumidity(10f), humidified.getRelativeHumidity(), 0.001f);

        screen.save(screen.openEditor());
        humidified = DiagramScreen.lastTransition();
        assertEquals(20f, humidified.getTemperature(), 0f);
        // After the save the stored relative humidity still matches 20 °C and the stored humidity.
        assertEquals(air(20f).calculateRelativeHumidity(humidified.getSpecificHumidity()), humidified.getRelativeHumidity(), 0.001f);
        screen.waitForDrawnState(FIRST_AIRFLOW_COLOUR, 20f, humidified.getSpecificHumidity());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void onAScreenOfFractionalDensityTheStateLandsWhereTheUserTapped() throws Exception {
        // 0.75 px per dp: the data area starts 36 px from the left edge
        screen.setStateAt(20f, 7.2f);

        // The tolerances, 0.5 K and 0.1 g/kg, are looser than in the other tests because pixel
        // positions round differently at this density.
        AirTransitionsVO state = DiagramScreen.lastTransition();
        assertEquals(20f, state.getTemperature(), 0.5f);
        assertEquals(7.2f, state.getSpecificHumidity(), 0.1f);
    }

    @Test
    public void pinchZoomAndPanMoveTheDrawnDiagram() throws Exception {
        screen.firstStateAt(20f, 7.2f);
        // The state's pixel before the zoom; the zoom focus is the view's centre.
        float x = screen.screenX(7.2f);
        float y = screen.screenY(20f);
        float focusX = screen.view.getWidth() / 2f;
        float focusY = screen.view.getHeight() / 2f;

        // Waits a second so the pinch is not read together with the last tap.
        later();
        // fingers from 100 px apart to 180 (the gesture starts) to 270 px: 1.5 times
        pinch(focusX, focusY, 100f, 180f, 270f);
        // A zoom about the focus scales each offset from it by 270 / 180 = 1.5, so a point 100 px
        // right of the centre ends up 150 px right of it.
        float zoomedX = focusX + 1.5f * (x - focusX);
        float zoomedY = focusY + 1.5f * (y - focusY);
        assertTrue(screen.shows(FIRST_AIRFLOW_COLOUR, zoomedX, zoomedY, 8));
        // The state's old pixel is now empty, so the zoom moved the drawing rather than adding to
        // it.
        assertFalse(screen.shows(FIRST_AIRFLOW_COLOUR, x, y, 5));

        // while zoomed a tap opens nothing
        screen.tap(200f, 100f);
        // Outside the zoom a tap at this spot would open a dialog; while zoomed, none is shown.
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("add-transition"));

        later();
        // A 40 by 30 px drag shifts the zoomed drawing by the same amount.
        drag(200f, 300f, 40f, 30f);
        assertTrue(screen.shows(FIRST_AIRFLOW_COLOUR, zoomedX + 40f, zoomedY + 30f, 8));
        assertFalse(screen.shows(FIRST_AIRFLOW_COLOUR, zoomedX, zoomedY, 5));

        // a double tap returns to the whole diagram, and taps act again
        later();
        // Two taps at the same spot, 150 ms apart from one press to the next and 50 ms each, make
        // up the double tap.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 100f, 100f);
        touch(t, t + 50, MotionEvent.ACTION_UP, 100f, 100f);
        touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100f, 100f);
        touch(t + 150, t + 200, MotionEvent.ACTION_UP, 100f, 100f);
        idle();
        // The state is back at its unzoomed pixel.
        assertTrue(screen.shows(FIRST_AIRFLOW_COLOUR, x, y, 6));
        later();
        screen.tapAt(30f, 10f);
        // The add-transition dialog shows that taps act again after the reset.
        screen.dialog("add-transition");
    }

    @Test
    public void upReturnsToTheDiagramList() throws Exception {
        shadowOf(screen.activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Only these two flags are checked, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                up.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, up).setup().get();
        RecyclerView list = main.findViewById(R.id.diagramListView);
        DiagramScreen.waitFor(() -> list.getChildCount() > 0);
        // The diagram list still holds a single diagram, the one the first start created.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- gestures

    private static void later() {
        // Moves the main looper clock on by a second, so the next touches start a gesture of their
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A single-pointer event with no meta state, dispatched straight to the diagram view.
     */
    private void touch(long downTime, long time, int action, float x, float y) {
        screen.view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /**
     * A press, two moves (halfway, then the whole way) and a lift, 20 ms apart, ending at (x + dx,
     * y + dy).
     */
    private void drag(float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(t, t + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** Two fingers on a horizontal line around the focus, moved apart through the spans. */
    private void pinch(float focusX, float focusY, float... spans) {
        // With spans 100, 180, 270 the fingers sit at the focus ± 50, then ± 90, then ± 135 px;
        // after the last move pointer 1 lifts, then pointer 0 lifts at its last position.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, focusX - spans[0] / 2, focusY);
        // POINTER_DOWN with index 1 shifted into the action marks the second finger landing.
        twoFingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), focusX, focusY, spans[0]);
        for (int i = 1; i < spans.length; i++) {
            twoFingers(t, t + 20 * i, MotionEvent.ACTION_MOVE, focusX, focusY, spans[i]);
        }
        float last = spans[spans.length - 1];
        long end = t + 20 * spans.length;
        twoFingers(t, end, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), focusX, focusY, last);
        touch(t, end + 20, MotionEvent.ACTION_UP, focusX - last / 2, focusY);
        idle();
    }

    /**
     * Pointer 0 sits half a span left of the focus and pointer 1 half a span right, both on the
     * focus line, with pressure and size 1 and a touchscreen source, so the gesture detectors take
     * them as fingers.
     */
    private void twoFingers(long downTime, long time, int action, float focusX, float focusY, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = focusX + (i == 0 ? -span : span) / 2;
            coords[i].y = focusY;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        screen.view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
