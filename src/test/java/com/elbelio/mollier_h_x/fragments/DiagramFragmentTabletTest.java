/*
 * Robolectric tests that run MainActivity as a landscape tablet and check that the diagram's menu
 * items and a tap on the diagram open editors as panels. They also check that saving or picking in
 * a panel closes it and that the drawn diagram then shows the new text. Each test starts its
 * activity through start(controllers), which hands the controller list to the shared helper, and
 * tearDown winds down every controller in that list. The private helpers tap the diagram at a
 * share of its size, pick the second entry of the "add-airflow-state" dialog, collect a panel's
 * text fields and wait for drawn text.
 */
package com.elbelio.mollier_h_x.fragments;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.clickMenu;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.drawnTexts;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.findAll;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.panel;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.row;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.storeWeatherStations;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.start;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.tapInsideThenBesidePanel;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.turn;
import static com.elbelio.mollier_h_x.services.ServiceHost.dialog;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The diagram's tablet branch: its menu and a tap on the diagram open the editors as panels in
 * tabletFrame; saving or picking closes a panel and redraws the diagram.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class DiagramFragmentTabletTest {

    /**
     * Holds the controllers handed to start; panelsKeepWorkingWhenTheTabletTurns reads index 0, so
     * the activity a test starts first must sit there.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Each controller goes through pause, stop and destroy in that lifecycle order, so no
        // activity from one test lives on into the next.
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Taps the diagram at the given share of its width and height.
     */
    private static void tapDiagram(MainActivity activity, float x, float y) {
        View view = activity.findViewById(R.id.diagram);
        long now = SystemClock.uptimeMillis();
        // x and y are fractions, so a 1000 by 600 pixel view tapped at 0.25 and 0.35 gets the
        // point (250, 210).
        float px = view.getWidth() * x;
        float py = view.getHeight() * y;
        // The up event shares the down time and point and comes 50 ms later, so the view sees one
        // short tap rather than a drag or a long press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Runs whatever the touch posted to the main looper, such as showing the state dialog,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseSetState(MainActivity activity) {
        AlertDialog choice = (AlertDialog) dialog(activity, "add-airflow-state").getDialog();
        ListView items = choice.getListView();
        // Position 1 is the second entry of the list, so this depends on the order of the dialog's
        // items.
        items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<EditText> fields(Fragment fragment) {
        // The tests index into this list (0 is the name, then 1 and 2), so they rely on findAll
        // keeping the fields in view order.
        return findAll(fragment.getView(), EditText.class);
    }

    /**
     * Waits until the diagram was drawn anew, as a user sees it before the next tap.
     */
    private static List<String> redrawn(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        // addAll returns true only when it added something, so the wait ends on the first
        // non-empty result of drawnTexts, and that result is all the list holds.
        waitFor(() -> texts.addAll(drawnTexts(activity)));
        return texts;
    }

    /**
     * A tap on the diagram and "set state" open the state editor as a panel; it is named and saved.
     */
    private static void addState(MainActivity activity, String name) {
        // Only the call matters here; the texts it returns are ignored.
        drawnTexts(activity);
        tapDiagram(activity, 0.25f, 0.35f);
        chooseSetState(activity);
        Fragment editor = panel(activity);
        assertTrue(editor instanceof AirTransitionFragment);
        assertTrue(editor.isVisible());
        // The first field of the state editor takes the state's name.
        fields(editor).get(0).setText(name);
        clickMenu(activity, R.id.action_save);
        // Saving must close the panel before the diagram is checked for the name.
        waitFor(() -> panel(activity) == null);
        assertTrue(redrawn(activity).contains(name));
    }

    @Test
    public void menuOpensEveryEditorAsAPanel() {
        MainActivity activity = start(controllers);
        // items and panels are parallel arrays: the menu item at index i must open a panel of the
        // class at the same index.
        int[] items = {R.id.action_transitions, R.id.action_airflow, R.id.action_graph_configuration,
                R.id.action_wellness, R.id.action_weather};
        Class<?>[] panels = {TransitionsFragment.class, AirflowListFragment.class, GraphConfigurationFragment.class,
                WellnessAreaFragment.class, WeatherMapFragment.class};
        for (int i = 0; i < items.length; i++) {
            clickMenu(activity, items[i]);
            // Copied into a local because the lambda below can only capture an effectively final
            // variable, not the loop index.
            Class<?> expected = panels[i];
            waitFor(() -> expected.isInstance(panel(activity)));
            assertTrue(panel(activity).isVisible());
            // One panel at a time: the new one replaced the last.
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void exportRunsFromTheTabletMenu() {
        MainActivity activity = start(controllers);
        // Granting the write permission up front lets the export run on instead of stopping at a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickMenu(activity, R.id.action_export);
        // The export runs up to iText's licence check, which fails without a key file.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must carry the error title, and the "pdf_loading" dialog must be gone
        // afterwards.
        assertEquals(activity.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "pdf_loading"));
    }

    @Test
    public void tapBesideAPanelClosesIt() {
        MainActivity activity = start(controllers);
        // Unlike the menu test, this list leaves out the wellness editor.
        int[] items = {R.id.action_transitions, R.id.action_airflow, R.id.action_graph_configuration,
                R.id.action_weather};
        for (int item : items) {
            clickMenu(activity, item);
            // The wait needs both checks, since the panel can already exist before it is visible.
            waitFor(() -> panel(activity) != null && panel(activity).isVisible());
            tapInsideThenBesidePanel(activity);
            // After the tap beside the panel the back stack is empty again for the next item.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void tapOnTheDiagramOpensTheStateEditorAndSaveDrawsTheState() {
        MainActivity activity = start(controllers);
        // The state's name must not be drawn yet, so the later check proves the save added it.
        assertFalse(drawnTexts(activity).contains("Außenluft"));
        tapDiagram(activity, 0.25f, 0.35f);
        chooseSetState(activity);
        Fragment editor = panel(activity);
        assertTrue(editor instanceof AirTransitionFragment);
        // While the editor is open the menu opens no other editor over it.
        clickMenu(activity, R.id.action_graph_configuration);
        // The same fragment instance must still be the panel after the graph configuration item is
        // clicked.
        assertEquals(editor, panel(activity));
        fields(editor).get(0).setText("Außenluft");
        clickMenu(activity, R.id.action_save);
        waitFor(() -> panel(activity) == null);
        assertTrue(redrawn(activity).contains("Außenluft"));
    }

    @Test
    public void pickedTransitionClosesItsPanelAndAppliesToTheNextTap() {
        MainActivity activity = start(controllers);
        addState(activity, "Außenluft");

        clickMenu(activity, R.id.action_transitions);
        waitFor(() -> panel(activity) instanceof TransitionsFragment);
        // Picking heating in the transitions panel must close the panel on its own, without a
        // save.
        panel(activity).getView().findViewById(R.id.transitionsHeating).performClick();
        waitFor(() -> panel(activity) == null);

        // Waits for the redraw so the next tap lands on the diagram as it is now drawn.
        redrawn(activity);
        // This tap sits higher than the one addState uses (y 0.25 against 0.35).
        tapDiagram(activity, 0.25f, 0.25f);
        chooseSetState(activity);
        Fragment editor = panel(activity);
        assertTrue(editor instanceof AirTransitionFragment);
        // Heating keeps the specific humidity, so its field is locked, unlike a plain state's.
        assertTrue(fields(editor).get(1).isEnabled());
        assertFalse(fields(editor).get(2).isEnabled());
    }

    @Test
    public void savedSettingsCloseTheirPanelsAndRedrawTheDiagram() {
        MainActivity activity = start(controllers);
        drawnTexts(activity);
        clickMenu(activity, R.id.action_graph_configuration);
        waitFor(() -> panel(activity) instanceof GraphConfigurationFragment);
        ((EditText) panel(activity).getView().findViewById(R.id.graphConfigurationTMax)).setText("45");
        clickMenu(activity, R.id.action_save);
        waitFor(() -> panel(activity) == null);
        // The new maximum is drawn with one decimal, so 45 shows up as "45.0".
        assertTrue(redrawn(activity).contains("45.0"));

        clickMenu(activity, R.id.action_wellness);
        waitFor(() -> panel(activity) instanceof WellnessAreaFragment);
        clickMenu(activity, R.id.action_save);
        waitFor(() -> panel(activity) == null);
        // Saving the wellness area unchanged must keep the maximum saved before, so "45.0" is
        // still drawn.
        assertTrue(redrawn(activity).contains("45.0"));
    }

    @Test
    public void panelsKeepWorkingWhenTheTabletTurns() {
        MainActivity activity = start(controllers);
        clickMenu(activity, R.id.action_graph_configuration);
        waitFor(() -> panel(activity) instanceof GraphConfigurationFragment);

        // turn returns a new activity instance, and the rest of the test uses only that one.
        MainActivity turned = turn(controllers.get(0));
        // The configuration panel must come back, and be visible, in the new activity.
        waitFor(() -> panel(turned) instanceof GraphConfigurationFragment && panel(turned).isVisible());
        drawnTexts(turned);
        ((EditText) panel(turned).getView().findViewById(R.id.graphConfigurationTMax)).setText("45");
        clickMenu(turned, R.id.action_save);
        waitFor(() -> panel(turned) == null);
        assertTrue(redrawn(turned).contains("45.0"));
    }

    @Test
    public void airflowPickOpensItsTransitionsAsAPanel() {
        MainActivity activity = start(controllers);
        addState(activity, "Außenluft");

        clickMenu(activity, R.id.action_airflow);
        waitFor(() -> panel(activity) instanceof AirflowListFragment);
        // The state saved by addState must show up under an airflow that carries the default name
        // for a new airflow.
        String airflow = activity.getString(R.string.airflow_new_default_name);
        RecyclerView airflows = panel(activity).getView().findViewById(R.id.airflowListView);
        waitFor(() -> row(airflows, airflow) != null);
        row(airflows, airflow).performClick();

        waitFor(() -> panel(activity) instanceof AirTransitionsListFragment);
        View transitions = panel(activity).getView();
        // The transitions panel is titled with the airflow that was picked.
        assertEquals(airflow, ((TextView) transitions.findViewById(R.id.airTransitionsTitle)).getText().toString());
        // The state saved earlier must be listed as a row of that airflow's transitions.
        waitFor(() -> row((RecyclerView) transitions.findViewById(R.id.airflowTransitionsListView), "Außenluft") != null);
    }

    @Test
    public void pickedWeatherClosesItsPanelAndRedrawsTheDiagram() throws Exception {
        // The stations are stored before the activity starts, so the weather panel finds them on
        // opening.
        storeWeatherStations();
        MainActivity activity = start(controllers);
        drawnTexts(activity);
        clickMenu(activity, R.id.action_weather);
        waitFor(() -> panel(activity) instanceof WeatherMapFragment);
        View map = panel(activity).getView();
        // The map panel must show "Potsdam" as its default station before the list is opened.
        waitFor(() -> "Potsdam".contentEquals(((TextView) map.findViewById(R.id.weatherDefaultTitle)).getText()));
        clickMenu(activity, R.id.action_weather_list);
        // The default station row must be shown in the list before it is clicked.
        assertTrue(map.findViewById(R.id.weatherDefaultView).isShown());
        map.findViewById(R.id.weatherDefaultView).performClick();

        // Picking the station closes the panel without any further click.
        waitFor(() -> panel(activity) == null);
        redrawn(activity);
        // The map opens again.
        clickMenu(activity, R.id.action_weather);
        waitFor(() -> panel(activity) instanceof WeatherMapFragment);
    }
}
